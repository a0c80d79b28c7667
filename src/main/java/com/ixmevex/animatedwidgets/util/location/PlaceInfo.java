package com.ixmevex.animatedwidgets.util.location;

/**
 * Immutable holder. Latitude and longitude are boxed and may be null when the response has no
 * geometry.
 */
public final class PlaceInfo {
    private final Double latitude;
    private final Double longitude;
    private final String reference;
    private final String name;
    private final String country;
    private final Long utcOffset;
    private final String countryCode;
    private final String formattedAddress;

    /**
     * Nothing is validated; any argument may be null.
     */
    public PlaceInfo(Double latitude, Double longitude, String reference, String name, String country, Long utcOffset, String countryCode, String formattedAddress) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.reference = reference;
        this.name = name;
        this.country = country;
        this.utcOffset = utcOffset;
        this.countryCode = countryCode;
        this.formattedAddress = formattedAddress;
    }

    /**
     * Gets the location's country.
     *
     * @return The location's country.
     */
    public final String getCountry() {
        return this.country;
    }

    /**
     * Gets the country's initials.
     *
     * @return The country's initials.
     */
    public final String getCountryCode() {
        return this.countryCode;
    }

    /**
     * Gets the latitude.
     *
     * @return The latitude.
     */
    public final Double getLatitude() {
        return this.latitude;
    }

    /**
     * Gets the longitude.
     *
     * @return The longitude.
     */
    public final Double getLongitude() {
        return this.longitude;
    }

    /**
     * Gets the location's name.
     *
     * @return The location's name.
     */
    public final String getName() {
        return this.name;
    }
}
