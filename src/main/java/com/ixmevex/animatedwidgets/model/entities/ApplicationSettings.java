/*
 * Holds the app's preferences in one mutable object: location mode and locations, measure units,
 * weather provider, cache durations, and ad and purchase bookkeeping. The constructor checks the
 * required fields, and createDefault builds a first-run instance from units, provider and
 * language. ApplicationSettingsConverter in this document turns instances into JSON text and back.
 * The location fields depend on each other: setUseCurrentLocation and setUserSelectedLocation
 * rewrite lastLocation along with their own fields, and two display setters clear lastLocation
 * while the device location is in use.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Getters return the stored Time, Date and LocationEntity objects themselves rather than copies. A
 * caller that mutates a returned Time, for example with set or normalize, therefore changes these
 * settings.
 */
public final class ApplicationSettings {
    private String language;
    private boolean userBoughtAnimations;
    /**
     * A moment held as an android.text.format.Time. createDefault sets it to twenty minutes after
     * creation, while the converter falls back to a fixed past moment when no value is stored.
     */
    private Time timeUntilAnimationsAreShown;
    private boolean useCurrentLocation;
    /**
     * Null while the device location is in use: setUseCurrentLocation clears it, and
     * setUserSelectedLocation rejects null.
     */
    private LocationEntity userSelectedLocation;
    private WeatherMeasureUnits weatherMeasureUnits;
    private WeatherProvider weatherProvider;
    /**
     * Derived location state. setUserSelectedLocation replaces it with a copy of the selected
     * location that has no coordinates, and setUseCurrentLocation clears it.
     * setShowLocationFeaturedName and setUseGoogleGeocoder also clear it, but only while the
     * current location is in use.
     */
    private LocationEntity lastLocation;
    private boolean useGoogleGeocoder;
    private boolean showLocationFeaturedName;
    /**
     * The constructor refuses CacheDuration.Manual here, and there is no setter, so the value
     * stays as it was at construction.
     */
    private CacheDuration minimumMinutesToCacheWeather;
    private CacheDuration userProvidedMinimumMinutesToCacheForecastWeather;
    private CacheDuration userProvidedMinimumMinutesToCacheCurrentWeather;
    private WindSpeedUnit windSpeedUnit;
    private boolean checkedIfUserBoughtTheAnimations;
    private PressureUnit pressureUnit;
    private Time lastTimeWhenAdWasShown;
    private boolean likedPage;
    /**
     * The constructor requires it and there is no setter, so the converter's toString calls
     * getTime() on it without a null check.
     */
    private Date lastTimeWhenCheckedIfTheUserBoughtAnimations;

