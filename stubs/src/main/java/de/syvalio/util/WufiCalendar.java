// Stand-in for the maker's utility library (not served by any registry): simulation calendar.
package de.syvalio.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Gregorian calendar in UTC, so simulation hours have no daylight-saving gaps. It is not lenient:
 * a date format using it rejects out-of-range fields ("13.1.2024" is no month-first date).
 */
public class WufiCalendar extends GregorianCalendar {
    private static final long serialVersionUID = 1L;

    public WufiCalendar() {
        super(TimeZone.getTimeZone("UTC"));
        setLenient(false);
    }
}
