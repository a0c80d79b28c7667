/*
 * Holds one place's forecast: the entries, the place name, country and coordinates, the day's
 * sunrise and sunset, and the last and next update times. toString writes all of it as one JSON
 * object, and the String constructor reads that object back, choosing the entry class from the
 * type; the two must use the same keys. The query methods filter entries by day through
 * DateTimeHelper to find tomorrow's extremes and a representative entry, or take the entries that
 * have not ended. Only sunrise and sunset have setters, and getForecastData hands out the live
 * list.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.errors.CacheException;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.JsonFieldUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A forecast for one place: hourly or daily entries in time order, with the sun times of the day
 * and the update times. Cached as the JSON text of toString and read back with the String
 * constructor.
 */
public final class Forecast {
   private ArrayList<WeatherEntity> forecastData;
   private String location;
   private String country;
   private double latitude;
   private double longitude;
   private Time sunrise;
   private Time sunset;
   private Time nextUpdate;
   private Time lastUpdate;
   private ForecastType type;
   /**
    * Used for day comparisons and for tomorrow's date. It is not written to JSON, so the String
    * constructor must be given one.
    */
   private final DateTimeHelper dateTimeHelper;

   public Forecast(ArrayList<WeatherEntity> forecastData,
                   String location,
                   String country,
                   double latitude,
                   double longitude,
                   Time sunrise,
                   Time sunset,
                   Time nextUpdate,
                   Time lastUpdate,
                   ForecastType type,
                   DateTimeHelper dateTimeHelper) {
      this.forecastData = forecastData;
      this.location = location;
      this.country = country;
      this.latitude = latitude;
      this.longitude = longitude;
      this.sunrise = sunrise;
      this.sunset = sunset;
      this.nextUpdate = nextUpdate;
      this.lastUpdate = lastUpdate;
      this.type = type;
      this.dateTimeHelper = dateTimeHelper;
   }

