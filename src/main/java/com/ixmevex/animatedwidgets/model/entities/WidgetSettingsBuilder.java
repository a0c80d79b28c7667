/*
 * Collects the settings of one widget through chained setters, each of which stores one field and
 * returns the same builder. createTodayWeatherWidgetSettings then turns them into a WidgetSettings
 * in one call. Fields never set keep Java defaults: an unset id is 0, flags are false and objects
 * are null. Only the language is filled in, and that happens at build time rather than when the
 * builder is made. Reusing one builder for several widgets carries every earlier value over unless
 * it is set again.
 */
package com.ixmevex.animatedwidgets.model.entities;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.LocaleHelper;

/**
 * Builds the settings of one widget. A language left unset is the device language.
 */
public final class WidgetSettingsBuilder {
   /**
    * Consulted only in createTodayWeatherWidgetSettings, for a missing language.
    */
   private final LocaleHelper localeHelper;
   /**
    * 0 if never set, so a builder used without setWidgetId produces settings for widget id 0.
    */
   private int widgetId;
   private boolean showClock;
   private WeatherProvider weatherProvider;
   private String location;
   private String country;
   private boolean useCurrentLocation;
   private WeatherMeasureUnits weatherMeasureUnits;
   private String language;
   /**
    * Plain long, so an unset value reaches WidgetSettings as 0 rather than null.
    */
   private long lastTriedToUpdate;
   /**
    * Boxed coordinates, so a place with no known position passes null instead of 0.0, which would
    * be a real point.
    */
   private Double latitude;
   private Double longitude;
   private Double altitude;
   private String countryFullName;
   private long lastTimeUserWasPresent;
   private boolean startAnimationWhenUserPresent;
   private boolean runAnimationForSpecifiedTime;
   private WidgetType widgetType;
   /**
    * Separate strings passed alongside location and country; nothing in the builder links the two
    * pairs.
    */
   private String lastLocation;
   private String lastCountry;
   private boolean showDate;
   private boolean showMinMax;
   private boolean showLocation;
   private boolean showWeatherDescription;
   /**
    * Boxed, so an unset colour reaches WidgetSettings as null rather than 0.
    */
   private Integer fontColor;
   private Integer backgroundColor;
   private boolean showDay;

   /**
    * Values are not checked here or at build time; any combination, including a null provider or
    * widget type, is passed on as given.
    */
   public WidgetSettingsBuilder(LocaleHelper localeHelper) {
      this.localeHelper = localeHelper;
   }

   public WidgetSettingsBuilder setWidgetId(int widgetId) {
      this.widgetId = widgetId;
      return this;
   }

   public WidgetSettingsBuilder setShowClock(boolean showClock) {
      this.showClock = showClock;
      return this;
   }

   public WidgetSettingsBuilder setWeatherProvider(WeatherProvider weatherProvider) {
      this.weatherProvider = weatherProvider;
      return this;
   }

   public WidgetSettingsBuilder setLocation(String location) {
      this.location = location;
      return this;
   }

   public WidgetSettingsBuilder setCountry(String country) {
      this.country = country;
      return this;
   }

   public WidgetSettingsBuilder setUseCurrentLocation(boolean useCurrentLocation) {
      this.useCurrentLocation = useCurrentLocation;
      return this;
   }

   public WidgetSettingsBuilder setWeatherMeasureUnits(WeatherMeasureUnits weatherMeasureUnits) {
      this.weatherMeasureUnits = weatherMeasureUnits;
      return this;
   }

   /**
    * Passing null here restores the device-language default at build time.
    */
   public WidgetSettingsBuilder setLanguage(String language) {
      this.language = language;
      return this;
   }

   public WidgetSettingsBuilder setLastTriedToUpdate(long lastTriedToUpdate) {
      this.lastTriedToUpdate = lastTriedToUpdate;
      return this;
   }

   public WidgetSettingsBuilder setLatitude(Double latitude) {
      this.latitude = latitude;
      return this;
   }

   public WidgetSettingsBuilder setLongitude(Double longitude) {
      this.longitude = longitude;
      return this;
   }

   public WidgetSettingsBuilder setAltitude(Double altitude) {
      this.altitude = altitude;
      return this;
   }

   public WidgetSettingsBuilder setCountryFullName(String countryFullName) {
      this.countryFullName = countryFullName;
      return this;
   }

   public WidgetSettingsBuilder setLastTimeUserWasPresent(long lastTimeUserWasPresent) {
      this.lastTimeUserWasPresent = lastTimeUserWasPresent;
      return this;
   }

   public WidgetSettingsBuilder setStartAnimationWhenUserPresent(boolean startAnimationWhenUserPresent) {
      this.startAnimationWhenUserPresent = startAnimationWhenUserPresent;
      return this;
   }

   public WidgetSettingsBuilder setRunAnimationForSpecifiedTime(boolean runAnimationForSpecifiedTime) {
      this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
      return this;
   }

   public WidgetSettingsBuilder setWidgetType(WidgetType widgetType) {
      this.widgetType = widgetType;
      return this;
   }

   public WidgetSettingsBuilder setLastLocation(String lastLocation) {
      this.lastLocation = lastLocation;
      return this;
   }

   public WidgetSettingsBuilder setLastCountry(String lastCountry) {
      this.lastCountry = lastCountry;
      return this;
   }

   public WidgetSettingsBuilder setShowDate(boolean showDate) {
      this.showDate = showDate;
      return this;
   }

   public WidgetSettingsBuilder setShowMinMax(boolean showMinMax) {
      this.showMinMax = showMinMax;
      return this;
   }

   public WidgetSettingsBuilder setShowLocation(boolean showLocation) {
      this.showLocation = showLocation;
      return this;
   }

   public WidgetSettingsBuilder setShowWeatherDescription(boolean showWeatherDescription) {
      this.showWeatherDescription = showWeatherDescription;
      return this;
   }

   public WidgetSettingsBuilder setFontColor(Integer fontColor) {
      this.fontColor = fontColor;
      return this;
   }

   public WidgetSettingsBuilder setBackgroundColor(Integer backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
   }

   public WidgetSettingsBuilder setShowDay(boolean showDay) {
      this.showDay = showDay;
      return this;
   }

   /**
    * Arguments are positional and must follow the parameter order of WidgetSettings. The four
    * display flags from showDate to showWeatherDescription are adjacent booleans, so swapping two
    * still compiles and silently exchanges the switches. With no language set, the device language
    * is looked up on every call, so two builds made around a device language change can carry
    * different codes.
    */
   public WidgetSettings createTodayWeatherWidgetSettings() {
      return new WidgetSettings(
            this.widgetId,
            this.showClock,
            this.weatherProvider,
            this.location,
            this.country,
            this.useCurrentLocation,
            this.weatherMeasureUnits,
            this.language != null ? this.language : this.localeHelper.getCurrentLanguageCode(),
            this.lastTriedToUpdate,
            this.latitude,
            this.longitude,
            this.altitude,
            this.countryFullName,
            this.lastTimeUserWasPresent,
            this.startAnimationWhenUserPresent,
            this.runAnimationForSpecifiedTime,
            this.widgetType,
            this.lastLocation,
            this.lastCountry,
            this.showDate,
            this.showMinMax,
            this.showLocation,
            this.showWeatherDescription,
            this.fontColor,
            this.backgroundColor,
            this.showDay);
   }
}
