package com.ixmevex.animatedwidgets.activities.dialogs;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

/**
 * This class contains the information of a location item.
 */
public final class LocationItem {

    private String name;
    private String country;
    private String countryFullName;
    private boolean checked;
    private boolean automaticallyDetectCurrentLocation;

    /**
     * The coordinates are boxed and may be null. Callers must check before unboxing.
     */
    private Double longitude;
    private Double latitude;
    private Double altitude;

    /**
     * Constructor.
     * @param locationEntity The Location Entity.
     */
    public LocationItem(final LocationEntity locationEntity) {
        // An item built from an entity is always unchecked and never an automatic detection item.
        this(locationEntity.getName(), locationEntity.getCountry(),
                locationEntity.getLatitude(), locationEntity.getLongitude(), false,
                locationEntity.getCountryFullName());
        this.automaticallyDetectCurrentLocation = false;
        this.altitude = locationEntity.getAltitude();
    }

    /**
     * Constructor.
     * @param name The name of the location.
     * @param country The country of the location.
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     * @param checked If the item is checked or not.
     * @param countryFullName The full name of the country.
     */
    public LocationItem(final String name,
                        final String country,
                        final Double latitude,
                        final Double longitude,
                        final boolean checked,
                        final String countryFullName) {
        this.name = name;
        this.country = country;
        this.checked = checked;
        this.longitude = longitude;
        this.latitude = latitude;
        this.countryFullName = countryFullName;
    }

    /**
     * Constructor.
     * @param name The name of the location.
     * @param country The country of the location.
     * @param latitude The latitude of the location.
     * @param longitude The longitude of the location.
     * @param checked If the item is checked or not.
     * @param automaticallyDetectCurrentLocation If the item is manually set or is chosen the option automatically detect current location.
     * @param countryFullName The full name of the country.
     */
    public LocationItem(final String name,
                        final String country,
                        final Double latitude,
                        final Double longitude,
                        final boolean checked,
                        final boolean automaticallyDetectCurrentLocation,
                        final String countryFullName) {

        // The six-argument constructor leaves automaticallyDetectCurrentLocation at the Java
        // default of false. This constructor then overrides it.
        this(name, country, latitude, longitude, checked, countryFullName);
        this.automaticallyDetectCurrentLocation = automaticallyDetectCurrentLocation;
    }

    /**
     * Obtains the altitude.
     * @return The altitude.
     */
    public final Double getAltitude() {
        return altitude;
    }

    /**
     * Obtains the country name.
     * @return The name of the country.
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * Obtains the Location Country Full Name
     *
     * @return The name of the Location country.
     */
    public final String getCountryFullName() {
        // A null or empty full name falls back to the country. For example, a full name of "" with
        // country "FR" returns "FR". The fallback itself may be null.
        if (this.countryFullName == null || this.countryFullName.length() == 0) {
            return this.getCountry();
        }
        return this.countryFullName;
    }

	/**
     * Returns the latitude.
	 *
     * @return the latitude.
	 */
    public Double getLatitude() {
        return this.latitude;
    }

	/**
     * Returns the longitude.
	 *
     * @return the longitude.
	 */
    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Obtains the location name.
     * @return The name of the location.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Decides if the item has to be automatically retrieve location services or not.
     * @return True if is an automatically detect current location item. False Otherwise.
     */
    public final boolean isAutomaticallyDetectCurrentLocation() {
        return this.automaticallyDetectCurrentLocation;
    }

	/**
     * Obtains if the item is checked.
     * @return True if the item is checked. False otherwise.
	 */
    public final boolean isChecked() {
        return this.checked;
    }

    /**
     * Compares if two LocationItems are the same location. The names and the countries are compared ignoring case.
     *
     * @param locationItem The LocationItem that has to compare.
     * @return True if both Locations are the same location. False otherwise.
     */
    public final boolean isSameLocation(final LocationItem locationItem) {
        // Only the name and country are compared, both ignoring case. Coordinates, the checked
        // flag and the detection flag play no part. For example, "Paris"/"FR" matches "paris"/"fr"
        // even at other coordinates.
        boolean result = false;
        if (locationItem != null) {
            // This item's name must not be null. A null name on the other item simply compares as
            // different.
            boolean sameLocationName = this.getName().equalsIgnoreCase(locationItem.getName());

            boolean sameCountry;
            // Two null countries count as the same, while a single null does not.
            if (this.getCountry() == null && locationItem.getCountry() == null) {
                sameCountry = true;
            } else if (this.getCountry() == null || locationItem.getCountry() == null) {
                sameCountry = false;
            } else {
                sameCountry = this.getCountry().equalsIgnoreCase(locationItem.getCountry());
            }

            if (sameLocationName && sameCountry) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets if the item is checked
     * @param checked True if the item is checked. False otherwise.
     */
    public final void setIsChecked(final boolean checked) {
        // The checked flag is the only state with a setter.
        this.checked = checked;
    }

}
