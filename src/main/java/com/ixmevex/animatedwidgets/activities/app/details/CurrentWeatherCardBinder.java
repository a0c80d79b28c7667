/*
 * Fills the current-weather card, the sunrise/sunset card and an optional details panel from a
 * CurrentWeather, or blanks them out through bindNoData. The constructor looks up every view once
 * and gives the icon and details areas their backgrounds; the bind methods then write text and
 * visibility into those cached views. Each bind picks the flip animations for the weather
 * condition and then starts the icon loads, chaining background before foreground. The
 * CountDownLatch passed in is counted down once per bind, after the foreground bitmap has been put
 * into the right image, or at once if starting the loads throws.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.WeatherIconResolver;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherAnimationType;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.StringUtils;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.graphics.DrawableFactory;
import com.ixmevex.animatedwidgets.util.image.BitmapCallback;
import com.ixmevex.animatedwidgets.util.image.ImageLoadTaskFactory;
import com.ixmevex.animatedwidgets.util.formatting.WeatherFormatter;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.ui.ViewHelper;

import java.util.concurrent.CountDownLatch;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * Holds views of three separate containers: the main card, the sun card and the details view,
 * which is not asserted non-null in the constructor but is dereferenced there.
 */
final class CurrentWeatherCardBinder {

    private final CardView cardView;
    private final CardView sunCardView;
    private final DrawableFactory drawableFactory;
    private final Context context;
    private final ViewHelper backgroundSetter;
    private final WeatherIconResolver iconResolver;
    private final DateTimeHelper timeHelper;
    private final UnitConverter temperatureFormatter;
    private final WeatherSettings unitPreferences;
    private final WeatherFormatter measureFormatter;
    private final View detailsView;
    private final SettingsAggregate settings;
    private LinearLayout iconBackgroundLayout;
    private TextView lastUpdateView;
    private TextView descriptionView;
    private TextView temperatureView;
    private TextView minTempView;
    private TextView maxTempView;
    private TextView sunriseView;
    private TextView sunsetView;
    private TextView windSpeedView;
    private TextView pressureView;
    private TextView humidityView;
    private TextView windDirectionView;
    private ImageView backgroundImage;
    private ImageView leftImage;

    /**
     * Package-private, unlike most view fields, so other classes in this package can reach it; the
     * foreground bitmap delivered to the load callbacks ends up here.
     */
    ImageView rightImage;

    /**
     * Package-private; its in and out animations are replaced on each bind by
     * applyWeatherAnimation.
     */
    ViewFlipper flipper;

    private FrameLayout iconFrame;
    private View feelsLikeSeparator;
    private TextView feelsLikeLabel;
    private TextView feelsLikeView;
    private View visibilitySeparator;
    private TextView visibilityLabel;
    private TextView visibilityView;
    private View uvSeparator;
    private TextView uvLabel;
    private TextView uvView;
    private ImageView feelsLikeIcon;
    private ImageView visibilityIcon;
    private ImageView uvIcon;
    private LinearLayout detailsBackgroundLayout;