    /**
     * The constructor to initialize the object.
     *
     * @param userBoughtAnimations                                          true if the user bought the animations, false otherwise.
     * @param timeUntilAnimationsAreShown                                   time until animations were shown.
     * @param checkedIfUserBoughtTheAnimations                              boolean indicating if the check whether the user bought the animations was performed.
     * @param useCurrentLocation                                            the boolean indicating if current locaion should be used
     * @param userSelectedLocation                                          the location selected by the user.
     * @param weatherMeasureUnits                                           the units that will be used to measure temperature.
     * @param weatherProvider                                               the provider that will be used to query the information
     * @param lastLocation                                                  the last location
     * @param language                                                      language
     * @param lastTimeWhenAdWasShown                                        last time when an ad was shown
     * @param useGoogleGeocoder                                             use Google Geocoder
     * @param showLocationFeaturedName                                      show Location Featured Name
     * @param minimumMinutesToCacheWeather                                  minimum minutes to cache weather
     * @param userProvidedMinimumMinutesToCacheForecastWeather              user provided minumum minutes to cache forecast weather
     * @param userProvidedMinimumMinutesToCacheCurrentWeather               user provided minimum minutes to cache current weather
     * @param windSpeedUnit                                                 wind Speed unit
     * @param pressureUnit                                                  pressure Unit
     * @param likedPage                                                     boolean indicationg if thepage was liked or not.
     * @param lastTimeWhenCheckedIfTheUserBoughtAnimations                  last Time when checked if the user bought animations.
     */
    public ApplicationSettings(final boolean userBoughtAnimations,
                               final Time timeUntilAnimationsAreShown,
                               final boolean checkedIfUserBoughtTheAnimations,
                               final boolean useCurrentLocation,
                               final LocationEntity userSelectedLocation,
                               final WeatherMeasureUnits weatherMeasureUnits,
                               final WeatherProvider weatherProvider,
                               final LocationEntity lastLocation,
                               final String language,
                               final Time lastTimeWhenAdWasShown,
                               final boolean useGoogleGeocoder,
                               final boolean showLocationFeaturedName,
                               final CacheDuration minimumMinutesToCacheWeather,
                               final CacheDuration userProvidedMinimumMinutesToCacheForecastWeather,
                               final CacheDuration userProvidedMinimumMinutesToCacheCurrentWeather,
                               final WindSpeedUnit windSpeedUnit,
                               final PressureUnit pressureUnit,
                               final Date lastTimeWhenCheckedIfTheUserBoughtAnimations,
                               final boolean likedPage) {

        // Only timeUntilAnimationsAreShown, the measure units, the provider, the language, both
        // unit types and the last purchase-check date are null-checked. The two locations, the ad
        // time and the two user-provided cache durations are stored as given; createDefault passes
        // null for both locations.
        Validation.validateNotNull(timeUntilAnimationsAreShown);
        Validation.validateNotNull(weatherMeasureUnits);
        Validation.validateNotNull(weatherProvider);
        Validation.validateNotNull(language);
        // Manual is accepted for the two user-provided durations but not for this one.
        Validation.validateIsTrue(minimumMinutesToCacheWeather != CacheDuration.Manual);
        Validation.validateNotNull(windSpeedUnit);
        Validation.validateNotNull(pressureUnit);
        Validation.validateNotNull(lastTimeWhenCheckedIfTheUserBoughtAnimations);

        this.language = language;
        this.userBoughtAnimations = userBoughtAnimations;
        this.timeUntilAnimationsAreShown = timeUntilAnimationsAreShown;
        this.useCurrentLocation = useCurrentLocation;
        this.userSelectedLocation = userSelectedLocation;
        this.weatherMeasureUnits = weatherMeasureUnits;
        this.weatherProvider = weatherProvider;
        this.lastLocation = lastLocation;
        this.useGoogleGeocoder = useGoogleGeocoder;
        this.showLocationFeaturedName = showLocationFeaturedName;
        this.minimumMinutesToCacheWeather = minimumMinutesToCacheWeather;
        this.userProvidedMinimumMinutesToCacheForecastWeather = userProvidedMinimumMinutesToCacheForecastWeather;
        this.userProvidedMinimumMinutesToCacheCurrentWeather = userProvidedMinimumMinutesToCacheCurrentWeather;
        this.windSpeedUnit = windSpeedUnit;
        this.checkedIfUserBoughtTheAnimations = checkedIfUserBoughtTheAnimations;
        this.pressureUnit = pressureUnit;
        this.lastTimeWhenAdWasShown = lastTimeWhenAdWasShown;
        this.likedPage = likedPage;
        this.lastTimeWhenCheckedIfTheUserBoughtAnimations = lastTimeWhenCheckedIfTheUserBoughtAnimations;
    }

