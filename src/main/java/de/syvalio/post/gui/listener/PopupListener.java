package de.syvalio.post.gui.listener;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JPopupMenu;

/**
 * The popup menus of the program, which are not part of the window's component tree and so must
 * be updated on their own when the look and feel changes.
 */
public final class PopupListener {
    public static final Collection<JPopupMenu> allPopups = new ConcurrentLinkedQueue<>();

    private PopupListener() {
    }
}
