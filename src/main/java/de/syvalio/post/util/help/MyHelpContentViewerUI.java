package de.syvalio.post.util.help;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The program's UI of JavaHelp's content viewer, registered under the UI default
 * "HelpContentViewerUI".
 */
public class MyHelpContentViewerUI extends BasicContentViewerUI {
    private static final long serialVersionUID = 1L;

    public MyHelpContentViewerUI(JHelpContentViewer viewer) {
        super(viewer);
    }

    public static ComponentUI createUI(JComponent x) {
        return new MyHelpContentViewerUI((JHelpContentViewer) x);
    }
}
