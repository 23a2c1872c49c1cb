/*
 * Drives the whole program in its window as a user would, through the helpers of TestApp: values
 * are read with edt, dialogs are answered by threads started before the click that opens them, and
 * the test waits on changes with waitFor. Each test begins with newProject and goes through one
 * job: loading dropped, chosen, climate, description, project, archive and saved files; adding and
 * deleting cases; saving; browsing; options; look and feel; help; about; and quitting. Several
 * tests check both the project data and what the window shows for it.
 */
package de.syvalio.post.gui;

import static de.syvalio.post.gui.TestApp.FILES;
import static de.syvalio.post.gui.TestApp.answer;
import static de.syvalio.post.gui.TestApp.button;
import static de.syvalio.post.gui.TestApp.click;
import static de.syvalio.post.gui.TestApp.climateFile;
import static de.syvalio.post.gui.TestApp.edt;
import static de.syvalio.post.gui.TestApp.find;
import static de.syvalio.post.gui.TestApp.join;
import static de.syvalio.post.gui.TestApp.newProject;
import static de.syvalio.post.gui.TestApp.onEdt;
import static de.syvalio.post.gui.TestApp.tree;
import static de.syvalio.post.gui.TestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.PostData;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnitType;
import org.junit.jupiter.api.Test;

/**
 * The program's jobs, run in its window as a user runs them.
 */
class MainTest {

    /**
     * The project's case list, read through edt like every other read of the window's state.
     */
    private static List<? extends PostData> cases(Main<?> m) {
        return edt(() -> m.project.getData());
    }

    /**
     * Fails unless there is exactly one case; the loads tested here fill the single starting case
     * rather than adding one.
     */
    private static CaseType onlyCase(Main<?> m) {
        final List<? extends PostData> data = cases(m);
        assertEquals(1, data.size());
        return data.get(0).getCaseType();
    }

    /**
     * caseIndex picks a case node under the tree root; a child of 0 or more picks that node's
     * child, while -1 selects the case node itself. The browsing test shows child 1 opens the
     * climate table and child 2 the results chart.
     */
    private static void select(Main<?> m, int caseIndex, int child) {
        edt(() -> {
            final JTree tree = tree(m);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(caseIndex);
            if (child >= 0) {
                node = (DefaultMutableTreeNode) node.getChildAt(child);
            }
            tree.setSelectionPath(new TreePath(node.getPath()));
            // edt expects a value back, so a lambda used only for its effect returns null.
            return null;
        });
    }

    /**
     * Polls until a showing component of the type exists, then looks it up once more to return it,
     * since the first lookup only ends the wait.
     */
    private static <T extends Component> T shown(Main<?> m, Class<T> type) {
        waitFor(() -> edt(() -> find(m, type, Component::isShowing)) != null);
        return edt(() -> find(m, type, Component::isShowing));
    }

    /**
     * Answers the next option pane without keeping its thread; callers then wait on the project
     * state rather than joining.
     */
    private static void answerOption(int option) {
        answer(JOptionPane.class, p -> p.setValue(option));
    }

    @Test
    void startsWithTitleAnEmptyCaseAndTheProjectFormInTheChosenLanguage() {
        // The German locale and the "Datei" menu show the language chosen at start; the project
        // form is open on the single case, and a lock file lies in the settings folder under the
        // user home.
        final Main<?> m = newProject();
        assertEquals("Post 1.0", m.getTitle());
        assertEquals(Locale.GERMAN, Translator.usedLocale());
        assertEquals("Datei", edt(() -> find(m, javax.swing.JMenu.class, x -> true).getText()));
        assertEquals("#1", onlyCase(m).getName());
        assertNotNull(shown(m, ProjectDialog.class));
        assertTrue(new File(System.getProperty("user.home"), ".WUFI/post.lck").exists());
    }

