/*
 * Reads and writes each widget's settings in its own SharedPreferences file, named by appending
 * the widget id, and converts between those entries and a WidgetSettings built with
 * WidgetSettingsBuilder. getSettings fills each missing entry from a default, taking location
 * defaults from the application settings only while the widget has never been saved. It then
 * builds the settings and, when no widget type was stored, calls saveSettings so the entries exist
 * on the next read. saveSettings writes the same keys back through one editor, so each key name
 * must match exactly between the two methods.
 */
package com.ixmevex.animatedwidgets.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WidgetSettings;
import com.ixmevex.animatedwidgets.model.entities.WidgetSettingsBuilder;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.LocaleHelper;

/**
 * Defines methods for gets/saves the customization settings of each user's widget.
 */
public final class WidgetSettingsStore {

    /**
     * Used only to open the per-widget preference files.
     */
    private final Context context;
    /**
     * Source of defaults: provider, units, language and, for a never-saved widget, the selected
     * and last location.
     */
    private final ApplicationSettings userSettings;

    /**
     * Initializes an instance of the {@link WidgetSettingsStore} class.
     *
     * @param context      The context of the application.
     * @param userSettings The application's user settings.
     */
    public WidgetSettingsStore(final Context context, final ApplicationSettings userSettings) {
        this.context = context;
        this.userSettings = userSettings;
    }

