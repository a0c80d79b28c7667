/*
 * Fills a card with up to seven hourly forecast slots, each showing a weather icon, an hour label
 * and a temperature. The constructor binds seven HourlyItemView slots to fixed view ids inside the
 * card and styles the card's background once. showForecast writes a Forecast's upcoming entries
 * into the slots in order. It then either hides the leftover slots or, when nothing was written,
 * shows the no-data placeholder in all of them. clearHourlyViews resets every slot to that
 * placeholder, and each slot keeps its own references to the shared formatters and settings, which
 * showForecast reads from the slot.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.WeatherIconResolver;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.graphics.DrawableFactory;
import com.ixmevex.animatedwidgets.util.ui.ViewHelper;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;
import java.util.List;

final class HourlyForecastView {
    private final CardView cardView;
    private final DrawableFactory drawableFactory;
    private final Context context;
    /**
     * Slots in display order: index i receives the i-th forecast entry in showForecast. The
     * constructor adds exactly seven, which the loop bound in clearHourlyViews and the count
     * requested in showForecast both rely on.
     */
    private final ArrayList<HourlyItemView> hourlyViews;
    private ViewHelper viewStyler;
    private final WeatherIconResolver weatherIconProvider;
    private final DateTimeHelper timeFormatter;
    private final UnitConverter temperatureFormatter;
    private final WeatherSettings preferences;
    private LinearLayout backgroundLayout;

    HourlyForecastView(CardView cardView,
                       DrawableFactory drawableFactory,
                       Context context,
                       ViewHelper viewStyler,
                       WeatherIconResolver weatherIconProvider,
                       DateTimeHelper timeFormatter,
                       UnitConverter temperatureFormatter,
                       WeatherSettings preferences) {
        Validation.validateNotNull(cardView);
        Validation.validateNotNull(drawableFactory);
        Validation.validateNotNull(context);
        Validation.validateNotNull(viewStyler);
        Validation.validateNotNull(weatherIconProvider);
        Validation.validateNotNull(timeFormatter);
        Validation.validateNotNull(temperatureFormatter);
        Validation.validateNotNull(preferences);

        this.cardView = cardView;
        this.drawableFactory = drawableFactory;
        this.context = context;
        this.viewStyler = viewStyler;
        this.weatherIconProvider = weatherIconProvider;
        this.timeFormatter = timeFormatter;
        this.temperatureFormatter = temperatureFormatter;
        this.preferences = preferences;
        this.hourlyViews = new ArrayList<>();

        // Looked up once and kept, because the background is styled in this constructor and never
        // changed afterwards.
        this.backgroundLayout = (LinearLayout) this.cardView.findViewById(R.id.hourly_weather_background_layout);

        // The seven slots are built in display order from numbered id sets (image, hour text,
        // temperature text, container). Adding or removing a slot means updating these ids, the
        // bound in clearHourlyViews and the count requested in showForecast together.
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img1,
                R.id.hourly_hour1,
                R.id.hourly_temperature1,
                R.id.hour1,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img2,
                R.id.hourly_hour2,
                R.id.hourly_temperature2,
                R.id.hour2,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img3,
                R.id.hourly_hour3,
                R.id.hourly_temperature3,
                R.id.hour3,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img4,
                R.id.hourly_hour4,
                R.id.hourly_temperature4,
                R.id.hour4,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img5,
                R.id.hourly_hour5,
                R.id.hourly_temperature5,
                R.id.hour5,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img6,
                R.id.hourly_hour6,
                R.id.hourly_temperature6,
                R.id.hour6,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));
        hourlyViews.add(new HourlyItemView(this.cardView,
                R.id.hourly_img7,
                R.id.hourly_hour7,
                R.id.hourly_temperature7,
                R.id.hour7,
                this.weatherIconProvider,
                this.timeFormatter,
                this.context,
                this.temperatureFormatter,
                this.preferences));

        // The background drawable is built by the factory from the two resource colors and the two
        // float arguments and applied once. Later calls only change slot contents, never this
        // background.
        this.viewStyler.setBackground(this.backgroundLayout, this.drawableFactory.getDrawable(
                this.context.getResources().getColor(R.color.color200),
                this.context.getResources().getColor(R.color.cardview_light_background),
                0.0F,
                0.95F));
    }

    /**
     * Resets every slot to the no-data placeholder and makes it visible; the bound of 7 matches
     * the number of slots created in the constructor.
     */
    final void clearHourlyViews() {
        for (int i = 0; i < 7; i++) {
            hourlyViews.get(i).showNoData();
        }
    }

    /**
     * Requires a non-null forecast whose upcoming entries are HourlyForecastEntity instances,
     * because each entry is cast to that type below.
     */
    final void showForecast(Forecast forecast) {
        Assertions.assertNotNull(forecast);

        // Seven entries are requested to match the slot count. A null result is treated as an
        // empty list, so the placeholder path in the second loop runs for every slot.
        List<WeatherEntity> hourlyForecast = forecast.getWeatherDataEntitiesStartingFromNow(7);
        if (hourlyForecast == null) {
            hourlyForecast = new ArrayList<>();
        }
        // Declared outside the loop so that afterwards i is the first unfilled slot, where the
        // second loop starts. With 3 entries, slots 0 to 2 are filled and slots 3 to 6 are hidden;
        // with 0 entries, all seven show the placeholder.
        int i;
        boolean hasData = false;

        // Sunrise and sunset are read once and reused for every entry's day or night decision.
        Time sunrise = forecast.getSunrise();
        Time sunset = forecast.getSunset();
        for (i = 0; i < hourlyForecast.size(); i++) {
            WeatherEntity hourlyForecastItem = hourlyForecast.get(i);
            HourlyItemView hourlyItemView = hourlyViews.get(i);
            HourlyForecastEntity forecastEntity = (HourlyForecastEntity) hourlyForecastItem;
            Assertions.assertNotNull(forecastEntity);

            // Made visible again because an earlier call may have set this container to GONE.
            hourlyItemView.container.setVisibility(View.VISIBLE);

            // Day or night is judged from the entry's start time, while the hour label below uses
            // its end time.
            boolean isDay = hourlyItemView.timeFormatter.isDay(forecastEntity.getFrom(), sunrise, sunset);

            // The icon is picked by weather condition plus the day flag and set as a URI, whereas
            // showNoData sets a drawable resource instead.
            hourlyItemView.icon.setImageURI(hourlyItemView.weatherIconProvider.getWeatherIconSmall(forecastEntity.getWeatherCondition(), isDay));
            final String hour = hourlyItemView.timeFormatter.getHourWithPmAm(forecastEntity.getTo());
            hourlyItemView.hourText.setText(hour);
            final TextView temperature = hourlyItemView.temperatureText;
            Assertions.assertNotNull(forecastEntity);

            // The temperature is formatted in the measure unit currently stored in the settings,
            // then inserted into the temperature string resource.
            final String temperatureAsString = hourlyItemView.temperatureFormatter.convertToTemperatureString(forecastEntity.getTemperatureValue(),
                    hourlyItemView.preferences.getWeatherMeasureUnit());

            temperature.setText(hourlyItemView.context.getResources().getString(R.string.temperature, temperatureAsString));
            // Set as soon as any entry is shown; it decides whether the remaining slots are hidden
            // or show the placeholder.
            hasData = true;
        }

        // Unused slots are hidden when some data was shown, otherwise they show the "no data" placeholder
        for (int slot = i; slot < hourlyViews.size(); slot++) {
            if (!hasData) {
                hourlyViews.get(slot).showNoData();
            } else {
                hourlyViews.get(slot).container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One slot's views, found by id inside the card, plus the shared helpers that showForecast
     * reads from it. The view fields are not final but are assigned only in this constructor.
     */
    private static final class HourlyItemView {
        final WeatherIconResolver weatherIconProvider;
        final DateTimeHelper timeFormatter;
        final Context context;
        final UnitConverter temperatureFormatter;
        final WeatherSettings preferences;
        LinearLayout container;
        ImageView icon;
        TextView hourText;
        TextView temperatureText;

        HourlyItemView(View view,
                       int iconId,
                       int hourId,
                       int temperatureId,
                       int containerId,
                       WeatherIconResolver weatherIconProvider,
                       DateTimeHelper timeFormatter,
                       Context context,
                       UnitConverter temperatureFormatter,
                       WeatherSettings preferences) {
            Assertions.assertNotNull(view);
            Assertions.assertNotNull(weatherIconProvider);
            Assertions.assertNotNull(timeFormatter);
            Assertions.assertNotNull(context);
            Assertions.assertNotNull(temperatureFormatter);
            Assertions.assertNotNull(preferences);

            icon = (ImageView) view.findViewById(iconId);
            hourText = (TextView) view.findViewById(hourId);
            temperatureText = (TextView) view.findViewById(temperatureId);
            this.weatherIconProvider = weatherIconProvider;
            this.timeFormatter = timeFormatter;
            this.context = context;
            this.temperatureFormatter = temperatureFormatter;
            this.preferences = preferences;
            this.container = (LinearLayout) view.findViewById(containerId);
        }

        /**
         * Shows the small no-data icon with empty hour and temperature texts and makes the
         * container visible, undoing a GONE set by an earlier showForecast.
         */
        final void showNoData() {
            this.icon.setImageResource(R.drawable.no_data_small);
            this.hourText.setText("");
            this.temperatureText.setText("");
            this.container.setVisibility(View.VISIBLE);
        }
    }
}
