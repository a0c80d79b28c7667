/*
 * Presents the application-wide settings and the saved location list through one object, with
 * nothing cached. Each getter fetches the settings record from the data store, and each setter
 * fetches it, changes one or more fields and stores it back. The combined setters change several
 * fields with a single store call, whereas chaining single setters stores the record once per
 * change. As a WeatherSettings, it is where CurrentConditionsRepository reads its place, language
 * and provider and writes the last location.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.CacheDuration;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.weather.WidgetDataStore;

import java.util.ArrayList;

/**
 * The application-wide settings and the saved locations.
 */
public final class SettingsAggregate implements WeatherSettings {

	/**
	 * Nothing is held in memory. Every getter reads the stored settings, and every setter reads
	 * them, changes them and stores them back, as WidgetSettings does per widget.
	 */
	private final WidgetDataStore dataStore;

	public SettingsAggregate(WidgetDataStore dataStore) {
		this.dataStore = dataStore;
	}

	/**
	 * The saved location list is kept by the data store apart from the settings record, so the
	 * list methods never touch that record.
	 */
	public void addLocation(LocationEntity location) {
		dataStore.addLocation(location);
	}

	/**
	 * Bought, or within the trial time that ends at timeUntilAnimationsAreShown.
	 */
	public boolean areAnimationsEnabled() {
		// One read serves both checks, so the purchase flag and the trial end come from the same
		// record.
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		Time now = new Time();
		now.setToNow();
		// The OR stops at a purchase, leaving the trial end unread. Otherwise the comparison is
		// strict: with a trial ending at 12:20, 12:19 still gives true and 12:20 gives false.
		return settings.hasUserBoughtAnimations()
				|| now.toMillis(false) < settings.getTimeUntilAnimationsAreShown().toMillis(false);
	}

	/**
	 * Every getter starts a fresh read; a caller needing several values, as getTodayWeatherData
	 * does, performs one read per value.
	 */
	@Override
	public String getLanguage() {
		return dataStore.retrieveApplicationSettings().getLanguage();
	}

	/**
	 * Written by CurrentConditionsRepository after each successful fetch and read back to build
	 * its cache key.
	 */
	@Override
	public LocationEntity getLastLocation() {
		return dataStore.retrieveApplicationSettings().getLastLocation();
	}

	public ArrayList<LocationEntity> getLocations() {
		return dataStore.getLocations();
	}

	public CacheDuration getMinimumMinutesToCacheWeather() {
		return dataStore.retrieveApplicationSettings().getMinimumMinutesToCacheWeather();
	}

	public PressureUnit getPressureUnit() {
		return dataStore.retrieveApplicationSettings().getPressureUnit();
	}

	public CacheDuration getUserProvidedMinimumMinutesToCacheCurrentWeather() {
		return dataStore.retrieveApplicationSettings().getUserProvidedMinimumMinutesToCacheCurrentWeather();
	}

	public CacheDuration getUserProvidedMinimumMinutesToCacheForecastWeather() {
		return dataStore.retrieveApplicationSettings().getUserProvidedMinimumMinutesToCacheForecastWeather();
	}

	@Override
	public LocationEntity getUserSelectedLocation() {
		return dataStore.retrieveApplicationSettings().getUserSelectedLocation();
	}

	@Override
	public WeatherMeasureUnits getWeatherMeasureUnit() {
		return dataStore.retrieveApplicationSettings().getWeatherMeasureUnits();
	}

	@Override
	public WeatherProvider getWeatherProvider() {
		return dataStore.retrieveApplicationSettings().getWeatherProvider();
	}

	public WindSpeedUnit getWindSpeedUnit() {
		return dataStore.retrieveApplicationSettings().getWindSpeedUnit();
	}

	/**
	 * setUserBoughtAnimationsState sets this together with the purchase flag, while
	 * setCheckedIfUserBoughtTheAnimations changes this one alone.
	 */
	public boolean checkedIfUserBoughtTheAnimations() {
		return dataStore.retrieveApplicationSettings().checkedIfUserBoughtTheAnimations();
	}

	public boolean hasUserBoughtAnimations() {
		return dataStore.retrieveApplicationSettings().hasUserBoughtAnimations();
	}

	public boolean isShowLocationFeaturedName() {
		return dataStore.retrieveApplicationSettings().isShowLocationFeaturedName();
	}

	/**
	 * Decides whether getTodayWeatherData asks for a device fix or uses getUserSelectedLocation.
	 */
	@Override
	public boolean isUseCurrentLocation() {
		return dataStore.retrieveApplicationSettings().isUseCurrentLocation();
	}

	public boolean isUseGoogleGeocoder() {
		return dataStore.retrieveApplicationSettings().isUseGoogleGeocoder();
	}

	public void removeLocation(LocationEntity location) {
		dataStore.removeLocation(location);
	}