   /**
    * Reads the form produced by toString. The type decides whether the entries come back as
    * HourlyForecastEntity or DailyForecastEntity. Bad JSON gives CacheException.
    */
   public Forecast(String forecast, DateTimeHelper dateTimeHelper) {
      this.dateTimeHelper = dateTimeHelper;
      try {
         JSONObject forecastJson = new JSONObject(forecast);
         this.type = ForecastType.valueOf(forecastJson.getString("type"));
         // optString with a null fallback gives null for a missing key. toString's put of a null
         // location removes the key, so a null location survives the round trip as null.
         this.location = forecastJson.optString("location", null);
         this.country = forecastJson.optString("country", null);
         // Latitude and longitude are required: a missing key makes getDouble throw JSONException,
         // which surfaces as CacheException.
         this.latitude = forecastJson.getDouble("latitude");
         this.longitude = forecastJson.getDouble("longitude");
         this.sunrise = JsonFieldUtils.getTimeField("sunrise", forecastJson);
         this.sunset = JsonFieldUtils.getTimeField("sunset", forecastJson);
         this.nextUpdate = JsonFieldUtils.getTimeField("nextUpdate", forecastJson);
         this.lastUpdate = JsonFieldUtils.getTimeField("lastUpdate", forecastJson);
         JSONArray entries = forecastJson.getJSONArray("forecastData");
         this.forecastData = new ArrayList<>();
         for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // Every type other than Hourly reads its entries as DailyForecastEntity.
            this.forecastData.add(this.type == ForecastType.Hourly ? new HourlyForecastEntity(entry) : new DailyForecastEntity(entry));
         }
      } catch (JSONException | IllegalArgumentException exception) {
         // IllegalArgumentException comes from ForecastType.valueOf on an unknown type name. Both
         // exception kinds are wrapped in CacheException with the original kept as the cause.
         throw new CacheException(exception.getMessage(), exception);
      }
   }

   public String getCountry() {
      return this.country;
   }

   /**
    * Returns the stored list itself, so changes made by a caller change this forecast.
    */
   public ArrayList<WeatherEntity> getForecastData() {
      return this.forecastData;
   }

   public Time getLastUpdate() {
      return this.lastUpdate;
   }

   public double getLatitude() {
      return this.latitude;
   }

   public String getLocation() {
      return this.location;
   }

   public double getLongitude() {
      return this.longitude;
   }

   /**
    * The entry of the given day with the highest maximum temperature (for a daily forecast, that
    * day's entry), or null when no entry starts on that day.
    */
   public WeatherEntity getMaxTempWeatherDataEntity(Time day) {
      WeatherEntity result = null;
      for (WeatherEntity entity : this.getEntitiesOfDay(day)) {
         // The first entry becomes the result even when its maximum is null. A later entry
         // replaces it only if that entry has a non-null maximum and the result's maximum is null
         // or strictly lower. Ties keep the earlier entry. Example: maxima null, 5, 5, 3 select
         // the second entry.
         if (result == null || (entity.getMaxTemperature() != null
               && (result.getMaxTemperature() == null || entity.getMaxTemperature() > result.getMaxTemperature()))) {
            result = entity;
         }
      }
      return result;
   }

   public Time getNextUpdate() {
      return this.nextUpdate;
   }

   public Time getSunrise() {
      return this.sunrise;
   }

   public Time getSunset() {
      return this.sunset;
   }

   /**
    * Tomorrow's entry with the highest maximum temperature, or null.
    */
   public WeatherEntity getTomorrowMaxTemp() {
      return this.getMaxTempWeatherDataEntity(this.dateTimeHelper.getTomorrow());
   }

   /**
    * Tomorrow's entry with the lowest minimum temperature, or null.
    */
   public WeatherEntity getTomorrowMinTemp() {
      WeatherEntity result = null;
      for (WeatherEntity entity : this.getEntitiesOfDay(this.dateTimeHelper.getTomorrow())) {
         // Mirrors the maximum search with < on the minimum: a null minimum is replaced by the
         // first non-null one, and ties keep the earlier entry.
         if (result == null || (entity.getMinTemperature() != null
               && (result.getMinTemperature() == null || entity.getMinTemperature() < result.getMinTemperature()))) {
            result = entity;
         }
      }
      return result;
   }

   /**
    * The entry that stands for tomorrow's weather: the first one of tomorrow starting at noon or
    * later, else tomorrow's last entry, or null when there is none.
    */
   public WeatherEntity getTomorrowWeatherConditionFromHourlyData() {
      List<WeatherEntity> tomorrow = this.getEntitiesOfDay(this.dateTimeHelper.getTomorrow());
      for (WeatherEntity entity : tomorrow) {
         // Example: entries for tomorrow starting at 06:00, 09:00 and 15:00 give the 15:00 one. If
         // only the 06:00 and 09:00 entries exist, the 09:00 entry is returned as the last one.
         if (entity.getFrom().hour >= 12) {
            return entity;
         }
      }
      return tomorrow.isEmpty() ? null : tomorrow.get(tomorrow.size() - 1);
   }

   /**
    * The first count entries that have not ended yet, in time order.
    */
   public List<WeatherEntity> getWeatherDataEntitiesStartingFromNow(int count) {
      Time now = new Time();
      now.setToNow();
      long nowMillis = now.toMillis(false);
      List<WeatherEntity> result = new ArrayList<>();
      for (WeatherEntity entity : this.forecastData) {
         // An entry is kept when its end is after now, so one already in progress counts. Order
         // follows forecastData, and the loop still visits every entry after count is reached.
         if (result.size() < count && entity.getTo().toMillis(false) > nowMillis) {
            result.add(entity);
         }
      }
      return result;
   }

   public void setSunrise(Time sunrise) {
      this.sunrise = sunrise;
   }

   public void setSunset(Time sunset) {
      this.sunset = sunset;
   }

   @Override
   public String toString() {
      JSONObject forecastJson = new JSONObject();
      try {
         // type must be set, because name() on a null type throws a NullPointerException that the
         // JSONException catch does not handle.
         forecastJson.put("type", this.type.name());
         forecastJson.put("location", this.location);
         forecastJson.put("country", this.country);
         forecastJson.put("latitude", this.latitude);
         forecastJson.put("longitude", this.longitude);
         JsonFieldUtils.putTime("sunrise", this.sunrise, forecastJson);
         JsonFieldUtils.putTime("sunset", this.sunset, forecastJson);
         JsonFieldUtils.putTime("nextUpdate", this.nextUpdate, forecastJson);
         JsonFieldUtils.putTime("lastUpdate", this.lastUpdate, forecastJson);
         JSONArray entries = new JSONArray();
         for (WeatherEntity entity : this.forecastData) {
            // Each entry writes its own object, which the String constructor later hands back to
            // the entity's JSONObject constructor.
            entries.put(entity.toJsonObject());
         }
         forecastJson.put("forecastData", entries);
      } catch (JSONException exception) {
         // Only a non-finite number fails; the keys put before it are kept.
      }
      return forecastJson.toString();
   }

   private List<WeatherEntity> getEntitiesOfDay(Time day) {
      List<WeatherEntity> result = new ArrayList<>();
      for (WeatherEntity entity : this.forecastData) {
         // Entries are matched by their start time, so an entry that crosses midnight belongs to
         // the day it begins.
         if (this.dateTimeHelper.areInTheSameDay(entity.getFrom(), day)) {
            result.add(entity);
         }
      }
      return result;
   }
}
