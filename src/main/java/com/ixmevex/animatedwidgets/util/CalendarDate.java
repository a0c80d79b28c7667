package com.ixmevex.animatedwidgets.util;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A Calendar Date which wraps the Java Calendar class.
 */
public final class CalendarDate {

    /**
     * Months are 0-based and most setters go through a lenient Calendar, so out-of-range fields
     * roll over: day 32 of month 0 becomes the first of February.
     */
    private Calendar calendar;

    private CalendarDate() {
        calendar = Calendar.getInstance();
    }

    private CalendarDate(int year, int month, int dayOfMonth) {
        this(year, month, dayOfMonth, 0, 0, 0);
    }

    /**
     * Milliseconds are set to 0, so two dates built from the same fields at different moments
     * compare equal.
     */
    private CalendarDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        this(year, month, dayOfMonth, hourOfDay, minute, second, 0);
    }

    /**
     * Both set calls are needed because set(year, ..., second) leaves the millisecond field at
     * whatever the current moment had.
     */
    private CalendarDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second,
                         int millisecond) {
        calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
    }

    private CalendarDate(long epochMilliseconds) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMilliseconds);
    }

    /**
     * toMillis(false) uses the Time's own isDst field rather than ignoring daylight saving.
     */
    private CalendarDate(Time time) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toMillis(false));
    }

    /**
     * Creates a new {@link CalendarDate} from the given epoch milliseconds.
     *
     * @param epochMilliseconds the milliseconds that are used to create the {@link CalendarDate}.
     * @return the new created {@link CalendarDate}.
     */
    public static CalendarDate from(long epochMilliseconds) {
        return new CalendarDate(epochMilliseconds);
    }

    /**
     * Creates a new {@link CalendarDate} from the given {@link Time}.
     *
     * @param time the time that is used to create the {@link CalendarDate}.
     * @return the new created {@link CalendarDate}.
     */
    public static CalendarDate from(Time time) {
        Validation.validateNotNull(time);
        return new CalendarDate(time);
    }

    /**
     * Creates a new {@link CalendarDate} which represent the current date and time.
     *
     * @return a new {@link CalendarDate} which represent the current date and time.
     */
    public static CalendarDate now() {
        return new CalendarDate();
    }

    /**
     * Creates a new {@link CalendarDate} which contains only a day, month and year. Time will be
     * set to zero.
     *
     * @param year       the year.
     * @param month      the month.
     * @param dayOfMonth the day of the month.
     * @return a new {@link CalendarDate} which contains a day, month and year.
     */
    public static CalendarDate of(int year, int month, int dayOfMonth) {
        return new CalendarDate(year, month, dayOfMonth);
    }

    /**
     * Creates a new {@link CalendarDate} which contains a day, month, year and time of day.
     *
     * @param year       the year.
     * @param month      the month.
     * @param dayOfMonth the day of the month.
     * @param hourOfDay  the hour of day.
     * @param minute     the minute.
     * @param second     the second.
     * @return a new {@link CalendarDate} which contains a day, month, year and time of day.
     */
    public static CalendarDate of(
            int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        return new CalendarDate(year, month, dayOfMonth, hourOfDay, minute, second);
    }

    public static CalendarDate of(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int millisecond) {
        return new CalendarDate(year, month, dayOfMonth, hourOfDay, minute, second, millisecond);
    }

    /**
     * A factory method to create a new CalendarDate of a current date and hours:minutes:seconds
     */
    public static CalendarDate ofCurrentDate(int hourOfDay, int minute, int second) {
        CalendarDate currentDate = new CalendarDate();
        return new CalendarDate(currentDate.getYear(), currentDate.getMonth(), currentDate.getDayOfMonth(),
                hourOfDay, minute, second);
    }

    /**
     * Gets a CalendarDate which represent the end of the day of the current CalendarDate.
     *
     * @return a CalendarDate with the same year, month and day of month, but with
     * hour, minute, second and millisecond set to the last possible valid values.
     */
    public final CalendarDate endOfDay() {

        return new CalendarDate(
                this.getYear(),
                this.getMonth(),
                this.getDayOfMonth(),
                calendar.getActualMaximum(Calendar.HOUR_OF_DAY),
                calendar.getActualMaximum(Calendar.MINUTE),
                calendar.getActualMaximum(Calendar.SECOND),
                calendar.getActualMaximum(Calendar.MILLISECOND));
    }

    /**
     * Calendar.equals also compares calendar settings such as time zone and leniency, so two
     * instances can be isEqual yet not equals.
     */
    @Override
    public final boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CalendarDate date = (CalendarDate) o;

        return calendar.equals(date.calendar);
    }

    /**
     * day of month
     */
    public final int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * day of year measured in days
     */
    public final int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Gets the time from now until this CalendarDate, expressed in the given {@link TimeUnit}.
     */
    public final long getDelayFromNow(TimeUnit timeUnit) {
        Validation.validateNotNull(timeUnit);

        long startingTimeInMilliseconds = this.toEpochMilliseconds();
        long endingTimeInMilliseconds = System.currentTimeMillis();

        long differenceBetweenStartingTimeAndEndingTime = startingTimeInMilliseconds - endingTimeInMilliseconds;

        long delay = timeUnit
                .convert(differenceBetweenStartingTimeAndEndingTime, TimeUnit.MILLISECONDS);

        return delay;
    }

    /**
     * Hour of the day from 0 to 23
     */
    public final int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the maximum number of hours that can be added to the CalendarDate to remain in the same day.
     * <p/>
     * A CalendarDate of a day like the 10.06.2012 16:20 has a maximum number of hours which can be added
     * before the next day comes of 7 hours.
     *
     * @return the number of hours.
     */
    public final int getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay() {

        int maximumHourOfDay = calendar.getActualMaximum(Calendar.HOUR_OF_DAY);
        int hourOfDay = getHourOfDay();

        // Never negative, because the hour of day cannot exceed its actual maximum.
        int numberOfPossibleHoursInTheDayWhichCanBeAdded = maximumHourOfDay - hourOfDay;

        return numberOfPossibleHoursInTheDayWhichCanBeAdded;
    }

    /**
     * Minute of the current hour (0...59)
     */
    public final int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Second of the current minute (0...59)
     */
    public final int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Months starts with 0 = january, 11 = december
     */
    public final int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Year = 2010, 2011, etc.
     */
    public final int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public final int hashCode() {
        return calendar.hashCode();
    }

    public final boolean isAfter(CalendarDate date) {
        Assertions.assertNotNull(date);

        // compareTo compares only the instant in milliseconds, not time zone or other calendar
        // settings.
        return this.calendar.compareTo(date.calendar) > 0;
    }

    /**
     * Checks if the current {@link CalendarDate} is after the given {@link CalendarDate} or equal.
     *
     * @param date the Calendar Date to compare.
     * @return true if this is after the given {@link CalendarDate} or false if this is before the given {@link CalendarDate}.
     */
    public final boolean isAfterOrEqual(CalendarDate date) {
        Assertions.assertNotNull(date);

        // isEqual repeats the comparison for the == 0 case, giving >= on the instant.
        return this.calendar.compareTo(date.calendar) > 0 || this.isEqual(date);
    }

    public final boolean isBefore(CalendarDate date) {
        Assertions.assertNotNull(date);

        return this.calendar.compareTo(date.calendar) < 0;
    }

    /**
     * Checks if the current {@link CalendarDate} is before the given {@link CalendarDate} or equal.
     *
     * @param date the Calendar Date to compare.
     * @return true if this is before the given {@link CalendarDate} or false if this is after the given {@link CalendarDate}.
     */
    public final boolean isBeforeOrEqual(CalendarDate date) {
        Assertions.assertNotNull(date);

        return this.calendar.compareTo(date.calendar) < 0 || this.isEqual(date);
    }

    /**
     * Checks if the current {@link CalendarDate} is between the given {@link CalendarDate}s or one of the bounds.
     *
     * @param startDate the start bound.
     * @param endDate   the end bound.
     * @return true if this is between the given {@link CalendarDate}s or one of the bounds. If not it returns false.
     */
    public final boolean isBetweenIncludingBounds(CalendarDate startDate, CalendarDate endDate) {
        Validation.validateNotNull(startDate);
        Validation.validateNotNull(endDate);

        return this.isAfterOrEqual(startDate) && this.isBeforeOrEqual(endDate);
    }

    /**
     * Equality of the instant only. Two dates in different time zones at the same moment are equal
     * here.
     */
    public final boolean isEqual(CalendarDate date) {
        Assertions.assertNotNull(date);

        return this.calendar.compareTo(date.calendar) == 0;
    }

    /**
     * Compared against a fresh now() at call time, so the result can flip between calls.
     */
    public final boolean isInThePast() {
        return this.isBefore(CalendarDate.now());
    }

    /**
     * Checks if in this time and the given time are within the same day and month and year.
     *
     * @param time to compare with this time.
     * @return true if this time and the given time are within the same day and month and year. If not it returns false.
     */
    public final boolean isInTheSameDayWith(Time time) {
        Assertions.assertNotNull(time);

        CalendarDate date = new CalendarDate(time);

        return this.isInTheSameDayWith(date);
    }

    /**
     * Checks if in this CalendarDate and the given CalendarDate are within the same day and month and year.
     *
     * @param date to compare with this CalendarDate.
     * @return true if this CalendarDate and the given CalendarDate are within the same day and month and year. If not it returns false.
     */
    public final boolean isInTheSameDayWith(CalendarDate date) {
        // Year plus day-of-year identifies one calendar day, so the month need not be compared.
        Assertions.assertNotNull(date);

        return (this.getYear() == date.getYear())
                && (this.getDayOfYear() == date.getDayOfYear());
    }

    /**
     * Checks if the date is in the same day and month and year as today.
     *
     * @return true if the date is in the same day and month and year as today, not otherwise.
     */
    public final boolean isToday() {
        return this.isInTheSameDayWith(CalendarDate.now());
    }

    /**
     * Checks if the date is in the same day and month and year as tomorrow.
     *
     * @return true if the date is in the same day and month and year as tomorrow, not otherwise.
     */
    public final boolean isTomorrow() {
        // plusDays rolls over through the lenient calendar, so 31 December correctly yields 1
        // January of the next year.
        return this.isInTheSameDayWith(CalendarDate.now().plusDays(1));
    }

    /**
     * Milliseconds are dropped, so the result is at millisecond 0. Negative values move backwards;
     * lenient rollover crosses month and year boundaries.
     */
    public final CalendarDate plusDays(int dayToAdd) {
        return CalendarDate.of(this.getYear(), this.getMonth(), this.getDayOfMonth() + dayToAdd, this.getHourOfDay(), this.getMinute(), this.getSecond());
    }

    /**
     * Hours past 23 roll into the next day: 22:00 plus 3 hours is 01:00 the following day, with
     * milliseconds reset to 0.
     */
    public final CalendarDate plusHours(int hoursToAdd) {
        return CalendarDate.of(this.getYear(), this.getMonth(), this.getDayOfMonth(), this.getHourOfDay() + hoursToAdd, this.getMinute(), this.getSecond());
    }

    /**
     * Add hours to this date, but remain in the same day.
     *
     * @param hoursToAdd hours to add.
     * @return the new calendar date remaining in the same day.
     */
    public final CalendarDate plusHoursButRemainInTheSameDay(int hoursToAdd) {

        int maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay = this.getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay();
        // Only large positive values are clamped. Negative hoursToAdd passes through and can move
        // to the previous day. At 16:20, adding 10 hours is cut to 7, giving 23:20.
        if (hoursToAdd > maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay) {
            hoursToAdd = maximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay;
        }

        return this.plusHours(hoursToAdd);
    }

    /**
     * Seconds past 59 roll into later minutes, hours and days. Milliseconds are reset to 0.
     */
    public final CalendarDate plusSeconds(int secondsToAdd) {
        return CalendarDate.of(this.getYear(), this.getMonth(), this.getDayOfMonth(), this.getHourOfDay(), this.getMinute(), this.getSecond() + secondsToAdd);
    }

    /**
     * Creates an Android Time from the given class.
     *
     * @return a new {@link Time}.
     */
    public final Time toAndroidTime() {

        Time time = new Time();
        time.set(this.toMilliseconds());

        return time;
    }

    /**
     * Gets the time in epoch milliseconds.
     *
     * @return the epoch milliseconds.
     */
    public final long toEpochMilliseconds() {
        return calendar.getTimeInMillis();
    }

    /**
     * Gets the time in milliseconds.
     *
     * @return the milliseconds of this time.
     */
    public final long toMilliseconds() {
        return calendar.getTimeInMillis();
    }

    @Override
    public final String toString() {
        return this.getYear()
                + "-"
                + this.getMonth()
                + "-"
                + this.getDayOfMonth()
                + "-"
                + this.getHourOfDay()
                + ":"
                + this.getMinute()
                + ":"
                + this.getSecond();
    }
}
