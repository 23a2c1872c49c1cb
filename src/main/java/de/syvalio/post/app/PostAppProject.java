package de.syvalio.post.app;

import de.syvalio.post.PostProject;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.types.wufi1d.CaseType;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * The cases of one project.
 */
public class PostAppProject extends PostProject<PostAppData> {
    @Override
    protected ImageIcon getIcon() {
        return ImageLoader.loadIcon("res/project16.png");
    }

    @Override
    protected PostAppData createData(CaseType caseType) {
        return new PostAppData(caseType);
    }

    /**
     * The program has no input fields of its own: the input node shows an empty panel.
     */
    @Override
    protected InputDialog createInputDialog(PostAppData data) {
        return new InputDialog();
    }

    @Override
    protected ResultsPane createResultsPane(PostAppData data, String name, long startTime, Color color) {
        return new ResultsPane(data, name, startTime, color);
    }
}
