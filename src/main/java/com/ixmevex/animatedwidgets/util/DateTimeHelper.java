package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implementation for manipulating times an Date/Time.
 */
public final class DateTimeHelper {

    /**
     * Constructor.
     *
     * @param context The system context.
     */
    public DateTimeHelper(
            final Context context) {
        this.context = context;
    }

    private final Context context;

    /**
     * Are the 2 dates in the same day?
     *
     * @param firstDate  The first date.
     * @param secondDate The second date.
     * @return true if they are, false otherwise.
     */
    public boolean areInTheSameDay(
            final Time firstDate,
            final Time secondDate) {
        // Only day, month and year are copied and the time of day is zeroed, so 00:01 and 23:59 on
        // the same date compare equal.
        Time firstTime = new Time();
        firstTime.set(0, 0, 0, firstDate.monthDay, firstDate.month, firstDate.year);
        firstTime.allDay = false;
        firstTime.normalize(true);

        Time secondTime = new Time();
        secondTime.set(0, 0, 0, secondDate.monthDay, secondDate.month, secondDate.year);
        secondTime.allDay = false;
        secondTime.normalize(true);

        return Time.compare(firstTime, secondTime) == 0;
    }

    /**
     * Are the number of milliseconds passed since the last time specified.
     *
     * @param intervalMilliseconds       Milliseconds that must have passed.
     * @param lastTimeInMilliseconds     Last time in milliseconds.
     * @return True if now is after the last time plus the number of milliseconds.
     */
    public boolean areMillisecondsPassedSinceLastTime(
            final long intervalMilliseconds,
            final long lastTimeInMilliseconds) {
        Time nowTime = new Time();
        nowTime.setToNow();
        long nowTimeInMillis = nowTime.toMillis(false);
        // The test is strictly greater: with a last
        // time of 1000 and an interval of 500, this is true only once now passes 1500.
        return nowTimeInMillis > lastTimeInMilliseconds + intervalMilliseconds;
    }

    /**
     * Are the number of milliseconds passed since the last time specified.
     *
     * @param intervalMilliseconds           Milliseconds that must have passed.
     * @param productionDate                Last time.
     * @return True if now is after the production date plus the number of milliseconds.
     */
    public boolean areNumberOfMillisecondsPassedSinceLastTime(
            final long intervalMilliseconds,
            final Time productionDate) {
        long productionTimeInMillis = productionDate.toMillis(false);
        return areMillisecondsPassedSinceLastTime(intervalMilliseconds, productionTimeInMillis);
    }

    /**
     * Converts a Date/Time in milliseconds to hours and minutes.
     *
     * @param time The Date/time milliseconds.
     * @return Date/Time string like 8:32 PM, or 20:32.
     */
    public String convertToHourMinute(
            final Time time) {
        String timeFormat;
        // 'k' runs 1-24, so midnight shows as 24:00, while 'h:mm a' gives 8:32 PM. The default
        // locale supplies the AM/PM text.
        if (DateFormat.is24HourFormat(context)) {
            timeFormat = "k:mm";
        } else {
            timeFormat = "h:mm a";
        }

        return new SimpleDateFormat(timeFormat).
                format(new Date(time.toMillis(false)));
    }

    /**
     * Converts a Date type (yyyy-MM-dd'T'HH:mm:ss) in a CalendarDate object
     *
     * @param date The Date string.
     * @return The calendar date instance.
     */
    public CalendarDate convertToCalendarDateIso8601(
            final String date) {
        final String format = "yyyy-MM-dd'T'HH:mm:ss";
        final Calendar parsedDate = IsoDateParser.parse(date, format);
        return CalendarDate.from(parsedDate.getTimeInMillis());
    }

    /**
     * Converts a Date string with an AM-PM pattern (06:00 PM) to a Date/Time.
     *
     * @param dateString The Date string.
     * @param daytime The date to be used as the basis for the daytime date.
     * @param timezoneOffset offset to UTC in hours.
     * @return The Date/Time.
     * @throws ParseException There is a problem parsing the information.
     */
    public Time convertToTimeHourMinuteAmPmNoUtc(
            final String dateString,
            final Time daytime,
            final Double timezoneOffset) throws ParseException {

        final String format = "hh:mm a";
        // The device zone's offset on that day, daylight saving included.
        final GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        int timezoneOffsetInMilliseconds = timeZone.getOffset(daytime.toMillis(false));

        // convert to minutes
        int timezoneOffsetInMinuts = (int) TimeUnit.MINUTES.convert(
                timezoneOffsetInMilliseconds, TimeUnit.MILLISECONDS);

        // Parsed in the device zone, then moved onto the day, month and year of daytime.
        Time time = convertToTimeNoUtc(dateString, format);
        time.monthDay = daytime.monthDay;
        time.month = daytime.month;
        time.year = daytime.year;
        // Shifts from the location's offset to the device's. With timezoneOffset 2.0 and a device
        // offset of +1 h, minute changes by -120 + 60 = -60, and normalize carries that into
        // the previous hour. An offset of 5.5 becomes 330 minutes.
        time.minute += (-1 * ((int) (timezoneOffset * 60)) + timezoneOffsetInMinuts);
        time.normalize(false);
        return time;
    }

