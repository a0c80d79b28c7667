/*
 * Adapts GoogleLocationProvider to LocationClient by returning its last fused location, so the
 * provider's exceptions pass straight to the caller.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.location.Location;

public final class GoogleLocationClient implements LocationClient {
    private final GoogleLocationProvider provider;

    public GoogleLocationClient(GoogleLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Location getLocation() {
        return this.provider.getLastLocation();
    }
}
