/*
 * Carries one widget's configuration: which provider and units to use, where to get weather for,
 * what to display and in which colours, plus stored times such as lastTriedToUpdate and
 * lastTimeUserWasPresent. The location has two modes, a chosen place (name, country and
 * coordinates) or current-location mode. setLocation and setUseCurrentLocation switch between them
 * and keep the lastLocation and lastCountry pair in step. getUserSelectedLocation and
 * getLastLocationEntity turn that state back into LocationEntity objects. The widget id and
 * language never change; lastTriedToUpdate has no setter and keeps its constructor value.
 */
package com.ixmevex.animatedwidgets.model.entities;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

public final class WidgetSettings {
   private final int widgetId;

   private final String language;
   private String location;
   private String country;
   private boolean useCurrentLocation;
   private WeatherProvider weatherProvider;
   private WeatherMeasureUnits weatherMeasureUnits;
   private boolean showClock;
   private boolean showDate;
   private boolean startAnimationWhenUserPresent;
   private long lastTimeUserWasPresent;
   private boolean runAnimationForSpecifiedTime;
   /**
    * Boxed coordinates may be null, for example after setLocation with an entity that has no
    * latitude or longitude.
    */
   private Double latitude;
   private Double longitude;
   private long lastTriedToUpdate;
   private Double altitude;
   private String countryFullName;
   private WidgetType widgetType;
   private String lastLocation;
   private String lastCountry;
   /**
    * Boxed colours may be null, so callers must check them before unboxing to int.
    */
   private Integer backgroundColor;
   private Integer fontColor;
   private boolean showMinMax;
   private boolean showLocation;
   private boolean showWeatherDescription;
   private boolean showDay;

   /**
    * Every argument is stored unchecked, so null provider, units or type are kept as given, and so
    * is a location that disagrees with useCurrentLocation. Several adjacent parameters share a
    * type, so swapped arguments still compile.
    */
   public WidgetSettings(int widgetId, boolean showClock, WeatherProvider weatherProvider,
                         String location, String country, boolean useCurrentLocation,
                         WeatherMeasureUnits weatherMeasureUnits, String language,
                         long lastTriedToUpdate,
                         Double latitude,
                         Double longitude,
                         Double altitude,
                         String countryFullName,
                         long lastTimeUserWasPresent,
                         boolean startAnimationWhenUserPresent,
                         boolean runAnimationForSpecifiedTime,
                         WidgetType widgetType,
                         String lastLocation,
                         String lastCountry,
                         boolean showDate,
                         boolean showMinMax,
                         boolean showLocation,
                         boolean showWeatherDescription,
                         Integer fontColor,
                         Integer backgroundColor,
                         boolean showDay) {

      this.widgetId = widgetId;
      this.showClock = showClock;
      this.weatherProvider = weatherProvider;
      this.location = location;
      this.country = country;
      this.useCurrentLocation = useCurrentLocation;
      this.weatherMeasureUnits = weatherMeasureUnits;
      this.language = language;
      this.latitude = latitude;
      this.longitude = longitude;
      this.lastTriedToUpdate = lastTriedToUpdate;
      this.altitude = altitude;
      this.countryFullName = countryFullName;
      this.widgetType = widgetType;
      this.lastLocation = lastLocation;
      this.lastCountry = lastCountry;
      this.showDate = showDate;
      this.showMinMax = showMinMax;
      this.showLocation = showLocation;
      this.showWeatherDescription = showWeatherDescription;
      this.fontColor = fontColor;
      this.backgroundColor = backgroundColor;
      this.showDay =showDay;
      // These final setters only assign, so this has the same effect as plain assignments.
      setLastTimeUserWasPresent(lastTimeUserWasPresent);
      setStartAnimationWhenUserPresent(startAnimationWhenUserPresent);

      this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
      this.useCurrentLocation = useCurrentLocation;

   }

   public final Double getAltitude() {
      return altitude;
   }

   public final Integer getBackgroundColor() {
      return backgroundColor;
   }

   public final String getCountry() {
      return country;
   }

   public final String getCountryFullName() {
      return countryFullName;
   }

   public final Integer getFontColor() {
      return fontColor;
   }

   public final String getLanguage() {
      return language;
   }

   public final String getLastCountry() {
      return lastCountry;
   }

   public final String getLastLocation() {
      return lastLocation;
   }

   /**
    * Returns null when either the name or the country is null or blank after trimming; for
    * example, lastLocation "  " trims to length 0 and gives null. Otherwise the entity carries
    * only the name and country, with coordinates, altitude and full country name left null.
    */
   public final LocationEntity getLastLocationEntity(){
      if (lastLocation == null || lastLocation.trim().length() == 0
         || lastCountry == null || lastCountry.trim().length() == 0){
         return null;
      }else{
         return new LocationEntity(lastLocation,
                                   lastCountry,
                                   null,
                                   null,
                                   null,
                                   null);
      }
   }

