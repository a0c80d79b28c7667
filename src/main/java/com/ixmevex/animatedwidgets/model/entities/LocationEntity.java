package com.ixmevex.animatedwidgets.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity that represents a location.
 */
public class LocationEntity implements Parcelable {

    private Double altitude;
    private String country;
    private String countryFullName;
    private Double latitude;
    private Double longitude;
    private String name;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<LocationEntity> CREATOR = new Parcelable.Creator<LocationEntity>() {

        @Override
        public LocationEntity createFromParcel(Parcel parcel) {
            return new LocationEntity(parcel);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, country, latitude,
     * longitude, altitude, countryFullName. Changing the order on one side only shifts every value
     * into the wrong field. readValue keeps nulls, so absent coordinates survive the round trip.
     */
    private LocationEntity(Parcel parcel) {
        this.name = (String) parcel.readValue(String.class.getClassLoader());
        this.country = (String) parcel.readValue(String.class.getClassLoader());
        this.latitude = (Double) parcel.readValue(Double.class.getClassLoader());
        this.longitude = (Double) parcel.readValue(Double.class.getClassLoader());
        this.altitude = (Double) parcel.readValue(Double.class.getClassLoader());
        this.countryFullName = (String) parcel.readValue(String.class.getClassLoader());
    }

    /**
     * In order to manage a location, at least, you have to provide the name or the
     * latitude and longitude. The name represent a name of the place (city, region, on so on)
     * and the latitude and the longitude are geogprahic coordinates. Giving these coordinates
     * you are giving information about where is located on the globe the name you just provided
     * (or the nearest place associated to this coordinates)
     *
     * @param name            the name of the location.
     * @param latitude        the latitude.
     * @param longitude       the longitude.
     * @param altitude        the altitude.
     * @param countryFullName the full name of the country.
     * @param country         the initials of the country.
     */
    public LocationEntity(String name, String country, Double latitude, Double longitude, Double
            altitude, String countryFullName) {
        // Rejects only when both sources are missing: a null or empty name together with at least
        // one null coordinate. A name alone is enough, and so are both coordinates alone.
        if ((name == null || name.length() == 0) && (latitude == null || longitude == null)) {
            throw new IllegalArgumentException("The latitude or longitude has to be different " +
                    "from null");
        }

        this.name = name;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.countryFullName = countryFullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Double getAltitude() {
        return altitude;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryFullName() {
        // An empty full name counts as absent and falls back to the country initials, which may
        // themselves be null.
        if (countryFullName != null && countryFullName.length() > 0) {
            return countryFullName;
        }
        return country;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Indicates if this instance has the latitude and the longitude set to a value differen from null.
     *
     * @return true if has latitude and longitude false otherwise
     */
    public boolean hasLatitudeAndLongitude() {
        return this.latitude != null && this.longitude != null;
    }

    /**
     * Indicates if this instance represents the same same location given as parameter.
     *
     * @param location the location that should be compared with the current instance.
     * @return true if the location is the same, false otherwise.
     */
    public boolean isSameLocation(LocationEntity location) {
        // Coordinates and altitude are not compared; only name and country are, both ignoring
        // case. Example: "Springfield"/"AB" matches "springfield"/"ab". "Springfield"/null matches
        // "Springfield"/null but not "Springfield"/"AB". A null name, as a location given by
        // coordinates alone has, matches only a null name.
        boolean areSameLocations = false;
        if (location != null) {

            boolean hasSameName = this.getName() == null ? location.getName() == null :
                    this.getName().equalsIgnoreCase(location.getName());
            boolean hasSameCountry = this.getCountry() == null &&
                    location.getCountry() == null ? true :
                    this.getCountry() != null && location.getCountry() != null &&
                            this.getCountry().equalsIgnoreCase(location.getCountry());

            areSameLocations = hasSameName && hasSameCountry;
        }
        return areSameLocations;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must stay in the same order as the parcel constructor reads.
        parcel.writeValue(name);
        parcel.writeValue(country);
        parcel.writeValue(latitude);
        parcel.writeValue(longitude);
        parcel.writeValue(altitude);
        parcel.writeValue(countryFullName);
    }
}
