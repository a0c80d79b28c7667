package com.ixmevex.animatedwidgets.util;

import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to handle data retrieval much easier from a JSONObject instance.
 */
public final class JsonFieldUtils {

    /**
     * Gets the Time object created from the specified field.
     *
     * @param fieldName  the name of the field.
     * @param jsonObject the json object to take values from
     * @return A Time instance or null.
     * @throws JSONException When the field is found and it is not from type long.
     */
    public static Time getTimeField(
            final String fieldName,
            final JSONObject jsonObject) throws JSONException {
        Time time = new Time();
        // isNull is true both for a missing field and for JSON null, and either gives a null
        // result. The value is epoch milliseconds, as putTime writes it.
        if (!jsonObject.isNull(fieldName)) {
            time.set(jsonObject.getLong(fieldName));
        } else {
            time = null;
        }

        return time;
    }

    /**
     * Determines what to do when you try to opt (optional not mandatory) a double field from
     * a json object instance if it doesn't exist in it.
     *
     * @param fieldName  The field name.
     * @param jsonObject the json object to take values from
     * @return The double value of the field or null.
     */
    public static Double optDouble(
            final String fieldName,
            final JSONObject jsonObject) {
        // A missing or null field gives null; a present but non-numeric value gives NaN from
        // optDouble.
        return !jsonObject.isNull(fieldName) ? jsonObject.optDouble((fieldName)) : null;
    }

    /**
     * Determines what to do when you try to opt (optional not mandatory) an integer field from
     * a json object instance if it doesn't exist in it.
     *
     * @param fieldName  The field name.
     * @param jsonObject the json object to take values from
     * @return The integer value of the field or null.
     */
    public static Integer optInteger(
            final String fieldName,
            final JSONObject jsonObject) {
        // A missing or null field gives null; a present but non-numeric value gives 0 from optInt.
        return !jsonObject.isNull(fieldName) ? jsonObject.optInt(fieldName) : null;
    }

    /**
     * Put a time object in json object instance.
     *
     * @param fieldName the name of the field.
     * @param time the time to put.
     * @param jsonObject the json object to put the time value into.
     * @throws JSONException When the parameters passed are incorrect.
     */
    public static void putTime(final String fieldName, final Time time, final JSONObject jsonObject)
            throws JSONException {
        // A null time leaves the field out, which getTimeField reads back as null.
        if (time != null) {
            jsonObject.put(fieldName, time.toMillis(false));
        }
    }
}