    /**
     * Gets the customization settings for a widget.
     *
     * @param widgetId The id of the widget.
     * @return The settings of the widget.
     */
    public WidgetSettings getSettings(final int widgetId) {
        // Get the user's shared preference for the specified uses's widget.
        final SharedPreferences todayWeatherWidgetPreferences = this.context.getSharedPreferences("TodayWeatherWidgetPreferences" + widgetId, Context.MODE_PRIVATE);
        // saveSettings always writes ShowClock, so its absence means this widget has never been
        // saved and the application-level location defaults below apply.
        boolean neverWidgetSavedSettings = !todayWeatherWidgetPreferences.contains("ShowClock");

        // Get the widget settings.
        final boolean showClock = todayWeatherWidgetPreferences.getBoolean("ShowClock", true);
        // The show-date flag is kept under the ShowField key; saveSettings writes it under the
        // same key.
        final boolean showDate = todayWeatherWidgetPreferences.getBoolean("ShowField", true);
        final boolean showDay = todayWeatherWidgetPreferences.getBoolean("ShowDay", false);
        final boolean showMinMax = todayWeatherWidgetPreferences.getBoolean("ShowMinMax", true);
        final boolean showLocation = todayWeatherWidgetPreferences.getBoolean("ShowLocation", true);
        final boolean showWeatherDescription = todayWeatherWidgetPreferences.getBoolean("ShowWeatherDescription", true);

        // Do not assign a default color, as it might override the weather specific color.
        final int defaultColor = Color.parseColor("#FFFFFFFF");
        // The font color is stored under "BackgroundColor" and the background color under
        // "backgroundColor"; the keys differ only in case and must stay paired with saveSettings.
        Integer fontColor = null;
        if (todayWeatherWidgetPreferences.contains("BackgroundColor")) {
            // The default passed here is never returned, because contains() was checked first.
            fontColor = todayWeatherWidgetPreferences.getInt("BackgroundColor", defaultColor);
        }
        final int defaultTransparent = Color.parseColor("#00000000");
        Integer backgroundColor = null;
        if (todayWeatherWidgetPreferences.contains("backgroundColor")) {
            // Stays null when never stored, like fontColor, so the built settings carry no
            // background color.
            backgroundColor = todayWeatherWidgetPreferences.getInt("backgroundColor", defaultTransparent);
        }

        final String weatherProviderDefault = userSettings.getWeatherProvider().toString();
        String location = null, country = null, countryFullName = null;
        Double longitude = null, latitude = null, altitude = null;
        String lastLocationDefault = null, lastCountryDefault = null;
        boolean useCurrentLocationDefault = true;
        // Once saveSettings has run, this branch is skipped and every location value comes only
        // from the widget's own entries.
        if (neverWidgetSavedSettings) {
            // The widget has no saved settings, so the application's location settings are used as its defaults.
            useCurrentLocationDefault = userSettings.getUserSelectedLocation() != null ? userSettings.isUseCurrentLocation() : true;
            location = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getName() : null;
            country = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getCountry() : null;
            countryFullName = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getCountryFullName() : null;
            longitude = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getLongitude() : null;
            latitude = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getLatitude() : null;
            altitude = userSettings.getUserSelectedLocation() != null ? userSettings.getUserSelectedLocation().getAltitude() : null;
            lastLocationDefault = userSettings.getLastLocation() != null ? userSettings.getLastLocation().getName() : null;
            lastCountryDefault = userSettings.getLastLocation() != null ? userSettings.getLastLocation().getCountry() : null;
        }

        // Get the applications standardSettings from the shared preference of the user's widgets.
        boolean useCurrentLocation = todayWeatherWidgetPreferences.getBoolean("UseCurrentLocation", useCurrentLocationDefault);
        // For a saved widget the default here is null, so a missing Location entry gives a null
        // location.
        location = todayWeatherWidgetPreferences.getString("Location", location);
        country = todayWeatherWidgetPreferences.getString("Country", country);
        countryFullName = todayWeatherWidgetPreferences.getString("CountryFullName", countryFullName);

        // Coordinates are stored as strings so that null can be kept; a stored non-numeric string
        // makes Double.parseDouble throw NumberFormatException.
        String latitudeStr = todayWeatherWidgetPreferences.getString("Latitude", null);
        if (latitudeStr != null) {
            latitude = Double.parseDouble(latitudeStr);
        }
        String longitudeStr = todayWeatherWidgetPreferences.getString("Longitude", null);
        if (longitudeStr != null) {
            longitude = Double.parseDouble(longitudeStr);
        }
        String altitudeStr = todayWeatherWidgetPreferences.getString("Altitude", null);
        if (altitudeStr != null) {
            altitude = Double.parseDouble(altitudeStr);
        }

        String lastLocation = todayWeatherWidgetPreferences.getString("lastLocation", lastLocationDefault);
        String lastCountry = todayWeatherWidgetPreferences.getString("lastCountry", lastCountryDefault);

        // The unit name must match a WeatherMeasureUnits constant, because valueOf below throws
        // IllegalArgumentException otherwise.
        String weatherMeasureUnits = todayWeatherWidgetPreferences.getString("Unit", userSettings.getWeatherMeasureUnits().toString());
        Time epoch = new Time();
        // Android Time months are zero-based, so this fallback is 1 February 1970 at midnight,
        // local time.
        epoch.set(0, 0, 0, 1, 1, 1970);
        long lastTriedToUpdate = todayWeatherWidgetPreferences.getLong("LastTriedToUpdate", epoch.toMillis(false));

        // Defaults to now.
        final Time defaultLastTimeUserWasPresent = new Time();
        // Each call that finds no stored value gets a new timestamp, so an unsaved widget reports
        // the moment of the read.
        defaultLastTimeUserWasPresent.setToNow();
        long lastTimeUserWasPresent = todayWeatherWidgetPreferences.getLong("LastTimeUserWasPresent", defaultLastTimeUserWasPresent.toMillis(false));
        boolean startAnimationWhenUserPresent = todayWeatherWidgetPreferences.getBoolean("startAnimationWhenUserPresent", true);
        boolean runAnimationForSpecifiedTime = todayWeatherWidgetPreferences.getBoolean("runAnimationForSpecifiedTime", false);

        // Language is always taken from the application settings, whatever the widget file holds.
        String language = userSettings.getLanguage();

        int weatherUpdateInterval = todayWeatherWidgetPreferences.getInt("WeatherUpdateInterval", 1000 * 60 * 30);

        final WeatherMeasureUnits localWeatherUnits = WeatherMeasureUnits.valueOf(weatherMeasureUnits);

        // A stored provider name that no longer matches a WeatherProvider constant makes valueOf
        // throw IllegalArgumentException.
        final WeatherProvider currentProvider = WeatherProvider.valueOf(todayWeatherWidgetPreferences.getString("WeatherProvider", weatherProviderDefault));

        final String storedWidgetType = todayWeatherWidgetPreferences.getString("WidgetType", null);
        WidgetType widgetType = WidgetType.CurrentWeather;
        boolean widgetTypeNotSaved = false;
        // Null, empty or whitespace-only values all count as not saved and keep the CurrentWeather
        // default; for example "  " trims to length 0.
        if (storedWidgetType == null || storedWidgetType.trim().length() <= 0) {
            widgetTypeNotSaved = true;
        } else {
            // Any other stored text must be an exact WidgetType constant name, or valueOf throws.
            widgetType = WidgetType.valueOf(storedWidgetType);
        }

        final WindSpeedUnit defaultWindSpeedUnit = (localWeatherUnits == WeatherMeasureUnits.IMPERIAL) ? WindSpeedUnit.MPH : WindSpeedUnit.KMH;
        final int selectedWindSpeedUnit = todayWeatherWidgetPreferences.getInt("windSpeedUnit", defaultWindSpeedUnit.toValue());
        WindSpeedUnit windSpeedUnit = WindSpeedUnit.toWindSpeedUnit(selectedWindSpeedUnit);

        final LocaleHelper localeHelper = new LocaleHelper();

        // Builder setters may be chained in any order; createTodayWeatherWidgetSettings produces
        // the final object.
        final WidgetSettings widgetSettings = new WidgetSettingsBuilder(localeHelper).setWidgetId(widgetId)
                .setShowClock(showClock)
                .setWeatherProvider(currentProvider)
                .setUseCurrentLocation(useCurrentLocation)
                .setLocation(location)
                .setCountry(country)
                .setWeatherMeasureUnits(localWeatherUnits)
                .setLanguage(language)
                .setLastTriedToUpdate(lastTriedToUpdate)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setAltitude(altitude)
                .setCountryFullName(countryFullName)
                .setLastTimeUserWasPresent(lastTimeUserWasPresent)
                .setStartAnimationWhenUserPresent(startAnimationWhenUserPresent)
                .setRunAnimationForSpecifiedTime(runAnimationForSpecifiedTime)
                .setWidgetType(widgetType)
                .setLastLocation(lastLocation)
                .setLastCountry(lastCountry)
                .setShowDate(showDate)
                .setShowMinMax(showMinMax)
                .setShowLocation(showLocation)
                .setShowWeatherDescription(showWeatherDescription)
                .setFontColor(fontColor)
                .setBackgroundColor(backgroundColor)
                .setShowDay(showDay)
                .createTodayWeatherWidgetSettings();

        // Saving also writes ShowClock, so after this call the widget no longer takes location
        // defaults from the application settings.
        if (widgetTypeNotSaved) {
            // Persist the settings when the widget type was not stored yet.
            this.saveSettings(widgetSettings);
        }

        return widgetSettings;
    }

