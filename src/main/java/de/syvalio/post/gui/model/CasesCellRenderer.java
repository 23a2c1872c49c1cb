/*
 * Renders case tree nodes. The label is the node's toString, which for a case node is the case's
 * current name. A CaseTreeNode can replace the icon, and a case's non-blank comment becomes an
 * HTML tooltip. Because one renderer is reused for every row, the tooltip is set on each call, as
 * null when there is none.
 */
package de.syvalio.post.gui.model;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows a case by its current name, with its comment as tooltip.
 */
public class CasesCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = -4508623395213434925L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The base call sets the text from value.toString(), which a DefaultMutableTreeNode takes
        // from its user object.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Unselected nodes lie on the tree's own background.
        setBackgroundNonSelectionColor(tree.getBackground());
        // Starting with null clears the tooltip left over from the row rendered before.
        String tooltip = null;
        if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof CaseTreeNode) {
            final CaseTreeNode node = (CaseTreeNode) ((DefaultMutableTreeNode) value).getUserObject();
            // Without an icon of its own, the node keeps the default leaf or folder icon.
            if (node.getIcon() != null) {
                setIcon(node.getIcon());
            }
            // "&" is escaped before "<", so the "&lt;" just added is not escaped again. For
            // example, "a<b & c" becomes "a&lt;b &amp; c".
            if (node.getCaseType() != null && StringUtils.isNotBlank(node.getCaseType().getComment())) {
                // A tooltip shows line breaks only as HTML.
                tooltip = "<html>" + node.getCaseType().getComment().replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
            }
        }
        setToolTipText(tooltip);
        return this;
    }
}
