/*
 * Turns coordinates or a place name into LocationEntity values through the platform Geocoder,
 * using the context for the Geocoder and for a localized fallback city name. Both methods first
 * check that a Geocoder backend exists. They then map the I/O and argument errors from the
 * Geocoder onto the app's geocoding exceptions.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.LocationNameFormatter;
import com.ixmevex.animatedwidgets.util.exception.GeocoderException;
import com.ixmevex.animatedwidgets.util.exception.GeocoderUnavailableException;
import com.ixmevex.animatedwidgets.util.exception.GeocodingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeocoderLocationService implements AddressLookup {

    private final Context context;
    private final LocationNameFormatter addressHelper;

    public GeocoderLocationService(Context context, LocationNameFormatter addressHelper) {
        this.context = context;
        this.addressHelper = addressHelper;
    }

    @Override
    public final LocationEntity getFromLocation(double latitude, double longitude) {
        // Without a backend every Geocoder query fails, so this is reported as its own exception
        // type before any lookup is attempted.
        if (!Geocoder.isPresent()) {
            throw new GeocoderUnavailableException("The Geocoder is not present.");
        }

        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        try {
            LocationEntity result = null;
            // Only the single best match is asked for, and only it is used.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String city = this.addressHelper.getLocality(address);
                // An empty or missing locality becomes the localized "unknown" string, so a
                // reverse lookup yields an entity whenever any address comes back.
                if ((city == null) || (city.length() == 0)) {
                    city = this.context.getString(R.string.unknown);
                }

                // The stored coordinates come from the matched address, not from the input, so
                // they can differ slightly from the queried point.
                result = new LocationEntity(city, address.getCountryCode(), address.getLatitude(), address.getLongitude(), null, address.getCountryName());
            }
            // Stays null when the Geocoder returns no address, so callers must check for null.
            return result;
        } catch (IOException e) {
            throw new GeocodingException(e.getMessage(), e);
        } catch (NullPointerException npe) {
            throw new GeocodingException(npe.getMessage(), npe);
        } catch (IllegalArgumentException iae) {
            // The Geocoder rejects latitudes outside -90..90 and longitudes outside -180..180 with
            // IllegalArgumentException; that error is mapped to GeocoderException.
            throw new GeocoderException(iae.getMessage(), iae);
        }
    }

    @Override
    public final List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
        if (!Geocoder.isPresent()) {
            throw new GeocoderUnavailableException("The Geocoder is not present.");
        }

        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        try {
            ArrayList<LocationEntity> entities = new ArrayList<>();
            List<Address> addresses = geocoder.getFromLocationName(locationName, maxResults);
            if (addresses != null) {
                for (Address address : addresses) {
                    String locality = this.addressHelper.getLocality(address);

                    // Unlike the reverse lookup, addresses without a locality are dropped. The
                    // list can therefore be shorter than maxResults, or empty, but it is never
                    // null.
                    if ((locality != null) && (locality.length() > 0)) {
                        entities.add(new LocationEntity(locality, address.getCountryCode(), address.getLatitude(), address.getLongitude(), null, address.getCountryName()));
                    }
                }
            }
            return entities;
        } catch (IOException e) {
            throw new GeocodingException(e.getMessage(), e);
        } catch (IllegalArgumentException iae) {
            // A null location name makes the Geocoder throw IllegalArgumentException, which ends
            // up here.
            throw new GeocoderException(iae.getMessage(), iae);
        }
    }
}
