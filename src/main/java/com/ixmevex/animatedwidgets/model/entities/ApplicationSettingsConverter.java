/*
 * Converts ApplicationSettings to JSON text and back so the settings can be stored as a string.
 * toString writes one key per setting, named by SettingKey. Times are written as epoch
 * milliseconds, unit codes and cache durations as numbers, measure units and provider as enum
 * names, and locations as JSON text from the injected JsonParser. toApplicationSettings reads the
 * same keys and fills each missing one with a default. It returns createDefaultApplicationSettings
 * when the text is empty or not valid JSON. The language is never written; reading always takes it
 * from LocaleHelper.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is in charge of parsinge from {@link ApplicationSettings ApplicationSettings}
 * to String and vice-versa.
 */
public final class ApplicationSettingsConverter {

    /**
     * These strings are the keys of the stored JSON. Renaming one makes values saved under the old
     * key read as missing, so they fall back to defaults.
     */
    private enum SettingKey {
        TIME_UNTIL_ANIMATIONS_ARE_SHOWN("timeUntilAnimationsAreShown"),
        USE_CURRENT_LOCATION("useCurrentLocation"),
        USER_SELECTED_LOCATION("userSelectedLocation"),
        WEATHER_MEASURE_UNITS("weatherMeasureUnits"),
        WEATHER_PROVIDER("weatherProvider"),
        LAST_LOCATION("lastLocation"),
        USER_BOUGHT_ANIMATIONS("userBoughtAnimations"),
        CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS("checkedIfUserBoughtTheAnimations"),
        LAST_TIME_WHEN_ADD_WAS_SHOWN("lastTimeWhenAdWasShown"),
        USE_GOOGLE_GEOCODER("useGoogleGeocoder"),
        SHOW_LOCATION_FEATURED_NAME("showLocationFeaturedName"),
        MINIMUM_MINUTES_TO_CACHE_WEATHER("minimumMinutesToCacheWeather"),
        USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER("userProvidedMinimumMinutesToCacheForecastWeather"),
        USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER("userProvidedMinimumMinutesToCacheCurrentWeather"),
        WIND_SPEED_UNIT("windSpeedUnit"),
        PRESSURE_UNIT("pressureUnit"),
        IS_LIKED_PAGE("isLikedPage"),
        LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS("lastTimeWhenCheckedIfTheUserBoughtAnimations");

        private String key;

        SettingKey(final String key) {
            this.key = key;
        }

        /**
         * Converts the enum to its corresponding String representation.
         *
         * @return the string key representing the current enum.
         */
        public String toValue() {
            return this.key;
        }
    }

    /**
     * Supplies the current language code and the measure units that the defaults are based on.
     */
    private final LocaleHelper preferences;
    /**
     * Turns a LocationEntity into JSON text and back; it is used for both stored locations.
     */
    private final JsonParser locationMapper;

    /**
     * Constructor used to create an instance of this type.
     *
     * @param locationMapper the location mapper for serialition tasks.
     * @param preferences    the helper with the selected language.
     */
    public ApplicationSettingsConverter(final JsonParser locationMapper, final LocaleHelper preferences) {
        // Both collaborators are needed because the reading path uses both, writing uses
        // locationMapper and the defaults use preferences.
        Validation.validateNotNull(locationMapper);
        Validation.validateNotNull(preferences);

        this.locationMapper = locationMapper;
        this.preferences = preferences;
    }

    /**
     * Uses the locale's measure units, the WWO provider and the locale's language code.
     */
    public ApplicationSettings createDefaultApplicationSettings() {
        return ApplicationSettings.createDefault(this.preferences.getCurrentUnit(), WeatherProvider.WWO, this.preferences.getCurrentLanguageCode());
    }