    /**
     * Converts a date in hour, minute, a.m. to Time object in UTC timezone.
     *
     * @param hour  The hour string.
     * @param daytime to be used as basis for the date.
     * @return The Date/Time.
     * @throws ParseException There is a problem parsing the information.
     */
    public Time convertToTimeHourMinuteUtc(
            final String hour,
            final String daytime) throws ParseException {

        Validation.validateNotNullOrEmpty(hour);
        Validation.validateNotNullOrEmpty(daytime);

        final String format = "yyyy-MM-dd HH:mm";

        // Taking care of normal format case and short midnight format case.
        int time = Integer.parseInt(hour);
        String hourOfTheDay;
        // Accepts 3 or 4 digit clock values, or 0 for midnight: "0" gives "00:00", "300" gives
        // "03:00" and "1530" gives "15:30". Non-digits make parseInt throw NumberFormatException.
        if (time == 0) {
            hourOfTheDay = "00:00";
        } else if (hour.length() == 3) {
            hourOfTheDay = "0" + hour.substring(0, 1) + ":" + hour.substring(1, hour.length());
        } else {
            hourOfTheDay = hour.substring(0, 2) + ":" + hour.substring(2, hour.length());
        }

        // daytime must be in yyyy-MM-dd form; the combined string is read as UTC.
        return convertToTimeUtc(daytime + " " + hourOfTheDay, format);
    }

    /**
     * Converts a Date type (yyyy-MM-dd'T'HH:mm:ss) in Time object
     *
     * @param date The Date string.
     * @return The Date/Time.
     */
    public Time convertToTimeIso8601(
            final String date) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        Calendar parsedDate = IsoDateParser.parse(date, format);