    @Test
    void loadsDroppedAndChosenFiles() throws Exception {
        final Main<?> m = newProject();
        final File a = climateFile("a.txt");
        final File b = climateFile("b.txt");
        // The drop event is subclassed to hand over the two files and to do nothing on acceptDrop
        // and dropComplete, so drop can run without a real drag; two files give two cases.
        final DropTarget target = m.getDropTarget();
        final Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(a, b);
            }
        };
        edt(() -> {
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                @Override
                public boolean isDataFlavorSupported(DataFlavor df) {
                    return files.isDataFlavorSupported(df);
                }

                @Override
                public Transferable getTransferable() {
                    return files;
                }

                @Override
                public void acceptDrop(int dropAction) {
                }

                @Override
                public void dropComplete(boolean success) {
                }
            });
            return null;
        });
        assertEquals(2, cases(m).size());

        // A new project is started so that the chooser path begins from one empty case again.
        newProject();
        // The files chosen are loaded on the event thread, where the tree changes.
        final boolean[] offEdt = {false};
        // The proxy implements every TreeModelListener method with one handler, which sets the
        // flag if any tree event arrives off the event thread.
        onEdt(() -> m.project.getTreeModel().addTreeModelListener((TreeModelListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TreeModelListener.class}, (proxy, method, args) -> offEdt[0] |= !SwingUtilities.isEventDispatchThread())));
        // The chooser is answered with both absolute files and approved; the first case then takes
        // a's absolute path as its component name.
        final Thread chooser = answer(JFileChooser.class, fc -> {
            fc.setSelectedFiles(new File[]{a.getAbsoluteFile(), b.getAbsoluteFile()});
            fc.approveSelection();
        });
        click(button(m, "open"));
        join(chooser);
        waitFor(() -> cases(m).size() == 2);
        assertEquals(a.getAbsolutePath(), cases(m).get(0).getCaseType().getComponent().getName());
        assertFalse(offEdt[0]);
    }

    @Test
    void importsAClimateTextFileButNoOtherText() throws Exception {
        final Main<?> m = newProject();
        final File letter = new File(FILES, "letter.txt");
        // Text that is not a climate file loads no items into the case and leaves it as it was.
        Files.writeString(letter.toPath(), "Dear reader,\nthis is no climate.\n");
        onEdt(() -> m.load(letter));
        assertEquals(0, onlyCase(m).getData().getItem().size());

        final File climate = climateFile("climate.txt");
        onEdt(() -> m.load(climate));
        final CaseType ct = onlyCase(m);
        assertEquals("#1", ct.getName());
        final List<ClimateDataType> items = ct.getData().getItem();
        assertEquals(3, items.size());
        // Item 1 of the three loaded items shows the values read for that row, with relative
        // humidity held as a fraction (0.7).
        assertEquals(21.5f, items.get(1).getTe());
        assertEquals(0.7f, items.get(1).getRh(), 1e-6);
        assertTrue(edt(() -> m.project.hasProjectChanged()));
    }

    /**
     * Writes an export description that names a climate data file beside it, plus a case name, a
     * depth, a layer name, a start time and whether to delete both files after loading.
     */
    private static File description(String name, String depth, boolean delete) throws Exception {
        final File data = climateFile(name + ".txt");
        final File xml = new File(FILES, name + ".xml");
        Files.writeString(xml.toPath(), "<WUFIPost><dataFileName>" + data.getName() + "</dataFileName><caseName>Wall</caseName>"
                + "<depth>" + depth + "</depth><layerName>Brick</layerName><startOfCalculation>2024-03-01T00:00:00Z</startOfCalculation>"
                + "<deleteAfterLoad>" + delete + "</deleteAfterLoad></WUFIPost>");
        return xml;
    }

    @Test
    void importsAnExportDescription() throws Exception {
        final Main<?> m = newProject();
        final File xml = description("export", "0.05", true);
        onEdt(() -> m.load(xml));
        CaseType ct = onlyCase(m);
        assertEquals("Wall", ct.getName());
        // A numeric depth of 0.05 m appears as 5 cm in the comment, but as the metres given in the
        // component name; the start time is reformatted to day, month and year.
        assertEquals("Tiefe: 5 cm\nMaterial: Brick", ct.getComment());
        assertEquals("Tiefe: 0.05 m", ct.getComponent().getName());
        assertEquals("01-03-2024 00:00:00", ct.getStartDate());
        assertEquals(3, ct.getData().getItem().size());
        // With deleteAfterLoad true, both the description and its data file are removed once
        // loaded.
        assertFalse(xml.exists());
        assertFalse(new File(FILES, "export.txt").exists());

        newProject();
        // A depth that is not a number becomes the component name as it stands, the comment lists
        // only the material, and with the flag false the files are kept.
        final File graph = description("graph", "WUFI Graph", false);
        onEdt(() -> m.load(graph));
        ct = onlyCase(m);
        assertEquals("WUFI Graph", ct.getComponent().getName());
        assertEquals("Material: Brick", ct.getComment());
        assertTrue(graph.exists());
    }

    @Test
    void opensASimulationProject() throws Exception {
        final Main<?> m = newProject();
        final File xml = new File(FILES, "project.xml");
        // The second case has no name and an empty component, to check the defaults filled in for
        // them.
        Files.writeString(xml.toPath(), "<WUFI1D><characteristics><projectName>Tower</projectName></characteristics><cases>"
                + "<case><name>North</name><component><name>Wall A</name><description>Brick</description></component></case>"
                + "<case><component/></case></cases></WUFI1D>");
        onEdt(() -> m.load(xml));
        final List<? extends PostData> data = cases(m);
        assertEquals(2, data.size());
        assertEquals("North", data.get(0).getCaseType().getName());
        assertEquals("Wall A", data.get(0).getCaseType().getComponent().getName());
        // The unnamed case is given "#1", and the empty component the default name
        // "Innenoberfläche"; the project name also appears in a label of the window.
        assertEquals("#1", data.get(1).getCaseType().getName());
        assertEquals("Innenoberfläche", data.get(1).getCaseType().getComponent().getName());
        assertEquals("Tower", edt(() -> m.project.getCharacteristics().getProjectName()));
        assertNotNull(edt(() -> find(m, JLabel.class, l -> "Tower".equals(l.getText()))));
    }

    @Test
    void opensASimulationArchiveButNoEntryOutsideItsFolder() throws Exception {
        final Main<?> m = newProject();
        final File zip = new File(FILES, "run.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("wufi1d.xml"));
            out.write("<WUFI1D><characteristics/><cases><case><name>Roof</name></case></cases></WUFI1D>".getBytes(StandardCharsets.UTF_8));
            // Both result entries hold the same data, one of them under a name whose ".." parts
            // climb out of its folder; loading must not write it into the settings folder.
            for (String name : new String[]{"F/../../evil.tmp", "F1.tmp"}) {
                out.putNextEntry(new ZipEntry(name));
                // Not closed, because closing it would close the zip stream; flush pushes the
                // buffered values into the current entry.
                final DataOutputStream result = new DataOutputStream(out);
                // The header says three elements and two blocks, in the big-endian order
                // DataOutputStream writes. Each block holds three temperatures and then three
                // humidities in percent.
                result.writeInt(3);
                result.writeInt(2);
                for (float v : new float[]{20, 21, 22, 50, 60, 70, 23, 24, 25, 55, 65, 75}) {
                    result.writeFloat(v);
                }
                result.flush();
            }
        }
        onEdt(() -> m.load(zip));
        final CaseType ct = onlyCase(m);
        assertEquals("Roof", ct.getName());
        final List<ClimateDataType> items = ct.getData().getItem();
        assertEquals(2, items.size());
        // Item 1 is the second block: element 1 there has 24 °C and 65 %, which becomes 0.65, and
        // its time is 1.
        assertEquals(24f, items.get(1).getTe());
        assertEquals(0.65f, items.get(1).getRh(), 1e-6);
        assertEquals(1f, items.get(1).getTime());
        assertFalse(new File(Config.getInstance().getConfigHome(), "evil.tmp").exists());
    }

    @Test
    void newProjectAsksToSaveAChange() throws Exception {
        final Main<?> m = newProject();
        onEdt(() -> m.project.getCharacteristics().setProjectName("Changed"));
        // Cancel on the save question leaves the changed project in place.
        Thread t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.CANCEL_OPTION));
        click(button(m, "new"));
        join(t);
        assertEquals("Changed", edt(() -> m.project.getCharacteristics().getProjectName()));

        // No discards the change: the project is replaced by a fresh one with a single "#1" case
        // and nothing marked changed.
        t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.NO_OPTION));
        click(button(m, "new"));
        join(t);
        waitFor(() -> edt(() -> m.project.getCharacteristics().getProjectName()) == null);
        assertEquals("#1", onlyCase(m).getName());
        assertFalse(edt(() -> m.project.hasProjectChanged()));
    }

    @Test
    void addsAndDeletesCases() {
        final Main<?> m = newProject();
        click(button(m, "case.add"));
        // New cases are numbered on, and the second case gets green.
        assertEquals(Arrays.asList("#1", "#2"), Arrays.asList(cases(m).get(0).getCaseType().getName(), cases(m).get(1).getCaseType().getName()));
        assertEquals(Color.green, cases(m).get(1).getCaseType().getColor());

        // Selecting the climate child of case 0 is enough for case.delete to remove the whole case
        // #1.
        select(m, 0, 1);
        click(button(m, "case.delete"));
        assertEquals("#2", onlyCase(m).getName());

        click(button(m, "case.add"));
        // After the delete, the next case is #3, so numbers are not reused, and it gets cyan
        // although it is again the second case.
        assertEquals("#3", cases(m).get(1).getCaseType().getName());
        assertEquals(Color.cyan, cases(m).get(1).getCaseType().getColor());

        // Aborting the calculations keeps the cases in the tree.
        onEdt(() -> m.project.abortCalculation());
        assertEquals(2, (int) edt(() -> tree(m).getModel().getChildCount(tree(m).getModel().getRoot())));
    }

    @Test
    void projectFormChangesTheHeaderAndMarksTheProjectChanged() {
        final Main<?> m = newProject();
        // Typing into the first text field of the project form updates the project name at once,
        // with no OK needed.
        onEdt(() -> find(find(m, ProjectDialog.class, p -> true), JTextField.class, f -> true).setText("Alpha"));
        assertEquals("Alpha", edt(() -> m.project.getCharacteristics().getProjectName()));
        assertNotNull(edt(() -> find(m, JLabel.class, l -> "Alpha".equals(l.getText()))));
        assertTrue(edt(() -> m.project.hasProjectChanged()));
    }

    private static Thread saveAs(File file) {
        // Picks the file in the next file chooser and approves it; the returned thread is joined
        // after the click that opens the chooser.
        return answer(JFileChooser.class, fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    @Test
    void savesAndLoadsAProject() throws Exception {
        final Main<?> m = newProject();
        final File saved = new File(FILES, "saved.post").getAbsoluteFile();
        Files.deleteIfExists(saved.toPath());
        edt(() -> {
            m.load(climateFile("kept.txt"));
            m.project.getCharacteristics().setProjectName("Alpha");
            return null;
        });
        final CaseType before = onlyCase(m);

        // Saving under "saved" writes "saved.post", so the extension is added. The title then
        // shows the path, the file heads the recent projects, and the project counts as unchanged.
        Thread t = saveAs(new File(FILES, "saved").getAbsoluteFile());
        click(button(m, "save"));
        join(t);
        waitFor(() -> saved.exists());
        assertTrue(Files.readString(saved.toPath()).contains("<projectName>Alpha</projectName>"));
        assertEquals("Post 1.0 - " + saved.getPath(), m.getTitle());
        assertEquals(saved.getPath(), Config.getInstance().getRecentProjects().iterator().next());
        assertFalse(edt(() -> m.project.hasProjectChanged()));

        onEdt(() -> m.project.getCharacteristics().setProjectName("Beta"));
        t = saveAs(saved);
        // The file already exists, so saving as it asks whether to overwrite it; No leaves "Alpha"
        // in the file even though the project now says "Beta".
        final Thread overwrite = answer(JOptionPane.class, p -> p.setValue(JOptionPane.NO_OPTION));
        click(button(m, "save.as"));
        join(t);
        join(overwrite);
        assertTrue(Files.readString(saved.toPath()).contains("<projectName>Alpha</projectName>"));

        answerOption(JOptionPane.NO_OPTION);
        click(button(m, "new"));
        waitFor(() -> edt(() -> m.project.getCharacteristics().getProjectName()) == null);
        // Reopens through the recent-projects menu item labelled with the path.
        click(edt(() -> find(m, javax.swing.JMenuItem.class, i -> saved.getPath().equals(i.getText()))));
        waitFor(() -> "Alpha".equals(edt(() -> m.project.getCharacteristics().getProjectName())));
        final CaseType after = onlyCase(m);
        assertEquals(before.getName(), after.getName());
        assertEquals(before.getColor(), after.getColor());
        assertEquals(before.getStartDate(), after.getStartDate());
        assertEquals(3, after.getData().getItem().size());
        assertEquals(0.75f, after.getData().getItem().get(2).getRh(), 1e-6);
        // A freshly loaded project counts as unchanged, and the header label keeps following later
        // name changes.
        assertFalse(edt(() -> m.project.hasProjectChanged()));
        onEdt(() -> m.project.getCharacteristics().setProjectName("Gamma"));
        assertNotNull(edt(() -> find(m, JLabel.class, l -> "Gamma".equals(l.getText()))));

        final File broken = new File(FILES, "broken.post");
        // A file that is not a saved project brings up a message starting with the file name,
        // answered with OK.
        Files.writeString(broken.toPath(), "<other/>");
        final String[] message = new String[1];
        t = answer(JOptionPane.class, p -> {
            message[0] = String.valueOf(p.getMessage());
            p.setValue(JOptionPane.OK_OPTION);
        });
        onEdt(() -> m.load(broken));
        join(t);
        assertTrue(message[0].startsWith("broken.post"));
    }

    @Test
    void browsingACaseShowsItsFormClimateAndChart() {
        final Main<?> m = newProject();
        edt(() -> {
            m.load(climateFile("browse.txt"));
            m.project.getData().get(0).getCaseType().setComment("Tiefe: 5 cm\nMaterial: Brick");
            return null;
        });
        select(m, 0, -1);
        // Selecting the case node shows the case form with its name, the climate child a table
        // with one row per item, and the results child a chart with one point per item.
        assertEquals("#1", find(shown(m, CaseDialog.class), JTextField.class, f -> true).getText());
        select(m, 0, 1);
        assertEquals(3, find(shown(m, ClimateDialog.class), JTable.class, x -> true).getRowCount());
        select(m, 0, 2);
        assertEquals(3, shown(m, ResultsPane.class).getChart().getXYPlot().getDataset(0).getItemCount(0));

        final String tooltip = edt(() -> {
            final JTree tree = tree(m);
            final Object caseNode = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
            // The renderer is asked for the case node's cell, and its tooltip turns the comment's
            // line breaks into HTML breaks.
            return ((javax.swing.JComponent) tree.getCellRenderer().getTreeCellRendererComponent(tree, caseNode, false, true, false, 1, false)).getToolTipText();
        });
        assertEquals("<html>Tiefe: 5 cm<br>Material: Brick</html>", tooltip);
    }

    @Test
    void optionsSetTheChartAxisAndShowTheMemory() throws Exception {
        final Main<?> m = newProject();
        final File climate = climateFile("axis.txt");
        onEdt(() -> m.load(climate));
        select(m, 0, 2);
        final ResultsPane pane = shown(m, ResultsPane.class);
        // The options dialog is answered by choosing MONTH_AXIS in its combo box, ticking its
        // check box and pressing OK.
        final Thread t = answer(JComboBox.class, axis -> {
            axis.setSelectedIndex(Config.MONTH_AXIS);
            find(axis.getParent(), JCheckBox.class, x -> true).setSelected(true);
            button(axis.getTopLevelAncestor(), "ok").doClick();
        });
        click(button(m, "options"));
        join(t);
        try {
            final DateAxis axis = (DateAxis) pane.getChart().getXYPlot().getDomainAxis();
            // The chart's date axis switches to a fixed tick of one month rather than picking
            // ticks itself.
            waitFor(() -> edt(() -> !axis.isAutoTickUnitSelection() && axis.getTickUnit().getUnitType() == DateTickUnitType.MONTH && axis.getTickUnit().getMultiple() == 1));
            final JLabel memory = edt(() -> find(m, JLabel.class, l -> "memory".equals(l.getName())));
            waitFor(() -> edt(memory::isShowing));
            // Both choices are written to the settings file under the config home: the axis as 2
            // and the memory display as true.
            final String settings = Files.readString(new File(Config.getInstance().getConfigHome(), "post.xml").toPath());
            assertTrue(settings.contains("<entry key=\"InitialAxis\">2</entry>"));
            assertTrue(settings.contains("<entry key=\"ShowSystemInformation\">true</entry>"));

            // The object is held only weakly; after the click on the memory label the test expects
            // it to have been collected.
            final java.lang.ref.WeakReference<Object> garbage = new java.lang.ref.WeakReference<>(new Object());
            onEdt(() -> memory.dispatchEvent(new java.awt.event.MouseEvent(memory, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
            assertNull(garbage.get());
        } finally {
            // Config.getInstance() is shared by all tests, so the axis and the memory display are
            // set back even when an assertion fails.
            Config.getInstance().setInitialAxis(Config.QUARTER_AXIS);
            Config.getInstance().setShowSystemInformation(false);
        }
    }

    @Test
    void lookAndFeelSwitchesTheWindow() throws Exception {
        final Main<?> m = newProject();
        final String before = UIManager.getLookAndFeel().getClass().getName();
        final Thread t = answer(JList.class, list -> {
            // Picks whichever entry in the list is not selected now, so the look and feel always
            // changes.
            list.setSelectedIndex(list.getSelectedIndex() == 0 ? 1 : 0);
            button(list.getTopLevelAncestor(), "ok").doClick();
        });
        click(button(m, "lookandfeel"));
        join(t);
        final String after = UIManager.getLookAndFeel().getClass().getName();
        assertNotEquals(before, after);
        // The tree's UI class matching the one UIManager now gives shows the open window was
        // switched, not just later windows.
        assertEquals(UIManager.getUI(tree(m)).getClass(), edt(() -> tree(m).getUI().getClass()));
    }

    @Test
    void helpOpensAtThePageOfThePanelShown() throws Exception {
        final Main<?> m = newProject();
        // Robot sends real key and mouse input, so the window needs a screen and the focus.
        assertTrue(JavaHelp.HelpActive);
        final Robot robot = new Robot();
        focusTreeOnClimate(m, robot);
        // F1, with the tree focused on the climate panel, opens help at the page for that panel.
        robot.keyPress(KeyEvent.VK_F1);
        robot.keyRelease(KeyEvent.VK_F1);
        assertEquals("panel.climate", helpPage());

        focusTreeOnClimate(m, robot);
        // The help menu entry for the program also opens at the page of the panel shown.
        click(edt(() -> find(m, AbstractButton.class, b -> Translator.translate("help.to", "Post").equals(b.getText()))));
        assertEquals("panel.climate", helpPage());
        // No PDF of the help lies beside the program here.
        assertNull(edt(() -> find(m, AbstractButton.class, b -> Translator.translate("help.openPDF").equals(b.getText()))));
    }

    /**
     * A click, as the user's, gives the window and the tree the focus; then the climate is shown.
     */
    private static void focusTreeOnClimate(Main<?> m, Robot robot) {
        // The point 4 pixels inside the tree's corner is inside the tree, so the click lands on
        // it.
        final Point p = edt(() -> tree(m).getLocationOnScreen());
        robot.mouseMove(p.x + 4, p.y + 4);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> edt(() -> tree(m).isFocusOwner()));
        select(m, 0, 1);
        shown(m, ClimateDialog.class);
    }

    /**
     * The page the help viewer opened at; the viewer is closed.
     */
    private static String helpPage() {
        // Waits for any window that contains the help viewer component, then reads the ID of the
        // page it shows.
        waitFor(() -> TestApp.window(Window.class, w -> find(w, JHelp.class, x -> true) != null) != null);
        return edt(() -> {
            final Window viewer = TestApp.window(Window.class, w -> find(w, JHelp.class, x -> true) != null);
            final String id = find(viewer, JHelp.class, x -> true).getModel().getCurrentID().id;
            // Hidden so that the next check starts with the viewer closed.
            viewer.setVisible(false);
            return id;
        });
    }

    @Test
    void aboutShowsNameVersionAndCopyright() throws Exception {
        final Main<?> m = newProject();
        final StringBuilder text = new StringBuilder();
        final Thread t = answer(JLabel.class, label -> {
            final Container dialog = label.getTopLevelAncestor();
            // The predicate appends each label's text and then returns false, since append never
            // returns null; so find visits every label of the dialog and matches none.
            find(dialog, JLabel.class, l -> text.append(l.getText()).append('|') == null);
            button(dialog, "ok").doClick();
        });
        click(button(m, "about"));
        join(t);
        assertTrue(text.toString().startsWith("Post 1.0|Copyright © 20"), text.toString());
    }

    @Test
    void quitAsksToSaveAChangeAndStaysOnCancel() throws Exception {
        final Main<?> m = newProject();
        onEdt(() -> m.project.getCharacteristics().setProjectName("Unsaved"));
        // Cancel on the save question keeps the window open.
        Thread t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.CANCEL_OPTION));
        click(button(m, "quit"));
        join(t);
        assertTrue(m.isDisplayable());

        // Saving, but the file chooser is cancelled or the file can't be written: the window stays.
        t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        // Yes, then a cancelled file chooser: nothing is saved and quitting stops.
        Thread chooser = answer(JFileChooser.class, JFileChooser::cancelSelection);
        click(button(m, "quit"));
        join(t);
        join(chooser);
        assertTrue(m.isDisplayable());

        t = answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        // The folder "missing" does not exist, so the file can't be written and the window stays.
        chooser = saveAs(new File(FILES, "missing/unsaved").getAbsoluteFile());
        click(button(m, "quit"));
        join(t);
        join(chooser);
        assertTrue(m.isDisplayable());
    }
}
