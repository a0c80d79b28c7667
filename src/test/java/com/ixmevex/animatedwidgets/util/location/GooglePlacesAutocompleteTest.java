/*
 * Runs the Places client against a local HTTP server that answers every request with one fixed
 * JSON body. It checks three things: predictions become suggestions, an OVER_QUERY_LIMIT status is
 * thrown as OverQueryLimitException, and details without a country component still give a place.
 * serve sets places.api.url to the server before building the client, and tearDown clears it and
 * stops the last server started.
 */
package com.ixmevex.animatedwidgets.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.util.exceptions.places.OverQueryLimitException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlacesAutocompleteTest {
    private HttpServer server;

    private GooglePlacesAutocomplete serve(final String json) throws Exception {
        // Port 0 takes any free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same body, whatever endpoint or query the client requests.
        server.createContext("/", exchange -> {
            final byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("places.api.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getAddress().getPort());
        return PlaceFactory.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("places.api.url");
        server.stop(0);
    }

    @Test
    public void suggestionsAreReadAndErrorStatusesAreAppExceptions() throws Exception {
        final List<PlaceSuggestion> found = serve("{\"status\":\"OK\",\"predictions\":[{\"description\":"
                + "\"Oslo, Norway\",\"reference\":\"ref-1\",\"id\":\"id-1\"}]}").getLocations("Os");
        assertEquals(1, found.size());
        assertEquals("Oslo, Norway", found.get(0).getDescription());
        assertEquals("ref-1", found.get(0).getReference());
        // The next serve overwrites the server field and tearDown stops only that one, so the
        // first server is stopped here.
        server.stop(0);

        try {
            serve("{\"status\":\"OVER_QUERY_LIMIT\"}").getLocations("Os");
            fail();
        } catch (AppException e) {
            // The class must match exactly, so any other AppException type fails.
            assertEquals(OverQueryLimitException.class, e.getClass());
        }
    }

    @Test
    public void detailsWithoutACountryStillBuildThePlace() throws Exception {
        serve("{\"status\":\"OK\",\"result\":{\"name\":\"Atlantic Ocean\",\"reference\":\"ref-2\","
                + "\"geometry\":{\"location\":{\"lat\":14.6,\"lng\":-28.67}},\"address_components\":[{"
                + "\"long_name\":\"Atlantic Ocean\",\"short_name\":\"Atlantic Ocean\",\"types\":[\"natural_feature\"]}]}}");
        // The client returned by serve is unused; this details client is built after serve has set
        // the property.
        final PlaceInfo place = PlaceFactory.createPlaceDetails(RuntimeEnvironment.getApplication()).getPlaceDetails("ref-2");
        assertEquals("Atlantic Ocean", place.getName());
        assertEquals(14.6, place.getLatitude(), 0.001);
        // The only component is a natural_feature, so both country fields must be null.
        assertNull(place.getCountry());
        assertNull(place.getCountryCode());
    }
}
