package de.syvalio.post.gui.model;

import de.syvalio.types.wufi1d.CaseType;

import java.awt.Container;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * User object of a node in the case tree: its label and the panel it shows. A case node also
 * knows its case, whose name and comment the renderer shows.
 */
public class CaseTreeNode {
    private final String label;
    private final @Nullable Container dialog;
    private final @Nullable CaseType caseType;
    private final @Nullable Icon icon;

    public CaseTreeNode(String label, @Nullable Container dialog, @Nullable CaseType caseType, @Nullable Icon icon) {
        this.label = label;
        this.dialog = dialog;
        this.caseType = caseType;
        this.icon = icon;
    }

    public @Nullable Container getDialog() {
        return dialog;
    }

    public @Nullable CaseType getCaseType() {
        return caseType;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return caseType != null ? caseType.getName() : label;
    }
}
