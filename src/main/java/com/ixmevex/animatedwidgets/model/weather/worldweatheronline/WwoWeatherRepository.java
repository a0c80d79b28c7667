/*
 * Fetches current conditions, a seven-day forecast with hourly entries, the nearest area and the
 * time zone for one coordinate from the World Weather Online weather.ashx endpoint, and parses the
 * JSON into a WeatherResponse. Both public getters go through fetchData. fetchData refuses to call
 * while an HTTP error is cached and reuses a cached response for identical coordinates and
 * language; otherwise it downloads, parses, fills in missing place names and caches the result.
 * Parsing runs top-down through parseCurrentConditions, parseForecasts and parseForecast, turning
 * JSON failures into ModelException. The instance's cache holds at most one response and one
 * error, under the keys WwoDataCacheKey and WwoExceptionCacheKey.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.JsonFieldUtils;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.cache.Caches;
import com.ixmevex.animatedwidgets.util.exception.GeocoderException;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WwoWeatherRepository {
    private final HttpHelper httpClient;
    private final AddressLookup geocoder;
    private final Context context;
    private final SettingsAggregate settings;
    private final Cache<Object> cache;

    public WwoWeatherRepository(AddressLookup geocoder,
                                Context ctx,
                                HttpHelper httpClient,
                                SettingsAggregate settings,
                                Cache<Object> cache) {
        Validation.validateNotNull(httpClient);
        Validation.validateNotNull(geocoder);
        Validation.validateNotNull(ctx);
        Validation.validateNotNull(settings);
        Validation.validateNotNull(cache);
        this.httpClient = httpClient;
        this.geocoder = geocoder;
        this.context = ctx;
        this.settings = settings;
        this.cache = cache;
    }

    /**
     * Returns null on a miss: nothing cached, coordinates not exactly equal, a different language,
     * or any exception while reading or casting the entry. Example: a cached entry for 59.91,10.75
     * with en matches a request for 59.91,10.75 with EN, but not one for 59.9101,10.75.
     */
    private WeatherResponse getCachedData(final double latitude, final double longitude, String languageCode) {
        WeatherResponse data = null;

        try {
            Object cachedData = this.cache.get("WwoDataCacheKey");
            if (cachedData != null) {
                data = (WeatherResponse) cachedData;
                //Cached data is only used for the same coordinates and language
                if (data.latitude != latitude
                        || data.longitude != longitude
                        || !data.languageCode.equalsIgnoreCase(languageCode)) {
                    data = null;
                }
            }
        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * Requires a non-empty languageCode. Throws HttpException while a service error is cached, and
     * ModelException when the body cannot be parsed.
     */
    private WeatherResponse fetchData(final double latitude, final double longitude,
                                      String languageCode, ForecastType forecastType, String locationName, String country) {
        Assertions.assertNotNullOrEmpty(languageCode);

        // The error cache is checked before the data cache, so during the ten minutes after a
        // failed call even a still-cached response for the same request is not returned.
        HttpException cachedException = null;
        try {
            cachedException = (HttpException) this.cache.get("WwoExceptionCacheKey");
        } catch (Exception e) {
            // An unreadable cache entry is ignored
        }
        if (cachedException != null) {
            //Do not call the service again until the cached error expires
            throw new HttpException("The call was too soon after an exception. Try again later",
                    cachedException);
        }

        WeatherResponse data = getCachedData(latitude, longitude, languageCode);
        if (data == null) {
            // ForecastType has only HOURLY, so the analytics event is sent for every network fetch
            // but never for cache hits.
            if (forecastType == ForecastType.HOURLY) {
                TrackerHolder.getSafeAppTracker(this.context).sendActionService("Wwo", "hourly");
            }

            // Requests seven days with location, UTC times and local time included. Example:
            // latitude 59.91, longitude 10.75 and language en end the URL with
            // q=59.91,10.75&lang=en&tp=1.
            String url = "http://api.worldweatheronline.com/premium/v1/weather.ashx?key=YOUR_API_KEY&format=json&num_of_days=7&includelocation=yes&extra=utcDateTime&showlocaltime=yes&" +
                    "q=" + latitude + "," + longitude +
                    "&lang=" + languageCode + "&tp=" + forecastType.toValue();
            String response;
            try{
                response = this.httpClient.getHttpResponse(url);
            }catch (HttpException httpException){
                // Only HttpException is cached, for ten minutes, and then rethrown; parse failures
                // below are not cached, so the next call retries the service.
                this.cache.put("WwoExceptionCacheKey", httpException, 10L, TimeUnit.MINUTES);
                throw httpException;
            }

            // The response records the request coordinates and language, which getCachedData later
            // compares against.
            data = WwoWeatherRepository.parseCurrentConditions(response, latitude, longitude, languageCode);

            // Names are filled only when the caller left name or country null or empty, and any
            // value the caller supplied is kept. Example: name Oslo with an empty country keeps
            // Oslo and takes the country from the service area or from reverse geocoding.
            if (locationName == null
                    || locationName.length() == 0
                    || country == null
                    || country.length() == 0) {
                // The service's nearest area is used only when the Google geocoder setting is off
                // and both its name and country are non-blank after trimming. Otherwise
                // findLocation reverse geocodes, which always yields a name and country.
                if (!this.settings.isUseGoogleGeocoder()
                        && data.location != null
                        && data.location.areaName != null
                        && data.location.areaName.trim().length() != 0
                        && data.location.country != null
                        && data.location.country.trim().length() != 0) {
                    locationName = (locationName != null && locationName.length() > 0) ? locationName : data.location.areaName;
                    country = (country != null && country.length() > 0) ? country : data.location.country;
                } else {
                    LocationEntity location = findLocation(latitude, longitude);
                    locationName = (locationName != null && locationName.length() > 0) ? locationName : location.getName();
                    country = (country != null && country.length() > 0) ? country : location.getCountry();
                }
            }

            // Written before caching, so later cache hits for the same coordinates and language
            // carry these names.
            data.location.areaName = locationName;
            data.location.country = country;

            // Stored for sixty minutes under a single key, so a fetch for other coordinates or
            // another language replaces the previous entry.
            this.cache.put("WwoDataCacheKey", data, 60L, TimeUnit.MINUTES);
        }

        return data;
    }

    /**
     * Requires data with a non-empty current_condition array, with observation_time, temp_C and
     * weatherCode in its first entry. It also requires a non-empty weather array and a time_zone
     * entry with localtime and utcOffset; other values are optional. Every JSONException or
     * IllegalArgumentException becomes a ModelException.
     */
    private static WeatherResponse parseCurrentConditions(String contents, double latitude, double longitude, String languageCode) {
        try {
            JSONObject root = new JSONObject(contents);
            JSONObject data = root.getJSONObject("data");
            JSONArray currentCondition = data.getJSONArray("current_condition");
            if (currentCondition == null || currentCondition.length() <= 0) {
                throw new ModelException("The json doesn't contains the current conditions");
            }
            JSONObject wwCurrentCondition = currentCondition.getJSONObject(0);

            WwoCurrentCondition condition = new WwoCurrentCondition();

            condition.feelsLikeC = JsonFieldUtils.optDouble("FeelsLikeC", wwCurrentCondition);
            condition.humidity = JsonFieldUtils.optDouble("humidity", wwCurrentCondition);
            condition.observationTime = wwCurrentCondition.getString("observation_time");
            condition.pressure = JsonFieldUtils.optDouble("pressure", wwCurrentCondition);
            condition.tempC = wwCurrentCondition.getDouble("temp_C");

            condition.visibility = JsonFieldUtils.optInteger("visibility", wwCurrentCondition);
            condition.weatherCode = wwCurrentCondition.getInt("weatherCode");

            JSONArray weatherDesc;
            // A localized description array such as lang_de, when the response includes one, wins
            // over the default weatherDesc. Only the first element's value is used, or an empty
            // string.
            if (wwCurrentCondition.has("lang_" + languageCode)) {
                weatherDesc
                        = wwCurrentCondition.getJSONArray("lang_" + languageCode);
            } else {
                weatherDesc = wwCurrentCondition.getJSONArray("weatherDesc");
            }
            if (weatherDesc != null && weatherDesc.length() > 0) {
                condition.description = weatherDesc.getJSONObject(0).optString("value","");
            }else{
                condition.description = "";
            }

            // A missing wind direction becomes an empty string here, whereas the hourly parser
            // requires it.
            condition.windDirection = wwCurrentCondition.optString("winddir16Point","");
            condition.windSpeedKmph = JsonFieldUtils.optDouble("windspeedKmph", wwCurrentCondition);
            condition.windSpeedMiles = JsonFieldUtils.optDouble("windspeedMiles", wwCurrentCondition);
            condition.cloudCover = JsonFieldUtils.optDouble("cloudcover", wwCurrentCondition);

            WwoNearestArea area = new WwoNearestArea();
            // nearest_area is optional: when it is null or absent, or its first entry is null,
            // every area field stays null. When the entry exists, each missing name, country or
            // region becomes an empty string.
            if (!data.isNull("nearest_area")) {
                JSONArray nearestAreaArray = data.optJSONArray("nearest_area");
                if(nearestAreaArray != null && nearestAreaArray.length() != 0 && !nearestAreaArray.isNull(0)) {
                    JSONArray areaNameArray = nearestAreaArray.getJSONObject(0).optJSONArray( "areaName");
                    if(areaNameArray != null && areaNameArray.length() > 0){
                        area.areaName = areaNameArray.getJSONObject(0).optString("value","");
                    }else{
                        area.areaName = "";
                    }

                    JSONArray countryArray = nearestAreaArray.getJSONObject(0).optJSONArray("country");
                    if (countryArray != null && countryArray.length() > 0) {
                        area.country = countryArray.getJSONObject(0).optString("value","");
                    } else {
                        area.country = "";
                    }

                    JSONArray regionArray = nearestAreaArray.getJSONObject(0).optJSONArray("region");
                    if (regionArray != null && regionArray.length() > 0) {
                        area.region = regionArray.getJSONObject(0).optString("value","");
                    } else {
                        area.region = "";
                    }
                }
            }

            // Forecast days are parsed before the time zone, and a failure in either aborts the
            // whole response.
            ArrayList<ForecastBlock> forecast = parseForecasts(data, languageCode);

            Assertions.assertNotNull(data);
            JSONArray timeZoneArray = data.getJSONArray("time_zone");
            if(timeZoneArray == null || timeZoneArray.length() <= 0){
                throw new ModelException("The json doesn't contains the current conditions");
            }
            JSONObject wwTimeZone = timeZoneArray.getJSONObject(0);
            WwoTimeZone timeZone = new WwoTimeZone();
            timeZone.localTime = wwTimeZone.getString("localtime");
            timeZone.utcOffset = wwTimeZone.getDouble("utcOffset");

            // The stored timestamp is the moment of parsing, not the service's observation time.
            Time timeStamp = new Time();
            timeStamp.setToNow();
            WeatherResponse weatherResponse = new WeatherResponse(timeStamp, latitude, longitude, languageCode, condition,
                    area, forecast, timeZone);
            return weatherResponse;

        } catch (IllegalArgumentException e) {
            // Both failure types are rethrown as ModelException with the raw response text in the
            // message.
            throw new ModelException("An argument is invalid json"  + contents, e);
        } catch (JSONException e) {
            throw new ModelException("The json response is invalid: " + contents , e);
        }
    }

    /**
     * Parses one day: astronomy, date, mintempC, maxtempC and a non-empty hourly array are
     * required, and uvIndex is optional. A missing required field throws JSONException, which the
     * caller turns into ModelException.
     */
    private static ForecastBlock parseForecast(final JSONObject wwForecastDay, String languageCode) throws JSONException {
        Assertions.assertNotNull(wwForecastDay);
        ForecastBlock item = new ForecastBlock();
        JSONArray astronomyArray = wwForecastDay.getJSONArray("astronomy");
        if(astronomyArray == null || astronomyArray.length() == 0){
            throw new ModelException("The json doesn't contains the astronomy data");
        }
        JSONObject wwAstronomy = astronomyArray.getJSONObject(0);
        Astronomy astronomy = new Astronomy();
        astronomy.moonrise = wwAstronomy.getString("moonrise");
        astronomy.moonset = wwAstronomy.getString("moonset");
        astronomy.sunrise = wwAstronomy.getString("sunrise");
        astronomy.sunset = wwAstronomy.getString("sunset");
        item.astronomy = astronomy;

        item.date = wwForecastDay.getString("date");
        item.minTemperature = wwForecastDay.getDouble("mintempC");
        item.maxTemperature = wwForecastDay.getDouble("maxtempC");
        item.uvIndex = JsonFieldUtils.optInteger("uvIndex", wwForecastDay);

        Assertions.assertNotNull(wwForecastDay);
        JSONArray hourlyCondition = wwForecastDay.getJSONArray("hourly");
        if(hourlyCondition == null || hourlyCondition.length() == 0){
            throw new ModelException("The json doesn't contains the hourly data");
        }
        ArrayList<WwoHourlyCondition> conditionList = new ArrayList<>(hourlyCondition.length());
        // Entries are kept in response order, one WwoHourlyCondition per array item.
        for(int index = 0; index < hourlyCondition.length(); index++) {
            JSONObject hourelyCondition = hourlyCondition.getJSONObject(index);
            Assertions.assertNotNull(hourelyCondition);
            WwoHourlyCondition wwHourlyCondition = new WwoHourlyCondition();
            wwHourlyCondition.feelsLikeC = hourelyCondition.getDouble("FeelsLikeC");
            wwHourlyCondition.humidity = hourelyCondition.getDouble("humidity");
            wwHourlyCondition.precipMM  = hourelyCondition.getDouble("precipMM");
            wwHourlyCondition.pressure  = hourelyCondition.getDouble("pressure");
            wwHourlyCondition.tempC = hourelyCondition.getDouble("tempC");
            wwHourlyCondition.time = hourelyCondition.getString("time");
            //UTC time may be missing, in which case it stays null
            wwHourlyCondition.utcTime = hourelyCondition.optString("UTCtime", null);
            // optString without a fallback gives an empty string, not null, when UTCdate is
            // missing.
            wwHourlyCondition.utcDate = hourelyCondition.optString("UTCdate");
            wwHourlyCondition.weatherCode   = hourelyCondition.getInt("weatherCode");
            wwHourlyCondition.windSpeedKmph = hourelyCondition.getDouble("windspeedKmph");
            wwHourlyCondition.windSpeedMiles = hourelyCondition.getDouble("windspeedMiles");

            JSONArray weatherDescArray;
            // Same description rule as the current condition: the lang_ array wins over
            // weatherDesc.
            if (hourelyCondition.has("lang_" + languageCode)){
                weatherDescArray = hourelyCondition.getJSONArray("lang_" + languageCode);
            }
            else{
                weatherDescArray = hourelyCondition.getJSONArray("weatherDesc");
            }
            if (weatherDescArray != null && weatherDescArray.length() > 0) {
                wwHourlyCondition.description = weatherDescArray.getJSONObject(0).optString("value","");
            }else{
                wwHourlyCondition.description = "";
            }

            // winddir16Point, winddirDegree and cloudcover are required for each hour.
            wwHourlyCondition.windDirection = hourelyCondition.getString("winddir16Point");
            wwHourlyCondition.windDegree = hourelyCondition.getDouble("winddirDegree");
            wwHourlyCondition.cloudCover = hourelyCondition.getDouble("cloudcover");

            conditionList.add(wwHourlyCondition);
        }

        item.hourly = conditionList;
        return item;
    }

    /**
     * Same fallback as in the yr.no repository: a GeocoderException or null result gives a
     * placeholder whose name and country are the localized unknown string, so this never returns
     * null.
     */
    private LocationEntity findLocation(double latitude, double longitude) {
        LocationEntity location = null;
        try{
            location = this.geocoder.getFromLocation(latitude, longitude);
        }catch (GeocoderException e){
            // Falls back to an unknown location below
        }
        if (location == null) {
            //Fallback if geocoder could not get information
            location = new LocationEntity(context.getString(R.string.unknown), context.getString(R.string.unknown),
                                   latitude, longitude, null, null);
        }

        return location;
    }

    /**
     * Builds one ForecastBlock per element of the weather array, in order; an empty array or any
     * bad day aborts the parse.
     */
    private static ArrayList<ForecastBlock> parseForecasts(JSONObject data, String languageCode) throws JSONException {
        Assertions.assertNotNull(data);
        ArrayList<ForecastBlock> forecastBlocks;
        JSONArray forecastArray = data.getJSONArray("weather");
        if(forecastArray == null || forecastArray.length() == 0){
            throw new ModelException("The json doesn't contains the forecast conditions");
        }
        forecastBlocks = new ArrayList<ForecastBlock>(forecastArray.length());
        for(int i = 0; i < forecastArray.length(); i++){
            ForecastBlock item = WwoWeatherRepository.parseForecast(forecastArray.getJSONObject(i), languageCode);
            forecastBlocks.add(item);
        }
        return forecastBlocks;
    }

    /**
     * Same call as getHourlyWeatherData, so both share the cached response and the cached error.
     */
    public final WeatherResponse getCurrentConditions(double latitude, double longitude, String languageCode, String locationName, String country){
        return fetchData(latitude, longitude, languageCode, ForecastType.HOURLY, locationName, country);
    }

    /**
     * Delegates to fetchData with HOURLY; the location name and country only affect a fresh fetch,
     * since a cache hit returns the names stored with it.
     */
    public final WeatherResponse getHourlyWeatherData(double latitude, double longitude, String languageCode, String locationName, String country) {
        return fetchData(latitude, longitude, languageCode, ForecastType.HOURLY, locationName, country);
    }

    /**
     * Clears the cached weather data and the cached service error
     */
    public static void resetCache(){
        // Static, so it removes the keys from the cache returned by Caches.getTimeBasedCache()
        // rather than from any instance's cache field.
        Caches.getTimeBasedCache().remove("WwoDataCacheKey");
        Caches.getTimeBasedCache().remove("WwoExceptionCacheKey");
    }
}
