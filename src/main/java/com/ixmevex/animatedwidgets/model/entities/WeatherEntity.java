/*
 * Holds one forecast period: its time span, condition, text descriptions and numeric readings for
 * precipitation, wind, temperature, pressure, humidity and clouds. An entity is built either from
 * explicit values or from a JSONObject through loadData. toJsonObject writes each field under the
 * same key that loadData reads it from, and toString turns that object into JSON text for storage.
 * After construction, the public setters change only the two temperatures and the condition.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.errors.CacheException;
import com.ixmevex.animatedwidgets.util.JsonFieldUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherEntity {
   /**
    * Read from an integer code under "weatherCondition"; when the key is missing, loadData passes
    * code 0 to toWeatherConditions.
    */
   protected WeatherCondition weatherCondition;

   protected Time from;
   protected Time to;
   protected String weatherDescription;
   /**
    * Numeric readings are boxed so that any of them can be null, meaning no value was given.
    */
   protected Double precipitation;
   protected String precipitationType;
   protected String precipitationUnit;
   protected Double windDirectionDeg;
   protected String windDirectionDescription;
   protected String windDirectionCode;
   protected Double windSpeed;
   protected String windDescription;
   protected Double minTemperature;
   protected Double maxTemperature;
   protected String pressureUnit;
   protected Double pressure;
   protected Double humidity;
   protected String humidityUnit;
   protected Double cloudsPercent;
   protected String cloudsDescription;

   /**
    * Parameter order differs from field order, and many neighbouring parameters share a type, so a
    * call that swaps two Doubles or two Strings still compiles; check each argument against its
    * parameter name.
    */
   public WeatherEntity(String humidityUnit,
                        Double windDirectionDeg,
                        WeatherCondition weatherCondition,
                        String cloudsDescription,
                        Double maxTemperature,
                        Double humidity,
                        String windDescription,
                        Double cloudsPercent,
                        Double precipitation,
                        String pressureUnit,
                        Double windSpeed,
                        String precipitationUnit,
                        Time from,
                        Time to,
                        String precipitationType,
                        String windDirectionCode,
                        Double minTemperature,
                        String windDirectionDescription,
                        String weatherDescription,
                        Double pressure
   ) {
      this.weatherCondition = weatherCondition;

      this.from = from;
      this.to = to;
      this.weatherDescription = weatherDescription;
      this.precipitation = precipitation;
      this.precipitationType = precipitationType;
      this.precipitationUnit = precipitationUnit;
      this.windDirectionDeg = windDirectionDeg;
      this.windDirectionDescription = windDirectionDescription;
      this.windDirectionCode = windDirectionCode;
      this.windSpeed = windSpeed;
      this.windDescription = windDescription;
      this.minTemperature = minTemperature;
      this.maxTemperature = maxTemperature;
      this.pressureUnit = pressureUnit;
      this.pressure = pressure;
      this.humidity = humidity;
      this.humidityUnit = humidityUnit;
      this.cloudsPercent = cloudsPercent;
      this.cloudsDescription = cloudsDescription;
   }

   /**
    * A JSONException from loadData can come only from the JsonFieldUtils calls, as optInt and
    * optString never throw. It is rethrown as CacheException with the same message and cause, and
    * callers receive it unchecked because the constructor declares no checked exception.
    */
   public WeatherEntity(JSONObject jsonObject) {
      try {
         loadData(jsonObject);
      } catch (JSONException jsonException) {
         throw new CacheException(jsonException.getMessage(), jsonException);
      }
   }

   public String getCloudsDescription() {
      return this.cloudsDescription;
   }

   public Double getCloudsPercent() {
      return this.cloudsPercent;
   }

   public Time getFrom() {
      return this.from;
   }

   public Double getHumidity() {
      return this.humidity;
   }

   public String getHumidityUnit() {
      return this.humidityUnit;
   }

   public Double getMaxTemperature() {
      return this.maxTemperature;
   }

   public Double getMinTemperature() {
      return this.minTemperature;
   }

   public Double getPrecipitation() {
      return this.precipitation;
   }

   public String getPrecipitationType() {
      return this.precipitationType;
   }

   public String getPrecipitationUnit() {
      return this.precipitationUnit;
   }

   public Double getPressure() {
      return this.pressure;
   }

   public String getPressureUnit() {
      return this.pressureUnit;
   }

   public Time getTo() {
      return this.to;
   }

   public WeatherCondition getWeatherCondition() {
      return this.weatherCondition;
   }

   public String getWeatherDescription() {
      return this.weatherDescription;
   }

   public String getWindDescription() {
      return this.windDescription;
   }

   public String getWindDirectionCode() {
      return this.windDirectionCode;
   }

   public Double getWindDirectionDeg() {
      return this.windDirectionDeg;
   }

   public String getWindDirectionDescription() {
      return this.windDirectionDescription;
   }

   public Double getWindSpeed() {
      return this.windSpeed;
   }

   /**
    * String fields use optString with a null fallback, so an absent key leaves the field null
    * rather than empty, while a missing condition falls back to code 0. Because this method is
    * protected and called from the constructor, an override in a subclass runs before that
    * subclass's own field initializers.
    */
   protected void loadData(JSONObject jsonObject) throws JSONException {
      this.from = JsonFieldUtils.getTimeField("from", jsonObject);
      this.to = JsonFieldUtils.getTimeField("to", jsonObject);
      this.weatherCondition = WeatherCondition.toWeatherConditions(jsonObject.optInt("weatherCondition", 0));
      this.weatherDescription = jsonObject.optString("weatherDescription", null);
      this.precipitation = JsonFieldUtils.optDouble("precipitation", jsonObject);
      this.precipitationType = jsonObject.optString("precipitationType", null);
      this.precipitationUnit = jsonObject.optString("precipitationUnit", null);
      this.windDirectionCode = jsonObject.optString("windDirectionCode", null);
      this.windDirectionDeg = JsonFieldUtils.optDouble("windDirectionDeg", jsonObject);
      this.windDirectionDescription = jsonObject.optString("windDirectionDescription", null);
      this.windSpeed = JsonFieldUtils.optDouble("windSpeed", jsonObject);
      this.windDescription = jsonObject.optString("windDescription", null);
      this.minTemperature = JsonFieldUtils.optDouble("minTemperature", jsonObject);
      this.maxTemperature = JsonFieldUtils.optDouble("maxTemperature", jsonObject);
      this.pressureUnit = jsonObject.optString("pressureUnit", null);
      this.pressure = JsonFieldUtils.optDouble("pressure", jsonObject);
      this.humidity = JsonFieldUtils.optDouble("humidity", jsonObject);
      this.cloudsPercent = JsonFieldUtils.optDouble("cloudsPercent", jsonObject);
      this.humidityUnit = jsonObject.optString("humidityUnit", null);
      this.cloudsDescription = jsonObject.optString("cloudsDescription", null);
   }

   /**
    * The argument is autoboxed, so 21.5 is stored as Double 21.5; neither temperature setter can
    * clear its value back to null.
    */
   public void setMaxTemperature(double maxTemperature) {
      this.maxTemperature = maxTemperature;
   }

   public void setMinTemperature(double minTemperature) {
      this.minTemperature = minTemperature;
   }

   public void setWeatherCondition(WeatherCondition weatherCondition) {
      this.weatherCondition = weatherCondition;
   }

   /**
    * In Android's org.json, putting a null value removes the key, so null fields are left out of
    * the result, and loadData reads those missing strings back as null.
    */
   public JSONObject toJsonObject() {
      JSONObject jsonObject = new JSONObject();

      try {
         JsonFieldUtils.putTime("from", this.from, jsonObject);
         JsonFieldUtils.putTime("to", this.to, jsonObject);
         // The code goes in as its text, which optInt reads back both from this object and from
         // its JSON text.
         jsonObject.put("weatherCondition", this.weatherCondition == null ? null : this.weatherCondition.toString());
         jsonObject.put("weatherDescription", this.weatherDescription);
         jsonObject.put("precipitation", this.precipitation);
         jsonObject.put("precipitationType", this.precipitationType);
         jsonObject.put("precipitationUnit", this.precipitationUnit);
         jsonObject.put("windDirectionDeg", this.windDirectionDeg);
         jsonObject.put("windDirectionDescription", this.windDirectionDescription);
         jsonObject.put("windDirectionCode", this.windDirectionCode);
         jsonObject.put("windSpeed", this.windSpeed);
         jsonObject.put("windDescription", this.windDescription);
         jsonObject.put("minTemperature", this.minTemperature);
         jsonObject.put("maxTemperature", this.maxTemperature);
         jsonObject.put("pressure", this.pressure);
         jsonObject.put("pressureUnit", this.pressureUnit);
         jsonObject.put("humidity", this.humidity);
         jsonObject.put("humidityUnit", this.humidityUnit);
         jsonObject.put("cloudsPercent", this.cloudsPercent);
         jsonObject.put("cloudsDescription", this.cloudsDescription);
      } catch (JSONException jsonException) {
         // Only a non-finite number fails; the keys put before it are kept.
      }
      return jsonObject;
   }

   /**
    * Returns the compact JSON text of toJsonObject and builds a new JSONObject on each call.
    */
   public String toString() {
      return this.toJsonObject().toString();
   }
}
