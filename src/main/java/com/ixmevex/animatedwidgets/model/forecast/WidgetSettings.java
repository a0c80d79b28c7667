package com.ixmevex.animatedwidgets.model.forecast;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.weather.CachedWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.weather.WidgetSettingsStore;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

/**
 * The settings of a widget.
 */
public final class WidgetSettings implements WeatherSettings {

	/**
	 * Nothing is held in memory. Every getter reads the stored entity for widgetId, and every
	 * setter reads it, changes one field and writes the whole entity back.
	 */
	private final WidgetSettingsStore settingsStore;

	private final int widgetId;

	private final CachedWeatherDataRepository currentConditionSource;

	/**
	 * Instantiates a new Widget settings.
	 *
	 * @param widgetId         the widget id
	 * @param settingsStore    the settings store
	 * @param currentCondition the current condition repository
	 */
	public WidgetSettings(int widgetId, WidgetSettingsStore settingsStore,
							  CachedWeatherDataRepository currentCondition) {
		this.widgetId = widgetId;
		this.settingsStore = settingsStore;
		this.currentConditionSource = currentCondition;
	}

	/**
	 * The current condition repository of the widget's weather provider.
	 */
	public CachedWeatherDataRepository getCurrentConditionSource() {
		return currentConditionSource;
	}

	/**
	 * Is detecting automatically location boolean.
	 *
	 * @return the boolean
	 */
	public boolean isDetectingAutomaticallyLocation() {
		// Reads the same stored flag as isUseCurrentLocation.
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isUseCurrentLocation();
	}

	/**
	 * Gets last location.
	 *
	 * @return the last location or null if it is not stored
	 */
	@Override
	public LocationEntity getLastLocation() {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings entity = settingsStore.getTodayWeatherWidgetSettings
				(widgetId);

		LocationEntity lastLocation = null;
		// A null, empty or whitespace-only place or country counts as absent. Null is returned,
		// and ForecastCache then builds no cache key.
		if(entity.getLastLocation() != null &&
				entity.getLastLocation().trim().length() != 0 &&
				entity.getLastCountry() != null &&
				entity.getLastCountry().trim().length() != 0) {
			lastLocation = new LocationEntity(entity.getLastLocation(),
				entity.getLastCountry(), entity.getLatitude(), entity.getLongitude(), null, null);
		}

		return lastLocation;
	}

	/**
	 * Gets last time user was present time.
	 *
	 * @return the last time user was present time
	 */
	public Time getLastTimeUserWasPresent() {
		// The value is stored as milliseconds; normalize(false) recomputes the Time fields from
		// it.
		long lastTimeUserWasPresent =
				settingsStore.getTodayWeatherWidgetSettings(widgetId)
						.getLastTimeUserWasPresent();
		Time time = new Time();
		time.set(lastTimeUserWasPresent);
		time.normalize(false);

		return time;
	}

