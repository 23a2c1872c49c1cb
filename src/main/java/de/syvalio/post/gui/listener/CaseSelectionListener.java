package de.syvalio.post.gui.listener;

import java.awt.Container;

/**
 * Told which panel to show when the selection in the case tree changes.
 */
public interface CaseSelectionListener {
    void contentChanged(Container newContent);
}
