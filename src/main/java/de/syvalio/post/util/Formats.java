package de.syvalio.post.util;

import de.syvalio.util.WufiCalendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Formats that are stored in project files and therefore must not depend on the locale.
 */
public final class Formats {
    private static final String DATE_FORMAT_PATTERN = "dd-MM-yyyy HH:mm:ss";

    private Formats() {
    }

    public static String getDateFormatPattern() {
        return DATE_FORMAT_PATTERN;
    }

    /**
     * A new instance each call, as SimpleDateFormat is not thread-safe. Dates are in UTC, like the
     * dates read from climate files.
     */
    public static DateFormat getDateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        format.setCalendar(new WufiCalendar());
        return format;
    }
}
