/*
 * Edits one widget's appearance settings and tells the widget service to reload them when the user
 * leaves the screen. The widget id arrives through the fragment arguments set by newInstance, and
 * onCreateView looks up the checkboxes, color rows and previews. onResume reloads WidgetSettings
 * from WidgetSettingsFactory, copies it into the controls with updateUiState, and attaches click
 * handlers. Each handler reports the action for analytics, sets settingsChanged and starts a
 * SettingsUpdateTasks task, which writes to the shared settings object and then calls
 * updateUiState again. onPause sends an OnReloadConfiguration intent to TodayWeatherWidgetService
 * for this widget only when something changed, then clears the flag.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.dialogs.colorpicker.ColorPickerDialog;
import com.ixmevex.animatedwidgets.util.dialogs.colorpicker.ColorPickerPanelView;

public final class UiSettingsFragment extends Fragment {

    // Generic intent constants.
    private static final String ARGUMENTS_WIDGET_ID = "widgetId";

    // Instance variables.
    private int widgetId;
    /**
     * The application context rather than the activity; it is used to build the service intent in
     * onPause.
     */
    private Context appContext;

    /**
     * Set by every checkbox handler and color callback and cleared in onPause after the reload
     * intent is sent; while it is false, leaving the screen sends nothing to the widget service.
     */
    boolean settingsChanged;
    /**
     * Replaced by a freshly loaded object on each onResume; the update tasks are given this same
     * instance, and updateUiState reads it back.
     */
    WidgetSettings settings;

    CheckBox runWhenUserPresentBox;
    CheckBox runForTimeBox;
    CheckBox showWeatherDescriptionBox;
    CheckBox showMinMaxBox;
    CheckBox showClockBox;
    CheckBox showDateBox;
    CheckBox showDayBox;
    CheckBox showLocationBox;
    private RelativeLayout fontColorLayout;
    private RelativeLayout backgroundColorLayout;
    /**
     * Drawn by the panel view from the color it is given, whereas the font preview is a plain
     * FrameLayout whose background drawable is tinted.
     */
    ColorPickerPanelView backgroundColorPreview;
    FrameLayout fontColorPreview;

    /**
     * Puts the widget id in the fragment arguments, which the framework keeps when it recreates
     * the fragment, so onCreate can always read the id back.
     */
    public static UiSettingsFragment newInstance(final int widgetId) {
        final UiSettingsFragment fragment = new UiSettingsFragment();
        final Bundle args = new Bundle();
        args.putInt(ARGUMENTS_WIDGET_ID, widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The screen view is reported before the superclass call, once for each creation of the
        // fragment.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("UiSettingsFragment");
        super.onCreate(savedInstanceState);
        // A missing key gives INVALID_APPWIDGET_ID, which is then used unchanged for the settings
        // lookup and the reload intent.
        this.widgetId = getArguments().getInt(ARGUMENTS_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.appContext = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_ui_settings, container, false);

        this.runWhenUserPresentBox = (CheckBox)rootView.findViewById(R.id.run_animations_when_user_present);
        this.runForTimeBox = (CheckBox)rootView.findViewById(R.id.run_animations_for_specified_time);
        this.showDateBox = (CheckBox)rootView.findViewById(R.id.show_hide_date);
        this.showDayBox = (CheckBox)rootView.findViewById(R.id.show_hide_day);
        this.showClockBox = (CheckBox)rootView.findViewById(R.id.show_hide_clock);
        this.showLocationBox = (CheckBox)rootView.findViewById(R.id.show_hide_location);
        this.showMinMaxBox = (CheckBox)rootView.findViewById(R.id.show_hide_min_max_temp);
        this.showWeatherDescriptionBox = (CheckBox)rootView.findViewById(R.id.show_hide_weather_description);
        this.fontColorLayout = (RelativeLayout)rootView.findViewById(R.id.font_color_layout);
        this.backgroundColorLayout = (RelativeLayout)rootView.findViewById(R.id.background_color_layout);
        this.fontColorPreview = (FrameLayout)rootView.findViewById(R.id.font_color_preview);
        this.backgroundColorPreview = (ColorPickerPanelView)rootView.findViewById(R.id.background_color_preview);

        return rootView;
    }

    @Override
    public void onPause() {
        //ensure the widget has been updated
        if(this.settingsChanged) {
            // The intent lists only this widget's id in EXTRA_APPWIDGET_IDS, so only that widget
            // is asked to reload its configuration.
            final Intent intent = new Intent(this.appContext, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { this.widgetId });
            this.getActivity().startService(intent);
            // Clearing the flag means a later pause with no new edits sends nothing more.
            this.settingsChanged = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate means the controls show the stored values again
        // every time the screen returns to the foreground.
        this.settings = WidgetSettingsFactory.create(this.appContext, this.widgetId);

        // Must follow the load above, because updateUiState reads every value through settings.
        this.updateUiState();

        //handle clicks
        this.runForTimeBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                // A checkbox has already toggled itself by the time onClick runs, so isChecked
                // gives the new value to store.
                final boolean enabled = runForTimeBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onRunAnimationForSpecifiedPeriod: " + String.valueOf(enabled));

                // Marks the screen as changed so that onPause asks the widget service to reload;
                // this runs on the main thread, as onPause does, so the two cannot interleave.
                settingsChanged = true;
                // Passing the fragment lets the task call updateUiState once the write is done,
                // which resets every control from settings.
                final AsyncTask task = new SettingsUpdateTasks.RunAnimationForTimeTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.runWhenUserPresentBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = runWhenUserPresentBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onStartAnimationAfterScreenUnlock: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow as the run-for-time handler, writing the start-after-unlock flag.
                final AsyncTask task = new SettingsUpdateTasks.StartAnimationAfterUnlockTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showDateBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showDateBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowDate: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-date flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowDateTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showDayBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showDayBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowDay: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-day flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowDayTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showClockBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showClockBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowClock: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-clock flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowClockTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showLocationBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showLocationBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowLocation: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-location flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowLocationTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showMinMaxBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showMinMaxBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowMinMax: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-min/max flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowMinMaxTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.showWeatherDescriptionBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v){
                final boolean enabled = showWeatherDescriptionBox.isChecked();
                TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                        .sendActionUi("UiSettingsFragment", "onShowWeatherDescription: " + String.valueOf(enabled));

                settingsChanged = true;
                // Same flow, writing the show-weather-description flag.
                final AsyncTask task = new SettingsUpdateTasks.ShowWeatherDescriptionTask(enabled, UiSettingsFragment.this, settings);
                task.execute();
            }
        });

        this.fontColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // getFontColor returns an Integer that can be null; in that case the picker starts
                // from opaque white.
                Integer color = settings.getFontColor();
                if(color == null){
                    color = Color.parseColor("#ffffffff");
                }

                // Built with the hosting activity instead of appContext, because a dialog needs a
                // context that has a window.
                final ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), color);
                dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener(){

                    @Override
                    public void onColorChanged(final int color) {
                        TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                                .sendActionUi("UiSettingsFragment", "onFontColorChanged");
                        // The preview is tinted at once, before the task has stored the color;
                        // MULTIPLY scales the drawable's channels by the picked color, so a white
                        // background drawable shows that color directly.
                        fontColorPreview.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        final AsyncTask task = new SettingsUpdateTasks.FontColorTask(color, UiSettingsFragment.this, settings);
                        task.execute();
                        // Set after the task starts, unlike in the checkbox handlers, but both
                        // steps run in one main-thread callback, so onPause cannot see the state
                        // in between.
                        settingsChanged = true;
                    }
                });

                dialog.show();
            }
        });

        this.backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Integer color = settings.getBackgroundColor();
                if(color == null){
                    // The background picker's starting color when getBackgroundColor returns null.
                    color = Color.parseColor("#50000000");
                }

                final ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), color);
                // The background picker turns on its alpha slider so the chosen color can carry
                // transparency; the font picker above leaves the dialog's default.
                dialog.setAlphaSliderVisible(true);

                dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener(){

                    @Override
                    public void onColorChanged(final int color) {
                        TrackerHolder.getSafeAppTracker(UiSettingsFragment.this)
                                .sendActionUi("UiSettingsFragment", "onBackgroundColorChanged");
                        // The panel is updated at once; the refresh after the task re-applies the
                        // stored value.
                        backgroundColorPreview.setColor(color);
                        final AsyncTask task = new SettingsUpdateTasks.BackgroundColorTask(color, UiSettingsFragment.this, settings);
                        task.execute();
                        settingsChanged = true;
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Copies the six show/hide flags from settings into their checkboxes; setChecked does not fire
     * click listeners, so refreshing here starts no new update tasks.
     */
    public void updateShowHideFields(){
        final boolean showClock = this.settings.isShowClock();
        final boolean showDate = this.settings.isShowDate();
        final boolean showMinMax = this.settings.isShowMinMax();
        final boolean showLocation = this.settings.isShowLocation();
        final boolean showWeatherDescription = this.settings.isShowWeatherDescription();
        final boolean showDay = this.settings.isShowDay();

        this.showClockBox.setChecked(showClock);
        this.showDateBox.setChecked(showDate);
        this.showMinMaxBox.setChecked(showMinMax);
        this.showLocationBox.setChecked(showLocation);
        this.showWeatherDescriptionBox.setChecked(showWeatherDescription);
        this.showDayBox.setChecked(showDay);
    }

    /**
     * Redraws every control from settings; it is called from onResume and from each update task's
     * onPostExecute, so it needs settings loaded and the views from onCreateView still present.
     */
    public void updateUiState(){
        final boolean startAnimationAfterScreenUnlock = this.settings.isStartAnimationAfterScreenUnlock();
        final boolean runAnimationForSpecifiedTime = this.settings.isRunAnimationForSpecifiedTime();

        this.runWhenUserPresentBox.setChecked(startAnimationAfterScreenUnlock);
        this.runForTimeBox.setChecked(runAnimationForSpecifiedTime);

        this.updateShowHideFields();

        Integer color = this.settings.getFontColor();
        if(color == null){
            color = Color.parseColor("#ffffffff");
        }
        // A null font color falls back to opaque white, the same starting color the font picker
        // uses.
        this.fontColorPreview.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        color = this.settings.getBackgroundColor();
        if(color == null){
            // A null background color is shown in the preview as fully transparent.
            color = Color.parseColor("#00000000");
        }
        this.backgroundColorPreview.setColor(color);
    }

}