    CurrentWeatherCardBinder(CardView cardView,
                             View detailsView,
                             CardView sunCardView,
                             DrawableFactory drawableFactory,
                             Context context,
                             ViewHelper backgroundSetter,
                             WeatherIconResolver iconResolver,
                             DateTimeHelper timeHelper,
                             UnitConverter temperatureHelper,
                             WeatherSettings unitPreferences,
                             WeatherFormatter measureFormatter,
                             SettingsAggregate settings) {

        Assertions.assertNotNull(cardView);
        Assertions.assertNotNull(drawableFactory);
        Assertions.assertNotNull(context);
        Assertions.assertNotNull(backgroundSetter);
        Assertions.assertNotNull(timeHelper);
        Assertions.assertNotNull(measureFormatter);
        Assertions.assertNotNull(sunCardView);
        Assertions.assertNotNull(iconResolver);
        Assertions.assertNotNull(settings);

        this.settings = settings;
        this.cardView = cardView;
        this.drawableFactory = drawableFactory;
        this.context = context;
        this.backgroundSetter = backgroundSetter;
        this.temperatureFormatter = temperatureHelper;
        this.unitPreferences = unitPreferences;
        this.timeHelper = timeHelper;
        this.measureFormatter = measureFormatter;
        this.sunCardView = sunCardView;
        this.iconResolver = iconResolver;
        this.detailsView = detailsView;
        // All lookups happen once here, so the binder must be built after the layouts are
        // inflated; a missing id leaves the field null and fails only when a bind method uses it.
        iconBackgroundLayout = (LinearLayout) this.cardView.findViewById(R.id.current_weather_icon_background);
        lastUpdateView = (TextView) this.cardView.findViewById(R.id.last_update);
        descriptionView = (TextView) this.cardView.findViewById(R.id.current_weather_description);
        temperatureView = (TextView) this.cardView.findViewById(R.id.current_temperature);
        minTempView = (TextView) this.cardView.findViewById(R.id.current_min_temp);
        maxTempView = (TextView) this.cardView.findViewById(R.id.current_max_temp);
        // Sunrise and sunset views come from the sun card, not the main card.
        sunriseView = (TextView) this.sunCardView.findViewById(R.id.sunrise_time);
        sunsetView = (TextView) this.sunCardView.findViewById(R.id.sunset_time);
        windSpeedView = (TextView) this.cardView.findViewById(R.id.wind_speed);
        pressureView = (TextView) this.cardView.findViewById(R.id.pressure_value);
        humidityView = (TextView) this.cardView.findViewById(R.id.humidity_value);
        backgroundImage = (ImageView) this.cardView.findViewById(R.id.current_weather_background);
        leftImage = (ImageView) this.cardView.findViewById(R.id.left_weather_image1);
        rightImage = (ImageView) this.cardView.findViewById(R.id.right_weather_image2);
        flipper = (ViewFlipper) this.cardView.findViewById(R.id.current_weather_flipper);
        iconFrame = (FrameLayout) this.cardView.findViewById(R.id.weather_icon);
        windDirectionView = (TextView) this.cardView.findViewById(R.id.wind_direction);

        // The feels-like, visibility and UV rows each have an icon, separator, label and value;
        // they are shown or hidden together by showViews and hideViews.
        feelsLikeSeparator = this.detailsView.findViewById(R.id.feels_like_separator);
        feelsLikeLabel = (TextView) this.detailsView.findViewById(R.id.feels_like_label);
        feelsLikeView = (TextView) this.detailsView.findViewById(R.id.feels_like_temperature);

        visibilitySeparator = this.detailsView.findViewById(R.id.visibility_separator);
        visibilityLabel = (TextView) this.detailsView.findViewById(R.id.visibility_label);
        visibilityView = (TextView) this.detailsView.findViewById(R.id.visibility_value);

        uvSeparator = this.detailsView.findViewById(R.id.uv_index_separator);
        uvLabel = (TextView) this.detailsView.findViewById(R.id.uv_index_label);
        uvView = (TextView) this.detailsView.findViewById(R.id.uv_index_value);
        feelsLikeIcon = (ImageView) this.detailsView.findViewById(R.id.feels_like_thermometer);
        uvIcon = (ImageView) this.detailsView.findViewById(R.id.uv_index_icon);
        visibilityIcon = (ImageView) this.detailsView.findViewById(R.id.visibility_icon);
        detailsBackgroundLayout = (LinearLayout) this.detailsView.findViewById(R.id.details_background_layout);

        // The icon area and details area get backgrounds built from two colors; they differ only
        // in the first color and the last factor, 0.6 versus 0.95.
        Drawable layoutBackground1 = drawableFactory.getDrawable(
                context.getResources().getColor(R.color.color400),
                context.getResources().getColor(R.color.cardview_light_background), 0, 0.6f);
        this.backgroundSetter.setBackground(iconBackgroundLayout, layoutBackground1);

        Drawable layoutBackground2 = drawableFactory.getDrawable(
                context.getResources().getColor(R.color.color200),
                context.getResources().getColor(R.color.cardview_light_background), 0, 0.95f);
        this.backgroundSetter.setBackground(detailsBackgroundLayout, layoutBackground2);
    }

    /**
     * Converts to the user's chosen measure unit first, then wraps the text in the temperature
     * string resource, so the current and feels-like values share one format.
     */
    private String formatTemperature(double temperature) {
        String temperatureText = temperatureFormatter.convertToTemperatureString(temperature,
                unitPreferences.getWeatherMeasureUnit());
        return context.getResources().getString(R.string.temperature, temperatureText);
    }

    /**
     * Loads fresh Animation objects on every call; they take effect on the flipper's next change
     * of displayed child.
     */
    private void setFlipAnimations(int inResourceId, int outResourceId) {

        Animation in = AnimationUtils.loadAnimation(context, inResourceId);
        Animation out = AnimationUtils.loadAnimation(context, outResourceId);

        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
    }

