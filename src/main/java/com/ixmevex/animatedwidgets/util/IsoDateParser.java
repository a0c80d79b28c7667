package com.ixmevex.animatedwidgets.util;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for parsing ISO date strings.
 */
public final class IsoDateParser {

    private static DecimalFormat twoDigitFormat = new DecimalFormat("00");

    /**
     * Parse an iso 8601 date and returns a Calendar instance that represents it.
     *
     * @param iso8601String Iso 8601 (yyyy-MM-ddTHH:mm:ss) string.
     * @param format        date format.
     * @return Calendar instance, or null if the string cannot be parsed.
     */
    public static Calendar parse(final String iso8601String, final String format) {

        String s = iso8601String;
        // remove timezone.
        String timezone = "GMT";
        // Strips the zone suffix. 'Z' means GMT; otherwise the suffix starts at '+' or at a '-'
        // from index 8 on, past the date's own hyphens. A trailing -05:00 after the time yields
        // zone GMT-05:00 and leaves only the date and time to parse.
        int index = s.indexOf('Z');
        if (index == -1) {
            index = s.indexOf('+');
            if (index == -1) {
                index = s.indexOf('-', 8);
            }
            if (index != -1) {
                timezone = "GMT" + s.substring(index);
                s = s.substring(0, index);
            }
        } else {
            s = s.substring(0, index);
        }

        TimeZone tz = TimeZone.getTimeZone(timezone);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        // Strict parsing rejects out-of-range fields such as month 13.
        simpleDateFormat.setLenient(false);
        simpleDateFormat.setTimeZone(tz);

        // try to parse
        Date parsedDate = simpleDateFormat.parse(s, new ParsePosition(0));
        // Returns null rather than throwing when the text does not match format.
        if (parsedDate == null) {
            return null;
        }
        // convert to Calendar
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(parsedDate);

        return calendar;
    }
}
