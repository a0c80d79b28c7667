/*
 * Applies one widget-setting change off the UI thread and then refreshes the settings screen. Each
 * nested task captures a new value, the UiSettingsFragment that started it, and the WidgetSettings
 * object to write to. doInBackground calls a single setter on that object. onPostExecute, which
 * AsyncTask runs on the main thread after the background step returns, calls the fragment's
 * updateUiState so the controls are redrawn from the stored values. The display toggles share
 * BooleanSettingTask for their constructor and refresh step, while the animation and color tasks
 * each repeat that code.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;

/**
 * Serves only as a namespace for the task classes; it declares no state or methods of its own.
 */
public final class SettingsUpdateTasks {

    /**
     * Writes the run-for-specified-time flag, taken from the checkbox state the fragment read when
     * the user clicked.
     */
    public static final class RunAnimationForTimeTask extends AsyncTask {
        /**
         * The same instance the fragment keeps in its settings field, so the refresh after the
         * write reads the value just set.
         */
        protected final WidgetSettings settings;
        private final boolean enabled;
        /**
         * Kept so onPostExecute can ask the fragment to redraw once the write has finished.
         */
        private final UiSettingsFragment fragment;

        public RunAnimationForTimeTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){

            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Runs on AsyncTask's worker thread, which keeps the setter call off the main thread;
            // the task takes no params and returns null.
            this.settings.setRunAnimationForSpecifiedTime(this.enabled);
            return null;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            // Runs on the main thread after doInBackground, which makes it the point where the
            // fragment's views may be touched; updateUiState re-reads every setting, not only the
            // one just changed.
            this.fragment.updateUiState();
            super.onPostExecute(o);
        }
    }

    /**
     * Same pattern as RunAnimationForTimeTask, applied to the start-after-screen-unlock flag.
     */
    public static final class StartAnimationAfterUnlockTask extends AsyncTask {
        protected final WidgetSettings settings;
        private final boolean enabled;
        private final UiSettingsFragment fragment;

        public StartAnimationAfterUnlockTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){

            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The flag comes from the checkbox state at click time.
            this.settings.setStartAnimationAfterScreenUnlock(this.enabled);
            return null;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            this.fragment.updateUiState();
            super.onPostExecute(o);
        }
    }

    /**
     * Stores the font color chosen in the picker as an ARGB int; the fragment has already tinted
     * its preview, and the refresh afterwards re-applies the stored value.
     */
    public static final class FontColorTask extends AsyncTask {
        protected final WidgetSettings settings;
        protected final int color;
        private final UiSettingsFragment fragment;

        public FontColorTask(final int color,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){

            this.settings = settings;
            this.color = color;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // The color is written as given, with no range check or conversion.
            this.settings.setFontColor(this.color);
            return null;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            this.fragment.updateUiState();
            super.onPostExecute(o);
        }
    }

    /**
     * Stores the background color chosen in the picker; the fragment opens that picker with its
     * alpha slider, so this int can carry transparency.
     */
    public static final class BackgroundColorTask extends AsyncTask {
        protected final WidgetSettings settings;
        protected final int color;
        private final UiSettingsFragment fragment;

        public BackgroundColorTask(final int color,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){

            this.settings = settings;
            this.color = color;
            this.fragment = fragment;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            // Written exactly as the picker reported it.
            this.settings.setBackgroundColor(this.color);
            return null;
        }

        @Override
        protected final void onPostExecute(final Object o) {
            this.fragment.updateUiState();
            super.onPostExecute(o);
        }
    }

    /**
     * Common base for the show/hide toggles: it holds the value, fragment and settings and
     * supplies the refresh step, so each subclass only supplies doInBackground with its one
     * setter.
     */
    public abstract static class BooleanSettingTask extends AsyncTask {
        protected final WidgetSettings settings;
        /**
         * Protected so the subclasses' doInBackground can read it, while the fragment stays
         * private because only onPostExecute here uses it.
         */
        protected final boolean enabled;
        private final UiSettingsFragment fragment;

        public BooleanSettingTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){

            this.settings = settings;
            this.enabled = enabled;
            this.fragment = fragment;
        }

        @Override
        protected void onPostExecute(final Object o) {
            // Inherited unchanged by every subclass, so each toggle ends with a full UI refresh.
            this.fragment.updateUiState();
            super.onPostExecute(o);
        }
    }

    /**
     * Toggles whether the location is shown.
     */
    public static final class ShowLocationTask extends BooleanSettingTask {
        public ShowLocationTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowLocation(this.enabled);
            return null;
        }
    }

    /**
     * Toggles whether the date is shown.
     */
    public static final class ShowDateTask extends BooleanSettingTask {
        public ShowDateTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowDate(this.enabled);
            return null;
        }
    }

    /**
     * Toggles whether the day is shown.
     */
    public static final class ShowDayTask extends BooleanSettingTask {
        public ShowDayTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowDay(this.enabled);
            return null;
        }
    }

    /**
     * Toggles whether the clock is shown.
     */
    public static final class ShowClockTask extends BooleanSettingTask {
        public ShowClockTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowClock(this.enabled);
            return null;
        }
    }

    /**
     * Toggles whether the minimum and maximum temperatures are shown.
     */
    public static final class ShowMinMaxTask extends BooleanSettingTask {
        public ShowMinMaxTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowMinMax(this.enabled);
            return null;
        }
    }

    /**
     * Toggles whether the weather description is shown.
     */
    public static final class ShowWeatherDescriptionTask extends BooleanSettingTask {
        public ShowWeatherDescriptionTask(final boolean enabled,
                final UiSettingsFragment fragment,
                final WidgetSettings settings){
            super(enabled, fragment, settings);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            this.settings.setShowWeatherDescription(this.enabled);
            return null;
        }
    }
}