    /**
     * Returns first-run settings built from the given units, provider and language. Animations are
     * neither bought nor checked; the device location is used with Google geocoding on and the
     * featured name off. The cache durations are fifteen minutes automatic and one hour for each
     * user-provided one, pressure is in millibar, and the wind unit follows the units. The ad time
     * and the purchase-check date are both set to a fixed moment in the past rather than to now.
     */
    public static ApplicationSettings createDefault(final WeatherMeasureUnits weatherMeasureUnits,
                                                    final WeatherProvider weatherProvider,
                                                    final String languageCode) {
        final Time timeUntilAnimationsAreShown = new Time();
        timeUntilAnimationsAreShown.setToNow();
        // Adds twenty minutes to the current time, and normalize carries any overflow. For
        // example, 10:50 gives minute 70, which becomes 11:10, and 23:50 rolls over into the next
        // day.
        timeUntilAnimationsAreShown.minute += 20;
        timeUntilAnimationsAreShown.normalize(false);
        final WindSpeedUnit metricWindSpeedUnit = WindSpeedUnit.KMH;
        final PressureUnit defaultPressureUnit = PressureUnit.MBAR;
        // IMPERIAL gets MPH; every other WeatherMeasureUnits value gets KMH.
        final WindSpeedUnit windSpeedUnit = weatherMeasureUnits == WeatherMeasureUnits.IMPERIAL ? WindSpeedUnit.MPH : metricWindSpeedUnit;

        final Time lastTimeAdWasShown = new Time();
        // Time.set takes its arguments as second, minute, hour, day of month, month, year.
        lastTimeAdWasShown.set(0, 0, 0, 1, 1, 2000);
        final Calendar lastTimeWhenCheckedWhetherTheUserBoughtAnimations = GregorianCalendar.getInstance();
        // Calendar.set takes year, month, day, hour, minute, second, and the result is in the
        // default time zone of the instance from getInstance.
        lastTimeWhenCheckedWhetherTheUserBoughtAnimations.set(2000, 1, 1, 0, 0, 0);
        Date lastTimeWhenCheckedWhetherTheUserBoughtAnimationsDate = lastTimeWhenCheckedWhetherTheUserBoughtAnimations.getTime();
        // The booleans by position are: not bought, not checked, use the current location, use the
        // Google geocoder, hide the featured name, and, last, the page not liked.
        return new ApplicationSettings(
                false,
                timeUntilAnimationsAreShown,
                false,
                true,
                null,
                weatherMeasureUnits,
                weatherProvider,
                null,
                languageCode,
                lastTimeAdWasShown,
                true,
                false,
                CacheDuration.FifteenMinutes,
                CacheDuration.OneHour,
                CacheDuration.OneHour,
                windSpeedUnit,
                defaultPressureUnit,
                lastTimeWhenCheckedWhetherTheUserBoughtAnimationsDate,
                false);
    }

    public final boolean checkedIfUserBoughtTheAnimations() {
        return checkedIfUserBoughtTheAnimations;
    }

    public final String getLanguage() {
        return language;
    }

    public final LocationEntity getLastLocation() {
        return lastLocation;
    }

    public final Time getLastTimeWhenAdWasShown() {
        return lastTimeWhenAdWasShown;
    }

    public final Date getLastTimeWhenCheckedIfTheUserBoughtAnimations() {
        return lastTimeWhenCheckedIfTheUserBoughtAnimations;
    }

    public final CacheDuration getMinimumMinutesToCacheWeather() {
        return minimumMinutesToCacheWeather;
    }

    public final PressureUnit getPressureUnit() {
        return pressureUnit;
    }

    public final Time getTimeUntilAnimationsAreShown() {
        return timeUntilAnimationsAreShown;
    }

    public final CacheDuration getUserProvidedMinimumMinutesToCacheCurrentWeather() {
        return userProvidedMinimumMinutesToCacheCurrentWeather;
    }

    public final CacheDuration getUserProvidedMinimumMinutesToCacheForecastWeather() {
        return userProvidedMinimumMinutesToCacheForecastWeather;
    }

    public final LocationEntity getUserSelectedLocation() {
        return userSelectedLocation;
    }

    public final WeatherMeasureUnits getWeatherMeasureUnits() {
        return weatherMeasureUnits;
    }

    public final WeatherProvider getWeatherProvider() {
        return weatherProvider;
    }

    public final WindSpeedUnit getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public final boolean hasUserBoughtAnimations() {
        return userBoughtAnimations;
    }

    public final boolean isLikedPage() {
        return likedPage;
    }

    public final boolean isShowLocationFeaturedName() {
        return showLocationFeaturedName;
    }

    public final boolean isUseCurrentLocation() {
        return useCurrentLocation;
    }

    public final boolean isUseGoogleGeocoder() {
        return useGoogleGeocoder;
    }

    public final void setCheckedIfUserBoughtTheAnimations(final boolean checkedIfUserBoughtTheAnimations) {
        this.checkedIfUserBoughtTheAnimations = checkedIfUserBoughtTheAnimations;
    }

    /**
     * Replaces lastLocation directly without changing the location mode; setUserSelectedLocation
     * also stores its copy through this method.
     */
    public final void setLastLocation(final LocationEntity lastLocation) {
        this.lastLocation = lastLocation;
    }

