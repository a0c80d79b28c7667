/*
 * Holds one snapshot of the current weather for a location and converts it to JSON text and back.
 * The field constructor stores the values it is given. The String constructor rebuilds an instance
 * from the JSON that toString writes, using null for optional readings that are absent. Only the
 * minimum and maximum temperatures and the description can change after construction. Sunrise,
 * sunset and last-update times are kept as millisecond longs and turned into a new Time on each
 * request.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.errors.CacheException;
import com.ixmevex.animatedwidgets.util.JsonFieldUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that represents the current weather information.
 */
public final class CurrentWeather {

    /**
     * Min and max are primitives, so an absent value is kept as the number -1000 rather than null;
     * the Double and Integer fields use null for absent readings.
     */
    private double temperature;
    private double minTemperature;
    private double maxTemperature;
    private String location;
    private String country;
    private String weatherDescription;
    private Integer uvIndex;
    private Double feelsLikeTemperature;
    private Integer visibility;
    private String windDirection;
    private WeatherCondition weatherCondition;
    private long lastUpdate;
    private boolean isDay;
    private long sunset;
    private long sunrise;
    private Double windSpeed;
    private Double pressure;
    private Double humidity;

    /**
     * In order to instantiate a new current weather, has to be provider the temperature
     * minimum temperature, maximum temperature, description information.
     *
     * @param country            the country
     * @param temperature        the current temperature at the location.
     * @param minTemperature     the minimum temperature at the location.
     * @param maxTemperature     max temperature
     * @param weatherDescription the weather description.
     * @param location           the location.
     * @param lastUpdate         last update
     * @param weatherConditions  the weather conditions
     * @param sunrise            time
     * @param sunset             time
     * @param isDay              boolean indicating if is day or not.
     * @param windSpeed          the wind speed.
     * @param pressure           the pressure.
     * @param humidity           the humidity.
     * @param uvIndex            the uvIndex.
     * @param feelsLikeTemperature the feels-like temperature.
     * @param visibility         visibility.
     * @param windDirection      the wind direction
     */
    public CurrentWeather(
            final String location,
            final double temperature,
            final double minTemperature,
            final double maxTemperature,
            final String weatherDescription,
            final String country,
            final long lastUpdate,
            final WeatherCondition weatherConditions,
            final long sunrise,
            final long sunset,
            final boolean isDay,
            final Double windSpeed,
            final Double pressure,
            final Double humidity,
            final Double feelsLikeTemperature,
            final String windDirection,
            final Integer visibility,
            final Integer uvIndex) {

        // No argument is validated. Null optional readings are stored as given, and toString later
        // leaves them out.
        this.temperature = temperature;
        this.minTemperature = minTemperature;
        this.location = location;
        this.weatherDescription = weatherDescription;
        this.maxTemperature = maxTemperature;
        this.country = country;
        this.lastUpdate = lastUpdate;
        this.weatherCondition = weatherConditions;
        this.sunset = sunset;
        this.sunrise = sunrise;
        this.isDay = isDay;
        this.windSpeed = windSpeed;
        this.pressure = pressure;
        this.humidity = humidity;
        this.uvIndex = uvIndex;
        this.feelsLikeTemperature = feelsLikeTemperature;
        this.visibility = visibility;
        this.windDirection = windDirection;
    }

    /**
     * Constructor which initializes the current weather from the String provided.
     *
     * @param currentWeather a String that contains all the current weather information.
     */

    public CurrentWeather(final String currentWeather) {
        JSONObject currentWeatherObject;
        try {
            currentWeatherObject = new JSONObject(currentWeather);
            // Temperature is the only required key. getDouble throws JSONException when it is
            // missing or not numeric, and the catch below turns that into CacheException.
            this.temperature = currentWeatherObject.getDouble("Temperature");
            // -1000 marks a missing minimum or maximum, and it stays in the field as a number.
            this.minTemperature = currentWeatherObject.optDouble("MinTemperature", -1000);
            this.maxTemperature = currentWeatherObject.optDouble("MaxTemperature", -1000);
            this.location = currentWeatherObject.optString("Location", "");
            this.country = currentWeatherObject.optString("Country", "");
            // With no fallback, a missing description becomes an empty string.
            this.weatherDescription = currentWeatherObject.optString("WeatherDescription");
            // Missing times become 0, and a missing day flag becomes true.
            this.lastUpdate = currentWeatherObject.optLong("LastUpdated", 0);
            this.sunset = currentWeatherObject.optLong("Sunset", 0);
            this.sunrise = currentWeatherObject.optLong("Sunrise", 0);
            this.isDay = currentWeatherObject.optBoolean("IsDay", true);
            // These three come back as null when toString left them out.
            this.windSpeed = JsonFieldUtils.optDouble("speed", currentWeatherObject);
            this.pressure = JsonFieldUtils.optDouble("pressure", currentWeatherObject);
            this.humidity = JsonFieldUtils.optDouble("humidity", currentWeatherObject);
            // optInt gives -1000 when the key is missing or not numeric, and that sentinel is then
            // turned into null. For example, JSON without a uvIndex key leaves uvIndex null, and a
            // stored value of exactly -1000 also reads back as null.
            this.uvIndex = currentWeatherObject.optInt("uvIndex", -1000);
            if (this.uvIndex == -1000) {
                this.uvIndex = null;
            }
            // The same sentinel rule applies after optDouble, so -1000.0 becomes null.
            this.feelsLikeTemperature = currentWeatherObject.optDouble("feelsLikeTemperature", -1000);
            if (this.feelsLikeTemperature == -1000) {
                this.feelsLikeTemperature = null;
            }
            this.visibility = currentWeatherObject.optInt("visibility", -1000);
            if (this.visibility == -1000) {
                this.visibility = null;
            }
            // The null fallback makes a missing direction null rather than empty, unlike the
            // description.
            this.windDirection = currentWeatherObject.optString("windDirection", null);

            // The condition is looked up by an int code, which is 0 when the key is absent.
            this.weatherCondition = WeatherCondition.toWeatherConditions(currentWeatherObject.optInt("WeatherCondition", 0));
        } catch (final JSONException jsonException) {
            // The constructor declares no checked exception, so JSON failures leave as the
            // unchecked CacheException with the original exception as cause.
            throw new CacheException(jsonException.getMessage(), jsonException);
        }
    }

