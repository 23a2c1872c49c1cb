/*
 * A Swing main window that keeps a project of calculation cases shown as a tree, fills it from
 * result archives, XML files or text data files, and saves and reloads whole projects as XML
 * through JAXB. Subclasses supply the concrete project, case and component types, the JAXB class
 * lists, the configuration and the dialogs. Menu and toolbar actions and dropped files all run
 * through load or reLoadData. These update the shared project and tree, and reLoadData does its
 * unmarshalling on a SwingWorker while a wait cursor is shown on the glass pane. The tree reports
 * selections to the project, and the project reports back through contentChanged, which swaps the
 * panel on the right. The project's changed flag is checked by saveIfChanged before new, open,
 * reload and quit, so unsaved work is never dropped silently.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.format.DecimalScientificFormat;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.translation.FormattedTranslationKey;
import de.syvalio.post.Config;
import de.syvalio.post.PostData;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.gui.listener.PopupListener;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.model.CasesCellRenderer;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.post.gui.util.JStatusBar;
import de.syvalio.post.gui.util.SelectUIDialog;
import de.syvalio.post.types.WUFIImport;
import de.syvalio.post.types.WUFIPostType;
import de.syvalio.post.util.FileDrop;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.IniFile;
import de.syvalio.post.util.TextFileInterpreter;
import de.syvalio.post.util.TextFileScanner;
import de.syvalio.post.util.SingleInstance.FileMonitor;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.post.wufi1d.ResultReader;
import de.syvalio.types.WUFI1DProject;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CasesType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.ControlParamsType;
import de.syvalio.types.wufi1d.DataType;
import de.syvalio.types.wufi1d.ObjectFactory;
import de.syvalio.types.wufi1d.PostProjectType;
import de.syvalio.types.wufi1d.TimeProfileType;
import de.syvalio.types.wufi1d.TimeProfilesType;
import de.syvalio.types.wufi1d.WUFI1DType;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.helper.units.Prefix;
import de.syvalio.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.beans.property.StringProperty;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract frame parameterised by the per-case data type T. This class owns the window, menus,
 * tree and the load and save flow, and calls the abstract factory methods wherever concrete JAXB
 * types or dialogs are needed.
 */
public abstract class Main<T extends PostData> extends JFrame implements ActionListener, CaseSelectionListener, ComponentListener
{

    private static final long serialVersionUID = 1402839334549995319L;
    
    private static final Logger logger = LoggerFactory.getLogger(Main.class);
    
    /**
     * Size in bytes of the copy buffer used for each zip entry, and of the BufferedOutputStream
     * that writes extracted files.
     */
    private static final int BUFFER = 2048;
    
    // static options
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(234, 255, 217);

    // keys for action commands
    private static final String ABOUT = "about";

    /**
     * Action command that opens the look-and-feel chooser in actionPerformed.
     */
    private static final String CHANGE_UI = "changeui";
    
    /**
     * Action command for the options dialog. createMenuItem also checks it to take the mnemonic
     * from the second letter instead of the first.
     */
    private static final String OPTIONS = "options";
    
    /**
     * Given to the status bar at construction. actionPerformed answers it by calling the gc hook
     * and then System.gc.
     */
    private static final String GC = "gc";
    
    // gui components
    private final JStatusBar statusBar;
    
    /**
     * Fetched once when the field is initialised. GuiWorker shows it with a wait cursor while
     * background work runs and hides it again in done.
     */
    private final Component glassPane = getGlassPane();
    /**
     * The panel returned by populateMainPanel. contentChanged replaces its single child whenever
     * the selected case changes.
     */
    private final JPanel content;
    
    /**
     * Replaced as a whole by createProject. Every other method works on whichever instance is
     * current, so listeners must be moved over when it changes.
     */
    protected PostProject<T> project;
    
    /**
     * Single-selection tree of cases. Its model is always the current project's tree model, or
     * null for a short time while a project is rebuilt.
     */
    private final JTree tree;
    
    /**
     * Bound to the project-name property by createBinding, so the header follows edits without any
     * explicit refresh.
     */
    private final JLabel lProjectName = new JLabel("");

    /**
     * Handed to createPostProject each time a new project is built.
     */
    private final IniFile ini;

    /**
     * Null means the project has never been saved, so Save opens the file dialog. It is set only
     * after a successful save or reload.
     */
    private volatile File projectFile = null;
    
    /**
     * Submenu of recent project files. updateLastUsedMenu rebuilds it from the configuration.
     */
    private final JMenu lastUsed;
    
    /**
     * Alias of this frame for subclasses that need the window as a dialog owner.
     */
    protected final JFrame parent = this;
    
    /**
     * Runs once when the class is initialised and creates a PreloadClasses instance. The instance
     * itself is not kept.
     */
    static
    {
        @SuppressWarnings("unused")
		final PreloadClasses preload = new PreloadClasses();
    }
    
    /**
     * Builds a menu item with a translated label and the icon res/<name>16.png, so name "options"
     * loads res/options16.png. Help is attached only when helpcontext is non-null. The item
     * reports to this frame's actionPerformed only when command is non-null.
     */
    private JMenuItem createMenuItem(String name, String helpcontext, String command) 
    {
        String transName = Translator.translate(name);
        
        final JMenuItem item = new JMenuItem(transName);
        item.setIcon(ImageLoader.loadIcon("res/" + name + "16.png"));
        if (helpcontext != null)
        {
            JavaHelp.enableHelp(item, helpcontext);
        }
        
        if (command != null)
        {
            item.addActionListener(this);
            item.setActionCommand(command);
        }
        
        // The mnemonic is taken from the translated text, so the translation must have at least
        // two characters for the options entry and at least one for any other entry.
        if (OPTIONS.equals(command))
            item.setMnemonic(transName.charAt(1));
        else
            item.setMnemonic(transName.charAt(0));
        
        return item;
    }
    
    /**
     * Menu counterpart of createMenuItem, without an icon or action command. The mnemonic is the
     * first letter of the translated name, so an empty translation would fail here.
     */
    protected JMenu createMenu(String name, String helpcontext)
    {
        String transName = Translator.translate(name);
        
        final JMenu menu = new JMenu(transName);
        if (helpcontext != null)
        {
            JavaHelp.enableHelp(menu, helpcontext);
        }
        
        menu.setMnemonic(transName.charAt(0));
            
        return menu;
    }
    
