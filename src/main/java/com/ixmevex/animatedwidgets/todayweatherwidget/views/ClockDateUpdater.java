package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.todayweatherwidget.ClockDate;
import com.ixmevex.animatedwidgets.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A clock updater.
 */
public final class ClockDateUpdater extends WidgetUpdater {

    /**
     * A reference to a {@link WidgetSettings} that provides the application settings values.
     */
    private final WidgetSettings settings;

    /**
     * A reference to the context of the application.
     */
    private final Context context;

    /**
     * A reference to the RemoteViews object.
     */
    private RemoteViews remoteViews;

    /**
     * Initialize a new instance of {@linkplain ClockDateUpdater} class.
     *
     * @param context  A reference to the context of the application.
     * @param settings A reference to a {@link WidgetSettings} object.
     */
    public ClockDateUpdater(final Context context, final WidgetSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Formats the date using SimpleDateFormat,for API versions 18 or greater.
     * Otherwise, make the formatting using {@linkplain DateFormat}.
     *
     * @param date A reference to the {@link Date} object that should be formatted.
     * @return A string that contains the date in an human readable format.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String formatDate(final Date date) {

        String dateFormattedString;

        // On API 18 and above, the skeleton "EMMMdyy" lets the locale choose the order of weekday,
        // short month, day and two-digit year. Below that, a short weekday is put in front of the
        // medium date.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // API 18
                final Locale defaultLocale = Locale.getDefault();
                final String formatPattern =
                        DateFormat.getBestDateTimePattern(defaultLocale, "EMMMdyy");

                // Without an explicit locale, SimpleDateFormat uses the default locale, the same
                // one the pattern was built for.
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat(formatPattern);
                dateFormattedString = dateFormat.format(date);
            } else {
                //Split it to get the name of the day separately.
                final java.text.DateFormat formatTemp =
                        DateFormat.getMediumDateFormat(this.context);
                dateFormattedString = formatTemp.format(date);

                dateFormattedString = formatDateWithPattern(date, "EEE") + " " + dateFormattedString;
            }
        } catch (NoSuchMethodError error) {
            //Split it to get the name of the day separately.
            final java.text.DateFormat formatTemp =
                    DateFormat.getMediumDateFormat(this.context);
            // Same fallback as for older APIs, used when getBestDateTimePattern is missing at
            // runtime.
            dateFormattedString = formatTemp.format(date);

            dateFormattedString = formatDateWithPattern(date, "EEE") + " " + dateFormattedString;
        }
        return dateFormattedString;
    }

    /**
     * Formats date using the specified pattern.
     *
     * @param date    A reference to the {@link Date} that should be formatted.
     * @param pattern The format pattern.
     * @return A string with the formatted date.
     */
    private static String formatDateWithPattern(final Date date, final String pattern) {
        final Locale defaultLocale = Locale.getDefault();
        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern, defaultLocale);
        return simpleDateFormat.format(date);
    }

    /**
     * Executes the updating.
     *
     * @return A boolean value which indicates whether the UI updated or not.
     */
    @Override
    public boolean update(final RemoteViews remoteViews) {

        this.remoteViews = remoteViews;

        CharSequence dateString = "";

        // Get the current date and time.
        final Time now = new Time();
        now.setToNow();

        // Time is converted to Date because both DateFormat and SimpleDateFormat below take a
        // Date.
        final Date dateTime = new Date(now.toMillis(false));

        //The hour
        CharSequence formatHour;

        // The hour follows the system 24-hour setting. Both patterns are single letters, so there
        // is no leading zero.
        if (DateFormat.is24HourFormat(this.context)) {
            formatHour = DateFormat.format("H", dateTime);
        } else {
            formatHour = DateFormat.format("h", dateTime);
        }

        //The minutes
        final CharSequence formatMinute =
                DateFormat.format(":mm", dateTime);

        //The date
        if (this.settings.isShowDate()) {
            //If the user select to show the date month
            if (this.settings.isShowDay()) {
                dateString = this.formatDate(dateTime);
            } else {
                dateString = DateFormat.getMediumDateFormat(this.context).format(dateTime);
            }
        } else if (this.settings.isShowDay()) {
            dateString = ClockDateUpdater.formatDateWithPattern(dateTime, "EEEE");
        }

        final String date = StringUtils.titleize(dateString.toString());

        final ClockDate clockDate = new ClockDate(formatHour, formatMinute, date);

        //Set the date and clock to the corresponding textView
        this.remoteViews.setTextViewText(R.id.hours, clockDate.getHours());
        // The texts are set whatever the visibility settings; visibility alone decides whether
        // they show.
        this.remoteViews.setTextViewText(R.id.minutes, clockDate.getMinutes());
        this.remoteViews.setTextViewText(R.id.date, clockDate.getDate());

        if (this.settings.isShowClock()) {
            this.remoteViews.setViewVisibility(R.id.hours, View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.minutes, View.VISIBLE);
        } else {
            this.remoteViews.setViewVisibility(R.id.hours, View.GONE);
            this.remoteViews.setViewVisibility(R.id.minutes, View.GONE);
        }

        // The date view is shown whenever either the date or the day is enabled, matching the
        // cases that produce text above.
        if (this.settings.isShowDate() || this.settings.isShowDay()) {
            this.remoteViews.setViewVisibility(R.id.date, View.VISIBLE);
        } else {
            this.remoteViews.setViewVisibility(R.id.date, View.GONE);
        }

        Integer color = this.settings.getFontColor();

        // Without a configured colour, the layout's default text colour is kept.
        if (color != null) {
            this.remoteViews.setTextColor(R.id.hours, color);
            this.remoteViews.setTextColor(R.id.minutes, color);
            this.remoteViews.setTextColor(R.id.date, color);
        }

        return true;
    }

}
