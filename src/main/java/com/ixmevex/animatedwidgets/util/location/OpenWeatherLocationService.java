/*
 * Looks up places through the OpenWeatherMap API. A name search uses the "find" endpoint and is
 * cut to maxResults. A coordinate lookup reads the name, country and coordinates from the weather
 * reply built by WeatherUrlBuilder. Both parse the JSON and turn any error in it into
 * GeocodingException, while HTTP errors come straight from HttpHelper.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.WeatherUrlBuilder;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.exception.GeocodingException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpenWeatherLocationService implements AddressLookup {

    private final HttpHelper httpClient;
    private final LocaleHelper languageProvider;

    public OpenWeatherLocationService(HttpHelper httpClient, LocaleHelper languageProvider) {
        this.httpClient = httpClient;
        this.languageProvider = languageProvider;
    }

    private static String buildUrl(String locationName) {
        // The query parameter comes last so the encoded name can simply be appended.
        StringBuilder url = new StringBuilder("http://api.openweathermap.org/data/2.5/find?appid=YOUR_OPENWEATHERMAP_APP_ID&mode=json&q=");
        try {
            // Encoding keeps spaces and symbols valid in the URL; for example "New York" becomes
            // "New+York".
            url.append(URLEncoder.encode(locationName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return url.toString();
    }

    private static List<LocationEntity> parseLocationList(String json, int maxResults) {
        try {
            List<LocationEntity> result = new ArrayList<>();
            JSONObject jResult = new JSONObject(json);
            // getJSONArray throws when an error answer has no "list", which becomes
            // GeocodingException.
            JSONArray list = jResult.getJSONArray("list");
            // The loop stops at the smaller of the list size and maxResults; with 5 entries and
            // maxResults 3, only the first 3 are read, and a zero or negative maxResults reads
            // none.
            int listLen = list.length() > maxResults ? maxResults : list.length();
            for (int i = 0; i < listLen; i++) {
                JSONObject listItem = list.getJSONObject(i);
                String name = listItem.getString("name");
                // Entries with an empty name are skipped but still count against the limit, so the
                // result may hold fewer than maxResults entries.
                if ((name == null) || name.length() == 0) {
                    continue;
                }
                JSONObject sys = listItem.getJSONObject("sys");
                // getString throws if "sys" has no country, which fails the whole list rather than
                // just this entry.
                String country = sys.getString("country");
                JSONObject coord = listItem.getJSONObject("coord");
                double lng = coord.getDouble("lon");
                double lat = coord.getDouble("lat");
                // The country code is passed as both the country code and the country name.
                result.add(new LocationEntity(name, country, lat, lng, null, country));
            }
            return result;
        } catch (JSONException e) {
            throw new GeocodingException("The json response is invalid: " + json, e);
        }
    }

    private static LocationEntity parseLocation(String json) {
        try {
            JSONObject jResult = new JSONObject(json);
            // This reads a single weather reply, not a list, so the top-level "name", "sys" and
            // "coord" are required.
            String name = jResult.getString("name");
            JSONObject sys = jResult.getJSONObject("sys");
            String country = sys.getString("country");
            JSONObject coord = jResult.getJSONObject("coord");
            double lng = coord.getDouble("lon");
            double lat = coord.getDouble("lat");
            // The last argument is null, so entities from a reverse lookup carry no country name,
            // unlike those from a name search.
            return new LocationEntity(name, country, lat, lng, null, null);
        } catch (JSONException e) {
            throw new GeocodingException("The json response is invalid: " + json, e);
        }
    }

    @Override
    public final LocationEntity getFromLocation(double latitude, double longitude) {
        String languageCode = this.languageProvider.getCurrentLanguageCode();
        // The coordinates are sent to the weather endpoint with metric units and the current
        // language, and its reply supplies the place name.
        String url = WeatherUrlBuilder.constructUrl(latitude, longitude, WeatherMeasureUnits.METRIC, languageCode);
        String json = this.httpClient.getHttpResponse(url);
        return parseLocation(json);
    }

    @Override
    public final List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
        String url = buildUrl(locationName);
        String json = this.httpClient.getHttpResponse(url);
        return parseLocationList(json, maxResults);
    }

}
