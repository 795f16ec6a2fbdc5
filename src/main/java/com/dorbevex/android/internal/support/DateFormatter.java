/*
 * Converts between Date values and the two text forms the server uses. A timestamp is written with
 * milliseconds and a zone offset, and a date as year-month-day. Parsing tries the millisecond form
 * first, then the same form without milliseconds, and gives null when neither fits. Each call
 * builds its own SimpleDateFormat, because that class keeps mutable state and must not be shared
 * between threads.
 */
package com.dorbevex.android.internal.support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts exchanged with the server: ISO 8601 with milliseconds and zone offset for instants,
 * plain year-month-day for dates. A null date formats to null; a text that does not parse gives
 * null.
 */
public final class DateFormatter {

    /**
     * Locale.US keeps digits and separators in ASCII whatever the device language. XXX writes the
     * offset with a colon, or Z for UTC, in the device's default time zone.
     */
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateFormatter() {
    }

    /**
     * Same output as formatTimestamp.
     */
    public static String format(Date date) {
        return formatTimestamp(date);
    }

    public static String formatTimestamp(Date date) {
        return date == null ? null : new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        // Only the calendar day in the default time zone is kept, so the time of day is dropped.
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            try {
                // Instants sent without milliseconds
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(text);
            } catch (ParseException e2) {
                // The method does not throw on bad input: a text matching neither pattern, such as
                // a bare date, ends here as null.
                return null;
            }
        }
    }
}
