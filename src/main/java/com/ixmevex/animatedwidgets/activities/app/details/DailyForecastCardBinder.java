/*
 * Fills a seven-slot daily forecast card from a Forecast, taking at most one entry per calendar
 * day starting from today. The constructor builds seven DayViewHolder objects, one per fixed set
 * of view ids, each caching its icon, day name, temperature and row layout. bindForecast selects
 * the days, binds them to the slots in order, and either hides the unused slots or, when nothing
 * was selected, turns all of them into placeholders. clearAll puts every slot into the placeholder
 * state.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.WeatherIconResolver;
import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.graphics.DrawableFactory;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.ui.ViewHelper;

import java.util.ArrayList;
import java.util.List;

final class DailyForecastCardBinder {

    private final CardView cardView;
    private final DrawableFactory drawableFactory;
    private final Context context;
    private ViewHelper backgroundSetter;
    private final WeatherIconResolver iconResolver;
    private final DateTimeHelper timeHelper;
    private final UnitConverter temperatureFormatter;
    private final WeatherSettings unitPreferences;
    /**
     * Always holds exactly seven holders after construction; clearAll and bindForecast index into
     * it on that basis.
     */
    private final ArrayList<DayViewHolder> dayViews;
    private LinearLayout backgroundLayout;

    DailyForecastCardBinder(CardView cardView,
                            DrawableFactory drawableFactory,
                            Context context,
                            ViewHelper backgroundSetter,
                            WeatherIconResolver iconResolver,
                            DateTimeHelper timeHelper,
                            UnitConverter temperatureFormatter,
                            WeatherSettings unitPreferences) {

        Assertions.assertNotNull(cardView);
        Assertions.assertNotNull(drawableFactory);
        Assertions.assertNotNull(context);
        Assertions.assertNotNull(backgroundSetter);
        Assertions.assertNotNull(iconResolver);
        Assertions.assertNotNull(timeHelper);
        Assertions.assertNotNull(temperatureFormatter);
        Assertions.assertNotNull(unitPreferences);

        dayViews = new ArrayList<>(7);
        this.cardView = cardView;
        this.drawableFactory = drawableFactory;
        this.context = context;
        this.backgroundSetter = backgroundSetter;
        this.iconResolver = iconResolver;
        this.timeHelper = timeHelper;
        this.temperatureFormatter = temperatureFormatter;
        this.unitPreferences = unitPreferences;
        backgroundLayout = (LinearLayout) this.cardView.findViewById(R.id.daily_weather_layout_background);

        // Slot order in the list is the display order, day1 through day7, and bindForecast fills
        // them from index 0 upward.
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img1,
                R.id.daily_day1,
                R.id.daily_temperature1,
                R.id.day1,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img2,
                R.id.daily_day2,
                R.id.daily_temperature2,
                R.id.day2,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img3,
                R.id.daily_day3,
                R.id.daily_temperature3,
                R.id.day3,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img4,
                R.id.daily_day4,
                R.id.daily_temperature4,
                R.id.day4,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img5,
                R.id.daily_day5,
                R.id.daily_temperature5,
                R.id.day5,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img6,
                R.id.daily_day6,
                R.id.daily_temperature6,
                R.id.day6,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));
        dayViews.add(new DayViewHolder(this.cardView,
                R.id.daily_img7,
                R.id.daily_day7,
                R.id.daily_temperature7,
                R.id.day7,
                this.iconResolver,
                this.timeHelper,
                this.context,
                this.temperatureFormatter,
                this.unitPreferences));

        // The card background is built from two colors and the factor 0.95.
        Drawable layoutBackground2 = drawableFactory.getDrawable(
                context.getResources().getColor(R.color.color300),
                context.getResources().getColor(R.color.cardview_light_background), 0, 0.95f);
        this.backgroundSetter.setBackground(backgroundLayout, layoutBackground2);
    }

    /**
     * The fixed bound of 7 matches the number of holders added in the constructor; any change to
     * one needs the other.
     */
    final void clearAll() {
        for (int i = 0; i < 7; i++) {
            dayViews.get(i).showPlaceholder();
        }
    }

    /**
     * Entries chosen here are cast to DailyForecastEntity when bound, so each chosen entry must be
     * of that type or the cast throws ClassCastException.
     */
    final void bindForecast(Forecast forecast) {

        Assertions.assertNotNull(forecast);

        List<WeatherEntity> forecastData = forecast.getForecastData();

        ArrayList<WeatherEntity> daysToDisplay = new ArrayList<>();

        Time now = new Time();
        now.setToNow();

        // Sets the first cutoff to 23:59:59 of yesterday, so entries from any time today qualify;
        // normalize(true) handles monthDay - 1 becoming 0 on the first of a month, turning it into
        // the last day of the previous month.
        now.set(59, 59, 23, now.monthDay - 1, now.month, now.year);
        now.normalize(true);

        // Each entry starting after the cutoff is taken, and the cutoff then moves to the end of
        // that entry's day. With 3-hourly entries, this keeps only the first entry of each day. The
        // selection relies on forecastData being in ascending getFrom order.
        for (WeatherEntity entity : forecastData) {

            if (timeHelper.isAfter(entity.getFrom(), now)) {
                // Once seven days are chosen, the first further qualifying entry ends the loop;
                // earlier entries of the same day never reach this check.
                if (daysToDisplay.size() < 7) {
                    daysToDisplay.add(entity);
                } else {
                    break;
                }

                // Moves the cutoff to 23:59:59 of the day just taken, even when days were skipped.
                now.set(entity.getFrom().toMillis(false));
                now.set(59, 59, 23, now.monthDay, now.month, now.year);
                now.normalize(true);
            }
        }

        // With entries at today 09:00, today 12:00 and tomorrow 00:00, the loop above chose today
        // 09:00 and tomorrow 00:00, so slots 0 and 1 are bound here and i ends at 2.
        int i;
        for (i = 0; i < daysToDisplay.size(); i++) {
            WeatherEntity currentWeatherEntity = daysToDisplay.get(i);
            DayViewHolder dayViewHolder = dayViews.get(i);
            dayViewHolder.bindDailyForecast((DailyForecastEntity) currentWeatherEntity);
        }

        // hasData is false only when no entry was chosen, for example when every entry starts
        // before today.
        boolean hasData = i > 0;

        for (; i < dayViews.size(); i++) {
            if (!hasData) {
                dayViews.get(i).showPlaceholder();
            } else {
                // Unused slots after real data are removed with GONE; bindDailyForecast and
                // showPlaceholder set a slot back to VISIBLE, so a later bind restores it.
                dayViews.get(i).layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so it holds no reference to the outer binder; the collaborators it needs are passed
     * in and kept per holder.
     */
    private static final class DayViewHolder {
        final WeatherIconResolver iconResolver;
        final DateTimeHelper timeHelper;
        final Context context;
        final UnitConverter temperatureFormatter;
        final WeatherSettings unitPreferences;
        ImageView icon;
        TextView dayNameView;
        TextView temperatureView;
        LinearLayout layout;

        DayViewHolder(View daysView,
                      int iconId,
                      int dayNameId,
                      int tempId,
                      int layoutId,
                      WeatherIconResolver iconResolver,
                      DateTimeHelper timeHelper,
                      Context context,
                      UnitConverter temperatureFormatter,
                      WeatherSettings unitPreferences) {

            Assertions.assertNotNull(daysView);
            Assertions.assertNotNull(iconResolver);
            Assertions.assertNotNull(timeHelper);
            Assertions.assertNotNull(context);
            Assertions.assertNotNull(temperatureFormatter);
            Assertions.assertNotNull(unitPreferences);

            this.icon = (ImageView) daysView.findViewById(iconId);
            this.dayNameView = (TextView) daysView.findViewById(dayNameId);
            this.temperatureView = (TextView) daysView.findViewById(tempId);
            this.iconResolver = iconResolver;
            this.timeHelper = timeHelper;
            this.context = context;
            this.temperatureFormatter = temperatureFormatter;
            this.unitPreferences = unitPreferences;
            this.layout = (LinearLayout) daysView.findViewById(layoutId);
        }

        /**
         * Sets the row VISIBLE first because bindForecast may have set it to GONE on an earlier
         * call.
         */
        final void bindDailyForecast(DailyForecastEntity entity) {
            Assertions.assertNotNull(entity);

            layout.setVisibility(View.VISIBLE);

            // The small icon is always requested with the day flag true, so daily rows never show
            // night artwork.
            Uri uri =
                    iconResolver.getWeatherIconSmall(entity.getWeatherCondition(), true);

            icon.setImageURI(uri);

            String day = timeHelper.getDayName(
                    entity.getFrom());

            dayNameView.setText(day);

            Assertions.assertNotNull(entity);

            double min = entity.getMinTemperature();
            double max = entity.getMaxTemperature();

            // The format receives min first, then max.
            String minTemperature = temperatureFormatter.
                    convertToMinTemperatureString(min, unitPreferences.getWeatherMeasureUnit());

            String maxTemperature = temperatureFormatter.
                    convertToMaxTemperatureString(max, unitPreferences.getWeatherMeasureUnit());


            // A minimum or maximum of exactly -1000 is replaced by a dash before both go into the
            // min-max format, so one side can be a dash while the other shows a value.
            minTemperature = min == -1000 ? "-" : minTemperature;

            maxTemperature = max == -1000 ? "-" : maxTemperature;

            temperatureView.setText(context.getResources().getString(R.string.min_max_temperature,
                    minTemperature, maxTemperature));
        }

        /**
         * Shows the no-data small icon and clears both texts while keeping the row visible, unlike
         * the GONE state used for unused slots.
         */
        final void showPlaceholder() {
            icon.setImageResource(R.drawable.no_data_small);
            dayNameView.setText("");
            temperatureView.setText("");
            this.layout.setVisibility(View.VISIBLE);
        }
    }
}
