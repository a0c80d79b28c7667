/*
 * Fetches details for one place reference from the Places details endpoint and parses the reply
 * into a PlaceInfo. The URL comes from the base class's buildUrl with the reference appended. The
 * reply's status is checked before the result object is read. Country, coordinates and UTC offset
 * are taken from nested parts of the result, and JSON errors become ModelException.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.exception.PlacesException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Places API wrapper for place details feature.
 */
public final class GooglePlaceDetailsService extends PlaceApiBase {
    public GooglePlaceDetailsService(HttpHelper httpClient, LocaleHelper localeSettings) {
        super(httpClient, localeSettings);
    }

    /**
     * Returns the first component whose "types" array contains addressType, compared without
     * regard to case. For example, a component typed ["political", "COUNTRY"] matches "country".
     * The method returns null when nothing matches or the array is absent, and the names inside
     * may each be null.
     */
    private static AddressComponent findAddressComponent(String addressType, JSONObject jResult) throws JSONException {
        JSONArray addrComps = jResult.optJSONArray("address_components");
        if (addrComps != null) {
            for (int i = 0; i < addrComps.length(); ++i) {
                JSONObject addrComp = addrComps.getJSONObject(i);
                JSONArray jAddrTypes = addrComp.optJSONArray("types");
                boolean matchingAddrType = false;
                if (jAddrTypes != null) {
                    for (int j = 0; j < jAddrTypes.length(); ++j) {
                        String type = jAddrTypes.getString(j);
                        if (type.compareToIgnoreCase(addressType) == 0) {
                            matchingAddrType = true;
                            break;
                        }
                    }
                }
                if (matchingAddrType) {
                    String shortName = addrComp.optString("short_name", null);
                    String longName = addrComp.optString("long_name", null);
                    return new AddressComponent(shortName, longName);
                }
            }
        }
        return null;
    }

    /**
     * The method returns null when "geometry" or "location" is missing. If "location" exists but
     * lacks the key, optDouble gives NaN instead of null.
     */
    private static Double getCoordinate(JSONObject jResult, String coordinate) {
        Double result = null;
        JSONObject jGeometry = jResult.optJSONObject("geometry");
        if (jGeometry != null) {
            JSONObject jLocation = jGeometry.optJSONObject("location");
            if (jLocation != null) {
                result = jLocation.optDouble(coordinate);
            }
        }
        return result;
    }

    /**
     * Parse the place details json response.
     *
     * @param json The JSON.
     * @return A place details object.
     */
    private PlaceInfo parsePlaceDetails(String json) {
        try {
            JSONObject jResult = new JSONObject(json);
            // The status is checked before "result" is read, so an error reply is handled by
            // checkStatus rather than failing on the missing key.
            checkStatus(jResult);
            // A reply without a "result" object throws JSONException, which becomes ModelException
            // below.
            jResult = jResult.getJSONObject("result");
            // The name defaults to an empty string, while the reference and address default to
            // null.
            String name = jResult.optString("name", "");
            String ref = jResult.optString("reference", null);
            String formattedAddr = jResult.optString("formatted_address", null);
            Double latitude = getCoordinate(jResult, "lat");
            Double longitude = getCoordinate(jResult, "lng");
            // optLong returns 0 for a missing key, so an absent offset looks the same as a zero
            // offset and is never null.
            Long utcOffset = jResult.optLong("utc_offset");
            // The long name fills country and the short name fills countryCode; both stay null
            // when the response has no country component.
            AddressComponent country = findAddressComponent("country", jResult);
            if (country == null) {
                country = new AddressComponent(null, null);
            }
            // Argument order matters: the country's long name goes in the fifth slot and its short
            // name in the seventh.
            return new PlaceInfo(latitude, longitude, ref, name, country.longName, utcOffset, country.shortName, formattedAddr);
        } catch (JSONException e) {
            // The raw reply is put in the message so a malformed response can be seen in the
            // error.
            throw new ModelException("The json response is invalid: " + json, e);
        }
    }

    /**
     * Get a place details by place reference.
     * Place details feature.
     *
     * @param ref The place reference.
     * @return The place details.
     */
    public final PlaceInfo getPlaceDetails(String ref) {
        try {
            // The reference is added with "&", so it relies on the URL from buildUrl already
            // having a query string.
            StringBuilder url = new StringBuilder(this.buildUrl("/details"));
            // URL encoding keeps reserved characters out of the query; for example "a b/c" becomes
            // "a+b%2Fc".
            url.append("&reference=").append(URLEncoder.encode(ref, "utf8"));
            String json = this.httpClient.getHttpResponse(url.toString());
            return this.parsePlaceDetails(json);
        } catch (UnsupportedEncodingException urlException) {
            // This happens only if the runtime does not know the "utf8" charset name.
            throw new PlacesException.PlaceDetailsException(urlException.getMessage(), urlException);
        }
    }


    /**
     * Represents the google place details address component.
     */
    private static final class AddressComponent {
        /**
         * The abbreviated and full names of one address component; either one may be null.
         */
        String shortName;
        String longName;

        private AddressComponent(String shortName, String longName) {
            this.shortName = shortName;
            this.longName = longName;
        }
    }
}
