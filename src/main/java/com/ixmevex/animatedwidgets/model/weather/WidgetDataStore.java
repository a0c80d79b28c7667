/*
 * Keeps two kinds of widget data in CacheStore as strings. The first is a most-recent-first list
 * of locations, encoded here as a JSON array of objects; the second is the application settings,
 * whose text form ApplicationSettingsConverter writes and reads. Each location operation reads the
 * whole list, changes it in memory and writes the whole list back, with no copy held between
 * calls. Settings are created with default values and stored on the first read that finds nothing
 * cached, and JSON errors come out as CacheException.
 */
package com.ixmevex.animatedwidgets.model.weather;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.ApplicationSettingsConverter;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.errors.CacheException;
import com.ixmevex.animatedwidgets.util.CacheStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the data store of the widgets.
 * It allows saving and retrieving {@link LocationEntity} instances and
 * saving, updating, retrieving {@link ApplicationSettings} data contained in the cache.
 */
public final class WidgetDataStore {

    /**
     * Each cache entry is addressed by a type and key pair, and locations and settings use
     * different pairs so that neither overwrites the other.
     */
    private static final String LOCATIONS_CACHE_TYPE = "LocationsPreferences";
    private static final String LOCATIONS_CACHE_KEY = "LocationsKey";
    /**
     * These are the field names inside each stored location object. Renaming Location or Country
     * would make lists cached earlier come back empty, because parseLocations skips objects that
     * lack those two fields.
     */
    private static final String LOCATION_NAME = "Location";
    private static final String COUNTRY = "Country";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String ALTITUDE = "Altitude";
    private static final String COUNTRY_FULL_NAME = "CountryFullName";
    private static final String APPLICATION_PREFERENCES_CACHE_TYPE = "ApplicationSettings";
    private static final String APPLICATION_SETTINGS_CACHE_KEY = "ApplicationSettingsKey";

    private final CacheStore cache;
    private final ApplicationSettingsConverter converter;

    /**
     * Initializes a new instance of this class.
     *
     * @param cache     The cache to be used internally by this data store.
     * @param converter The converter used by this data store.
     */
    public WidgetDataStore(final CacheStore cache, final ApplicationSettingsConverter converter) {
        this.cache = cache;
        this.converter = converter;
    }

    /**
     * A null or empty list becomes the empty string, which parseLocations reads back as an empty
     * list. Each location becomes one JSON object at its own index in the array. A null value is
     * left out of the object by org.json, and isNull later reads that absent key as null. A JSON
     * failure, such as a non-finite double, is rethrown as CacheException.
     */
    private static String serializeLocations(final ArrayList<LocationEntity> locationsEntities) {
        if (locationsEntities == null || locationsEntities.size() == 0) {
            return "";
        }
        final JSONArray locationsToBeSerializedArray = new JSONArray();
        for (int iterator = 0; iterator < locationsEntities.size(); iterator++) {
            final LocationEntity currentLocation = locationsEntities.get(iterator);
            final JSONObject locationObject = new JSONObject();
            try {
                locationObject.put(LOCATION_NAME, currentLocation.getName());
                locationObject.put(COUNTRY, currentLocation.getCountry());
                locationObject.put(LATITUDE, currentLocation.getLatitude());
                locationObject.put(LONGITUDE, currentLocation.getLongitude());
                locationObject.put(ALTITUDE, currentLocation.getAltitude());
                locationObject.put(COUNTRY_FULL_NAME, currentLocation.getCountryFullName());
                locationsToBeSerializedArray.put(iterator, locationObject);
            } catch (final JSONException exception) {
                throw new CacheException(exception.getMessage(), exception);
            }
        }
        return locationsToBeSerializedArray.toString();
    }

    /**
     * A null or empty input gives an empty list. An object without a non-empty Location and
     * Country is skipped, not rejected: {"Location":"Oslo"} yields nothing, while
     * {"Location":"Oslo","Country":"NO"} yields a location with null coordinates. Text that is not
     * a JSON array, or an element that is not an object, raises CacheException.
     */
    private static ArrayList<LocationEntity> parseLocations(final String locationsSerialized) {
        final ArrayList<LocationEntity> result = new ArrayList<>();
        if (locationsSerialized == null || locationsSerialized.length() == 0) {
            return result;
        }
        try {
            final JSONArray locationsArray = new JSONArray(locationsSerialized);
            for (int i = 0; i < locationsArray.length(); i++) {
                final JSONObject locationObject = locationsArray.getJSONObject(i);
                final String locationName = locationObject.optString(LOCATION_NAME, null /* fallback */);
                final String country = locationObject.optString(COUNTRY, null /* fallback */);
                if (locationName != null &&
                        locationName.length() != 0 &&
                        country != null &&
                        country.length() != 0) {
                    final String countryFullName = locationObject.optString(COUNTRY_FULL_NAME, null /* fallback */);
                    Double latitude = null;
                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case gives a null Double rather than the NaN that optDouble would
                    // return.
                    if (!locationObject.isNull(LATITUDE)) {
                        latitude = locationObject.optDouble(LATITUDE);
                    }
                    Double longitude = null;
                    if (!locationObject.isNull(LONGITUDE)) {
                        longitude = locationObject.optDouble(LONGITUDE);
                    }
                    Double altitude = null;
                    if (!locationObject.isNull(ALTITUDE)) {
                        altitude = locationObject.optDouble(ALTITUDE);
                    }

                    final LocationEntity tmpLocation = new LocationEntity(locationName, country, latitude, longitude,
                            altitude, countryFullName);
                    result.add(tmpLocation);
                }
            }
        } catch (final JSONException exception) {
            throw new CacheException(exception.getMessage(), exception);
        }
        return result;
    }