	@Override
	public WeatherProvider getWeatherProvider() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getWeatherProvider();
	}

	@Override
	public void setWeatherProvider(WeatherProvider provider) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore.getTodayWeatherWidgetSettings(widgetId);
		// The repositories the factories build for this widget follow this provider from their
		// next create call.
		todayWeatherWidgetSettings.setWeatherProvider(provider);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	@Override
	public WeatherMeasureUnits getWeatherMeasureUnit() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getWeatherMeasureUnits();
	}

	/**
	 * Sets weather measure unit.
	 *
	 * @param weatherMeasureUnits the weather measure units
	 */
	public void setWeatherMeasureUnit(WeatherMeasureUnits weatherMeasureUnits) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setWeatherMeasureUnits(weatherMeasureUnits);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	@Override
	public String getLanguage() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getLanguage();
	}

	/**
	 * Gets show minimum maximum.
	 *
	 * @return the show minimum maximum
	 */
	public boolean isShowMinMax() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isShowMinMax();
	}

	/**
	 * Sets show minimum maximum.
	 *
	 * @param showMinMax the show minimum maximum
	 */
	public void setShowMinMax(boolean showMinMax) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowMinMax(showMinMax);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets show date.
	 *
	 * @return the show date
	 */
	public boolean isShowDate() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isShowDate();
	}

	/**
	 * Sets show date.
	 *
	 * @param showDate the show date
	 */
	public void setShowDate(boolean showDate) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowDate(showDate);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets show day.
	 *
	 * @return the show day
	 */
	public boolean isShowDay() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId).isShowDay();
	}

	/**
	 * Sets show day.
	 *
	 * @param showDay the show day
	 */
	public void setShowDay(boolean showDay) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowDay(showDay);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets show clock.
	 *
	 * @return the show clock
	 */
	public boolean isShowClock() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isShowClock();
	}

	/**
	 * Sets show clock.
	 *
	 * @param showClock the show clock
	 */
	public void setShowClock(boolean showClock) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowClock(showClock);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets show weather.
	 *
	 * @return the show weather
	 */
	public boolean isShowWeatherDescription() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isShowWeatherDescription();
	}

	/**
	 * Sets show weather.
	 *
	 * @param showWeather the show weather
	 */
	public void setShowWeatherDescription(boolean showWeather) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowWeatherDescription(showWeather);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets show location.
	 *
	 * @return the show location
	 */
	public boolean isShowLocation() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isShowLocation();
	}

	/**
	 * Sets show location.
	 *
	 * @param showLocation the show location
	 */
	public void setShowLocation(boolean showLocation) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setShowLocation(showLocation);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets font color.
	 *
	 * @return the font color
	 */
	public Integer getFontColor() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getFontColor();
	}

	/**
	 * Sets font color.
	 *
	 * @param fontColor the font color
	 */
	public void setFontColor(Integer fontColor) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setFontColor(fontColor);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets background color.
	 *
	 * @return the background color
	 */
	public Integer getBackgroundColor() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getBackgroundColor();
	}

	/**
	 * Sets background color.
	 *
	 * @param backgroundColor the background color
	 */
	public void setBackgroundColor(int backgroundColor) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setBackgroundColor(backgroundColor);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Sets last location.
	 *
	 * @param lastLocation the last location
	 */
	@Override
	public void setLastLocation(LocationEntity lastLocation) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		// lastLocation must be non-null. Blank name or country read back as no last location. The
		// coordinates are kept in current-location mode; otherwise they are the selected location's.
		todayWeatherWidgetSettings.setLastLocation(lastLocation.getName());
		todayWeatherWidgetSettings.setLastCountry(lastLocation.getCountry());
		if (todayWeatherWidgetSettings.isUseCurrentLocation()) {
			todayWeatherWidgetSettings.setLastCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Sets last time user was present.
	 *
	 * @param time the time
	 */
	public void setLastTimeUserWasPresent(Time time) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		// Stored as milliseconds; toMillis(false) takes the Time's own DST flag into account.
		todayWeatherWidgetSettings.setLastTimeUserWasPresent(time.toMillis
				(false));
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets widget settings.
	 *
	 * @return the widget settings
	 */
	public com.ixmevex.animatedwidgets.model.entities.WidgetSettings
	getWidgetSettings() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId);
	}

	@Override
	public boolean isUseCurrentLocation() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isUseCurrentLocation();
	}

	/**
	 * Gets widget type.
	 *
	 * @return the widget type
	 */
	public WidgetType getWidgetType() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.getWidgetType();
	}

	/**
	 * Sets widget type.
	 *
	 * @param widgetType the widget type
	 */
	public void setWidgetType(WidgetType widgetType) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setWidgetType(widgetType);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Is run animation for specified time boolean.
	 *
	 * @return the boolean
	 */
	public boolean isRunAnimationForSpecifiedTime() {
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isRunAnimationForSpecifiedTime();
	}

	/**
	 * Sets run animation for specified time.
	 */
	public void setRunAnimationForSpecifiedTime(boolean
	                                                    runAnimationForSpecifiedTime) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setRunAnimationForSpecifiedTime
				(runAnimationForSpecifiedTime);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Is start animation after screen unlock boolean.
	 *
	 * @return the boolean
	 */
	public boolean isStartAnimationAfterScreenUnlock() {
		// Backed by the StartAnimationWhenUserPresent field of the stored entity.
		return settingsStore.getTodayWeatherWidgetSettings(widgetId)
				.isStartAnimationWhenUserPresent();
	}

	/**
	 * Sets start animation after screen unlock.
	 */
	public void setStartAnimationAfterScreenUnlock(boolean
	                                                       startAnimationAfterScreenUnlock) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings =
				settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setStartAnimationWhenUserPresent
				(startAnimationAfterScreenUnlock);

		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Sets automatically detect location.
	 */
	public void setAutomaticallyDetectLocation() {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings =
				settingsStore.getTodayWeatherWidgetSettings(widgetId);
		todayWeatherWidgetSettings.setUseCurrentLocation();
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets user selected location.
	 *
	 * @return the location that was selected by the user
	 */
	@Override
	public LocationEntity getUserSelectedLocation() {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings todayWidgetSettings =
				settingsStore.getTodayWeatherWidgetSettings(widgetId);

		// Built from the stored fields even in automatic mode; getWidgetLocation returns null in
		// that case instead.
		return new LocationEntity(todayWidgetSettings.getLocation(),
				todayWidgetSettings.getCountry(),
				todayWidgetSettings.getLatitude(),
				todayWidgetSettings.getLongitude(),
				todayWidgetSettings.getAltitude(),
				todayWidgetSettings.getCountryFullName());
	}

	/**
	 * Sets location.
	 *
	 * @param location the location
	 */
	public void setLocation(LocationEntity location) {
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings
				todayWeatherWidgetSettings =
				settingsStore.getTodayWeatherWidgetSettings(widgetId);
		// location must be non-null, because the entity's setLocation dereferences it.
		todayWeatherWidgetSettings.setLocation(location);
		settingsStore.setTodayWeatherWidgetSettings(
				todayWeatherWidgetSettings);
	}

	/**
	 * Gets widget location.
	 *
	 * @return the widget location or null if the location is detected
	 * automatically
	 */
	public LocationEntity getWidgetLocation() {
		LocationEntity widgetLocation = null;

		// Null here means the widget follows the device location.
		if (!isDetectingAutomaticallyLocation()) {
			// Each field comes from a separate read of this widget's stored entity.
			String location =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getLocation();
			String country =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getCountry();
			String fullname =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getCountryFullName();
			Double latitude =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getLatitude();
			Double longitude =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getLongitude();
			Double altitude =
					settingsStore.getTodayWeatherWidgetSettings(widgetId)
							.getAltitude();

			widgetLocation = new LocationEntity(location, country,
					latitude, longitude, altitude, fullname);
		}

		return widgetLocation;
	}
}