   public final long getLastTimeUserWasPresent() {
      return lastTimeUserWasPresent;
   }

   public final long getLastTriedToUpdate() {
      return lastTriedToUpdate;
   }

   public final Double getLatitude() {
      return latitude;
   }

   public final String getLocation() {
      return location;
   }

   public final Double getLongitude() {
      return longitude;
   }

   /**
    * Returns null in current-location mode. Otherwise it builds an entity from the stored fields
    * without checking them, so any of its values may be null.
    */
   public final LocationEntity getUserSelectedLocation() {
      return isUseCurrentLocation()
             ? null
             : new LocationEntity(this.location,
                                  this.country,
                                  this.latitude,
                                  this.longitude,
                                  this.altitude,
                                  this.countryFullName);
   }

   public final WeatherMeasureUnits getWeatherMeasureUnits() {
      return weatherMeasureUnits;
   }

   public final WeatherProvider getWeatherProvider() {
      return weatherProvider;
   }

   public final int getWidgetId() {
      return widgetId;
   }

   public final WidgetType getWidgetType() {
      return widgetType;
   }

   public final boolean isRunAnimationForSpecifiedTime() {
      return runAnimationForSpecifiedTime;
   }

   public final boolean isShowClock() {
      return showClock;
   }

   public final boolean isShowDate() {
      return showDate;
   }

   public final boolean isShowDay() {
      return showDay;
   }

   public final boolean isShowLocation() {
      return showLocation;
   }

   public final boolean isShowMinMax() {
      return showMinMax;
   }

   public final boolean isShowWeatherDescription() {
      return showWeatherDescription;
   }

   public final boolean isStartAnimationWhenUserPresent() {
      return startAnimationWhenUserPresent;
   }

   public final boolean isUseCurrentLocation() {
      return useCurrentLocation;
   }

   public final void setBackgroundColor(Integer backgroundColor) {
      this.backgroundColor = backgroundColor;
   }

   public final void setFontColor(Integer fontColor) {
      this.fontColor = fontColor;
   }

   public final void setLastCountry(String lastCountry) {
      this.lastCountry = lastCountry;
   }

   public final void setLastLocation(String lastLocation) {
      this.lastLocation = lastLocation;
   }

   /**
    * While current-location mode is on, the coordinates hold those of the last location, as the
    * selected location's own are not read then.
    */
   public final void setLastCoordinates(Double latitude, Double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   public final void setLastTimeUserWasPresent(long lastTimeUserWasPresent) {
      this.lastTimeUserWasPresent = lastTimeUserWasPresent;
   }

   /**
    * Switches to chosen-place mode and copies name, country, coordinates, altitude and full
    * country name from the entity. It then mirrors the name and country into lastLocation and
    * lastCountry, so getLastLocationEntity returns the same place. A null argument throws
    * NullPointerException before any field changes.
    */
   public final void setLocation(LocationEntity location) {
      this.location = location.getName();
      this.country = location.getCountry();
      this.useCurrentLocation = false;
      this.latitude= location.getLatitude();
      this.longitude= location.getLongitude();
      this.countryFullName= location.getCountryFullName();
      this.altitude= location.getAltitude();
      setLastCountry(location.getCountry());
      setLastLocation(location.getName());
   }

   public final void setRunAnimationForSpecifiedTime(boolean runAnimationForSpecifiedTime) {
      this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
   }

   public final void setShowClock(boolean showClock) {
      this.showClock = showClock;
   }

   public final void setShowDate(boolean showDate) {
      this.showDate = showDate;
   }

   public final void setShowDay(boolean showDay) {
      this.showDay = showDay;
   }

   public final void setShowLocation(boolean showLocation) {
      this.showLocation = showLocation;
   }

   public final void setShowMinMax(boolean showMinMax) {
      this.showMinMax = showMinMax;
   }

   public final void setShowWeatherDescription(boolean showWeatherDescription) {
      this.showWeatherDescription = showWeatherDescription;
   }

   public final void setStartAnimationWhenUserPresent(boolean startAnimationWhenUserPresent) {
      this.startAnimationWhenUserPresent = startAnimationWhenUserPresent;
   }

   /**
    * Turns on current-location mode and clears the name, country and last-location pair, so
    * getLastLocationEntity returns null until both last fields are set again. Latitude, longitude,
    * altitude and full country name keep their values.
    */
   public final void setUseCurrentLocation() {
      this.country = null;
      this.location = null;
      this.useCurrentLocation = true;
      setLastCountry(null);
      setLastLocation(null);
   }

   public final void setWeatherMeasureUnits(WeatherMeasureUnits weatherMeasureUnits) {
      this.weatherMeasureUnits = weatherMeasureUnits;
   }

   public final void setWeatherProvider(WeatherProvider weatherProvider) {
      this.weatherProvider = weatherProvider;
   }

   public final void setWidgetType(WidgetType widgetType) {
      this.widgetType = widgetType;
   }
}
