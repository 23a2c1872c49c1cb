// Stand-in for the maker's utility library (not served by any registry): date helpers.
package de.syvalio.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
    private DateUtil() {
    }

    /** 1 January 00:00:00.000 of the current year, UTC. */
    public static Date getInitialDate() {
        WufiCalendar c = new WufiCalendar();
        int year = c.get(Calendar.YEAR);
        c.clear();
        c.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return c.getTime();
    }
}