    /**
     * Reads f as a zip archive and returns the contents of the entry named wufi1d.xml (any letter
     * case) as an in-memory stream. Entries whose names start with F and end with tmp are
     * extracted to disk and their files appended to results in archive order. All other entries
     * are skipped. Any exception is logged, and the method then returns whatever stream was found
     * before it, or null, so a non-zip file simply yields null.
     */
    public InputStream unzip(File f, List<File> results) 
    {
        InputStream result = null;
        try
        {
            try ( FileInputStream fis = new FileInputStream(f); 
                  ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)))
            {
                ZipEntry entry;
                File outputFolder = null;
                while((entry = zis.getNextEntry()) != null)
                {
                    OutputStream dest;
                    
                    // The project XML is collected in memory so it can be handed back as a stream
                    // after the archive has been closed.
                    if (entry.getName().toLowerCase(Locale.ENGLISH).compareTo("wufi1d.xml") == 0)
                    {
                        dest = new ByteArrayOutputStream();
                    }
                    else
                    {
                        String name = entry.getName();
                        // Only these F...tmp entries are kept on disk; load later pairs them with
                        // cases by position.
                        if (name.endsWith("tmp") && name.startsWith("F"))
                        {
                            if (outputFolder == null)
                            {
                                // The folder is created lazily under the config home and named
                                // after the archive, so archive data.zip extracts into
                                // <configHome>/data.zip/. No folder is created when no entry
                                // matches.
                                outputFolder = new File(Config.getInstance().getConfigHome().getAbsolutePath(), f.getName());
                                outputFolder.mkdirs();
                                // deleteOnExit removes files in reverse order of registration. The
                                // folder is registered before its files, so it is attempted last,
                                // after the files inside it are gone.
                                outputFolder.deleteOnExit();
                            }
                            File fo = new File(outputFolder.getAbsolutePath() + File.separator + entry.getName());
                            // Entry names may contain path segments such as ../. Any entry whose
                            // canonical path does not stay inside the extraction folder is logged
                            // and not written.
                            if (!fo.getCanonicalFile().toPath().startsWith(outputFolder.getCanonicalFile().toPath()))
                            {
                                logger.warn("skipping zip entry outside of {}: {}", outputFolder.getAbsolutePath(), name);
                                continue;
                            }
                            // results may be null when the caller wants only the XML stream.
                            if (results != null)
                            {
                                results.add(fo);
                            }
                            logger.debug("unzipping to {}", fo.getAbsolutePath());
                            fo.deleteOnExit();
                            FileOutputStream fos = new FileOutputStream(fo);
                            dest = new BufferedOutputStream(fos, BUFFER);
                        }
                        else
                        {
                            continue;
                        }
                    }
                    
                    // Copies the current entry in chunks of BUFFER bytes. read returns -1 at the
                    // end of the entry, not at the end of the archive.
                    byte data[] = new byte[BUFFER];
                    int count;
                    try
                    {
                        while ((count = zis.read(data, 0, BUFFER)) != -1)
                        { 
                          dest.write(data, 0, count); 
                          
                        }
                        dest.flush();
                    }
                    finally
                    {
                        // Closing in finally releases the file handle even when reading the entry
                        // fails. For the in-memory stream, close has no effect on the bytes
                        // already collected.
                        dest.close();
                    }
                    // The same case-insensitive name test as above. If the archive has several
                    // such entries, the last one wins.
                    if (entry.getName().toLowerCase(Locale.ENGLISH).compareTo("wufi1d.xml") == 0 && dest instanceof ByteArrayOutputStream)
                    {
                        ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) dest;
                        result = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    }
                }
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * Matches either configured project extension at the end of the name. load passes a
     * lower-cased name, so a match there needs lower-case extension strings.
     */
    private boolean isProjectFile(String fileName)
    {
        return fileName.endsWith(getConfig().getProjectFileExtension()) || fileName.endsWith(getConfig().getProjectFileXMLExtension());
    }
    
    protected abstract PostProjectType createProjectType();
    
    protected abstract CaseType createCaseType();
    
    protected abstract ComponentType createComponentType();
    
    protected abstract PostProject<T> createPostProject(IniFile ini);
    
    protected abstract void updateProject(PostProjectType wpt);

    protected abstract PostProjectType createPostProjectType(PostProjectType wpt);
    
    protected abstract String getHelpFileName();
    
    protected abstract List<Image> getIcons();
    
    private String getProjectFileExt()
    {
        return getConfig().getProjectFileExtension();
    }
    
    protected abstract Config getConfig();
    
    /**
     * Builds a new JAXBContext from the subclass's project classes on every call and casts the
     * root element to PostProjectType. A file whose root is another type fails with
     * ClassCastException.
     */
    private PostProjectType unmarshal(File projectFile) throws JAXBException
    {
        final JAXBContext jaxbContext = JAXBContext.newInstance(projectTypeClasses());
        final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        
        return (PostProjectType) unmarshaller.unmarshal(projectFile);
    }

    /**
     * Writes indented XML. It marshals the object returned by createPostProjectType(wpt) rather
     * than wpt itself, so the subclass decides the root element that goes to disk.
     */
    private void marshal(PostProjectType wpt, File projectFile) throws JAXBException
    {
        final JAXBContext context = JAXBContext.newInstance(projectTypeClasses());
        final Marshaller marshaller = context.createMarshaller();

        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(createPostProjectType(wpt), projectFile);
    }
    
    protected abstract Class<?>[] projectTypeClasses();
    
    protected abstract Class<?>[] postTypeClasses();
    
    protected abstract JDialog createOptionsDialog();
    
    protected abstract JDialog createAboutDialog();
    
    protected abstract DefaultVersion defaultVersion();
    
    /**
     * Packs the dialog and centres it on this frame. For example, a frame at x 100 with width 800
     * and a dialog 300 wide gives x = 100 + (800 - 300) / 2 = 350. The same is done vertically.
     */
    private void showDialog(JDialog dlg)
    {
        dlg.pack();
        final Rectangle r = getBounds();
        final Rectangle r1 = dlg.getBounds();
        r1.x = r.x + (r.width - r1.width) / 2;
        r1.y = r.y + (r.height - r1.height) / 2;
        dlg.setBounds(r1);
        // The minimum size is fixed at the packed size, so the user cannot shrink the dialog below
        // its layout.
        dlg.setMinimumSize(dlg.getPreferredSize());
        dlg.setVisible(true);
    }
    
    private void showOptions()
    {
        final JDialog options = createOptionsDialog();
        JavaHelp.enableHelp(options, "menus.view.options");
        JavaHelp.enableHelp(options.getContentPane(), "menus.view.options");
        // Because the dialog is modal, setVisible inside showDialog blocks until it is closed.
        options.setModal(true);
        showDialog(options);
    }
    
    private void showAboutDialog()
    {
        showDialog(createAboutDialog());
    }
    
