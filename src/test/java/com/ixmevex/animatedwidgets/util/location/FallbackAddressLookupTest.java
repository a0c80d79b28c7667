/*
 * Checks FallbackAddressLookup, which asks a primary AddressLookup and turns to a second one when
 * the primary fails with a geocoding error, but not when it fails with an HTTP error. Stub lookups
 * built by lookup() either answer with a fixed Oslo entry or throw the exception passed in, so
 * each case is chosen by that argument. The second test checks that OpenWeatherLocationService
 * turns an error answer of the service into a GeocodingException.
 */
package com.ixmevex.animatedwidgets.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.exception.GeocodingException;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FallbackAddressLookupTest {
    private static final LocationEntity OSLO = new LocationEntity("Oslo", "NO", 59.91, 10.75, null, "Norway");

    /** Answers from the fallback, or throws the given exception from the primary. */
    private static AddressLookup lookup(final RuntimeException failure) {
        return new AddressLookup() {
            @Override
            public List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
                if (failure != null) {
                    throw failure;
                }
                return Collections.singletonList(OSLO);
            }

            @Override
            public LocationEntity getFromLocation(double latitude, double longitude) {
                if (failure != null) {
                    throw failure;
                }
                return OSLO;
            }
        };
    }

    @Test
    public void geocoderFailuresFallBackOtherFailuresDoNot() {
        // With no Geocoder present, the Geocoder-based primary cannot answer, so both calls are
        // served by the fallback.
        ShadowGeocoder.setIsPresent(false);
        final AddressLookup noGeocoder = new FallbackAddressLookup(
                new GeocoderLocationService(RuntimeEnvironment.getApplication(), null), lookup(null));
        assertSame(OSLO, noGeocoder.getFromLocation(59.91, 10.75));
        assertEquals(Collections.singletonList(OSLO), noGeocoder.getFromLocationName("Oslo", 1));

        final GeocodingException geocoding = new GeocodingException("service not available", null);
        assertSame(OSLO, new FallbackAddressLookup(lookup(geocoding), lookup(null)).getFromLocation(1, 2));

        final HttpException http = new HttpException("down", null);
        try {
            // An HttpException from the primary is no reason to fall back: the same instance
            // reaches the caller.
            new FallbackAddressLookup(lookup(http), lookup(null)).getFromLocation(1, 2);
            fail();
        } catch (HttpException e) {
            assertSame(http, e);
        }
    }

    @Test
    public void anErrorAnswerOfTheOpenWeatherServiceIsAGeocodingException() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The service answers HTTP 200 with an error code inside the JSON body, so the failure
            // has to be found in the body, not in the status.
            final byte[] body = "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The proxy properties send plain-HTTP requests made through the JDK's URL connections to
        // the local server, whatever host they name.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            new OpenWeatherLocationService(new HttpHelper(new ContextProvider(RuntimeEnvironment.getApplication())),
                    new LocaleHelper()).getFromLocationName("Oslo", 3);
            fail();
        } catch (GeocodingException expected) {
            expected.getMessage();
        } finally {
            // Clearing the properties and stopping the server in finally keeps later tests from
            // being routed to a server that no longer runs.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
