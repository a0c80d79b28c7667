package com.ixmevex.animatedwidgets.util;

import android.text.TextUtils;

import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HttpRequest response helper class.
 */
public final class HttpHelper {

    private ContextProvider contextProvider;

    /**
     * Constructor.
     *
     * @param contextProvider ContextProvider instance to check internet connectivity.
     */
    public HttpHelper(final ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Returns streaming http response from http request.
     *
     * @param strUrl url string destination.
     * @return InputStream containing the response stream.
     * @throws IllegalArgumentException if strUrl is null or empty.
     */
    public InputStream getHttpInputStreamResponse(final String strUrl) {

        // This is checked before connectivity, so an empty URL throws IllegalArgumentException
        // even when offline.
        if (TextUtils.isEmpty(strUrl)) {
            throw new IllegalArgumentException("The strUrl parameter is required");
        }

        if (!this.contextProvider.hasNetworkConnection()) {
            throw new NoInternetException("No internet connection available.");
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(strUrl);

            // Open the connection
            connection = (HttpURLConnection) url.openConnection();
            // Allows 10 s to connect and 20 s between reads. A timeout arrives as an IOException
            // and becomes HttpException.
            connection.setConnectTimeout(10000); //set timeout to 10 seconds
            connection.setReadTimeout(20000); //20 seconds
            // The caller owns the returned stream and must close it; the connection is not
            // disconnected here.
            return connection.getInputStream();

        } catch (MalformedURLException exc) {

            if (connection != null) {
                try {
                    new StringBuilder("Error code: ").append(connection.getResponseCode());
                } catch (IOException e) {
                }
            }

            // A malformed URL maps to HttpRequestException; every other I/O failure maps to
            // HttpException.
            final HttpRequestException httpRequestException = new HttpRequestException
                    (exc.getMessage(), exc);
            throw httpRequestException;
        } catch (IOException exc) {

            try {
                new StringBuilder("Error code: ").append(connection.getResponseCode());
            } catch (IOException e) {
            }

            final HttpException httpException = new HttpException(
                    exc.getMessage(), exc);
            throw httpException;
        }
    }

    /**
     * Returns http body responded from server as string.
     *
     * @param strUrl url string destination.
     * @return http body content as string.
     * @throws IllegalArgumentException if strUrl is null or empty.
     */
    public String getHttpResponse(final String strUrl) {

        BufferedReader reader = null;

        try {
            InputStream inputStream = getHttpInputStreamResponse(strUrl);

            // Read the input stream into a String
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder builder = new StringBuilder();

            String line;
            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            return builder.toString();

        } catch (IOException ex) {
            final HttpException httpException = new HttpException(ex.getMessage(), ex);
            throw httpException;
        } finally {
            // Closing the reader also closes the response stream. Close failures are ignored, so
            // the earlier result or exception is what the caller sees.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }

}
