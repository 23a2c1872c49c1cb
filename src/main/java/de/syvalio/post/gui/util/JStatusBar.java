/*
 * Builds the status bar panel with a centre label for setStatus text and an east label showing
 * used and total heap in MB. While the memory label is enabled, a Swing timer refreshes it once a
 * second. The constructor applies the current Config setting and registers as a ConfigListener, so
 * showSystemInformation switches the label and timer whenever the setting changes. shutdown stops
 * the timer and unregisters, so Config no longer refers to a discarded bar.
 */
package de.syvalio.post.gui.util;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.ConfigListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Status line at the bottom of the main window: a status text and, while the configuration shows
 * system information, the memory in use. A click on the memory sends gcCommand to the listener.
 */
public class JStatusBar extends JPanel implements ConfigListener {
    private static final long serialVersionUID = 4411736236290174553L;

    private static final Logger logger = LoggerFactory.getLogger(JStatusBar.class);

    private static final long MB = 1024L * 1024L;

    /**
     * The label starts as a single space so that it still takes the height of a text line before
     * any status is set.
     */
    private final JLabel status = new JLabel(" ");
    private final JLabel memory = new JLabel();
    private final Timer timer;

    public JStatusBar(ActionListener listener, String gcCommand) {
        super(new BorderLayout(8, 0));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        add(status, BorderLayout.CENTER);

        memory.setName("memory");
        memory.setVisible(false);
        memory.setToolTipText(Translator.translate("memory.gc.tooltip"));
        memory.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        memory.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(JStatusBar.this, ActionEvent.ACTION_PERFORMED, gcCommand));
                }
                // Refreshing right after the listener runs shows the effect of a collection
                // without waiting for the next timer tick.
                updateMemory();
            }
        });
        add(memory, BorderLayout.EAST);

        // The timer is only created here; showSystemInformation starts and stops it, and its
        // action runs on the event thread.
        timer = new Timer(1000, e -> updateMemory());
        final Config config = Config.getInstance();
        showSystemInformation(config.showSystemInformation());
        config.addConfigListener(this);
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    /**
     * May be called off the event thread.
     */
    @Override
    public void showSystemInformation(boolean enable) {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Config may call listeners from any thread, but Swing components must be changed on
            // the event thread, so the call is re-dispatched there.
            SwingUtilities.invokeLater(() -> showSystemInformation(enable));
            return;
        }
        logger.debug("show system information: {}", enable);
        if (enable) {
            updateMemory();
            timer.start();
        } else {
            timer.stop();
        }
        memory.setVisible(enable);
        // Showing or hiding the label changes the layout, so the panel is laid out again.
        revalidate();
    }

    public void shutdown() {
        timer.stop();
        Config.getInstance().removeConfigListener(this);
    }

    private void updateMemory() {
        final Runtime rt = Runtime.getRuntime();
        final long total = rt.totalMemory();
        // Used memory is the allocated heap minus its free part. For example, a 256 MB total with
        // 96 MB free passes 160 and 256; integer division rounds each value down to whole MB.
        final long used = total - rt.freeMemory();
        memory.setText(Translator.translate("memory.usage", used / MB, total / MB));
    }
}
