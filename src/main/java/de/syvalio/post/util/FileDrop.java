/*
 * Makes a component tree accept dropped files. At construction, install walks the component and
 * its children and gives each non-text component a DropTarget, all sharing one handler. The
 * handler accepts a drag as a copy only when it offers a Java file list. A drop extracts the File
 * entries and passes them to the listener when there is at least one. Components added after
 * construction get no drop target.
 */
package de.syvalio.post.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts files dropped on a component or on any of its current child components and hands them to
 * a listener. Text components keep their own drag and drop; every other drop target (such as the
 * one of a JTree) is replaced.
 */
public class FileDrop {
    private static final Logger logger = LoggerFactory.getLogger(FileDrop.class);

    /**
     * Receives the dropped files.
     */
    public interface Listener {
        void filesDropped(File[] files);
    }

    private final Listener listener;
    /**
     * A single adapter serves every DropTarget that install creates, so all of them report to the
     * same listener.
     */
    private final DropTargetAdapter handler = new DropTargetAdapter() {
        @Override
        public void dragEnter(DropTargetDragEvent e) {
            check(e);
        }

        @Override
        public void dragOver(DropTargetDragEvent e) {
            check(e);
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent e) {
            check(e);
        }

        @Override
        public void drop(DropTargetDropEvent e) {
            // Drops without a file list are rejected at once; acceptDrop has to come before
            // getTransferData can be called.
            if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                e.rejectDrop();
                return;
            }
            e.acceptDrop(DnDConstants.ACTION_COPY);
            try {
                final List<?> list = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                // Only File elements are kept. A list with none gives an empty array, and then the
                // listener is not called although the drop still completes successfully.
                final File[] files = list.stream().filter(File.class::isInstance).map(File.class::cast).toArray(File[]::new);
                logger.debug("{} file(s) dropped", files.length);
                if (files.length > 0) {
                    listener.filesDropped(files);
                }
                e.dropComplete(true);
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                // A failing transfer is logged and reported to the drag source as unsuccessful.
                e.dropComplete(false);
            }
        }
    };

    public FileDrop(Component c, Listener listener) {
        this.listener = listener;
        install(c);
    }

    private void install(Component c) {
        // Text components are skipped together with their children, so they keep their own text
        // drag and drop.
        if (c == null || c instanceof JTextComponent) {
            return;
        }
        // a new DropTarget replaces the component's current one
        new DropTarget(c, DnDConstants.ACTION_COPY, handler, true);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                install(child);
            }
        }
    }

    /**
     * Accepting file lists as a copy shows the copy cursor during the drag; any other data shows
     * the no-drop state.
     */
    private static void check(DropTargetDragEvent e) {
        if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            e.acceptDrag(DnDConstants.ACTION_COPY);
        } else {
            e.rejectDrag();
        }
    }
}
