/*
 * Formats durations and past times as localized text. getTimeInString and getMinutesFromSeconds
 * turn a count of seconds into words or into a min:sec clock string. getRouteUpdateTime parses a
 * date string and passes it to lastDays, which picks the largest fitting unit from the
 * comma-separated time_metrics resource or falls back to a calendar date.
 */
package info.talbenia.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import info.talbenia.android.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

public class TimeUtility {

    /**
     * For 3725 seconds, hours is 1 and minutes is 2, giving "1 <hours> 2 <mins>"; leftover seconds
     * are dropped, and below 60 seconds only the seconds are returned.
     */
    public static String getTimeInString(int timeInSeconds, Activity context) {
        int hours = (timeInSeconds) / 3600;
        int minutes = (timeInSeconds - (hours * 3600)) / 60;
        StringBuilder time = new StringBuilder();
        if (timeInSeconds < 60) return timeInSeconds + " " + context.getString(R.string.second);
        if (hours != 0)
            time.append(hours).append(" ").append(context.getString(R.string.hours)).append(" ");
        if (minutes != 0) time.append(minutes).append(" ").append(context.getString(R.string.mins));
        return time.toString();
    }

    @SuppressLint("SimpleDateFormat")
    private static String lastDays(Timestamp ts, Locale locale, Activity context) {
        DateTime now = new DateTime(DateTimeZone.UTC);
        DateTime then = new DateTime(ts);
        // The absolute difference is used, so a timestamp in the future is described the same way
        // as one in the past.
        int secondsAgo = Math.abs(Seconds.secondsBetween(now, then).getSeconds());
        int minutesAgo = secondsAgo / 60;
        int hoursAgo = minutesAgo / 60;
        int daysAgo = hoursAgo / 24;
        int monthsAgo = daysAgo / 30;

        String[] timeMetrics = context.getString(R.string.time_metrics).split(",");

        // Each branch uses the largest whole unit that stays under its limit: 90 minutes gives
        // hoursAgo 1, and 45 days gives monthsAgo 1 because months count as 30 days; from 12
        // months on, the date itself is printed.
        if (secondsAgo < 60) {
            return secondsAgo + " " + timeMetrics[0];
        } else if (minutesAgo < 60) {
            return minutesAgo + " " + timeMetrics[1];
        } else if (hoursAgo < 24) {
            return hoursAgo + " " + timeMetrics[2];
        } else if (daysAgo < 31) {
            return daysAgo + " " + timeMetrics[3];
        } else if (monthsAgo < 12) {
            return monthsAgo + " " + timeMetrics[5];
        } else {
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy", new Locale(locale.getLanguage())); // Date format
            return sdfDate.format(ts);
        }
    }

    /***
     * Get last upload time string from date string
     ***/
    public static String getRouteUpdateTime(String updatedAt, Activity context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // kk reads hours as 1 to 24, and the string is parsed in the device's default time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            java.util.Date date = format.parse(updatedAt);
            Timestamp timestamp = new Timestamp(date.getTime());

            return lastDays(timestamp, locale, context);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Get min:sec string from seconds
     *
     * @return minutes:seconds
     */
    public static String getMinutesFromSeconds(int second) {
        // 125 seconds becomes "2:05"; the zero pad keeps two digits for the seconds, and minutes
        // are not capped, so 3600 gives "60:00".
        int minutes = second / 60;
        second = second % 60;
        StringBuilder sb = new StringBuilder().append(minutes).append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }
}
