/*
 * Returns the platform's cached last known location from the best enabled low-power, coarse
 * provider, without requesting a new fix. A missing or disabled provider and a missing cached fix
 * are reported as two different exceptions.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;

public final class LastKnownLocationClient implements LocationClient {
    /**
     * Built once and shared by all instances: low power, coarse accuracy, and no providers that
     * may cost money.
     */
    private static final Criteria criteria;
    private final Context context;

    static {
        Criteria localCriteria = new Criteria();
        localCriteria.setPowerRequirement(Criteria.POWER_LOW);
        localCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        localCriteria.setCostAllowed(false);
        criteria = localCriteria;
    }

    public LastKnownLocationClient(Context context) {
        // A null context is rejected here, so getLocation can rely on it.
        Validation.validateNotNull(context);
        this.context = context;
    }

    @Override
    public final Location getLocation() {
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers; the method returns null when none
        // fit.
        String provider = locationManager.getBestProvider(criteria, true);

        // The enabled check is repeated in case the provider was switched off after it was chosen.
        if ((TextUtils.isEmpty(provider)) || (!locationManager.isProviderEnabled(provider))) {
            throw new LocationDisabledException("No available location provider.");
        }

        // This cached fix may be arbitrarily old, since nothing here checks its age.
        Location currentLocation = locationManager.getLastKnownLocation(provider);
        if (currentLocation == null) {
            throw new LocationAcquiringException("Cannot find the location");
        }
        return currentLocation;
    }
}
