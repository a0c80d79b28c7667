package com.ixmevex.animatedwidgets.model.weather.support;

import android.content.Context;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exception.GeocoderException;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.List;

/**
 * Provides rich information on the given location to be used once the location is not rich enough.
 */
public final class LocationResolver {
  private final AddressLookup geocoder;
  private final Context context;

  /**
   * Contructor.
   * @param geocoder the {@link com.ixmevex.animatedwidgets.util.location.AddressLookup}.
   * @param context the application context.
   */
  public LocationResolver(final AddressLookup geocoder, final Context context) {
    Validation.validateNotNull(geocoder);
    Validation.validateNotNull(context);

    this.geocoder = geocoder;
    this.context = context;
  }

  /**
   * Never returns null. If the reverse lookup fails or finds nothing, name and country become the
   * localized "unknown" text and the given coordinates are kept.
   */
  private LocationEntity resolveLocation(final double lat, final double lng) {
    LocationEntity location;

    try {
      location = this.geocoder.getFromLocation(lat, lng);
    } catch (final GeocoderException e) {
      location = null;
    }

    if (location == null) {
      final String unknownValue = this.context.getString(R.string.unknown);

      location = new LocationEntity(unknownValue, unknownValue, lat, lng, null, null);
    }

    return location;
  }

  /**
   * Returns a location with all fields filled or null if no location can be resolved.
   * @param entity the {@link com.ixmevex.animatedwidgets.model.entities.LocationEntity}.
   * @return a location with all fields filled or null if no location can be resolved.
   */
  public LocationEntity getLocationEntityWithAllFieldsFilled(final LocationEntity entity) {
    LocationEntity result;
    Validation.validateNotNull(entity);
    double lat;
    double lng;

    // Without coordinates, they are taken from the first forward-lookup match on "name,country".
    if (!entity.hasLatitudeAndLongitude()) {
      // In this part, the given location does not have the latitude or longitude.
      final String name = entity.getName();
      final String country = entity.getCountry();
      LocationEntity firstCandidate = null;

      // With both name and country null, no lookup is made and the method returns null.
      if (name != null || country != null) {
        final List<? extends LocationEntity> candidates = this.geocoder.getFromLocationName(name + "," + country, 1);

        if (candidates != null && candidates.size() > 0) {
          firstCandidate = candidates.get(0);
        }
      }

      if (firstCandidate != null) {
        lat = firstCandidate.getLatitude();
        lng = firstCandidate.getLongitude();
      } else {
        result = null;
        return result;
      }
    } else {
      lat = entity.getLatitude();
      lng = entity.getLongitude();
    }

    String name = entity.getName();
    String country = entity.getCountry();
    String countryFullName = entity.getCountryFullName();

    // The reverse lookup runs only when name or country is missing or empty. The country full name
    // is filled in only in that case too. Values already present are never overwritten.
    if (entity.getName() == null || entity.getName().isEmpty() || entity.getCountry() == null
            || entity.getCountry().isEmpty()) {
      final LocationEntity location = this.resolveLocation(lat, lng);

      if (name == null || name.length() <= 0) {
        name = location.getName();
      }

      if (country == null || country.length() <= 0) {
        country = location.getCountry();
      }

      if (countryFullName == null || countryFullName.length() <= 0) {
        countryFullName = location.getCountryFullName();
      }
    }

    // Always a new entity; the given one is not modified.
    result = new LocationEntity(name, country, lat, lng, null, countryFullName);

    return result;
  }
}