    /**
     * Imports one file into the current project. A zip containing project XML brings its
     * characteristics, cases and the matching extracted result files. A project file starts an
     * asynchronous reload. A plain XML file is tried as project XML. Anything else is handed to
     * the text import. A null or missing file is ignored.
     */
    public void load(File f)
    {
        if (f == null)
            return;
        if (!f.exists())
            return;
        
        final List<File> results = new ArrayList<>();

        WUFI1DType wt = null;
        
        // try-with-resources accepts the null that unzip returns for non-zip files and then skips
        // closing it.
        try (InputStream in = unzip(f, results); )
        {
            if (in != null)
            {
                wt = WUFI1DProject.load(in);
            }
            else
            {
                final String fileName = f.getName().toLowerCase(Locale.ENGLISH);
                if (isProjectFile(fileName))
                {
                    // reLoadData finishes later on a worker, so this returns at once and skips the
                    // final row selection below.
                    reLoadData(f);
                    return;
                }
                if (fileName.endsWith("xml"))
                {
                    try
                    {
                        wt = WUFI1DProject.load(f);
                    }
                    catch (Exception ex)
                    {
                        // A parse failure is expected for XML that is not project XML. It leaves
                        // wt null, so the file falls through to the import branch below. Other
                        // errors are logged.
                        if (!(ex instanceof UnmarshalException))
                            logger.error(ex.getMessage(), ex);
                    }
                }
            }
        }
        catch(IOException e)
        {
            logger.error(e.getMessage(), e);
        }
        
        if (wt != null)
        {
            // Clears the selection before the cases are replaced.
            tree.setSelectionPath(null);
            final CharacteristicsType ct = wt.getCharacteristics();
            createBinding(ct);
            project.setCharacteristicsType(ct);
            
            final CasesType<CaseType> cases = wt.getCases();

            // give unnamed components a default name and description
            for (CaseType c : cases.getCase())
            {
                // Cases from the file may carry empty component names or descriptions. Both get
                // the translated inner-surface label, so every tree node has text to show.
                final ComponentType ctt = c.getComponent();
                String componentName = ctt.getName();
                if (StringUtils.isEmpty(componentName))
                {
                    componentName = Translator.translate("innersurface");
                    ctt.setName(componentName);
                }
                componentName = ctt.getDescription();
                if (StringUtils.isEmpty(componentName))
                {
                    componentName = Translator.translate("innersurface");
                    ctt.setDescription(componentName);
                }
            }
            
            // Any selection present now is restored after the tree is rebuilt. Otherwise the first
            // row is selected.
            final TreePath selection = tree.getSelectionPath();
            // The returned list holds one data object per case, in case order. The loop below
            // fills it with climate data.
            List<T> d = project.setCaseType(cases.getCase());

            // A post-order walk yields every node of the new model, so expandTree opens the whole
            // tree.
            final Enumeration toExpand = ((DefaultMutableTreeNode)tree.getModel().getRoot()).postorderEnumeration();
            expandTree(toExpand, true);

            if (selection != null)
                tree.setSelectionPath(selection);
            else
                tree.setSelectionRow(0);
            tree.requestFocusInWindow();
            
            // Case i gets the i-th extracted result file. The loop stops at the shorter of the two
            // lists, so 3 cases and 2 result files leave the third case without climate data.
            final long dSize = d.size();
            final long resultSize = results.size();
            // climate data
            for (int i = 0; i < dSize && i < resultSize; i++)
            {
                T wd = d.get(i);
                
                try
                {
                	// Each result file is read independently. A failure is logged, and the loop
                	// goes on with the next case.
                	final ResultReader reader = new ResultReader(results.get(i));
                    
                    int n = reader.getNDataBlocks();
                    int k = 0;
                    final List<ClimateDataType> climateData = new ArrayList<>();
                    
                    // The column read is the second-to-last element of each block. With 50
                    // elements, for example, index is 48.
                    final int index = reader.getNumberOfElements() - 2;
                    // The reader is rewound after the count and size queries, so getNextData
                    // starts from the first block.
                    reader.reset();

                    // Reads at most n blocks. The time field is the running block number 0, 1, 2
                    // and so on.
                    while (reader.getNextData() && k < n)
                    {
                        final ClimateDataType type = new ClimateDataType();
                        type.setTime(k);
                        type.setTe(reader.getTeta(index));
                        // The humidity value is divided by 100 before storing, so 80 becomes 0.8.
                        type.setRh(reader.getPhi(index) / 100f);
                        climateData.add(type);
                        k++;
                    }

                    // A short file is logged but still applied, so the case keeps the k blocks
                    // that were read.
                    if (k < n)
                    {
                        logger.error("error during reading the file: k {}, n {}", k, n);
                    }
                    
                    wd.setClimateData(climateData);
                }
                catch(Exception e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        else
        {
            // This is the text import. wb, if not null, describes the import and names the data
            // file, which is resolved next to f. Otherwise f itself is read as the data file.
            final WUFIPostType wb = WUFIImport.load(f, postTypeClasses());

            final File ff;
            if (wb == null)
                ff  = f;
            else
                ff = f.toPath().resolveSibling(wb.getDataFileName()).toFile();
            if (ff.exists() && ff.canRead())
            {
                try
                {
                    final TextFileScanner tfs = new TextFileScanner(ff);
                    final TextFileInterpreter tfi = new TextFileInterpreter(tfs, wb);
                    // Nothing is added unless the interpreter recognises the file format. An
                    // unrecognised file only reaches the delete-after-load step below.
                    if (tfi.isDetected())
                    {
                        String caseName = "";
                        project.removeEmptyCases(false);
                        final CaseType ct = createCaseType();
                        final ComponentType ctt = createComponentType();
                        boolean isWufiGraphFile = false;
                        // With an import description, the case name, comment, component name and
                        // start date come from it. Without one, the case is numbered and the date
                        // comes from the data file.
                        if (wb != null)
                        {
                            caseName = wb.getCaseName();
                            if (StringUtils.isEmpty(caseName))
                                caseName = "#" + PostProject.CASE_ID_TO_DISPLAY++;
                            ct.setName(caseName);

                            // The depth field doubles as a marker. When it holds this literal, no
                            // depth tooltip line is built and the component is named after the
                            // marker.
                            isWufiGraphFile = "WUFI Graph".equals(wb.getDepth());
                            
                            String sDepth;
                            if (StringUtils.isNotBlank(wb.getDepth()) && !isWufiGraphFile)
                            {
                                final DecimalScientificFormat format = new DecimalScientificFormat();
                                // The depth is parsed as a Dimension in the current unit and
                                // converted from the unprefixed value to centi, to match the cm
                                // label in the tooltip.
                                final double depth = Prefix.NONE.convert(new Dimension(wb.getDepth()).getValue(Translator.unit()).doubleValue(), Prefix.CENTI);
                                sDepth = Translator.translate("depth.tooltip") + ": " + format.format(depth) + " " + Translator.translate("cm") + "\n";
                            }
                            else
                                sDepth = "";
                            
                            String sMaterial = wb.getLayerName();
                            if (StringUtils.isNotBlank(sMaterial))
                                sMaterial = Translator.translate("material.tooltip") + ": " + sMaterial;
                            else
                                sMaterial = "";
                            
                            // The comment holds the depth line, the material line, both or
                            // neither, in that order.
                            ct.setComment(sDepth + sMaterial);
                            
                            if (isWufiGraphFile)
                                ctt.setName("WUFI Graph");
                            else
                                ctt.setName(Translator.translate("depth") + ": " + wb.getDepth() + " m");
                            
                            // The description and the single time profile both take the
                            // calculation start in the shared date format.
                            ctt.setDescription(Translator.translate("calculation.start") + ": " + Formats.getDateFormat().format(wb.getStartOfCalculation().getTime()));
                            
                            // Each case gets control parameters holding one time profile whose
                            // date is the calculation start, as project-loaded cases also have.
                            final ControlParamsType cpt = PostProject.OBJECTFACTORY.createControlParamsType();
                            ct.setControlParams(cpt);
                            final TimeProfilesType tpts = PostProject.OBJECTFACTORY.createTimeProfilesType();
                            cpt.setTimeProfiles(tpts);
                            final TimeProfileType tpt = PostProject.OBJECTFACTORY.createTimeProfileType();
                            tpt.setDate(Formats.getDateFormat().format(wb.getStartOfCalculation().getTime()));
                            tpts.getTimeProfile().add(tpt);
                        }
                        else
                        {
                            ct.setName("#" + PostProject.CASE_ID_TO_DISPLAY++);
                            
                            final ControlParamsType cpt = PostProject.OBJECTFACTORY.createControlParamsType();
                            ct.setControlParams(cpt);
                            final TimeProfilesType tpts = PostProject.OBJECTFACTORY.createTimeProfilesType();
                            cpt.setTimeProfiles(tpts);
                            final TimeProfileType tpt = PostProject.OBJECTFACTORY.createTimeProfileType();
                            
                            // Without a date in the file, the time profile uses the initial date
                            // from DateUtil and the description stays unset.
                            Date date = tfi.getDate();
                            if (date != null)
                            {
                                ctt.setDescription(Translator.translate("calculation.start") + ": " + Formats.getDateFormat().format(date));
                                tpt.setDate(Formats.getDateFormat().format(date));
                            }
                            else
                                tpt.setDate(Formats.getDateFormat().format(DateUtil.getInitialDate()));
                            tpts.getTimeProfile().add(tpt);
                        }
                        
                        ct.setComponent(ctt);
                        // Only the branch without an import description leaves the component name
                        // unset, so its case shows the data file's absolute path.
                        if (ct.getComponent().getName() == null)
                        {
                            ct.getComponent().setName(ff.getAbsolutePath());
                        }
                        
                        // insert climate data
                        final List<ClimateDataType> data = tfi.getData();
                        
                        // The parsed list is copied into the case's data items here, and the same
                        // list object is also given to the new data object below.
                        ct.getData().getItem().addAll(data);
                        
                        // The names passed to addCase are: the case name, or the file name when
                        // the case name is empty; the component name; and, except for graph files,
                        // the description.
                        List<String> surfaceNames = new ArrayList<>();
                        surfaceNames.add(caseName.isEmpty() ? ff.getName() : caseName);
                        surfaceNames.add(ct.getComponent().getName());
                        if (!isWufiGraphFile)
                            surfaceNames.add(ct.getComponent().getDescription());
                              
                        final PostData d = project.addCase(ct, surfaceNames.toArray(new String[surfaceNames.size()]));
                        {   
                            // Re-expands every node so the new case is visible. expandTree with
                            // true also opens the newly added last child.
                            final Enumeration toExpand = ((DefaultMutableTreeNode)tree.getModel().getRoot()).postorderEnumeration();
                            expandTree(toExpand, true);
                        }
                        d.setClimateData(data);
                    }
                }
                catch(IOException e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
            // Delete-after-load is honoured only when an import description asks for it. The data
            // file goes first, then the imported file.
            boolean deleteAfterLoad = false;
            if (wb != null)
                deleteAfterLoad = wb.isDeleteAfterLoad();
            if (deleteAfterLoad)
            {
                // remove the data file and the imported file
                File bak = new File(ff.getAbsolutePath() + ".bak");
                // Each file is renamed to .bak and then deleted. If the rename fails, the original
                // is deleted directly. isFile skips files that are already gone.
                if (!ff.renameTo(bak))
                    bak = ff;
                if (bak.isFile() && !bak.delete())
                    logger.warn("could not delete {}", bak.getName());
                bak = new File(f.getAbsolutePath() + ".bak");
                if (!f.renameTo(bak))
                    bak = f;
                if (bak.isFile() && !bak.delete())
                    logger.warn("could not delete {}", bak.getName());
            }
        }
        // Every branch that reaches this point ends with the first row selected.
        tree.setSelectionPath(tree.getPathForRow(0));
    }
    
    /**
     * Binds the project-name label to the given characteristics. The binding is set up on the
     * event thread, and invokeAndWait makes callers on other threads wait for it. Interruption or
     * a failure in the binding is only logged.
     */
    private void createBinding(CharacteristicsType characteristics)
    {
        final StringProperty property = characteristics.projectNameProperty();
        if (SwingUtilities.isEventDispatchThread())
        {
            BindingUtil.bind(property, lProjectName);
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(() -> BindingUtil.bind(property, lProjectName));
            }
            catch (InterruptedException | InvocationTargetException e)
            {
                logger.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Builds the menu bar: a file menu (new, open, the project actions, options, quit), any
     * subclass menus, then help with the about action last.
     */
    private JMenuBar createMenu(Action actionNew, Action actionLoad, Collection<?> projectActions, Action actionQuit, Action actionAbout)
    {
        final JMenuBar menu = new JMenuBar();
        JMenu file = createMenu("file", "menus.file");
        menu.add(file);
        file.add(actionNew);
        file.add(actionLoad);
        file.addSeparator();
        for (Object o : projectActions)
        {
            // Order matters: JMenu is a JMenuItem and JSeparator is a JComponent, so the
            // recent-files submenu goes through the JMenuItem branch and separators become real
            // menu separators. Elements of any other type are ignored.
            if (o instanceof Action)
                file.add((Action)o);
            else if (o instanceof JSeparator)
                file.addSeparator();
            else if (o instanceof JMenuItem)
                file.add((JMenuItem)o);
            else if (o instanceof JComponent)
                file.add((JComponent)o);
        }
        file.addSeparator();
        file.add(createMenuItem("options", "menus.file", OPTIONS));
        file.addSeparator();
        file.add(actionQuit);
        
        for (JMenu subMenu : createAdditionalMenu())
            menu.add(subMenu);
        
        JMenu help = createMenu("help", "menus.file");
        menu.add(help);
        
        // Starts true when the help system is active, so the separator before About appears when
        // at least one help entry exists.
        boolean addedHelp = JavaHelp.HelpActive;
        if (JavaHelp.HelpActive)
        {
            JMenuItem itemHelp = new JMenuItem(Translator.translate("help.to", defaultVersion().name()));
            itemHelp.setMnemonic(KeyEvent.VK_H);
            // F1 opens the help contents from this item.
            itemHelp.setAccelerator(KeyStroke.getKeyStroke("F1"));
            JavaHelp.enableHelp(itemHelp, "top");
            help.add(itemHelp);
            JavaHelp.enableHelpMenu(itemHelp);
        }
        
        // The PDF is looked up relative to the working directory as <helpFileName>_<language>.pdf,
        // for example help_en.pdf for help file name help and English. No menu entry is added when
        // the file is missing.
        final Path helpPDF = Paths.get(getHelpFileName() + "_" + Translator.usedLocale().getLanguage() + ".pdf");
        if (Files.exists(helpPDF))
        {
            JMenuItem itemPdf = new JMenuItem(Translator.translate("help.openPDF"));
            itemPdf.addActionListener(evt -> {
                try
                {
                    Desktop.getDesktop().open(helpPDF.toFile());
                }
                catch (IOException e)
                {
                    logger.error(e.getMessage(), e);
                }
            });
            help.add(itemPdf);
            addedHelp = true;
        }
        if (addedHelp)
            help.addSeparator();
        help.add(actionAbout);
        
        return menu;
    }
    
    /**
     * Hook for extra menus placed between File and Help. The default adds none.
     */
    protected Iterable<? extends JMenu> createAdditionalMenu()
    {
        return Collections.emptyList();
    }
    
    /**
     * Replaces the current project with a new one. The old one is stopped and detached first:
     * calculation aborted, both listeners removed, cases cleared, model dropped, file forgotten.
     * Otherwise it would keep receiving tree events.
     */
    private void createProject()
    {
        if (project != null)
        {
            project.abortCalculation();
            project.removeCaseSelectionListener(this);
            tree.removeTreeSelectionListener(project);
            lProjectName.setText("");
            
            project.setCaseType(new ArrayList<>());

            tree.setModel(null);
            projectFile = null;
        }
        // The tree selection listener is registered before the first case is created, so
        // selections of that case reach the project.
        project = createPostProject(ini);
        tree.setModel(project.getTreeModel());
        tree.addTreeSelectionListener(project);

        final CharacteristicsType ct = PostProject.OBJECTFACTORY.createCharacteristicsType();
        project.setCharacteristicsType(ct);
        createBinding(ct);
            
        project.addCaseSelectionListener(this);
        // A new project always starts with one empty case.
        project.createNewCase();
        
        // Clears the changed flag after that case is added, so a new, untouched project does not
        // trigger the save prompt.
        project.resetHasProjectChanged();
        setTitle();
    }
    
    /**
     * Uses the default light background for the tree.
     */
    public Main(IniFile ini)
    {
        this(ini, DEFAULT_BACKGROUND_COLOR);
    }
    
    public Main(IniFile ini, Color color)
    {
        this(ini, color, false);
    }

    /**
     * addDirectHelpButton adds a toolbar button for direct help. color is used for the tree, its
     * renderer and the look-and-feel default.
     */
    public Main(IniFile ini, Color color, boolean addDirectHelpButton)
    {
        // Closing is handled by exitAndSave, so the user can cancel when unsaved changes exist.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                exitAndSave();
            }
        });

        this.ini = ini;

        // Set up before any component asks for help ids.
        JavaHelp.setHelpSet(null, getHelpFileName());
        setIconImages(getIcons());

        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        final MenuAction actionNew = new MenuAction("new", true)
        {
            private static final long serialVersionUID = -7157451078917678977L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (saveIfChanged())
                {
                    // Case numbering restarts at #1 for the new project.
                    PostProject.CASE_ID_TO_DISPLAY = 1;
                    createProject();
                    for (int i = 0; i < tree.getRowCount(); i++)
                        tree.expandRow(i);
                    
                    tree.setSelectionPath(tree.getPathForRow(0));
                }
            }
        };
        actionNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                InputEvent.CTRL_DOWN_MASK));

        final MenuAction actionLoadProject = new MenuAction("project.load", true)
        {
            private static final long serialVersionUID = -4715610786752374219L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                loadData();
            }
        };
        actionLoadProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

        // Mixed list of actions, a submenu and a separator that createMenu places into the file
        // menu in this order.
        final List<Object> projectActions = new ArrayList<>(8);
        projectActions.add(actionLoadProject);

        lastUsed = new JMenu(Translator.translate("open.re"));
        projectActions.add(lastUsed);
        projectActions.add(new JSeparator());
        // Safe to call before the tree exists, because the menu is filled later through
        // invokeLater.
        updateLastUsedMenu();

        final MenuAction actionSave = new MenuAction("save", true)
        {
            private static final long serialVersionUID = -4074383668832911804L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The first save of a new project asks for a file name. Later saves overwrite
                // projectFile directly.
                if (projectFile == null)
                    saveDialog();
                else
                    saveData();
            }
        };
        actionSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.CTRL_DOWN_MASK));
        actionSave.setEnabled(true);
        projectActions.add(actionSave);

        final MenuAction actionSaveAs = new MenuAction("save.as", false)
        {
            private static final long serialVersionUID = 8714162518295898247L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveDialog();
            }
        };
        actionSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                InputEvent.CTRL_DOWN_MASK));
        actionSaveAs.setEnabled(true);
        projectActions.add(actionSaveAs);

        final MenuAction actionLoad = new MenuAction("open", true)
        {

            private static final long serialVersionUID = -7573929523339675684L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (saveIfChanged())
                {
                    final JFileChooser fc = new JFileChooser(getConfig().getLastOpenDir());
                    // The chooser keeps its default filter active and offers the project filter as
                    // an extra choice, so any file type can be picked for import.
                    final FileFilter defaultFilter = fc.getFileFilter();
                    fc.addChoosableFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));
                    fc.setFileFilter(defaultFilter);
                    fc.setMultiSelectionEnabled(true);

                    if (fc.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION)
                    {
                        final File[] files = fc.getSelectedFiles();
                        final TreePath selection = tree.getSelectionPath();
                        final int selectionRow = tree.getRowForPath(selection);

                        // Created on the event thread, which shows the wait cursor at once. Only
                        // the loop runs in the background.
                        new GuiWorker()
                        {

                            @Override
                            protected Object doInBackground() throws Exception
                            {
                                // Files are loaded one after another on the event thread.
                                // invokeAndWait makes each finish before the next starts.
                                for (File f : files)
                                {
                                    // load changes the tree, so it runs on the event thread.
                                    SwingUtilities.invokeAndWait(() -> load(f));
                                }
                                return null;
                            }

                            @Override
                            protected void customDone()
                            {
                                final Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
                                expandTree(expanded, true);

                                // If the old selection no longer exists, the same row number is
                                // reselected if the tree is still long enough, else row 0. For
                                // example, row 5 in a tree now 3 rows long falls back to row 0.
                                if (selection == null || tree.getRowForPath(selection) == -1)
                                {
                                    if (tree.getRowCount() > selectionRow)
                                        tree.setSelectionRow(selectionRow);
                                    else
                                        tree.setSelectionRow(0);
                                }
                                else
                                {	
                                    tree.setSelectionPath(selection);
                                }
                                
                                // Remembers the folder of the first chosen file for the next open
                                // dialog.
                                getConfig().setLastOpenDir(files[0].getParent());
                            }
                        }.execute();
                    }

                }
            }
        };
        actionLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.CTRL_DOWN_MASK));

        final MenuAction actionQuit = new MenuAction("quit", true)
        {
            private static final long serialVersionUID = -3690993735967769124L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                exitAndSave();
            }
        };
        actionQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                InputEvent.ALT_DOWN_MASK));

        final MenuAction actionAbout = new MenuAction(ABOUT, true)
        {
            private static final long serialVersionUID = -51889580889878751L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                showAboutDialog();
            }
        };

        final Action actionDeleteCase = new MenuAction("case.delete")
        {
            private static final long serialVersionUID = 4318009401970187403L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Expanded paths are saved before deleting and reopened afterwards. false is
                // passed because no new node needs expanding.
                final Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
                project.deleteActiveCase();
                expandTree(expanded, false);
                tree.setSelectionRow(0);
            }
        };

        final Action actionAddCase = new MenuAction("case.add")
        {
            private static final long serialVersionUID = 1830617258884552269L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the current selection while the new case is appended and opened as the
                // root's last child.
                final TreePath selection = tree.getSelectionPath();
                final Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
                project.createNewCase();
                expandTree(expanded, true);
                tree.setSelectionPath(selection);
            }
        };

        final JMenuBar menu = createMenu(actionNew, actionLoad, projectActions, actionQuit, actionAbout);
        JPanel top = new JPanel(new BorderLayout());
        top.add(menu, BorderLayout.NORTH);
        JToolBar tb = new JToolBar(SwingConstants.HORIZONTAL);
        JavaHelp.enableHelp(tb, "html.ToolBar");
        tb.setFloatable(false);
        tb.setRollover(true);
        top.add(tb, BorderLayout.SOUTH);
        panel.add(top, BorderLayout.NORTH);
        tb.add(actionNew);
        tb.add(actionLoad);
        tb.add(actionSave);
        tb.addSeparator();
        tb.add(actionDeleteCase);
        tb.add(actionAddCase);
        // Hook for subclasses to add buttons after the case actions.
        addAdditionalToolBarItems(tb);
        if (addDirectHelpButton)
        {
            tb.addSeparator();
            final JButton btnHelp = new JButton(ImageLoader.loadIcon("res/helpdirect16.png"));
            btnHelp.setToolTipText(Translator.translate("help.direct"));
            JavaHelp.enableHelpButton(btnHelp);
            tb.add(btnHelp);
        }
        // Tree subclass whose updateUI runs on every look-and-feel change. It puts back the custom
        // background, which the change resets, and refreshes the case dialogs held by the nodes.
        tree = new JTree()
        {
            private static final long serialVersionUID = 3932069117474830879L;

            // Recursively refreshes the dialog of each CaseTreeNode. These panels need not be
            // inside the frame's component hierarchy at that moment, so updateComponentTreeUI on
            // the frame would not reach them.
            private void updateChild(DefaultMutableTreeNode node)
            {
            	final Object o = node.getUserObject();
                if (o instanceof CaseTreeNode)
                {
                	final Container c = ((CaseTreeNode) o).getDialog();
                    if (c != null)
                    {
                        SwingUtilities.updateComponentTreeUI(c);
                    }
                }
                for (int i = 0; i < node.getChildCount(); i++)
                    updateChild((DefaultMutableTreeNode) node.getChildAt(i));
            }

            @Override
            public void updateUI()
            {
                super.updateUI();
                setBackground(color);
                final TreeModel model = getModel();
                // During construction no model may be set yet, so the walk is skipped then.
                if (model != null)
                    updateChild((DefaultMutableTreeNode) model.getRoot());
            }
        };
        // Registration is needed for the renderer's tooltips to show.
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        tree.setOpaque(true);
        tree.setBackground(color);
        // Makes the colour the look-and-feel default for trees as well, so it survives UI
        // reinstalls.
        UIManager.put("Tree.background", color);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        final CasesCellRenderer ccr = new CasesCellRenderer();
        ccr.setBackground(color);
        tree.setCellRenderer(ccr);
        tree.setBackground(color);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        JavaHelp.setHelpIdforComponent(tree, "panel.tree");
        ToolTipManager.sharedInstance().registerComponent(tree);

        final JPanel main = new JPanel();
        // content must be assigned before createProject, because creating the first case can
        // trigger contentChanged.
        content = populateMainPanel(main);
        createProject();
        
        final JScrollPane treeSP = new JScrollPane(tree);
        // Keeps the tree pane at least 120 pixels wide when the split divider is dragged.
        treeSP.setMinimumSize(new java.awt.Dimension(120, 0));
        final JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSP, new JScrollPane(main));
        panel.add(sp, BorderLayout.CENTER);

        statusBar = new JStatusBar(this, GC);

        panel.add(statusBar, BorderLayout.SOUTH);

        statusBar.setStatus(Translator.translate("authors") + ": " + Translator.translate("authors.name"));
        
        setContentPane(panel);
        
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        
        // Dropped files are loaded synchronously on the event thread, one by one. Expanded paths
        // are kept across each load, and the previous selection is restored once all files are
        // done.
        new FileDrop(this, new FileDrop.Listener()
        {
            @Override
            public void filesDropped(File[] files)
            {
                final TreePath selection = tree.getSelectionPath();
                for (File f : files)
                {
                    final Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
                    load(f);
                    expandTree(expanded, true);
                }
                tree.setSelectionPath(selection);
            }
        });
        
        JavaHelp.enableHelpKey(getContentPane());
        
        // Runs after the constructor returns, so the first case is selected and focused once the
        // frame is built.
        SwingUtilities.invokeLater(() ->{
            tree.setSelectionRow(0);
            tree.requestFocusInWindow();
        });
    }
    
    /**
     * Quits only when saveIfChanged allows it, that is, when there are no changes, the user
     * discards them, or the save succeeds.
     */
    private void exitAndSave()
    {
        if (saveIfChanged())
            exit();
    }

    /**
     * Returns true when the caller may go on. Without changes it returns at once. No means discard
     * and go on. Cancel or closing the dialog stops. Yes returns the save result, so a failed or
     * cancelled save also stops.
     */
    private boolean saveIfChanged()
    {
        if (hasChanged())
        {
            final FormattedTranslationKey message = new FormattedTranslationKey("message.input.changed.save", "\n\n");
            
            int returnVal = JOptionPane.showConfirmDialog(this, Translator.translate(message),
                    Translator.translate("message.confirm.save"), JOptionPane.YES_NO_CANCEL_OPTION);
            boolean withSave = (returnVal == JOptionPane.YES_OPTION);
            if (returnVal == JOptionPane.CANCEL_OPTION || returnVal == JOptionPane.CLOSED_OPTION)
            {
                return false;
            }
            else if (withSave)
            {
                if (projectFile == null)
                    return saveDialog();
                else
                    return saveData();
            }
        }
        return true;
    }

    /**
     * Shuts down the status bar and the file monitor, aborts any running calculation, then
     * disposes this frame and every other displayable frame.
     */
    private void exit()
    {
        if (statusBar != null)
            statusBar.shutdown();
        
        FileMonitor.getInstance().shutdown();

        project.abortCalculation();

        setVisible(false);
        dispose();
        for (Frame frame : Frame.getFrames())
        {
            if (frame.isDisplayable())
                frame.dispose();
        }
    }
    
    /**
     * A null project counts as unchanged.
     */
    private boolean hasChanged()
    {
        return (project != null && project.hasProjectChanged());
    }
    
    /**
     * Hook for subclass toolbar items. The default adds nothing.
     */
    protected void addAdditionalToolBarItems(JToolBar toolBar)
    {
    }

    /**
     * Returns true only when the project was saved.
     */
    private boolean saveDialog()
    {
        final JFileChooser fc = new JFileChooser(getConfig().getLastSaveAsDir());
        fc.setFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));
        if (fc.showSaveDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            // Adds the project extension when the chosen name lacks it. With extension .ext, for
            // example, report becomes report.ext, while Report.EXT is kept because the path is
            // lower-cased for the test.
            if (!file.getPath().toLowerCase(Locale.US).endsWith(getProjectFileExt()))
            {
                file = new File(file.getPath() + getProjectFileExt());
            }

            if (file.exists())
            {
                int ret = GuiUtil.showOverwriteDialog(JOptionPane.getRootFrame());
                // Declining the overwrite returns false and leaves projectFile unchanged.
                if (ret == JOptionPane.YES_OPTION)
                {
                    projectFile = file;
                    return saveData();
                }
            }
            else
            {
                projectFile = file;
                return saveData();
            }
        }
        return false;
    }

    /**
     * Called through CaseSelectionListener with the panel of the selected case. null just empties
     * the content area. revalidate and repaint are needed because the children changed after
     * layout.
     */
    @Override
    public void contentChanged(Container newContent)
    {
        if (content != null)
        {
            content.removeAll();
            if (newContent != null)
            {
                content.add(newContent);
                newContent.repaint();
                // Points the tree's help context at the new panel.
                JavaHelp.enableHelp(tree, newContent);
            }
            
            content.revalidate();
            content.repaint();
        }
    }

    /**
     * Lays out three rows in a GridBagLayout: the project name header, a separator, and a content
     * panel. Only the content panel gets vertical weight, so it takes all extra height. It returns
     * that content panel.
     */
    private JPanel populateMainPanel(JPanel main)
    {
        main.removeAll();
        final GridBagLayout gbl = new GridBagLayout();
        main.setLayout(gbl);

        GridBagConstraints gblc = new GridBagConstraints();
        // One constraints object is reused for every cell. Each setConstraints call copies it, so
        // later edits do not change cells already placed.
        gblc.ipadx = 8;
        gblc.fill = GridBagConstraints.HORIZONTAL;
        gblc.weightx = 1;

        Border b = new EmptyBorder(8, 8, 8, 8);
        
        final GridBagLayout pl = new GridBagLayout();
        final JPanel pprj = new JPanel(pl);
        pprj.setBorder(b);
        main.add(pprj);
        gblc.gridy = 0;
        gbl.setConstraints(pprj, gblc);

        JSeparator sep1 = new JSeparator(JSeparator.HORIZONTAL);
        main.add(sep1);

        gblc.gridy++;
        gbl.setConstraints(sep1, gblc);

        JPanel content = new JPanel(new GridLayout());
        content.setBorder(b);
        main.add(content);
        gblc.gridy++;
        // Only this third row fills both directions with weighty 1. fill is set back to horizontal
        // right after for the header cells.
        gblc.fill = GridBagConstraints.BOTH;
        gblc.weighty = 1.0;
        gbl.setConstraints(content, gblc);
        gblc.fill = GridBagConstraints.HORIZONTAL;
        JLabel l0 = new JLabel(Translator.translate("project") + ":");
        pprj.add(l0);
        gblc.gridx = 0;
        gblc.gridy = 0;
        // Inside the header, the label has no horizontal weight and the name label takes all extra
        // width.
        gblc.weightx = 0;
        pl.setConstraints(l0, gblc);

        pprj.add(lProjectName);
        gblc.gridx = 1;
        gblc.weightx = 1;
        pl.setConstraints(lProjectName, gblc);
        
        // This is the local panel, which shadows the field of the same name. The constructor
        // stores the returned panel in the field.
        return content;
    }

    /**
     * Dispatches the command strings of menu items built by createMenuItem and of the status bar.
     * Each check is independent, so exactly one branch matches a known command and unknown
     * commands do nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        final String cmd = e.getActionCommand();
        if (ABOUT.equals(cmd))
            showAboutDialog();
        if (CHANGE_UI.equals(cmd))
        {
            try
            {
                // The chooser is placed at the centre of the frame. A null result means the user
                // cancelled.
                final UIManager.LookAndFeelInfo result = SelectUIDialog.showDialog(this, getX() + getWidth() / 2, getY() + getHeight() / 2);
                if (result != null)
                {
                    UIManager.setLookAndFeel(result.getClassName());
                    SwingUtilities.updateComponentTreeUI(this);
                    // Popup menus are outside the frame's component tree, so they are refreshed
                    // one by one from the list PopupListener keeps.
                    for (JPopupMenu popup : PopupListener.allPopups)
                        SwingUtilities.updateComponentTreeUI(popup);
                }
            }
            catch (Exception ex)
            {
                logger.error(ex.getMessage(), ex);
            }
        }
        
        if (GC.equals(cmd))
        {
            // The subclass hook runs before the JVM collection request.
            gc();
            System.gc();
        }
        
        if (OPTIONS.equals(cmd))
        {
            showOptions();
        }
    }
    
    /**
     * Hook for subclasses to release their own caches. The default does nothing.
     */
    protected void gc()
    {
    }
    
    /**
     * Returns false when the project file could not be written.
     */
    private boolean saveData()
    {
        // Builds a fresh project tree for JAXB: characteristics copied field by field, then each
        // case converted by createCaseType, with a new data element holding that case's climate
        // data. On success it clears the changed flag, updates the title and the recent-files
        // menu. On any exception it returns false and leaves the flag set.
        try
        {
            // The save folder is recorded before writing, so it is remembered even if marshalling
            // then fails.
            getConfig().setLastSaveAsDir(projectFile.getParent());
            final ObjectFactory of = new ObjectFactory();
            final PostProjectType wpt = createProjectType();
            final CharacteristicsType characteristicsType = of.createCharacteristicsType();
            wpt.setCharacteristics(characteristicsType);
            final CharacteristicsType projectCharacteristics = project.getCharacteristics();
            characteristicsType.setProjectName(projectCharacteristics.getProjectName());
            characteristicsType.setProjectNumber(projectCharacteristics.getProjectNumber());
            characteristicsType.setCustomer(projectCharacteristics.getCustomer());
            characteristicsType.setContactPerson(projectCharacteristics.getContactPerson());
            characteristicsType.setAreaCode(projectCharacteristics.getAreaCode());
            characteristicsType.setStreet(projectCharacteristics.getStreet());
            characteristicsType.setPhone(projectCharacteristics.getPhone());
            characteristicsType.setFax(projectCharacteristics.getFax());
            characteristicsType.setEMail(projectCharacteristics.getEMail());
            characteristicsType.setEditor(projectCharacteristics.getEditor());
            characteristicsType.setDateOfProject(projectCharacteristics.getDateOfProject());
            characteristicsType.setRemarks(projectCharacteristics.getRemarks());
            final CasesType<CaseType> cases = of.createCasesType();
            wpt.setCases(cases);

            for (PostData data : project.getData())
            {
            	final CaseType caseType = data.getCaseType();

                // The subclass conversion decides which case fields reach the file. The climate
                // data is attached separately below.
                final CaseType c = createCaseType(caseType);
                cases.getCase().add(c);

                final DataType dt = of.createDataType();
                c.setData(dt);
                dt.getItem().addAll(data.getClimateData());
            }

            // Writes through marshal, which applies the subclass's createPostProjectType
            // conversion.
            marshal(wpt, projectFile);
            project.resetHasProjectChanged();
            setTitle();
            getConfig().addProject(projectFile.getPath());
            updateLastUsedMenu();
            return true;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Opens a project through the file dialog after any unsaved changes are handled. The dialog
     * starts in the last save folder. Both remembered folders are set to the chosen file's folder.
     * They are updated before the asynchronous reload has finished.
     */
    private void loadData()
    {
        if (saveIfChanged())
        {
            final JFileChooser fc = new JFileChooser(getConfig().getLastSaveAsDir());
            fc.setFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));

            if (fc.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION)
            {
            	final File file = fc.getSelectedFile();
                if (file.exists())
                {
                    getConfig().setLastOpenDir(file.getParent());
                    reLoadData(file);
                    getConfig().setLastSaveAsDir(file.getParent());
                }
            }
        }
    }

    /**
     * Unmarshals the project file on a worker thread, then rebuilds the project on the event
     * thread in customDone. projectFile, the title and the recent list change only when a
     * PostProjectType was read. A failed read leaves the current project untouched.
     */
    private void reLoadData(File file)
    {
        if (file != null)
        {
            logger.debug("reload data: {}", file);
            
            new GuiWorker()
            {
                @Override
                protected PostProjectType doInBackground()
                {
                    logger.debug("reload data: unmarshalling {}", file);
                    PostProjectType result = null;
                    
                    try
                    {
                        // UnmarshalException is a subclass of JAXBException, so it must be caught
                        // first.
                        result = unmarshal(file);
                    }
                    catch (UnmarshalException ignored)
                    {
                        // A file that does not parse as a project shows an error dialog, posted
                        // with invokeLater because this code runs off the event thread. The result
                        // stays null.
                        String message = String.format(Translator.translate("project.load.error.message"), file.getName(), String.format(Translator.translate("project.file"), defaultVersion().fullVersion()));
                        String title = Translator.translate("project.load.error.title");
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), message, title, JOptionPane.ERROR_MESSAGE));
                    }
                    catch (JAXBException e)
                    {
                        logger.error(e.getMessage(), e);
                    }
                    return result;
                }

                @Override
                protected void customDone()
                {
                    logger.debug("reload data done: {}", file);
                    try
                    {
                    	// get returns the value from doInBackground. It wraps any exception thrown
                    	// there, and that exception is logged below.
                    	final Object o = get();
                        if (o instanceof PostProjectType)
                        {
                            createProjects((PostProjectType) o);
                            projectFile = file;
                            setTitle();
                            getConfig().addProject(projectFile.getPath());
                            updateLastUsedMenu();
                        }
                    }
                    catch(Exception e)
                    {
                        logger.error(e.getMessage(), e);
                    }
                }
            }.execute();
        }
    }
    
    /**
     * Replaces all cases with those read from wpt. The tree model is detached during the rebuild
     * and put back afterwards, so the tree does not react to each intermediate change.
     */
    private void createProjects(PostProjectType wpt)
    {
        tree.setModel(null);
        
        project.deleteAllCases();
        
        // Lets the subclass adjust the loaded structure before it is read.
        updateProject(wpt);
        
        final ObjectFactory of = new ObjectFactory();
        // The characteristics are copied, and the label is bound to the copy, which is the one the
        // project keeps.
        final CharacteristicsType characteristicsType = new CharacteristicsType(wpt.getCharacteristics());
        project.setCharacteristicsType(characteristicsType);
        createBinding(characteristicsType);
            

        int nCase = 0;
        for (CaseType item : wpt.getCases().getCase())
        {
        	final CaseType c = createCaseType(item);

            // Older or partial files may lack control parameters, time profiles or a profile. The
            // missing parts are created so that every case has a first time profile to take the
            // start date.
            ControlParamsType cpt = c.getControlParams();
            if (cpt == null)
            {
                cpt = of.createControlParamsType();
                c.setControlParams(cpt);
            }
            
            TimeProfilesType tpt = cpt.getTimeProfiles();
            if (tpt == null)
            {
                tpt = of.createTimeProfilesType();
                cpt.setTimeProfiles(tpt);
            }
            final TimeProfileType tpt2;
            if (!tpt.getTimeProfile().isEmpty())
            {
                tpt2 = tpt.getTimeProfile().get(0);
            }
            else
            {
                tpt2 = of.createTimeProfileType();
                tpt.getTimeProfile().add(tpt2);
            }
            // The date of the first time profile is always overwritten with the case's stored
            // start date.
            tpt2.setDate(item.getStartDate());
                

            final List<ClimateDataType> items = item.getData().getItem();

            // No surface names are given for loaded cases.
            project.addCase(c, null);

            // Takes the data object at position nCase. It pairs with this case as long as addCase
            // appends to getData in case order.
            final T d = project.getData().get(nCase++);

            d.setClimateData(items);
        }

        // The next new case continues the numbering. After loading 3 cases, for example, it is
        // named #4.
        PostProject.CASE_ID_TO_DISPLAY = nCase + 1;
        // Loading is not a user change, so the save prompt stays quiet afterwards.
        project.resetHasProjectChanged();

        tree.setModel(project.getTreeModel());
        // Alle Branches aufklappen
        final Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
        expandTree(expanded, true);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);

        tree.setSelectionPath(tree.getPathForRow(0));
    }
    
    protected abstract CaseType createCaseType(CaseType caseType);

    /**
     * Expands every path in the enumeration. It accepts the TreePaths from getExpandedDescendants
     * or the nodes from postorderEnumeration. A null enumeration is skipped. With newAdded it also
     * opens the root's last child, where new cases are appended. The root must then have at least
     * one child, since getLastChild throws on a childless node.
     */
    private void expandTree(Enumeration expand, boolean newAdded)
    {
        if (expand != null)
        {
            while (expand.hasMoreElements())
            {
                TreePath treePath = null;
                final Object o = expand.nextElement();
                if (o instanceof TreePath)
                {
                    treePath = (TreePath) o;
                }
                else if (o instanceof DefaultMutableTreeNode)
                {
                    treePath = new TreePath(((DefaultMutableTreeNode) o).getPath());
                }
                tree.expandPath(treePath);
            }
        }

        if (newAdded)
        {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getLastChild();
            final TreePath path = new TreePath(node.getPath());
            tree.expandPath(path);
        }
    }

    /**
     * Rebuilds the recent-projects submenu on the event thread, so it can be called from the
     * constructor and from worker completion. An empty list disables the submenu. Each entry
     * carries its path as both label and action command, which FileAction reads.
     */
    private void updateLastUsedMenu()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                lastUsed.removeAll();
                final Collection<String> list = getConfig().getRecentProjects();
                if (list.isEmpty())
                {
                    lastUsed.setEnabled(false);
                }
                else
                {
                    lastUsed.setEnabled(true);
                    for (String filePath : list)
                    {
                        final Action action = new FileAction(filePath);
                        final JMenuItem item = new JMenuItem(action);
                        item.setActionCommand(filePath);
                        lastUsed.add(item);
                    }
                }
            }
        });
    }
    
    /**
     * The title is the version title, followed by " - " and the path once a project file is known.
     * It is applied to the shared root frame that JOptionPane.getRootFrame returns.
     */
    private void setTitle()
    {
        String title;
        if (projectFile != null)
            title = defaultVersion().getTitle() + " - " + projectFile.getPath();
        else
            title = defaultVersion().getTitle();
        JOptionPane.getRootFrame().setTitle(title);
    }
    
    /**
     * Opens a recent project. The menu text is the file path, and the path is read back from the
     * action command.
     */
    private class FileAction extends AbstractAction
    {
        private static final long serialVersionUID = 3806609929545000414L;

        private FileAction(String name)
        {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (saveIfChanged())
            {
                String fileName = e.getActionCommand();
                File file = new File(fileName);
                // A recent entry whose file no longer exists is ignored silently.
                if (file.exists())
                    reLoadData(file);
            }
        }
    }

    /**
     * Resizes the status bar to the size of the component that fired the event.
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
        statusBar.setSize(e.getComponent().getSize());
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
    }
    
    /**
     * SwingWorker base that shows a wait cursor over the frame from construction until done. It
     * must be created on the event thread, because the constructor changes the glass pane.
     */
    private abstract class GuiWorker extends SwingWorker<Object, Void>
    {
        public GuiWorker()
        {
            GuiUtil.setWaitCursor(glassPane);
            glassPane.setVisible(true);
        }
        
        /**
         * final, so subclasses put their completion code in customDone. The finally block restores
         * the cursor and hides the glass pane even when customDone throws.
         */
        @Override
        protected final void done()
        {
            try
            {
                customDone();
            }
            finally
            {
                GuiUtil.setDefaultCursor(glassPane);
                glassPane.setVisible(false);
            }
        }
        
        protected void customDone()
        {
            // hook
        }
    }
}