    /**
     * Add a new location.
     * If current location is already present it will just move
     * it to the top of the list(most recent)
     */
    public void addLocation(final LocationEntity locationEntity) {
        // Every existing match is removed before the new entity is inserted at index 0, so the
        // location appears once and first. For example, adding rome/IT to [Paris/FR, Rome/IT]
        // gives [rome/IT, Paris/FR]. No size cap is applied to the list.
        final ArrayList<LocationEntity> locationsEntities = this.getLocations();
        this.removeLocation(locationsEntities, locationEntity);
        locationsEntities.add(0, locationEntity);
        this.saveLocations(locationsEntities);
    }

    /**
     * Retrieve the most recent locations.
     *
     * @return A list containing the most recent locations.
     */
    public ArrayList<LocationEntity> getLocations() {
        final String locationsSerialized =
                cache.getCachedData(LOCATIONS_CACHE_TYPE, LOCATIONS_CACHE_KEY);
        return WidgetDataStore.parseLocations(locationsSerialized);
    }

    /**
     * Returns true if the two locations are the same.
     */
    protected boolean isSameLocation(final LocationEntity firstLocation, final LocationEntity secondLocation) {
        // Names are compared ignoring case. The first location's name must not be null, while a
        // null second name simply compares unequal. Countries match when both are null or when
        // both are equal ignoring case, so (Paris, null) against (Paris, FR) gives false.
        final boolean sameLocationName =
                firstLocation.getName().equalsIgnoreCase(secondLocation.getName());
        final boolean bothCountriesNullValued =
                firstLocation.getCountry() == null && secondLocation.getCountry() == null;
        if (bothCountriesNullValued) {
            return sameLocationName;
        }
        final boolean sameCountriesNotNullValued = firstLocation.getCountry() != null &&
                secondLocation.getCountry() != null &&
                firstLocation.getCountry().equalsIgnoreCase(secondLocation.getCountry());
        return sameLocationName && sameCountriesNotNullValued;
    }

    /**
     * @param location The location to be removed.
     */
    public void removeLocation(final LocationEntity location) {
        // Loads the list, edits it and writes it back, so the removal is persisted; the
        // two-argument overload only edits the list it is given.
        final ArrayList<LocationEntity> locationsEntities = this.getLocations();
        removeLocation(locationsEntities, location);
        saveLocations(locationsEntities);
    }

    /**
     * Remove the given location.
     * If the given location does not exist, nothing is done.
     */
    public void removeLocation(final ArrayList<LocationEntity> locationsEntities,
                               final LocationEntity locationToBeRemoved) {

        if (locationsEntities != null && locationToBeRemoved != null) {

            // Iterator.remove deletes entries during the walk without a
            // ConcurrentModificationException. The loop keeps going after a match, so every
            // matching entry is removed, not only the first.
            for (final Iterator<LocationEntity> iterator = locationsEntities.iterator();
                 iterator.hasNext(); ) {

                final LocationEntity currentLocation = iterator.next();
                final boolean sameLocation = this.isSameLocation(currentLocation, locationToBeRemoved);
                if (sameLocation) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Retrieve the application settings.
     * If it does not exists then the data store will create and save default settings.
     */
    public ApplicationSettings retrieveApplicationSettings() {
        final String applicationSettingsSerialized = this.cache.getCachedData(
                APPLICATION_PREFERENCES_CACHE_TYPE,
                APPLICATION_SETTINGS_CACHE_KEY);
        // Text made only of whitespace counts as missing. The defaults are stored before they are
        // returned, so the next call finds them and goes through the converter instead.
        if (applicationSettingsSerialized == null ||
                applicationSettingsSerialized.trim().length() == 0) {

            final ApplicationSettings applicationSettings = this.converter.createDefaultApplicationSettings();
            this.storeApplicationSettings(applicationSettings);
            return applicationSettings;
        }

        final ApplicationSettings result = this.converter.toApplicationSettings(applicationSettingsSerialized);
        return result;
    }

    public void saveLocations(final ArrayList<LocationEntity> locations) {
        // A null or empty list is stored as the empty string, which reads back as an empty list.
        final String serializedLocationsToBeCached = serializeLocations(locations);
        cache.cacheData(serializedLocationsToBeCached, LOCATIONS_CACHE_TYPE, LOCATIONS_CACHE_KEY);
    }

    public void storeApplicationSettings(final ApplicationSettings applicationSettings) {
        // Replaces any earlier settings under the same type and key with the converter's text
        // form.
        final String applicationSettingsToBeSerialized =
                this.converter.toString(applicationSettings);
        this.cache.cacheData(applicationSettingsToBeSerialized, APPLICATION_PREFERENCES_CACHE_TYPE,
                APPLICATION_SETTINGS_CACHE_KEY);
    }
}
