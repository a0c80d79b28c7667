/*
 * Shared base for the place services. It keeps the HTTP and locale helpers given to the
 * constructor and builds request URLs for a named service, with a fixed query string and the
 * current language. It also inspects the status field of a parsed JSON reply. The two methods
 * cover the two ends of a request, and the fetch in between goes through httpClient, which
 * subclasses in the package can reach.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.exceptions.places.InvalidRequestException;
import com.ixmevex.animatedwidgets.util.exceptions.places.NotFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.places.OverQueryLimitException;
import com.ixmevex.animatedwidgets.util.exceptions.places.RequestDeniedException;
import com.ixmevex.animatedwidgets.util.exceptions.places.ServerErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaceApiBase {
    /**
     * Package-private so subclasses in the same package can use them directly; neither helper is
     * null-checked here.
     */
    final HttpHelper httpClient;
    final LocaleHelper localeSettings;

    /**
     * Appended unchanged as the key parameter of every URL that buildUrl produces.
     */
    private static final String API_KEY = "YOUR_PLACES_API_KEY";

    public PlaceApiBase(
            final HttpHelper httpHelper,
            final LocaleHelper localeHelper) {
        this.httpClient = httpHelper;
        this.localeSettings = localeHelper;
    }

    /**
     * The base, serviceName and "/json" are joined with no separator, so serviceName must supply
     * its own leading slash. For example, "/autocomplete" yields base +
     * "/autocomplete/json?sensor=true&key=...&types=geocode&language=" followed by the current
     * language code.
     */
    final String buildUrl(final String serviceName) {
        // The system property "places.api.url" can point the place services at another server.
        final StringBuilder urlBuilder = new StringBuilder(System.getProperty(
                "places.api.url", "https://maps.googleapis.com/maps/api/place"));
        urlBuilder.append(serviceName);
        urlBuilder.append("/json");
        urlBuilder.append("?sensor=true");
        urlBuilder.append("&key=" + API_KEY);
        urlBuilder.append("&types=geocode");
        urlBuilder.append(
                "&language=" + this.localeSettings.getCurrentLanguageCode());
        return urlBuilder.toString();
    }

    /**
     * Returns quietly for OK and for ZERO_RESULTS, so an empty result set is not an error. The
     * five known failure statuses each map to their own exception, and these must be unchecked
     * because only JSONException is declared. Matching ignores case, and any other status returns
     * normally. A reply without a status key makes getString throw JSONException.
     */
    protected void checkStatus(final JSONObject responseObject) throws JSONException {
        final String status = responseObject.getString("status");

        if (status.equalsIgnoreCase("OK") || status.equalsIgnoreCase("ZERO_RESULTS")) {
            return;
        }

        if (status.equalsIgnoreCase("OVER_QUERY_LIMIT")) {
            throw new OverQueryLimitException("Over Query Limit");
        } else if (status.equalsIgnoreCase("REQUEST_DENIED")) {
            throw new RequestDeniedException("Request Denied");
        } else if (status.equalsIgnoreCase("INVALID_REQUEST")) {
            throw new InvalidRequestException("Invalid Request");
        } else if (status.equalsIgnoreCase("UNKNOWN_ERROR")) {
            throw new ServerErrorException("Server-side error");
        } else if (status.equalsIgnoreCase("NOT_FOUND")) {
            throw new NotFoundException(
                    "The location was not found");
        }
    }
}