    /**
     * Saves the customization settings for a widget.
     *
     * @param widgetSettings The settings of the widget.
     */
    public void saveSettings(final WidgetSettings widgetSettings) {
        // Get the user's shared preference for the specified uses's widget.
        final SharedPreferences todayWeatherWidgetPreferences = this.context.getSharedPreferences("TodayWeatherWidgetPreferences" + widgetSettings.getWidgetId(), Context.MODE_PRIVATE);
        // All entries go into one editor and are stored together by the single apply() call at the
        // end.
        final SharedPreferences.Editor editor = todayWeatherWidgetPreferences.edit();
        // ShowClock must always be written, since getSettings uses its presence to tell a saved
        // widget from a new one.
        editor.putBoolean("ShowClock", widgetSettings.isShowClock());
        editor.putBoolean("ShowField", widgetSettings.isShowDate());
        editor.putBoolean("ShowDay", widgetSettings.isShowDay());
        editor.putBoolean("ShowMinMax", widgetSettings.isShowMinMax());
        editor.putBoolean("ShowWeatherDescription", widgetSettings.isShowWeatherDescription());
        editor.putBoolean("ShowLocation", widgetSettings.isShowLocation());
        // A null color writes nothing, so a color stored earlier stays in the file rather than
        // being cleared.
        if (widgetSettings.getFontColor() != null) {
            editor.putInt("BackgroundColor", widgetSettings.getFontColor());
        }
        if (widgetSettings.getBackgroundColor() != null) {
            editor.putInt("backgroundColor", widgetSettings.getBackgroundColor());
        }
        // Enums are stored by toString(), and getSettings reads them back with valueOf, so
        // toString must return the constant name.
        editor.putString("WeatherProvider", widgetSettings.getWeatherProvider().toString());
        editor.putBoolean("UseCurrentLocation", widgetSettings.isUseCurrentLocation());
        // Putting a null string removes the key, so a later getSettings falls back to that key's
        // default.
        editor.putString("Location", widgetSettings.getLocation());
        editor.putString("Country", widgetSettings.getCountry());
        editor.putString("Language", widgetSettings.getLanguage());
        editor.putString("Unit", widgetSettings.getWeatherMeasureUnits().toString());
        // Stored as a long of milliseconds, as getSettings reads it with getLong.
        editor.putLong("LastTriedToUpdate",
                widgetSettings.getLastTriedToUpdate());

        // Double.toString keeps full precision, so Double.parseDouble in getSettings gives back
        // the same value; for example 51.5072 round-trips unchanged.
        if (widgetSettings.getLatitude() != null) {
            editor.putString("Latitude", Double.toString(widgetSettings.getLatitude()));
        } else {
            // A null coordinate removes the Latitude entry, so getSettings leaves latitude null
            // for a saved widget.
            editor.putString("Latitude", null);
        }
        if (widgetSettings.getLongitude() != null) {
            editor.putString("Longitude", Double.toString(widgetSettings.getLongitude()));
        } else {
            editor.putString("Longitude", null);
        }
        if (widgetSettings.getAltitude() != null) {
            editor.putString("Altitude", Double.toString(widgetSettings.getAltitude()));
        } else {
            editor.putString("Altitude", null);
        }
        editor.putLong("LastTimeUserWasPresent",
                widgetSettings.getLastTimeUserWasPresent());
        editor.putBoolean("startAnimationWhenUserPresent",
                widgetSettings.isStartAnimationWhenUserPresent());
        editor.putBoolean("runAnimationForSpecifiedTime",
                widgetSettings.isRunAnimationForSpecifiedTime());
        editor.putString("CountryFullName", widgetSettings.getCountryFullName());
        // Always written, so the next getSettings sees a widget type and does not save again.
        editor.putString("WidgetType", widgetSettings.getWidgetType().toString());
        editor.putString("lastLocation", widgetSettings.getLastLocation());
        editor.putString("lastCountry", widgetSettings.getLastCountry());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getSettings right after sees the new values.
        editor.apply();
    }
}