    /**
     * Asserts all four views before changing any, so a missing view fails before the row is shown.
     */
    private static void showViews(ImageView icon, View separator,
                                  View label, View view) {
        Assertions.assertNotNull(icon);
        Assertions.assertNotNull(separator);
        Assertions.assertNotNull(label);
        Assertions.assertNotNull(view);

        separator.setVisibility(VISIBLE);
        label.setVisibility(VISIBLE);
        view.setVisibility(VISIBLE);
        icon.setVisibility(VISIBLE);
    }

    /**
     * Maps the condition to an animation type through the icon resolver and installs the matching
     * pair; any type outside the four handled cases throws IllegalArgumentException, so adding a
     * new type needs a case here.
     */
    private void applyWeatherAnimation(WeatherCondition weatherCondition) {
        Assertions.assertNotNull(weatherCondition);

        WeatherAnimationType weatherAnimationType =
                iconResolver.getAnimationType(weatherCondition);

        // Stops any animation still running on the flipper before the new pair is installed.
        flipper.clearAnimation();

        switch (weatherAnimationType) {

            case Rotate:
                setFlipAnimations(R.anim.in_sun_moon, R.anim.out_sun_moon);
                return;
            case Translate:
                setFlipAnimations(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case ScaleTranslate:
                setFlipAnimations(R.anim.in_scale, R.anim.out_scale);
                break;
            case ScaleRotate:
                setFlipAnimations(R.anim.in_scale_rotate, R.anim.out_scale_rotate);
                break;
            default:
                throw new
                        IllegalArgumentException("The current weather animation is not set.");
        }
    }

    /**
     * Uses GONE rather than INVISIBLE so an absent row takes up no space in the details panel.
     */
    private static void hideViews(ImageView icon, View separator,
                                  View label, View view) {
        Assertions.assertNotNull(icon);
        Assertions.assertNotNull(separator);
        Assertions.assertNotNull(label);
        Assertions.assertNotNull(view);

        separator.setVisibility(GONE);
        label.setVisibility(GONE);
        view.setVisibility(GONE);
        icon.setVisibility(GONE);
    }

    /**
     * Loads the foreground icon scaled to width by height; the assertion requires both to be
     * positive, which loadWeatherIcons checks before choosing this method.
     */
    final void loadSizedForegroundIcon(Uri weatherIconForeground,
                                       final int width,
                                       final int height,
                                       final CountDownLatch latch) {

        Assertions.assertIsTrue(height > 0 && width > 0);

        // The latch is counted down only in this callback, so a load that never calls back leaves
        // the latch waiting.
        BitmapCallback onLoadBitmapTaskCompleted = new BitmapCallback() {
            @Override
            public void execute(Bitmap bitmap) {
                rightImage.setImageBitmap(bitmap);
                latch.countDown();
            }
        };

        // The task is created for the left image, while the callback puts the bitmap it receives
        // into the right image.
        ImageLoadTaskFactory.create(leftImage,
                weatherIconForeground,
                context,
                width,
                height,
                onLoadBitmapTaskCompleted).execute();
    }

    /**
     * Same as loadSizedForegroundIcon but without a target size, used when the icon frame has no
     * measured size yet.
     */
    final void loadForegroundIcon(Uri weatherIconForeground,
                                  final CountDownLatch latch) {

        BitmapCallback onLoadBitmapTaskCompleted = new BitmapCallback() {
            @Override
            public void execute(Bitmap bitmap) {
                rightImage.setImageBitmap(bitmap);
                latch.countDown();

            }
        };

        ImageLoadTaskFactory.create(leftImage, weatherIconForeground, context,
                onLoadBitmapTaskCompleted).execute();
    }

    /**
     * Picks day or night artwork by comparing now with the given sunrise and sunset, then loads
     * the background icon, if any, before the foreground one.
     */
    private void loadWeatherIcons(WeatherCondition weatherCondition,
                                  Time sunriseTime,
                                  Time sunsetTime,
                                  final CountDownLatch latch) {
        Assertions.assertNotNull(weatherCondition);
        Assertions.assertNotNull(sunriseTime);
        Assertions.assertNotNull(sunsetTime);

        boolean isDay = timeHelper.isDayNow(sunriseTime, sunsetTime);

        final Uri weatherIconBackground =
                iconResolver.getWeatherIconBackground(weatherCondition, isDay);

        final Uri weatherIconForeground =
                iconResolver.getWeatherIconForeground(weatherCondition, isDay);

        // The frame size is zero until it has been laid out; in that case the unsized load paths
        // are taken.
        final int height = iconFrame.getHeight();
        final int width = iconFrame.getWidth();

        try {
            // The foreground load is started from the background's callback, so the foreground
            // always waits for the background, and the latch waits for both.
            if (weatherIconBackground != null) {
                backgroundImage.setVisibility(VISIBLE);
                if (width > 0 && height > 0) {
                    ImageLoadTaskFactory.create(backgroundImage, weatherIconBackground, context,
                                    width,
                                    height,
                                    new BitmapCallback() {
                                        @Override
                                        public void execute(Bitmap bitmap) {
                                            loadSizedForegroundIcon(weatherIconForeground,
                                                    width,
                                                    height,
                                                    latch);
                                        }
                                    }).execute();
                } else {
                    ImageLoadTaskFactory.create(backgroundImage,
                            weatherIconBackground,
                            context,
                            new BitmapCallback() {
                                @Override
                                public void execute(Bitmap bitmap) {
                                    loadForegroundIcon(weatherIconForeground, latch);
                                }
                            }).execute();
                }
            } else {
                // INVISIBLE keeps the background image's space so the foreground layout does not
                // shift when a condition has no background.
                backgroundImage.setVisibility(INVISIBLE);
                if (width > 0 && height > 0) {
                    loadSizedForegroundIcon(weatherIconForeground, width, height, latch);
                } else {
                    loadForegroundIcon(weatherIconForeground, latch);
                }
            }
        } catch (Exception e) {
            // No icon load started, so none will count the latch down.
            latch.countDown();
        }
    }

    /**
     * Writes every text field, then sets the animation and starts the icon loads, then sets wind
     * direction and the details panel; the latch must be non-null because loadWeatherIcons counts
     * it down on every path.
     */
    final void bindWeather(CurrentWeather currentWeather,
                           DailyForecastEntity dailyForecast,
                           final CountDownLatch latch) {

        Assertions.assertNotNull(currentWeather);
        Assertions.assertNotNull(latch);

        Time lastUpdate = currentWeather.getLastUpdateTime();
        Assertions.assertNotNull(lastUpdate);

        // The "updated ago" text is empty while data is no older than the cache minimum. Below 60
        // minutes it shows whole minutes. Otherwise it shows hours truncated by integer division,
        // e.g. 90 minutes gives 1 hour and 150 minutes gives 2.
        double minutesPassed = timeHelper.getMinutesPassedSinceTime(lastUpdate);
        String lastUpdateText = "";
        // The cache minimum comes from settings, so changing that setting changes when the text
        // first appears.
        if (minutesPassed > settings.getMinimumMinutesToCacheWeather().toValue()) {
            if (minutesPassed < 60d) {
                lastUpdateText = context.getResources().getString(R.string.minutes_ago,
                        (int) minutesPassed);
            } else {
                lastUpdateText = context.getResources().getString(R.string.hours_ago,
                        (int) (minutesPassed / 60));
            }
        }

        lastUpdateView.setText(lastUpdateText);

        String weatherDescription = currentWeather.getWeatherDescription();
        descriptionView.setText(StringUtils.capitalizeFirstLetter(weatherDescription));

        String temperatureText = formatTemperature(currentWeather.getTemperature());

        temperatureView.setText(temperatureText);

        double min = currentWeather.getMinTemperature();
        double max = currentWeather.getMaxTemperature();

        // Daily minimum and maximum override those of the current reading when a daily forecast is
        // given; dailyForecast may be null.
        if (dailyForecast != null) {
            min = dailyForecast.getMinTemperature();
            max = dailyForecast.getMaxTemperature();
        }

        String maxTemperature = temperatureFormatter.
                convertToMaxTemperatureString(max, unitPreferences.getWeatherMeasureUnit());

        String maxTemp = context.getResources().getString(R.string.temperature, maxTemperature);
        // A value of exactly -1000 is shown as a dash instead of the formatted temperature; the
        // same check is made for the minimum below.
        maxTempView.setText(max == -1000 ? "-" : maxTemp);

        String minTemperature = temperatureFormatter.
                convertToMinTemperatureString(min, unitPreferences.getWeatherMeasureUnit());

        String minTemp = context.getResources().getString(R.string.temperature, minTemperature);
        minTempView.setText(min == -1000 ? "-" : minTemp);

        String sunRise = "";
        // Sunrise and sunset may be null here and show as empty text, but loadWeatherIcons below
        // asserts both non-null, so a null time still fails that bind.
        if (currentWeather.getSunriseTime() != null) {
            sunRise = timeHelper.convertToHourMinute(currentWeather.getSunriseTime());
        }

        sunriseView.setText(sunRise);

        String sunSet = "";
        if (currentWeather.getSunsetTime() != null) {
            sunSet = timeHelper.convertToHourMinute(currentWeather.getSunsetTime());
        }

        sunsetView.setText(sunSet);

        pressureView.setText(measureFormatter.convertToPressureText(
                currentWeather.getPressure(), settings.getPressureUnit()));

        humidityView.setText(measureFormatter.convertToHumidityText(currentWeather.getHumidity()));

        windSpeedView.setText(measureFormatter.convertToWindSpeed(currentWeather.getWindSpeed(),
                settings.getWindSpeedUnit()));

        // Runs before loadWeatherIcons so the new animations are in place before the icons change.
        applyWeatherAnimation(currentWeather.getWeatherCondition());

        loadWeatherIcons(currentWeather.getWeatherCondition(),
                currentWeather.getSunriseTime(),
                currentWeather.getSunsetTime(),
                latch);

        // A null, empty or all-whitespace direction removes the view with GONE and also clears its
        // old text.
        if (currentWeather.getWindDirection() == null ||
                currentWeather.getWindDirection().trim().length() == 0) {
            windDirectionView.setVisibility(GONE);
            windDirectionView.setText("");
        } else {
            windDirectionView.setVisibility(VISIBLE);
            windDirectionView.setText(currentWeather.getWindDirection());
        }

        // The panel is shown if at least one of feels-like, visibility or UV is present; each of
        // the three rows is then shown or hidden on its own, so with only UV present the other two
        // rows are GONE.
        boolean hasExtraDetails = hasExtraDetails(currentWeather);

        if (!hasExtraDetails) {
            detailsView.setVisibility(GONE);

        } else {
            detailsView.setVisibility(VISIBLE);

            Integer uvIndex = currentWeather.getUvIndex();

            if (uvIndex == null) {
                hideViews(uvIcon, uvSeparator, uvLabel, uvView);
            } else {
                showViews(uvIcon, uvSeparator, uvLabel, uvView);
                // The UV index is turned into text through the temperature converter's
                // convertToString, with no unit.
                uvView.setText(temperatureFormatter.convertToString(uvIndex));
            }

            Double feelsLikeTemperature = currentWeather.getFeelsLikeTemperature();

            if (feelsLikeTemperature == null) {
                hideViews(feelsLikeIcon, feelsLikeSeparator, feelsLikeLabel, feelsLikeView);
            } else {
                showViews(feelsLikeIcon, feelsLikeSeparator, feelsLikeLabel, feelsLikeView);
                feelsLikeView.setText(formatTemperature(feelsLikeTemperature));
            }

            Integer visibility = currentWeather.getVisibility();

            if (visibility == null) {
                hideViews(visibilityIcon, visibilitySeparator, visibilityLabel, visibilityView);
            } else {
                showViews(visibilityIcon, visibilitySeparator, visibilityLabel, visibilityView);
                // The visibility value is boxed to Double and formatted as a distance with the
                // wind speed unit from settings.
                visibilityView.setText(measureFormatter.convertToDistance(Double.valueOf
                                (visibility),
                        settings.getWindSpeedUnit()));
            }
        }
    }

    /**
     * Clears every text the main and sun cards show, except wind direction, which keeps its last
     * text, and hides the details panel; the icons are still loaded for the NoData condition, so
     * the latch is counted down as in bindWeather.
     */
    final void bindNoData(final CountDownLatch latch) {
        lastUpdateView.setText("");
        descriptionView.setText("");
        temperatureView.setText("");
        maxTempView.setText("");
        minTempView.setText("");
        sunriseView.setText("");
        sunsetView.setText("");
        pressureView.setText("");
        humidityView.setText("");
        windSpeedView.setText("");
        applyWeatherAnimation(WeatherCondition.NoData);

        // Sunrise is today at 07:00 and sunset today at 20:00, which makes isDayNow choose day
        // artwork between those hours; normalize(false) recomputes the fields after hour is set.
        Time sunrise = new Time();
        sunrise.setToNow();
        sunrise.hour = 7;
        sunrise.normalize(false);

        Time sunset = new Time();
        sunset.setToNow();
        sunset.hour = 20;
        sunset.normalize(false);

        detailsView.setVisibility(GONE);

        loadWeatherIcons(WeatherCondition.NoData, sunrise, sunset, latch);
    }

    /**
     * True when any one of the three extra values is non-null, by De Morgan on the three null
     * checks.
     */
    private boolean hasExtraDetails(CurrentWeather currentWeather) {
        Assertions.assertNotNull(currentWeather);

        return !(currentWeather.getFeelsLikeTemperature() == null &&
                currentWeather.getVisibility() == null &&
                currentWeather.getUvIndex() == null);
    }
}
