/*
 * The common contract for sources of one current Location; every implementation shown throws
 * instead of returning null when no location is found.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.location.Location;

public interface LocationClient {
    Location getLocation();
}
