// Stand-in for the maker's translation library (not served by any registry): resource-bundle lookup.
package de.syvalio;

import de.syvalio.gui.translation.Translatable;
import de.syvalio.unit.helper.units.Prefix;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Static translation over UTF-8 {@code .properties} bundles, without fallback to the system locale. */
public final class Translator {
    private static final Logger LOG = LoggerFactory.getLogger(Translator.class);
    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
    /** Bundle base names in lookup order (the init bundle included). */
    private static final List<String> BASES = new CopyOnWriteArrayList<>();

    private static volatile Locale locale = Locale.ENGLISH;
    private static volatile String initBase;
    private static volatile boolean unescape;

    private Translator() {
    }

    public static void initTranslator(String base, Locale newLocale) {
        locale = newLocale == null ? Locale.ENGLISH : newLocale;
        initBase = base;
        addResourceBundle(base);
    }

    public static synchronized void addResourceBundle(String base) {
        if (base != null && !BASES.contains(base)) {
            BASES.add(base);
        }
    }

    @SuppressWarnings("deprecation") // the lang3 unescaper is the one asked for
    public static String translate(String key) {
        for (String base : BASES) {
            ResourceBundle b = bundle(base);
            if (b != null && b.containsKey(key)) {
                String s = b.getString(key);
                return unescape ? StringEscapeUtils.unescapeHtml4(s) : s;
            }
        }
        return key;
    }

    public static String translate(String key, Object... args) {
        return String.format(translate(key), args);
    }

    public static String translate(Translatable t) {
        return t.translate();
    }

    /** The locale of the bundle found for the init base; ENGLISH for the base file or before init. */
    public static Locale usedLocale() {
        ResourceBundle b = initBase == null ? null : bundle(initBase);
        return b == null || Locale.ROOT.equals(b.getLocale()) ? Locale.ENGLISH : b.getLocale();
    }

    public static void unescapeHtml(boolean on) {
        unescape = on;
    }

    /** The prefix lengths are shown in. */
    public static Prefix unit() {
        return Prefix.NONE;
    }

    private static ResourceBundle bundle(String base) {
        try {
            return ResourceBundle.getBundle(base, locale, CONTROL);
        } catch (MissingResourceException e) {
            LOG.debug("resource bundle {} not found for {}", base, locale);
            return null;
        }
    }
}