    public final void setLikedPage(final boolean likedPage) {
        this.likedPage = likedPage;
    }

    public final void setPressureUnit(final PressureUnit pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    /**
     * Changing the featured-name setting discards lastLocation only while the device location is
     * in use. For a user-selected location, the copy made by setUserSelectedLocation is kept.
     */
    public final void setShowLocationFeaturedName(final boolean showLocationFeaturedName) {
        this.showLocationFeaturedName = showLocationFeaturedName;
        if (useCurrentLocation) {
            lastLocation = null;
        }
    }

    /**
     * Stores the caller's Time object itself, so later changes the caller makes to it show up
     * here.
     */
    public final void setTimeUntilAnimationsAreShown(final Time timeUntilAnimationsAreShown) {
        this.timeUntilAnimationsAreShown = timeUntilAnimationsAreShown;
    }

    /**
     * Switches to the device location and clears both the selected location and lastLocation, so
     * no earlier location survives the switch.
     */
    public final void setUseCurrentLocation() {
        useCurrentLocation = true;
        userSelectedLocation = null;
        lastLocation = null;
    }

    /**
     * Sets if google geocoder should be used.
     * @param useGoogleGeocoder true to use the Google geocoder.
     */
    public final void setUseGoogleGeocoder(final boolean useGoogleGeocoder) {
        // Follows the same rule as setShowLocationFeaturedName: lastLocation is dropped only in
        // current-location mode.
        this.useGoogleGeocoder = useGoogleGeocoder;
        if (useCurrentLocation) {
            lastLocation = null;
        }
    }

    public final void setUserBoughtAnimations(final boolean userBoughtAnimations) {
        this.userBoughtAnimations = userBoughtAnimations;
    }

    public final void setUserProvidedMinimumMinutesToCacheCurrentWeather(final CacheDuration userProvidedMinimumMinutesToCacheCurrentWeather) {
        this.userProvidedMinimumMinutesToCacheCurrentWeather = userProvidedMinimumMinutesToCacheCurrentWeather;
    }

    public final void setUserProvidedMinimumMinutesToCacheForecastWeather(final CacheDuration userProvidedMinimumMinutesToCacheForecastWeather) {
        this.userProvidedMinimumMinutesToCacheForecastWeather = userProvidedMinimumMinutesToCacheForecastWeather;
    }

    public final void setUserSelectedLocation(final LocationEntity userSelectedLocation) {
        // A null location is rejected before any field changes.
        Validation.validateNotNull(userSelectedLocation);
        this.userSelectedLocation = userSelectedLocation;
        // Selecting a location always turns the device location off; setUseCurrentLocation is the
        // only way back.
        this.useCurrentLocation = false;
        // lastLocation becomes a copy holding the name, country and full country name, with no
        // coordinates or altitude. LocationEntity needs a non-empty name when the coordinates are
        // missing, so a selected location known only by coordinates makes this constructor throw
        // IllegalArgumentException. getCountryFullName falls back to the country code, so a
        // location without a full name gets its code copied into both fields.
        final LocationEntity locationEntity = new LocationEntity(
                userSelectedLocation.getName(),
                userSelectedLocation.getCountry(),
                null,
                null,
                null,
                userSelectedLocation.getCountryFullName());
        this.setLastLocation(locationEntity);
    }

    /**
     * Sets the units of the temperature.
     *
     * @param weatherMeasureUnits the units temperature.
     */
    public final void setWeatherMeasureUnits(final WeatherMeasureUnits weatherMeasureUnits) {
        // Changing the units here does not change windSpeedUnit; only createDefault and the
        // converter's defaults derive the wind unit from the units.
        Validation.validateNotNull(weatherMeasureUnits);
        this.weatherMeasureUnits = weatherMeasureUnits;
    }

    /**
     * Sets the weather provider.
     *
     * @param weatherProvider weather provider.
     */
    public final void setWeatherProvider(final WeatherProvider weatherProvider) {
        Validation.validateNotNull(weatherProvider);
        this.weatherProvider = weatherProvider;
    }

    public final void setWindSpeedUnit(final WindSpeedUnit windSpeedUnit) {
        this.windSpeedUnit = windSpeedUnit;
    }
}
