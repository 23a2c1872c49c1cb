// Stand-in for the maker's utility library (not served by any registry): the simulation program's ini settings.
package de.syvalio.util;

import java.util.Locale;

/** Without the simulation program's ini file, the system locale stands for its language. */
public final class WufiIni {
    public record Language(Locale locale) {
    }

    private WufiIni() {
    }

    public static Language language() {
        return new Language(Locale.getDefault());
    }
}