    /**
     * Parses from a String to Application settings.
     *
     * @param applicationSettingsString the String to parse from
     * @return the parsed value from {@link String String}
     */
    public ApplicationSettings toApplicationSettings(final String applicationSettingsString) {
        ApplicationSettings applicationSettings;
        // Null, empty or whitespace-only input means nothing is stored, so defaults are returned
        // without parsing.
        if (applicationSettingsString == null || applicationSettingsString.trim().length() == 0) {
            applicationSettings = this.createDefaultApplicationSettings();
        } else {
            try {
                final JSONObject applicationSettingsJson = new JSONObject(applicationSettingsString);
                // Most keys are read with an opt call and a default, so JSON saved before a key
                // existed still parses. Only malformed text or a non-numeric value under a getLong
                // key raises JSONException.
                final boolean userBoughtAnimations = applicationSettingsJson.optBoolean(SettingKey.USER_BOUGHT_ANIMATIONS.toValue(), false);
                final Time timeUntilAnimationsAreShown = new Time();
                // Without a stored value this time defaults to a fixed past moment, whereas
                // createDefault uses now plus twenty minutes.
                timeUntilAnimationsAreShown.set(0, 0, 0, 1, 1, 2000);
                if (applicationSettingsJson.has(SettingKey.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue())) {
                    timeUntilAnimationsAreShown.set(applicationSettingsJson.getLong(SettingKey.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue()));
                }
                final boolean checkedIfTheUserBoughtAnimations = applicationSettingsJson.optBoolean(SettingKey.CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS.toValue(), false);
                // A missing key means the device location is used, as in createDefault.
                final boolean useCurrentLocation = applicationSettingsJson.optBoolean(SettingKey.USE_CURRENT_LOCATION.toValue(), true);
                final String userSelectedLocationInJson =
                        applicationSettingsJson.optString(SettingKey.USER_SELECTED_LOCATION.toValue(), null);

                // A missing key or blank text gives null; anything else is parsed by
                // locationMapper.
                final LocationEntity userSelectedLocation = userSelectedLocationInJson == null || userSelectedLocationInJson.trim().length() <= 0 ?
                        null : locationMapper.toEntity(userSelectedLocationInJson);

                final String lastLocationInJson = applicationSettingsJson.optString(SettingKey.LAST_LOCATION.toValue(), null);
                final LocationEntity lastLocation = lastLocationInJson == null || lastLocationInJson.trim().length() <= 0 ? null :
                        locationMapper.toEntity(lastLocationInJson);

                // A missing units key falls back to the locale's units, and a missing provider key
                // falls back to WWO.
                final String weatherMeasureUnitsAsString = applicationSettingsJson.optString(SettingKey.WEATHER_MEASURE_UNITS.toValue(), this.preferences.getCurrentUnit().toString());
                final String weatherProviderAsString = applicationSettingsJson.optString(SettingKey.WEATHER_PROVIDER.toValue(), WeatherProvider.WWO.toString());

                // valueOf throws IllegalArgumentException for a name that no constant has. The
                // JSONException handler below does not catch it, so it reaches the caller instead
                // of producing defaults.
                final WeatherMeasureUnits weatherMeasureUnits = WeatherMeasureUnits.valueOf(weatherMeasureUnitsAsString);
                final WeatherProvider weatherProvider = WeatherProvider.valueOf(weatherProviderAsString);

                // The default wind unit follows the locale's units, not the stored
                // weatherMeasureUnits. For example, stored METRIC with an imperial locale and no
                // wind key gives MPH.
                final WindSpeedUnit defaultWindSpeedUnit = this.preferences.getCurrentUnit() ==
                        WeatherMeasureUnits.IMPERIAL ? WindSpeedUnit.MPH : WindSpeedUnit.KMH;

                // Wind speed and pressure units are stored as int codes and mapped back through
                // each type's own lookup; MBAR is the default pressure unit.
                final WindSpeedUnit windSpeedUnit = WindSpeedUnit.toWindSpeedUnit(applicationSettingsJson.optInt(SettingKey.WIND_SPEED_UNIT.toValue(), defaultWindSpeedUnit.toValue()));

                final PressureUnit pressureUnit = PressureUnit.toPressureUnit(applicationSettingsJson.optInt(SettingKey.PRESSURE_UNIT.toValue(), PressureUnit.MBAR.toValue()));

                final boolean useGoogleGeocoder =
                        applicationSettingsJson.optBoolean(SettingKey.USE_GOOGLE_GEOCODER.toValue(), true);

                final boolean showLocationFeaturedName =
                        applicationSettingsJson
                                .optBoolean(SettingKey.SHOW_LOCATION_FEATURED_NAME.toValue(), false);

                // Cache durations are stored as longs and mapped back through
                // CacheDuration.toRefreshInterval. The defaults are fifteen minutes for the
                // automatic duration and one hour for each user-provided one. If the automatic
                // value maps to Manual, the ApplicationSettings constructor rejects it.
                final long minumimMinutesToCacheWeather = applicationSettingsJson
                        .optLong(SettingKey.MINIMUM_MINUTES_TO_CACHE_WEATHER.toValue(), CacheDuration.FifteenMinutes.toValue());

                final long userProvidedMinumumMinutesToCacheForecastWeather = applicationSettingsJson
                        .optLong(SettingKey.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER.toValue(), CacheDuration.OneHour.toValue());

                final long userProvidedMinimumMinutesToCacheCurrentWeather = applicationSettingsJson
                        .optLong(SettingKey.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER.toValue(), CacheDuration.OneHour.toValue());

                final boolean likedPage = applicationSettingsJson.optBoolean(SettingKey.IS_LIKED_PAGE.toValue(), false);

                final Time lastTimeWhentAdWasShown = new Time();
                lastTimeWhentAdWasShown.set(0, 0, 0, 1, 1, 2000);
                // The ad time can be absent because toString leaves it out when it is null.
                if (applicationSettingsJson.has(SettingKey.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue())) {
                    lastTimeWhentAdWasShown.set(applicationSettingsJson.getLong(SettingKey.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue()));
                }
                final Calendar lastTimeWhenCheckedIfTheUserBoughtAnimations = GregorianCalendar.getInstance();

                // The default is the same fixed past moment that createDefault uses, built in the
                // default time zone.
                lastTimeWhenCheckedIfTheUserBoughtAnimations.set(2000, 1, 1, 0, 0, 0);
                Date lastTimeWhenCheckedIfTheUserBoughtAnimationsDate = lastTimeWhenCheckedIfTheUserBoughtAnimations.getTime();
                if (applicationSettingsJson.has(SettingKey.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue())) {
                    // setTime overwrites the default with the stored epoch milliseconds on the
                    // Date just created.
                    lastTimeWhenCheckedIfTheUserBoughtAnimationsDate.setTime(applicationSettingsJson.getLong(SettingKey.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue()));
                }

                // The language argument always comes from the locale helper, because the stored
                // JSON holds none.
                applicationSettings = new ApplicationSettings(
                        userBoughtAnimations,
                        timeUntilAnimationsAreShown,
                        checkedIfTheUserBoughtAnimations,
                        useCurrentLocation,
                        userSelectedLocation,
                        weatherMeasureUnits,
                        weatherProvider,
                        lastLocation,
                        this.preferences.getCurrentLanguageCode(),
                        lastTimeWhentAdWasShown,
                        useGoogleGeocoder,
                        showLocationFeaturedName,
                        CacheDuration.toRefreshInterval(minumimMinutesToCacheWeather),
                        CacheDuration.toRefreshInterval(userProvidedMinumumMinutesToCacheForecastWeather),
                        CacheDuration.toRefreshInterval(userProvidedMinimumMinutesToCacheCurrentWeather),
                        windSpeedUnit,
                        pressureUnit,
                        lastTimeWhenCheckedIfTheUserBoughtAnimationsDate,
                        likedPage);
            } catch (final JSONException exception) {
                exception.getMessage();
                // Any JSONException, for example from truncated text, discards every stored value,
                // including the purchase flags, and returns the defaults.
                applicationSettings = this.createDefaultApplicationSettings();
            }
        }

        return applicationSettings;
    }

