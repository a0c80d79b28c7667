/*
 * Keeps only the application context of the context it is given, so an instance does not hold an
 * activity. It asks the ConnectivityManager for the active network on every call.
 */
package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the application context and answers whether a network connection is available.
 */
public final class ContextProvider {
    private final Context context;

    /**
     * Constructor.
     *
     * @param context The context; its application context is kept.
     */
    public ContextProvider(final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Tells whether the active network is connected. Needs ACCESS_NETWORK_STATE.
     *
     * @return true when a network connection is available.
     */
    public boolean hasNetworkConnection() {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // no connection.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
