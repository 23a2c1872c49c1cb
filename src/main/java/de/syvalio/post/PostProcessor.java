/*
 * Contract for the startup class: it supplies the main window, the translation bundle class and
 * the preferred size, and it receives single-instance activations.
 */
package de.syvalio.post;

import de.syvalio.post.gui.Main;
import de.syvalio.post.util.SingleInstanceListener;

import java.awt.Dimension;

public interface PostProcessor extends SingleInstanceListener {
    Main main();

    Class translationBundle();

    Dimension preferredSize();
}
