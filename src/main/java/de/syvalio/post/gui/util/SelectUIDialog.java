/*
 * Builds and shows a modal dialog that lists the installed look and feels by name, with the
 * current one preselected, and blocks until the dialog closes. OK, Enter (through the default
 * button) and a double click on an entry all accept the selection. Cancel, Escape and the window's
 * close button dispose the dialog without a result. The accepted value is stored in a one-element
 * array that the lambdas can assign, and it is returned once the modal setVisible call comes back.
 */
package de.syvalio.post.gui.util;

import de.syvalio.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Modal choice of one of the installed look and feels.
 */
public final class SelectUIDialog {

    private SelectUIDialog() {
    }

    /**
     * Shows the dialog centred at x, y; returns the chosen look and feel, or null when cancelled.
     */
    public static UIManager.LookAndFeelInfo showDialog(Component parent, int x, int y) {
        // The owner is the parent itself when it is a window, else the parent's window ancestor,
        // else none; this keeps the dialog in front of the parent's window.
        final Window owner = parent instanceof Window ? (Window) parent
                : parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
        final JDialog dialog = new JDialog(owner, Translator.translate("lookandfeel.title"), JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        final UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
        final JList<UIManager.LookAndFeelInfo> list = new JList<>(infos);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Passes the look and feel's name to the default renderer instead of the
                // LookAndFeelInfo object, so the list shows readable names.
                return super.getListCellRendererComponent(l, ((UIManager.LookAndFeelInfo) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        final LookAndFeel current = UIManager.getLookAndFeel();
        for (int i = 0; i < infos.length; i++) {
            // Matching is by class name, because installed entries describe classes rather than
            // instances. With no current look and feel, nothing is preselected.
            if (current != null && infos[i].getClassName().equals(current.getClass().getName())) {
                list.setSelectedIndex(i);
            }
        }

        final UIManager.LookAndFeelInfo[] result = new UIManager.LookAndFeelInfo[1];
        final Runnable accept = () -> {
            // getSelectedValue is null when nothing is selected, so OK then returns the same null
            // as cancelling.
            result[0] = list.getSelectedValue();
            dialog.dispose();
        };
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex returns -1 for an empty list, so this check ignores double
                // clicks when there is no entry to accept.
                if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0) {
                    accept.run();
                }
            }
        });

        final JButton ok = new JButton(Translator.translate("ok"));
        ok.addActionListener(e -> accept.run());
        final JButton cancel = new JButton(Translator.translate("cancel"));
        cancel.addActionListener(e -> dialog.dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        final JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        dialog.pack();
        // Widens the packed dialog to at least 280 pixels so that short names don't give a narrow
        // window; the packed height is kept.
        dialog.setSize(Math.max(dialog.getWidth(), 280), dialog.getHeight());
        // Puts the dialog's centre at x, y. For example, a 300 by 200 dialog with x = 500 and y =
        // 400 is placed at 350, 250.
        dialog.setLocation(x - dialog.getWidth() / 2, y - dialog.getHeight() / 2);
        // Scrolls the preselected entry into view, or the first entry when getSelectedIndex is -1.
        list.ensureIndexIsVisible(Math.max(0, list.getSelectedIndex()));
        dialog.setVisible(true);
        return result[0];
    }
}
