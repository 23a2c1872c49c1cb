// Stand-in for the maker's GUI library (not served by any registry): Swing <-> JavaFX property binding.
package de.syvalio.gui;

import java.util.Objects;
import javafx.beans.property.*;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Binds Swing components to JavaFX properties; binding a component again replaces its old binding. */
public final class BindingUtil {
    private static final String UNBINDER = BindingUtil.class.getName() + ".unbinder";

    private BindingUtil() {
    }

    /** Two-way binding of a text component's document to a string property. */
    public static void bindBidirectional(JTextComponent field, StringProperty property) {
        boolean[] busy = {false}; // echo guard
        Runnable toProperty = () -> guarded(busy, () -> property.set(field.getText()));
        DocumentListener docListener = new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { toProperty.run(); }
            @Override public void removeUpdate(DocumentEvent e) { toProperty.run(); }
            @Override public void changedUpdate(DocumentEvent e) { toProperty.run(); }
        };
        Document doc = field.getDocument();
        Runnable unbind = follow(field, property, () -> {
            String text = Objects.toString(property.get(), "");
            if (!text.equals(field.getText())) {
                guarded(busy, () -> field.setText(text));
            }
        });
        doc.addDocumentListener(docListener);
        field.putClientProperty(UNBINDER, (Runnable) () -> {
            unbind.run();
            doc.removeDocumentListener(docListener);
        });
    }

    /** One-way binding: the label shows the property's value and follows it. */
    public static void bind(Property<String> property, JLabel label) {
        Runnable unbind = follow(label, property, () -> {
            if (!Objects.equals(property.getValue(), label.getText())) {
                label.setText(property.getValue());
            }
        });
        label.putClientProperty(UNBINDER, unbind);
    }

    /**
     * Drops the component's old binding, applies {@code update} now and on every change of {@code value}
     * (on the EDT), and answers the unbinder; an update still queued after unbinding is skipped.
     */
    private static Runnable follow(JComponent c, ObservableValue<String> value, Runnable update) {
        if (c.getClientProperty(UNBINDER) instanceof Runnable old) {
            c.putClientProperty(UNBINDER, null);
            old.run();
        }
        boolean[] active = {true};
        Runnable ifActive = () -> {
            if (active[0]) {
                update.run();
            }
        };
        ChangeListener<String> listener = (obs, o, n) -> onEdt(ifActive);
        onEdt(ifActive);
        value.addListener(listener);
        return () -> {
            active[0] = false;
            value.removeListener(listener);
        };
    }

    /** Runs {@code r} unless a guarded run is already in progress (no echo loops). */
    private static void guarded(boolean[] busy, Runnable r) {
        if (!busy[0]) {
            busy[0] = true;
            try {
                r.run();
            } finally {
                busy[0] = false;
            }
        }
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
