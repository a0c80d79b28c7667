/*
 * Turns a LocationEntity into a flat JSON string of six keys and back. The key constants are
 * shared by both directions, so stored text reads back only while they stay unchanged.
 */
package com.ixmevex.animatedwidgets.model.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts one location to and from JSON, with the keys WidgetDataStore uses for its list.
 */
public final class JsonParser {
   private static final String LOCATION_NAME = "Location";
   private static final String COUNTRY = "Country";
   private static final String LATITUDE = "Latitude";
   private static final String LONGITUDE = "Longitude";
   private static final String ALTITUDE = "Altitude";
   private static final String COUNTRY_FULL_NAME = "CountryFullName";

   /**
    * Missing keys read back as null.
    */
   public LocationEntity toEntity(String json) throws JSONException {
      // Malformed text makes the JSONObject constructor throw JSONException, which reaches the
      // caller.
      JSONObject locationObject = new JSONObject(json);
      // isNull is true both for a missing key and for JSON null, so absent coordinates become
      // null; for example {"Location":"Lyon","Latitude":45.7} gives name Lyon, latitude 45.7 and
      // everything else null.
      return new LocationEntity(
            locationObject.optString(LOCATION_NAME, null),
            locationObject.optString(COUNTRY, null),
            locationObject.isNull(LATITUDE) ? null : locationObject.getDouble(LATITUDE),
            locationObject.isNull(LONGITUDE) ? null : locationObject.getDouble(LONGITUDE),
            locationObject.isNull(ALTITUDE) ? null : locationObject.getDouble(ALTITUDE),
            locationObject.optString(COUNTRY_FULL_NAME, null));
   }

   /**
    * A null location gives null, which the settings store as "no location".
    */
   public String toJsonString(LocationEntity location) throws JSONException {
      if (location == null) {
         return null;
      }
      JSONObject locationObject = new JSONObject();
      // A null string value makes org.json drop the key, which toEntity then reads back as null.
      locationObject.put(LOCATION_NAME, location.getName());
      locationObject.put(COUNTRY, location.getCountry());
      locationObject.put(LATITUDE, location.getLatitude());
      locationObject.put(LONGITUDE, location.getLongitude());
      locationObject.put(ALTITUDE, location.getAltitude());
      locationObject.put(COUNTRY_FULL_NAME, location.getCountryFullName());
      return locationObject.toString();
   }
}
