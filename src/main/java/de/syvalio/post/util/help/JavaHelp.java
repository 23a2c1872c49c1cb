package de.syvalio.post.util.help;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Context-sensitive help over JavaHelp. Every method is harmless while no help set is loaded: help
 * ids are still recorded, but nothing opens.
 */
public final class JavaHelp {
    private static final Logger logger = LoggerFactory.getLogger(JavaHelp.class);

    /**
     * True once a help set was loaded.
     */
    public static boolean HelpActive = false;

    private static HelpSet helpSet;
    private static HelpBroker broker;

    private JavaHelp() {
    }

    /**
     * Loads the help set {@code name + ".hs"} through the class loader (this class's when null).
     */
    public static void setHelpSet(ClassLoader cl, String name) {
        final ClassLoader loader = cl != null ? cl : JavaHelp.class.getClassLoader();
        HelpActive = false;
        helpSet = null;
        broker = null;
        try {
            final URL url = HelpSet.findHelpSet(loader, name + ".hs");
            if (url == null) {
                logger.warn("help set {}.hs not found", name);
                return;
            }
            helpSet = new HelpSet(loader, url);
            broker = helpSet.createHelpBroker();
            HelpActive = true;
        } catch (Exception | LinkageError e) {
            logger.error("help set {}.hs could not be loaded: {}", name, e.getMessage(), e);
            helpSet = null;
            broker = null;
        }
    }

    public static void enableHelp(Component c, String id) {
        if (c != null && id != null) {
            CSH.setHelpIDString(c, id);
        }
    }

    /**
     * Gives target the help id of source (or of source's nearest ancestor that has one).
     */
    public static void enableHelp(Component target, Component source) {
        if (target == null || source == null) {
            return;
        }
        final String id = CSH.getHelpIDString(source);
        if (id != null) {
            CSH.setHelpIDString(target, id);
        }
    }

    /**
     * F1 on root opens the help page of the focused component.
     */
    public static void enableHelpKey(Component root) {
        if (broker != null && root != null) {
            broker.enableHelpKey(root, "top", helpSet);
        }
    }

    /**
     * Choosing the item shows the page of the focused component; a menu takes no focus, so that is
     * the panel the user is working in. JavaHelp looks for the focus below the event's source, so
     * the focused component is handed in as the source.
     */
    public static void enableHelpMenu(AbstractButton item) {
        if (broker != null && item != null) {
            final ActionListener fromFocus = new CSH.DisplayHelpFromFocus(broker);
            item.addActionListener(e -> {
                final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                fromFocus.actionPerformed(new ActionEvent(owner != null ? owner : item, e.getID(), e.getActionCommand()));
            });
        }
    }

    /**
     * Direct help: after a click on the button, the next click on a component shows its page.
     */
    public static void enableHelpButton(AbstractButton b) {
        if (broker != null && b != null) {
            b.addActionListener(new CSH.DisplayHelpAfterTracking(broker));
        }
    }

    public static void setHelpIdforComponent(Component c, String id) {
        enableHelp(c, id);
    }
}
