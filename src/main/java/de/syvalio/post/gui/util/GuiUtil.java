package de.syvalio.post.gui.util;

import de.syvalio.Translator;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small Swing helpers.
 */
public final class GuiUtil {
    private static final Logger logger = LoggerFactory.getLogger(GuiUtil.class);

    private GuiUtil() {
    }

    /**
     * The locale of an ISO 639 language code, or null for a blank or unknown code.
     */
    public static Locale getLocale(String language) {
        if (language == null || language.isBlank()) {
            return null;
        }
        final String code = language.trim().toLowerCase(Locale.ENGLISH);
        if (!Arrays.asList(Locale.getISOLanguages()).contains(code)) {
            logger.warn("unknown language {}", language);
            return null;
        }
        return new Locale(code);
    }

    /**
     * Gives every font of the UI defaults the family of font, keeping its style and size.
     */
    public static void setFont(Font font) {
        final UIDefaults defaults = UIManager.getDefaults();
        for (Object key : Collections.list(defaults.keys())) {
            final Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                final FontUIResource old = (FontUIResource) value;
                UIManager.put(key, new FontUIResource(font.getFamily(), old.getStyle(), old.getSize()));
            }
        }
    }

    /**
     * Asks whether an existing file may be overwritten; returns the chosen option.
     */
    public static int showOverwriteDialog(Component parent) {
        return JOptionPane.showConfirmDialog(parent, Translator.translate("file.overwrite.message"),
                Translator.translate("file.overwrite.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    public static void setWaitCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void setDefaultCursor(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }
}
