/*
 * A form with the case's name in a text field and its comment in a wrapping text area. Document
 * listeners write every edit straight into the case. An empty filler row at the bottom keeps the
 * two rows at the top of the panel.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.types.wufi1d.CaseType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The case's name and comment. Edits go straight to the case; a name edit also fires the property
 * change "caseName" so the tree can refresh the case's label.
 */
public class CaseDialog extends JPanel {
    private static final long serialVersionUID = -2231848123556419431L;

    private static final Logger logger = LoggerFactory.getLogger(CaseDialog.class);

    public CaseDialog(CaseType ct) {
        super(new GridBagLayout());

        // The field and the area start with the case's current values.
        final JTextField tfName = new JTextField(ct.getName());
        final JTextArea taComment = new JTextArea(ct.getComment(), 6, 0);
        taComment.setLineWrap(true);
        taComment.setWrapStyleWord(true);

        onEdit(tfName.getDocument(), text -> {
            // The old name is read before setName, so the event carries the previous value. For
            // example, typing "x" after "Cas" fires "Cas" to "Casx".
            final String old = ct.getName();
            ct.setName(text);
            // JComponent sends no event when the old and new values are equal and non-null.
            firePropertyChange("caseName", old, text);
        });
        // Comment edits update the case without any property event.
        onEdit(taComment.getDocument(), ct::setComment);

        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell. GridBagLayout copies it on add, so each
        // value changed for one cell must be set back for the next.
        c.insets = new Insets(4, 0, 4, 8);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        final JLabel lName = new JLabel(Translator.translate("case.name"));
        lName.setLabelFor(tfName);
        c.gridx = 0;
        c.gridy = 0;
        // The name label is centred vertically beside the one-line field.
        c.anchor = GridBagConstraints.WEST;
        add(lName, c);
        c.gridx = 1;
        c.weightx = 1;
        c.insets.right = 0;
        add(tfName, c);

        final JLabel lComment = new JLabel(Translator.translate("case.comment"));
        lComment.setLabelFor(taComment);
        lComment.setVerticalAlignment(SwingConstants.TOP);
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.insets.right = 8;
        // The comment label sits at the top, next to the first line of the multi-line area.
        c.anchor = GridBagConstraints.NORTHWEST;
        add(lComment, c);
        c.gridx = 1;
        c.weightx = 1;
        c.insets.right = 0;
        // The scroll pane fills its cell both ways.
        c.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(taComment), c);

        // takes the spare height, so the fields stay at the top
        c.gridx = 0;
        c.gridy++;
        // The filler spans both columns and takes all extra height, since weighty is 1.
        c.gridwidth = 2;
        c.weighty = 1;
        // JComponent is abstract, so an empty anonymous subclass serves as the filler.
        add(new JComponent() {
            private static final long serialVersionUID = 1L;
        }, c);
    }

    /**
     * Calls target with the document's whole text after every edit.
     */
    private static void onEdit(Document doc, Consumer<String> target) {
        doc.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Inserts and removals both go through changedUpdate, so every kind of edit pushes
                // the whole text.
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                try {
                    // Text is always read from 0 to the document's current length. A
                    // BadLocationException is therefore not expected and is only logged.
                    target.accept(doc.getText(0, doc.getLength()));
                } catch (BadLocationException ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        });
    }
}
