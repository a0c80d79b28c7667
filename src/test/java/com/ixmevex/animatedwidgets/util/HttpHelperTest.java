/*
 * Runs HttpHelper.getHttpResponse against a small HTTP server on the loopback address and checks
 * which exception each kind of failure becomes. The server is started before and stopped after
 * each test, and its port goes into the base URL.
 */
package com.ixmevex.animatedwidgets.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private HttpServer server;
    private String base;
    private HttpHelper helper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the system default, so no
        // fixed port can clash.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path /ok answers 200 with two lines; every other path gets 404, which the
            // helper reports as HttpException.
            final boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            final byte[] body = (ok ? "line1\nline2" : "missing").getBytes("UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        helper = new HttpHelper(new ContextProvider(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void bodyLinesAreJoinedAndFailuresMapToTheAppExceptions() {
        // The helper joins the body's lines with no separator, so line1 and line2 come back as
        // line1line2.
        assertEquals("line1line2", helper.getHttpResponse(base + "/ok"));
        expect(HttpException.class, base + "/nothing");
        expect(HttpRequestException.class, "no-scheme");
        expect(IllegalArgumentException.class, "");
    }

    @Test
    public void withoutNetworkNothingIsRequested() {
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper throws NoInternetException, even though the server
        // would answer /ok.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        expect(NoInternetException.class, base + "/ok");
    }

    private void expect(final Class<? extends Exception> type, final String url) {
        try {
            helper.getHttpResponse(url);
            // fail throws AssertionError, which is not an Exception, so it passes through the
            // catch below and fails the test.
            fail("no exception for " + url);
        } catch (Exception e) {
            // The exact class must match, so a subclass of the expected exception fails too.
            assertEquals(type, e.getClass());
        }
    }
}
