/*
 * Converts between epoch milliseconds and UTC timestamp text, and formats durations as hours,
 * minutes and seconds.
 */
package com.orange.phone.business.alias.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the alias push messages, written in ISO 8601 UTC ("2024-05-01T12:30:00.000Z"), and
 * durations for the logs.
 */
public final class AliasTimeFormatter {

    private AliasTimeFormatter() {
    }

    /**
     * A new SimpleDateFormat is made on every call because the class is not safe to share between
     * threads. The trailing Z is a literal, so the zone has to be set to UTC here.
     */
    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(long millis) {
        return newFormat().format(millis);
    }

    public static long parse(String date) throws ParseException {
        // Text that does not follow this exact pattern throws ParseException.
        return newFormat().parse(date).getTime();
    }

    /**
     * For example 5400000 gives "1h30m0s".
     */
    public static String formatDuration(long millis) {
        // Hours are not wrapped at 24, so 90000000 ms gives "25h0m0s".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return hours + "h" + minutes + "m" + seconds + "s";
    }
}
