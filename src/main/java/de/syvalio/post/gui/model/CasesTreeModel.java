/*
 * Builds the project tree model. The root node holds the project form, addCase appends one node
 * per case with fixed input, climate and results children, and removeAllCases clears everything
 * below the root. Each node's user object is a CaseTreeNode carrying a translated label and the
 * dialog or pane passed in.
 */
package de.syvalio.post.gui.model;

import de.syvalio.Translator;
import de.syvalio.post.gui.CaseDialog;
import de.syvalio.post.gui.ClimateDialog;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ProjectDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.types.wufi1d.CaseType;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The project tree: the root shows the project form, and each case below it has its form and
 * three children showing its input, its climate and its results.
 */
public class CasesTreeModel extends DefaultTreeModel {
    private static final long serialVersionUID = 2417653011583310472L;

    public CasesTreeModel(ProjectDialog projectDialog, ImageIcon icon) {
        super(new DefaultMutableTreeNode(new CaseTreeNode(Translator.translate("project"), projectDialog, null, icon)));
    }

    public DefaultMutableTreeNode addCase(CaseDialog caseDialog, CaseType caseType, InputDialog inputDialog, ClimateDialog climateDialog, ResultsPane resultsPane) {
        // Only the case node carries its CaseType. The three children are attached before the node
        // is inserted, so a single insert event covers the whole subtree.
        final DefaultMutableTreeNode caseNode = new DefaultMutableTreeNode(new CaseTreeNode(caseType.getName(), caseDialog, caseType, null));
        caseNode.add(new DefaultMutableTreeNode(new CaseTreeNode(Translator.translate("input"), inputDialog, null, null)));
        caseNode.add(new DefaultMutableTreeNode(new CaseTreeNode(Translator.translate("climate"), climateDialog, null, null)));
        caseNode.add(new DefaultMutableTreeNode(new CaseTreeNode(Translator.translate("results"), resultsPane, null, null)));
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        // Unlike root.add, insertNodeInto fires the insert event that views need. Using the child
        // count as the index appends the case last.
        insertNodeInto(caseNode, root, root.getChildCount());
        // A renamed case needs its node measured again.
        caseDialog.addPropertyChangeListener("caseName", e -> nodeChanged(caseNode));
        return caseNode;
    }

    public void removeAllCases() {
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        // removeAllChildren fires no events of its own, so reload tells listeners that the whole
        // tree changed.
        root.removeAllChildren();
        reload();
    }
}