        Time time = new Time();
        time.set(parsedDate.getTimeInMillis());
        time.normalize(false);
        return time;
    }

    /**
     * Converts a Date string to a Date/Time in the default timezone.
     *
     * @param dateString The Date string.
     * @param format     The Date format.
     * @return The Date/Time.
     * @throws ParseException There is a problem parsing the information.
     */
    public Time convertToTimeNoUtc(
            final String dateString,
            final String format) throws ParseException {

        // Locale.ENGLISH keeps AM/PM and month names parseable whatever the device language. The
        // device time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = sdf.parse(dateString);

        Time time = new Time();
        time.set(date.getTime());
        time.normalize(false);
        return time;
    }

    /**
     * Converts a Date string to UTC TimeZone format.
     *
     * @param dateString The Date string.
     * @param format     The Date format.
     * @return The Date/Time.
     * @throws ParseException There is a problem parsing the information.
     */
    public Time convertToTimeUtc(
            final String dateString,
            final String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        // Unlike convertToTimeNoUtc, the string is read as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = sdf.parse(dateString);

        Time time = new Time();
        time.set(date.getTime());
        time.normalize(false);
        return time;
    }

    /**
     * Converts the given date into yyyy-MM-dd form.
     *
     * @param date Date to be formatted.
     * @return The formatted date string.
     */
    public String convertToYmd(
            final CalendarDate date) {
        String pattern = "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).
                format(new Date(date.toEpochMilliseconds()));
    }

    /**
     * Gets the day three letter name.
     *
     * @param time The Date/Time.
     * @return The three letter name. For example Mon.
     */
    public String getDayName(
            final Time time) {
        String dateFormat = "EEE";
        // The day name follows the default locale, so it is "Mon" only in English.
        return new SimpleDateFormat(dateFormat).
                format(new Date(time.toMillis(false)));
    }

    /**
     * Converts a Date/time in milliseconds to hours with a.m. or p.m.
     *
     * @param time The Date/time in milliseconds.
     * @return The hour and a.m. or p.m. symbol, or the hour and minutes in 24 hour format.
     */
    public String getHourWithPmAm(
            final Time time) {
        String timeFormat;
        if (DateFormat.is24HourFormat(context)) {
            timeFormat = "k:mm";
        } else {
            // 'ha' gives 8PM, without minutes; 24-hour mode still shows minutes.
            timeFormat = "ha";
        }

        return new SimpleDateFormat(timeFormat).format(new Date(time.toMillis(false)));
    }

    /**
     * Gets the number of minutes passed since the specified time.
     *
     * @param time Time from which to calculate.
     * @return The number of minutes passed since the specified time.
     */
    public double getMinutesPassedSinceTime(
            final Time time) {
        Time timeNow = new Time();
        timeNow.setToNow();

        // Negative when the time lies in the future. For example, 90,000 ms gives 1.5 minutes.
        long enlapsedTimeInMilliseconds = timeNow.toMillis(false) - time.toMillis(false);
        double minutesPassed = enlapsedTimeInMilliseconds / 1000.0 / 60.0;

        return minutesPassed;
    }

    /**
     * Gets a Date/Time for tomorrow.
     *
     * @return The Date/Time.
     */
    public Time getTomorrow() {
        Time time = new Time();
        time.setToNow();
        // normalize carries the overflow into the next month, so 31 January plus one day becomes 1
        // February.
        time.monthDay++;
        time.hour = 0;
        time.minute = 0;
        time.second = 0;
        time.normalize(false);
        return time;
    }

    /**
     * Gets the day of the week of the next day.
     *
     * @return The day of the week. For example Mon.
     */
    public String getTomorrowDay() {
        Time tomorrow = getTomorrow();
        String dateFormat = "EEE";
        return new SimpleDateFormat(dateFormat)
                .format(new Date(tomorrow.toMillis(false)));
    }

    /**
     * Is first time passed second one?
     *
     * @param first The first time.
     * @param when  The time to test.
     * @return True or false.
     */
    public boolean isAfter(
            final Time first,
            final Time when) {
        return first.after(when);
    }

    /**
     * Is first time before second?
     *
     * @param first  The first time to test.
     * @param second The second time to test.
     * @return True or false.
     */
    public boolean isBefore(
            final Time first,
            final Time second) {
        return first.before(second);
    }

    /**
     * Is Time to test between first and second Times?
     *
     * @param start  The start date.
     * @param toTest The Time to test.
     * @param end    The end date.
     * @return True or false.
     */
    public boolean isBetween(
            final Time toTest,
            final Time start,
            final Time end) {
        // Both ends are excluded: a time equal to start or end is not between.
        return toTest.after(start)
                && toTest.before(end);
    }

    /**
     * Is Time to test between first and second Times, including start date, but not end date?
     *
     * @param toTest The time to test.
     * @param start The start time range.
     * @param end The end time range.
     * @return True or false.
     */
    public boolean isBetweenIncludingStartExcludingEnd(
            final CalendarDate toTest,
            final CalendarDate start,
            final CalendarDate end) {
        // Half-open range: start counts, end does not.
        return toTest.isAfterOrEqual(start) && toTest.isBefore(end);
    }

    /**
     * Is now between sunrise and sunset.
     *
     * @param now Time to test; when null it is considered day.
     * @param sunrise Sunrise Date/Time.
     * @param sunset  Sunset Date/Time.
     * @return true or false.
     */
    public boolean isDay(
            final Time now,
            final Time sunrise,
            final Time sunset) {
        boolean result;
        // A null time counts as day.
        if (now == null) {
            result = true;
        } else {
            Time sunriseAux, sunsetAux;

            // If sunrise and sunset times were not specified, approximate them.
            if (sunrise == null) {
                Time today = new Time();
                today.setToNow();
                // A missing sunrise defaults to 07:00 today. Time.set takes second, minute and
                // hour first.
                today.set(0, 0, 7, today.monthDay, today.month, today.year);
                sunriseAux = today;
            } else {
                sunriseAux = sunrise;
            }

            if (sunset == null) {
                Time today = new Time();
                today.setToNow();
                // A missing sunset defaults to 18:00 on the sunrise date, so the range stays
                // within one day.
                today.set(0, 0, 18, sunriseAux.monthDay, sunriseAux.month, sunriseAux.year);
                sunsetAux = today;
            } else {
                sunsetAux = sunset;
            }

            // Only the clock time of now is used, moved onto the sunrise date, so now's own date
            // never matters.
            Time nowAux = new Time(sunriseAux);
            nowAux.hour = now.hour;
            nowAux.minute = now.minute;
            nowAux.second = now.second;
            nowAux.normalize(true);

            // Exactly at sunrise or sunset counts as night.
            result = isBetween(nowAux, sunriseAux, sunsetAux);
        }

        return result;
    }

    /**
     * Is it day now?
     *
     * @param sunrise Sunrise Date/Time.
     * @param sunset  Sunset Date/Time.
     * @return true or false.
     */
    public boolean isDayNow(
            final Time sunrise,
            final Time sunset) {
        Time now = new Time();
        now.setToNow();
        return isDay(now, sunrise, sunset);
    }
}