    public final String getCountry() {
        return this.country;
    }

    public final Double getFeelsLikeTemperature() {
        return feelsLikeTemperature;
    }

    public final Double getHumidity() {
        return humidity;
    }

    public final long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Builds a new Time from the stored milliseconds on each call, so callers can change the
     * result without affecting this object; the sunrise and sunset getters work the same way.
     */
    public final Time getLastUpdateTime() {
        Time lastUpdateTime = new Time();
        lastUpdateTime.set(lastUpdate);
        return lastUpdateTime;
    }

    public final String getLocation() {
        return this.location;
    }

    public final double getMaxTemperature() {
        return this.maxTemperature;
    }

    public final double getMinTemperature() {
        return this.minTemperature;
    }

    public final Double getPressure() {
        return pressure;
    }

    public final long getSunrise() {
        return sunrise;
    }

    public final Time getSunriseTime() {
        Time sunriseTime = new Time();
        sunriseTime.set(sunrise);
        return sunriseTime;
    }

    public final long getSunset() {
        return sunset;
    }

    public final Time getSunsetTime() {
        Time sunsetTime = new Time();
        sunsetTime.set(sunset);
        return sunsetTime;
    }

    public final double getTemperature() {
        return this.temperature;
    }

    public final Integer getUvIndex() {
        return uvIndex;
    }

    public final Integer getVisibility() {
        return visibility;
    }

    public final WeatherCondition getWeatherCondition() {
        return weatherCondition;
    }

    public final String getWeatherDescription() {
        return this.weatherDescription;
    }

    public final String getWindDirection() {
        return windDirection;
    }

    public final Double getWindSpeed() {
        return windSpeed;
    }

    /**
     * The min and max temperatures and the description are the only values that can be replaced
     * after construction.
     */
    public final void setMaxTemperature(final double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public final void setMinTemperature(final double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public final void setWeatherDescription(final String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    @Override
    public final String toString() {
        // JSONObject.put with a null value removes the key instead of storing null, which is how
        // absent optional readings end up missing from the text.
        JSONObject currentWeatherJson = new JSONObject();
        // A put that fails, for example on a NaN or infinite double, is swallowed, and the JSON
        // built up to that point is returned.
        try {
            currentWeatherJson.put("Temperature", temperature);
            currentWeatherJson.put("MinTemperature", minTemperature);
            currentWeatherJson.put("MaxTemperature", maxTemperature);
            currentWeatherJson.put("Location", location);
            currentWeatherJson.put("Country", country);
            currentWeatherJson.put("WeatherDescription", weatherDescription);
            currentWeatherJson.put("LastUpdated", lastUpdate);
            currentWeatherJson.put("WeatherDescription", weatherDescription);
            currentWeatherJson.put("WeatherCondition", this.weatherCondition);
            currentWeatherJson.put("Sunrise", this.sunrise);
            currentWeatherJson.put("Sunset", this.sunset);
            currentWeatherJson.put("IsDay", this.isDay);
            currentWeatherJson.put("humidity", this.humidity);
            currentWeatherJson.put("pressure", this.pressure);
            currentWeatherJson.put("speed", windSpeed);
            currentWeatherJson.put("feelsLikeTemperature", this.feelsLikeTemperature);
            currentWeatherJson.put("visibility", this.visibility);
            currentWeatherJson.put("uvIndex", this.uvIndex);
            currentWeatherJson.put("windDirection", this.windDirection);
        } catch (final JSONException exception) {
        }
        return currentWeatherJson.toString();
    }
}
