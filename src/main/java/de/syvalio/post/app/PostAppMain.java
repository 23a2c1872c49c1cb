package de.syvalio.post.app;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.ImageLoader;
import de.syvalio.post.gui.Main;
import de.syvalio.post.types.WUFIPostType;
import de.syvalio.post.util.IniFile;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.PostProjectType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The main window with the program's options and about dialogs and its View menu.
 */
public class PostAppMain extends Main<PostAppData> {
    private static final long serialVersionUID = -3164470412355166720L;

    /**
     * Indexes of the choices are the axis constants of Config.
     */
    private static final String[] AXES = {"options.axis.default", "options.axis.quarter", "options.axis.month"};

    PostAppMain() {
        // The window is built with a fresh IniFile.
        super(new IniFile());
    }

    @Override
    protected PostProjectType createProjectType() {
        return new PostProjectType();
    }

    @Override
    protected CaseType createCaseType() {
        return PostProject.OBJECTFACTORY.createCaseType();
    }

    @Override
    protected ComponentType createComponentType() {
        return PostProject.OBJECTFACTORY.createComponentType();
    }

    @Override
    protected PostProject<PostAppData> createPostProject(IniFile ini) {
        // The IniFile argument is not used; every project is a plain PostAppProject.
        return new PostAppProject();
    }

    /**
     * Project files have only one version so far.
     */
    @Override
    protected void updateProject(PostProjectType wpt) {
    }

    @Override
    protected PostProjectType createPostProjectType(PostProjectType wpt) {
        // The loaded project object is used unchanged.
        return wpt;
    }

    @Override
    protected String getHelpFileName() {
        return "help/Post";
    }

    @Override
    protected List<Image> getIcons() {
        return ImageLoader.getIcons();
    }

    @Override
    protected Config getConfig() {
        return Config.getInstance();
    }

    @Override
    protected Class<?>[] projectTypeClasses() {
        return new Class<?>[]{PostProjectType.class};
    }

    @Override
    protected Class<?>[] postTypeClasses() {
        return new Class<?>[]{WUFIPostType.class};
    }

    /**
     * A copy that shares the case's parts: saving gives the copy data of its own.
     */
    @Override
    protected CaseType createCaseType(CaseType caseType) {
        // Name, comment and colour are copied as values. Component, control parameters and data
        // are the same objects. Until the copy gets data of its own, PostAppData.setClimateData on
        // either case refills the one shared item list.
        final CaseType c = createCaseType();
        c.setName(caseType.getName());
        c.setComment(caseType.getComment());
        c.setColor(caseType.getColor());
        c.setComponent(caseType.getComponent());
        c.setControlParams(caseType.getControlParams());
        c.setData(caseType.getData());
        return c;
    }

    @Override
    protected DefaultVersion defaultVersion() {
        return PostApp.VERSION;
    }

    @Override
    protected Iterable<? extends JMenu> createAdditionalMenu() {
        final JMenu view = createMenu("view", "menus.view");
        final JMenuItem lookAndFeel = new JMenuItem(Translator.translate("lookandfeel"));
        // The item is routed to this window's own action handler under the command "changeui".
        lookAndFeel.setActionCommand("changeui");
        lookAndFeel.addActionListener(this);
        view.add(lookAndFeel);
        return Collections.singletonList(view);
    }

    @Override
    protected JDialog createOptionsDialog() {
        // This dialog is not modal. The about dialog, by contrast, is.
        final JDialog dialog = new JDialog(this, Translator.translate("options"));
        final JComboBox<String> axis = new JComboBox<>();
        for (String key : AXES) {
            axis.addItem(Translator.translate(key));
        }
        // Config values beyond the last choice are clamped: a stored 5 selects index 2, the month
        // axis.
        axis.setSelectedIndex(Math.min(getConfig().getInitialAxis(), AXES.length - 1));
        // The checkbox starts with the current setting.
        final JCheckBox systemInformation = new JCheckBox(Translator.translate("options.systeminformation"), getConfig().showSystemInformation());

        // Zero rows with two columns means rows are added as needed. The checkbox therefore fills
        // the left cell of the second row.
        final JPanel fields = new JPanel(new GridLayout(0, 2, 8, 8));
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fields.add(new JLabel(Translator.translate("options.axis")));
        fields.add(axis);
        fields.add(systemInformation);

        final JButton ok = new JButton(Translator.translate("ok"));
        // Settings are written only on OK: first the axis, then system information. Cancel or
        // closing the window leaves Config untouched.
        ok.addActionListener(e -> {
            getConfig().setInitialAxis(axis.getSelectedIndex());
            getConfig().setShowSystemInformation(systemInformation.isSelected());
            dialog.dispose();
        });
        final JButton cancel = new JButton(Translator.translate("cancel"));
        cancel.addActionListener(e -> dialog.dispose());
        // The dialog is returned neither packed nor visible.
        return withButtons(dialog, fields, ok, cancel);
    }

    @Override
    protected JDialog createAboutDialog() {
        final JDialog dialog = new JDialog(this, Translator.translate("about"), true);
        final JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        text.add(new JLabel(PostApp.VERSION.fullVersion()));
        text.add(new JLabel(Translator.translate("about.copyright", Calendar.getInstance().get(Calendar.YEAR))));
        final JButton close = new JButton(Translator.translate("ok"));
        close.addActionListener(e -> dialog.dispose());
        return withButtons(dialog, text, close);
    }

    /**
     * At least one button is required, because the first becomes the dialog's default button for
     * Enter: OK in the options dialog, the close button in the about dialog.
     */
    private static JDialog withButtons(JDialog dialog, JPanel content, JButton... buttons) {
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons) {
            buttonPanel.add(button);
        }
        dialog.getRootPane().setDefaultButton(buttons[0]);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        return dialog;
    }
}