    /**
     * Parses from a {@link ApplicationSettings ApplicationSettings} to String.
     *
     * @param applicationSettings the value to be parsed to String
     * @return the application settings as a String format
     */
    public String toString(final ApplicationSettings applicationSettings) {
        Validation.validateNotNull(applicationSettings);

        final JSONObject applicationSettingsJson = new JSONObject();

        try {
            // Times are written as epoch milliseconds from toMillis(false), which
            // toApplicationSettings reads back with Time.set(long).
            applicationSettingsJson.put(SettingKey.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue(), applicationSettings.getTimeUntilAnimationsAreShown().toMillis(false));
            applicationSettingsJson.put(SettingKey.USE_CURRENT_LOCATION.toValue(), applicationSettings.isUseCurrentLocation());
            applicationSettingsJson.put(SettingKey.USER_BOUGHT_ANIMATIONS.toValue(), applicationSettings.hasUserBoughtAnimations());
            applicationSettingsJson.put(SettingKey.CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS.toValue(), applicationSettings.checkedIfUserBoughtTheAnimations());
            // Each location is written as the JSON text that locationMapper produces, nested as a
            // string value. If that text is null, put stores nothing under the key, and the reader
            // then treats the location as null.
            applicationSettingsJson.put(SettingKey.USER_SELECTED_LOCATION.toValue(), this.locationMapper.toJsonString(applicationSettings.getUserSelectedLocation()));
            applicationSettingsJson.put(SettingKey.LAST_LOCATION.toValue(), this.locationMapper.toJsonString(applicationSettings.getLastLocation()));
            // Measure units and provider are written by enum name and matched with valueOf when
            // read.
            applicationSettingsJson.put(SettingKey.WEATHER_MEASURE_UNITS.toValue(), applicationSettings.getWeatherMeasureUnits().toString());
            applicationSettingsJson.put(SettingKey.WEATHER_PROVIDER.toValue(), applicationSettings.getWeatherProvider().toString());

            // The ad time is the only value left out when null; the reader then uses its default.
            if (applicationSettings.getLastTimeWhenAdWasShown() != null) {
                applicationSettingsJson.put(SettingKey.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue(), applicationSettings.getLastTimeWhenAdWasShown().toMillis(false));
            }
            applicationSettingsJson.put(SettingKey.USE_GOOGLE_GEOCODER.toValue(), applicationSettings.isUseGoogleGeocoder());
            applicationSettingsJson.put(SettingKey.SHOW_LOCATION_FEATURED_NAME.toValue(), applicationSettings.isShowLocationFeaturedName());
            // Cache durations and the wind and pressure units are written as their numeric toValue
            // codes, the form that the reader's lookups expect.
            applicationSettingsJson.put(SettingKey.MINIMUM_MINUTES_TO_CACHE_WEATHER.toValue(), applicationSettings.getMinimumMinutesToCacheWeather().toValue());
            applicationSettingsJson.put(SettingKey.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER.toValue(), applicationSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toValue());
            applicationSettingsJson.put(SettingKey.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER.toValue(), applicationSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather().toValue());
            applicationSettingsJson.put(SettingKey.WIND_SPEED_UNIT.toValue(), applicationSettings.getWindSpeedUnit().toValue());
            applicationSettingsJson.put(SettingKey.PRESSURE_UNIT.toValue(), applicationSettings.getPressureUnit().toValue());
            // This date cannot be null, since the constructor requires it and there is no setter.
            applicationSettingsJson.put(SettingKey.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue(), applicationSettings.getLastTimeWhenCheckedIfTheUserBoughtAnimations().getTime());
            applicationSettingsJson.put(SettingKey.IS_LIKED_PAGE.toValue(), applicationSettings.isLikedPage());
        } catch (final JSONException exception) {
            exception.getMessage();
            // A failure while writing is rethrown as IllegalArgumentException with the cause
            // attached, unlike reading, which falls back to defaults.
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }

        return applicationSettingsJson.toString();
    }
}
