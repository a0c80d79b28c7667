/*
 * Reads the last known location from the fused location API of Google Play services. It connects a
 * client shared by all instances on demand and turns each failure into a specific exception. When
 * no location is available, it checks the device's location settings to tell "location turned off"
 * apart from "no fix yet".
 */
package com.ixmevex.animatedwidgets.util.location;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;
import com.ixmevex.animatedwidgets.util.exception.LocationServicesConnectionException;

public final class GoogleLocationProvider {
    /**
     * Static, so every instance reuses one connection while it stays connected; a failed or
     * dropped client is rebuilt on the next call.
     */
    private static GoogleApiClient apiClient;
    private final Context context;

    public GoogleLocationProvider(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isLocationEnabled() {
        // On KitKat and later the system location mode decides. If that setting cannot be read,
        // control falls through to the per-provider check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
            }
        }
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean internetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Counts as enabled if either the GPS or the network provider is on.
        return gpsEnabled || internetEnabled;
    }

    public final Location getLastLocation() {
        Location currentLocation = null;
        try {
            FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;

            // blockingConnect blocks the calling thread until the connection attempt finishes, so
            // this path should run off the main thread.
            if ((apiClient == null) || (!apiClient.isConnected())) {
                apiClient = new GoogleApiClient.Builder(this.context).addApi(LocationServices.API).build();
                ConnectionResult connectionResult = apiClient.blockingConnect();
                if (connectionResult == null) {
                    throw new LocationServicesConnectionException("Unable to connect at location services from Google Play", null);
                }
                if (!connectionResult.isSuccess()) {
                    // A failure that has a resolution gets its own exception carrying the
                    // ConnectionResult; LocationResolver rethrows this one instead of falling back
                    // to its primary client.
                    if (connectionResult.hasResolution()) {
                        throw new LocationResolutionException("Unable to connect at location services from Google Play, the connection result has resolution", connectionResult);
                    }
                    throw new LocationServicesConnectionException("Unable to connect at location services from Google Play", connectionResult);
                }
            }

            currentLocation = locationApi.getLastLocation(apiClient);
        } catch (IllegalStateException e) {
            // An IllegalStateException raised while connecting or querying is reported as a
            // failure to acquire a location.
            throw new LocationAcquiringException("No location found", e);
        }
        // A null result alone cannot tell why there is no location, so the settings are checked to
        // choose between the two exceptions.
        if (currentLocation == null) {
            if (!this.isLocationEnabled()) {
                throw new LocationDisabledException("No available location providers.");
            }
            throw new LocationAcquiringException("No location found");
        }
        return currentLocation;
    }

}