	/**
	 * Lets the user try the animations for 20 minutes from now.
	 */
	public void setAllowUserToTestAnimations() {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		Time timeUntilAnimationsAreShown = new Time();
		timeUntilAnimationsAreShown.setToNow();
		// Adding to the minute field and normalizing carries any overflow into hours and days:
		// starting at 23:50, minute becomes 70 and normalize yields 00:10 on the next day.
		timeUntilAnimationsAreShown.minute += 20;
		timeUntilAnimationsAreShown.normalize(false);
		// Each call restarts the window from its own time, replacing any earlier end.
		settings.setTimeUntilAnimationsAreShown(timeUntilAnimationsAreShown);
		dataStore.storeApplicationSettings(settings);
	}

	/**
	 * Goes back to the device location.
	 */
	public void setAutomaticallyDetectLocation() {
		// Switches to the use-current-location mode with one store call and leaves provider and
		// units as they are.
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setUseCurrentLocation();
		dataStore.storeApplicationSettings(settings);
	}

	public void setCheckedIfUserBoughtTheAnimations(boolean checkedIfUserBoughtTheAnimations) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setCheckedIfUserBoughtTheAnimations(checkedIfUserBoughtTheAnimations);
		dataStore.storeApplicationSettings(settings);
	}

	@Override
	public void setLastLocation(LocationEntity lastLocation) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setLastLocation(lastLocation);
		dataStore.storeApplicationSettings(settings);
	}

	public void setLikedPage(boolean likedPage) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setLikedPage(likedPage);
		dataStore.storeApplicationSettings(settings);
	}

	public void setPressureUnit(PressureUnit pressureUnit) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setPressureUnit(pressureUnit);
		dataStore.storeApplicationSettings(settings);
	}

	/**
	 * Device location, with the given last location (kept, as setUseCurrentLocation clears it
	 * first), provider and units.
	 */
	public void setSettingsForAutomaticallySelectedLocation(LocationEntity lastLocation,
															WeatherProvider weatherProvider,
															WeatherMeasureUnits weatherMeasureUnits) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setUseCurrentLocation();
		settings.setLastLocation(lastLocation);
		settings.setWeatherProvider(weatherProvider);
		settings.setWeatherMeasureUnits(weatherMeasureUnits);
		dataStore.storeApplicationSettings(settings);
	}

	public void setSettingsForUserSelectedLocation(LocationEntity userSelectedLocation,
												   WeatherProvider weatherProvider,
												   WeatherMeasureUnits weatherMeasureUnits) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		// One store call for all three changes; unlike the automatic variant, no call to
		// setUseCurrentLocation is made.
		settings.setUserSelectedLocation(userSelectedLocation);
		settings.setWeatherProvider(weatherProvider);
		settings.setWeatherMeasureUnits(weatherMeasureUnits);
		dataStore.storeApplicationSettings(settings);
	}

	public void setShowLocationFeaturedName(boolean showLocationFeaturedName) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setShowLocationFeaturedName(showLocationFeaturedName);
		dataStore.storeApplicationSettings(settings);
	}

	public void setUseGoogleGeocoder(boolean useGoogleGeocoder) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setUseGoogleGeocoder(useGoogleGeocoder);
		dataStore.storeApplicationSettings(settings);
	}

	/**
	 * Records a found purchase: bought, and checked.
	 */
	public void setUserBoughtAnimationsState() {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		// Both flags go into the same record with one store call.
		settings.setUserBoughtAnimations(true);
		settings.setCheckedIfUserBoughtTheAnimations(true);
		dataStore.storeApplicationSettings(settings);
	}

	public void setUserProvidedMinimumMinutesToCacheCurrentWeather(CacheDuration cacheDuration) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setUserProvidedMinimumMinutesToCacheCurrentWeather(cacheDuration);
		dataStore.storeApplicationSettings(settings);
	}

	/**
	 * The place getTodayWeatherData fetches when the device location is not used.
	 */
	public void setUserSelectedLocation(LocationEntity userSelectedLocation) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setUserSelectedLocation(userSelectedLocation);
		dataStore.storeApplicationSettings(settings);
	}

	public void setWeatherMeasureUnit(WeatherMeasureUnits weatherMeasureUnits) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setWeatherMeasureUnits(weatherMeasureUnits);
		dataStore.storeApplicationSettings(settings);
	}

	@Override
	public void setWeatherProvider(WeatherProvider provider) {
		// A new provider changes the last segment of the current-weather cache key, so answers
		// cached under the old provider are no longer found. Repositories already created by
		// CurrentConditionsRepositoryFactory keep the source chosen for the old provider.
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setWeatherProvider(provider);
		dataStore.storeApplicationSettings(settings);
	}

	public void setWindSpeedUnit(WindSpeedUnit windSpeedUnit) {
		ApplicationSettings settings = dataStore.retrieveApplicationSettings();
		settings.setWindSpeedUnit(windSpeedUnit);
		dataStore.storeApplicationSettings(settings);
	}
}
