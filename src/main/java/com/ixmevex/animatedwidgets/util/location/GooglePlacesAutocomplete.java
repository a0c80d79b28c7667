/*
 * Queries the Places autocomplete endpoint with a partial place name and turns each prediction
 * into a PlaceSuggestion holding its description, reference and id. The URL comes from the base
 * class's buildUrl with the encoded input appended. Parsing checks the reply's status first, and
 * any JSON problem becomes ModelException.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Places API wrapper for autocomplete feature.
 */
public final class GooglePlacesAutocomplete extends PlaceApiBase {

    public GooglePlacesAutocomplete(HttpHelper httpClient, LocaleHelper localeSettings) {
        super(httpClient, localeSettings);
    }

    /**
     * Parse the autocomplete json response into a place suggestion list.
     *
     * @param json The JSON.
     * @return A list of place suggestions.
     */
    private ArrayList<PlaceSuggestion> parseAutocomplete(String json) {
        try {
            JSONObject jResult = new JSONObject(json);
            // The status is checked before "predictions" is read, so an error reply is handled
            // there rather than by a missing-key failure.
            checkStatus(jResult);
            JSONArray predictions = jResult.getJSONArray("predictions");

            // The list is sized to the prediction count, because each prediction adds exactly one
            // suggestion.
            ArrayList<PlaceSuggestion> results = new ArrayList<>(predictions.length());
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject jSuggestion = predictions.getJSONObject(i);
                // getString throws when any of the three fields is missing, so one incomplete
                // prediction fails the whole reply instead of being skipped.
                String name = jSuggestion.getString("description");
                String ref = jSuggestion.getString("reference");
                String id = jSuggestion.getString("id");
                results.add(new PlaceSuggestion(name, ref, id));
            }
            return results;
        } catch (JSONException e) {
            throw new ModelException("The json response is invalid: " + json, e);
        }
    }

    /**
     * Searches for locations with the specified <b>name</b>.
     * Autocompletion feature.
     *
     * @param locationName The location name.
     * @return A list of places.
     */
    public final ArrayList<PlaceSuggestion> getLocations(String locationName) {
        try {
            StringBuilder url = new StringBuilder(this.buildUrl("/autocomplete"));
            // The input is URL-encoded and appended with "&"; for example "San José" becomes
            // "San+Jos%C3%A9".
            url.append("&input=").append(URLEncoder.encode(locationName, "utf8"));
            String json = this.httpClient.getHttpResponse(url.toString());
            return this.parseAutocomplete(json);
        } catch (UnsupportedEncodingException urlException) {
            // Here an encoding failure is reported as HttpRequestException, whereas the details
            // service uses its own PlaceDetailsException.
            throw new HttpRequestException(urlException.getMessage(), urlException);
        }
    }
}
