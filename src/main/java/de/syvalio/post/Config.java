/*
 * Abstract base for the application's persistent settings, with subclasses supplying file names,
 * the XML root comment, project file extensions and the lock file name. The constructor registers
 * the icon font and GUI translation bundle, builds the two number formats, and resolves the user
 * and config directories. It then loads the XML properties file, restores up to ten recent
 * projects and creates the observable axis property. Setters write into the shared Properties
 * object, persist it through storeConfig (a no-op while autoSave is off) and then notify every
 * registered ConfigListener. Numeric getters parse with the US format and fall back to built-in
 * defaults. getInstance throws while the protected static instance field is still null, and
 * nothing in this class assigns it.
 */
package de.syvalio.post;

import de.syvalio.Translator;
import de.syvalio.post.util.RecentCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Config {
    /**
     * Axis scheme codes; getInitialAxis and setUsedAxis accept any value from 0 to 3.
     */
    public static final int QUARTER_AXIS = 1;
    public static final int MONTH_AXIS = 2;
    public static final int DEFAULT_AXIS = 0;

    protected static final Logger logger = LoggerFactory.getLogger(Config.class);
    public static final Locale SYSTEM_LOCALE = Locale.getDefault();

    /**
     * Used only for display strings in the default locale, e.g. 2.5 shows as "2,5" under a German
     * locale.
     */
    protected final NumberFormat LocalFormat;
    /**
     * Used for everything written to and parsed from the properties file, so the stored text does
     * not depend on the locale; both formats round HALF_UP and keep up to 10 fraction digits.
     */
    protected final NumberFormat USFormat;

    protected static Config instance = null;

    /**
     * A ConcurrentLinkedQueue iterates weakly consistently, so a listener may be added or removed
     * while a fire loop runs without a ConcurrentModificationException; listeners are called in
     * insertion order, and duplicates are kept.
     */
    protected final Collection<ConfigListener> messageListeners = new ConcurrentLinkedQueue<>();
    /**
     * Lower-cased so the constructor's contains("windows") check matches regardless of case.
     */
    protected final String os = System.getProperty("os.name").toLowerCase();
    /**
     * Guards the lazy, one-time creation of projectFileFilter.
     */
    private final Object lock = new Object();
    private FileFilter projectFileFilter;

    private File configHome;
    private File userHome;

    private static String defaultFontName = "Arial Unicode MS";
    private static boolean fontEnabled = false;

    /**
     * Holds every persisted setting as a string, under keys such as "L1", "InitialAxis",
     * "UserHome" and "recentProjects0".."recentProjects9".
     */
    protected Properties p = new Properties();
    /**
     * While false, storeConfig writes nothing, so setters change only the in-memory properties
     * until setAutoSave(true) flushes them.
     */
    private boolean autoSave = true;

    /**
     * Diese Konstante liefert das Newline Zeichen des jeweiligen Betriebssystems.
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Defaults for L1, L1_Interiour, L2 and L2_Interiour, returned when the property is missing,
     * unparsable or not greater than zero.
     */
    private static final double L1 = 2.0;

    private static final double L1_Interiour = 1.0;

    private static final double L2 = 3.0;

    private static final double L2_Interiour = 2.0;
    
    /**
     * In-memory fallback for the axis scheme, used when the stored value is missing, unparsable or
     * outside 0..3.
     */
    private int _initialAxis = QUARTER_AXIS;

    /**
     * Created at the end of the constructor; its change listener forwards each new value to
     * defaultAxisSchemeChanged, and a JavaFX change event fires only when the value actually
     * differs.
     */
    private final ReadOnlyIntegerWrapper _usedAxis;

    private String title;
    /**
     * Iteration order of this collection decides which recentProjectsN index each path is written
     * to in addProject.
     */
    private final RecentCollection<String> recentProjects = new RecentCollection<>();

    /**
     * Throws IllegalStateException until the static instance field has been set, so it must not be
     * called before a subclass has been constructed and registered there.
     */
    public static Config getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Config not initialized");
        }
        return instance;
    }

    public abstract String getLockFileName();

    /**
     * Asks Swing's FileSystemView for the platform's default user directory; on Windows the
     * constructor uses it as the user home.
     */
    public File getMyDocuments() {
        JFileChooser fr = new JFileChooser();
        FileSystemView fw = fr.getFileSystemView();
        return fw.getDefaultDirectory();
    }

    /**
     * The abstract getters called here run before a subclass constructor body has run, so their
     * implementations cannot rely on subclass instance fields. configHome has to be resolved
     * before loadConfig, because loadConfig builds the file path from it.
     */
    protected Config() {
        IconFontSwing.register(FontAwesome.getIconFont());

        Translator.unescapeHtml(true);
        Translator.addResourceBundle("de.syvalio.post.gui.translation.gui");

        USFormat = DecimalFormat.getInstance(Locale.US);
        USFormat.setRoundingMode(RoundingMode.HALF_UP);
        USFormat.setMaximumFractionDigits(10);
        USFormat.setMinimumFractionDigits(0);

        LocalFormat = DecimalFormat.getInstance();
        LocalFormat.setRoundingMode(RoundingMode.HALF_UP);
        LocalFormat.setMaximumFractionDigits(10);
        LocalFormat.setMinimumFractionDigits(0);

        // Outside Windows both homes start at the user.home property and the config directory is
        // that path plus the fixed hidden subdir; on Windows the user home becomes the documents
        // folder and the config directory is APPDATA plus getConfigSubDir().
        userHome = new File(System.getProperty("user.home"));
        configHome = userHome;
        String subdir = ".WUFI";
        if (os.contains("windows")) {
            userHome = getMyDocuments();
            configHome = new File(System.getenv("APPDATA"));
            subdir = getConfigSubDir();
        }
        configHome = new File(configHome.getAbsolutePath() + File.separator + subdir);
        //noinspection ResultOfMethodCallIgnored
        configHome.mkdirs();

        // A failed load is only logged and construction continues, so every getter falls back to
        // its built-in default for any key that was not loaded.
        try {
            loadConfig();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        // Reads indices 9 down to 0, skipping missing ones, so entry 0 is added to recentProjects
        // last.
        for (int i = 9; i >= 0; i--) {
            final String project = p.getProperty("recentProjects" + i);
            if (project != null) {
                recentProjects.add(project);
            }
        }
        // Created after loadConfig so the starting value reflects a stored InitialAxis; the
        // listener is attached only afterwards, so this initial value does not notify anyone.
        _usedAxis = new ReadOnlyIntegerWrapper(getInitialAxis());
        _usedAxis.addListener((observable, oldValue, newValue) -> fireDefaultAxisChanged(newValue.intValue()));
    }

    protected abstract String getConfigSubDir();
    protected abstract String getConfigRoot();

    protected abstract String getConfigFileName();

    public File getConfigHome() {
        return configHome;
    }

    /**
     * A stored "UserHome" property takes precedence over the directory worked out in the
     * constructor.
     */
    public File getUserHome() {
        final String s = p.getProperty("UserHome");
        if (s != null) {
            return new File(s);
        }
        return userHome;
    }

    /**
     * Listeners are notified only when autoSave is on and storeConfig returned normally; with
     * autoSave off the new path stays in memory unsaved and no event is sent.
     */
    public void setUserHome(File userHome) {
        this.userHome = userHome;
        p.setProperty("UserHome", userHome.getAbsolutePath());
        if (autoSave) {
            try {
                storeConfig();
                fireDefaultUserHomeChanged(userHome);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    private void fireDefaultUserHomeChanged(File userHome) {
        for (ConfigListener listener : messageListeners) {
            listener.defaultUserHomeChanged(userHome);
        }
    }

    /**
     * When the file does not exist nothing is loaded and the properties stay empty; the stream is
     * closed on both the success and the failure path before the exception is rethrown.
     */
    private void loadConfig() throws IOException {
        final File f = new File(configHome.getAbsolutePath() + File.separator + getConfigFileName());
        if (f.exists()) {
            final InputStream in = new FileInputStream(f);
            try {
                p.loadFromXML(in);
                in.close();
            } catch (IOException e) {
                in.close();
                throw e;
            }
        }
    }

    /**
     * Rewrites the whole file from the current properties in UTF-8, with getConfigRoot() as the
     * XML comment; a write failure propagates to the caller.
     */
    protected void storeConfig() throws IOException {
        if (autoSave) {
            final File file = new File(configHome.getAbsolutePath() + File.separator + getConfigFileName());

            try (OutputStream os = new FileOutputStream(file)) {
                p.storeToXML(os, getConfigRoot(), "UTF-8");
                os.flush();
            }
        }
    }

    /**
     * Stores the value as US-formatted text, e.g. 2 becomes "2"; a failed write is only logged,
     * and the used axis is updated afterwards in every case.
     */
    public void setInitialAxis(int initialAxis) {
       _initialAxis = initialAxis;
        p.setProperty("InitialAxis", USFormat.format(initialAxis));
        try {
            storeConfig();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        this.setUsedAxis(initialAxis);
    }

    /**
     * The default is formatted with LocalFormat but parsed with USFormat. For a whole number such
     * as 1, both produce "1". Stored values outside 0..3, or values that cannot be parsed, yield
     * _initialAxis.
     */
    public int getInitialAxis() {
        final String axis = LocalFormat.format(_initialAxis);
        String res = p.getProperty("InitialAxis", axis);
        try {
            // A stored "2.7" parses to 2.7 and intValue truncates it to 2, which is then
            // range-checked.
            final Number n = USFormat.parse(res);
            if (n.intValue() < 0 || n.intValue() > 3)
                return _initialAxis;
            return n.intValue();
        } catch (ParseException e) {
            return _initialAxis;
        }
    }

    /**
     * Read-only view so callers can observe or bind to the axis but can only change it through
     * setUsedAxis or setInitialAxis.
     */
    public ReadOnlyIntegerProperty usedAxes(){
        return _usedAxis.getReadOnlyProperty();
    }

    /**
     * An out-of-range value falls back to the _initialAxis field, not to the stored InitialAxis
     * property.
     */
    public void setUsedAxis(int usedAxis) {
        if (usedAxis >= 0 && usedAxis <= 3) {
            _usedAxis.set(usedAxis);
        }else {
            _usedAxis.set(_initialAxis);
        }
    }

    private void fireDefaultAxisChanged(int usedAxis){
        for (ConfigListener listener : messageListeners) {
            listener.defaultAxisSchemeChanged(usedAxis);
        }
    }

    /**
     * A current value of -1 is resolved through getInitialAxis, so the stored or in-memory default
     * applies.
     */
    public int getUsedAxis() {
        int usedAxis = _usedAxis.get();

        if (usedAxis == -1)
            usedAxis = this.getInitialAxis();

        return usedAxis;
    }

    /**
     * Stored with the US format, e.g. 1.25 becomes "1.25" under any locale. Listeners are told
     * after storeConfig returns, which includes the case where autoSave is off and nothing was
     * written; on an IOException they are not told.
     */
    public void setL1_Interiour(Number l1) {
        p.setProperty("L1_Interiour", USFormat.format(l1));
        try {
            storeConfig();
            fireDefaultInteriourL1Changed(l1);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void fireDefaultInteriourL1Changed(Number l1) {
        for (ConfigListener listener : messageListeners) {
            listener.defaultInteriourL1Changed(l1);
        }
    }

    /**
     * The default is formatted locally and parsed as US, which works because 1.0 formats as "1" in
     * every locale; a stored value of 0 or below, e.g. "0" or "-2", yields 1.0.
     */
    public double getL1_InteriourVal() {
        final String l1 = LocalFormat.format(L1_Interiour);
        final String res = p.getProperty("L1_Interiour", l1);
        try {
            final Number n = USFormat.parse(res);
            if (n.doubleValue() <= 0.0)
                return L1_Interiour;
            return n.doubleValue();
        } catch (ParseException e) {
            return L1_Interiour;
        }
    }

    /**
     * Locale-formatted display form of getL1_InteriourVal, e.g. 1.5 shows as "1,5" under a German
     * locale.
     */
    public String getL1_Interiour() {
        return LocalFormat.format(getL1_InteriourVal());
    }

    /**
     * Same store-then-notify sequence as setL1_Interiour, but under the "L1" key.
     */
    public void setL1(Number l1) {
        p.setProperty("L1", USFormat.format(l1));
        try {
            storeConfig();
            fireDefaultL1Changed(l1);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void fireDefaultL1Changed(Number l1) {
        for (ConfigListener listener : messageListeners) {
            listener.defaultL1Changed(l1);
        }
    }

    /**
     * Falls back to 2.0 when "L1" is missing, unparsable or not positive.
     */
    public double getL1Val() {
        final String l1 = LocalFormat.format(L1);
        final String res = p.getProperty("L1", l1);
        try {
            final Number n = USFormat.parse(res);
            if (n.doubleValue() <= 0.0)
                return L1;
            return n.doubleValue();
        } catch (ParseException e) {
            return L1;
        }
    }

    public String getL1() {
        return LocalFormat.format(getL1Val());
    }

    /**
     * Notifies defaultL2Changed, after storing the value under the "L2" key.
     */
    public void setL2(Number l2) {
        p.setProperty("L2", USFormat.format(l2));
        try {
            storeConfig();
            fireDefaultL2Changed(l2);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void fireDefaultInteriourL2Changed(Number l2) {
        for (ConfigListener listener : messageListeners) {
            listener.defaultInteriourL2Changed(l2);
        }
    }

    public String getL2() {
        return LocalFormat.format(getL2Val());
    }

    /**
     * Falls back to 3.0 when "L2" is missing, unparsable or not positive.
     */
    public double getL2Val() {
        final String l2 = LocalFormat.format(L2);
        final String res = p.getProperty("L2", l2);
        try {
            final Number n = USFormat.parse(res);
            if (n.doubleValue() <= 0.0)
                return L2;
            return n.doubleValue();
        } catch (ParseException e) {
            return L2;
        }
    }

    /**
     * Notifies defaultInteriourL2Changed, after storing the value under the "L2_Interiour" key.
     */
    public void setL2_Interiour(Number l2) {
        p.setProperty("L2_Interiour", USFormat.format(l2));
        try {
            storeConfig();
            fireDefaultInteriourL2Changed(l2);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void fireDefaultL2Changed(Number l2) {
        for (ConfigListener listener : messageListeners) {
            listener.defaultL2Changed(l2);
        }
    }

    public String getL2_Interiour() {
        return LocalFormat.format(getL2_InteriourVal());
    }

    /**
     * Falls back to 2.0 when "L2_Interiour" is missing, unparsable or not positive.
     */
    public double getL2_InteriourVal() {
        final String l2 = LocalFormat.format(L2_Interiour);
        final String res = p.getProperty("L2_Interiour", l2);
        try {
            final Number n = USFormat.parse(res);
            if (n.doubleValue() <= 0.0)
                return L2_Interiour;
            return n.doubleValue();
        } catch (ParseException e) {
            return L2_Interiour;
        }
    }


    /**
     * The filter is built on the first call and cached, so later calls return the same object and
     * its description keeps the title passed first.
     */
    public FileFilter getProjectFileFilter(final String title) {
        synchronized (lock) {
            if (projectFileFilter == null) {
                projectFileFilter = new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        if (f == null)
                            return false;

                        // Directories are always accepted so the chooser can navigate into them.
                        if (f.isDirectory()) {
                            return true;
                        }

                        // Only the path is lower-cased, so the extensions reported by the static
                        // instance must be lower case to match; this also needs instance to be
                        // set.
                        final String filePath = f.getPath().toLowerCase(Locale.US);
                        return !filePath.isEmpty() && (filePath.endsWith(instance.getProjectFileExtension()) || filePath.endsWith(instance.getProjectFileXMLExtension()));
                    }

                    @Override
                    public String getDescription() {
                        return String.format(Translator.translate("project.file"), title);
                    }
                };
            }
            return projectFileFilter;
        }
    }

    public abstract String getProjectFileExtension();

    public abstract String getProjectFileXMLExtension();

    public abstract String getProjectLogFileName();

    /**
     * zuletzt verwendeter SpeichernUnter Pfad
     */
    public String getLastSaveAsDir() {
        // Returns null until a directory has been stored.
        return p.getProperty("LastSaveAsDir", null);
    }

    /**
     * Properties rejects a null value with a NullPointerException, and a failed write is ignored
     * without logging.
     */
    public void setLastSaveAsDir(String lastSaveAsDir) {
        p.setProperty("LastSaveAsDir", lastSaveAsDir);
        try {
            storeConfig();
        } catch (IOException ignored) {
        }
    }

    /**
     * zuletzt verwendeter Öffnen Pfad
     */
    public String getLastOpenDir() {
        return p.getProperty("LastOpenDir", null);
    }

    public void setLastOpenDir(String lastOpenDir) {
        p.setProperty("LastOpenDir", lastOpenDir);
        try {
            storeConfig();
        } catch (IOException ignored) {
        }
    }

    /**
     * zuletzt verwendeter Exportieren Pfad
     */
    public String getLastExportDir() {
        return p.getProperty("LastExportDir", null);
    }

    public void setLastExportDir(String lastExportDir) {
        p.setProperty("LastExportDir", lastExportDir);
        try {
            storeConfig();
        } catch (IOException ignored) {
        }
    }

    /**
     * Stored as "true" or "false"; listeners are told after storeConfig returns normally.
     */
    public void setShowSystemInformation(boolean enable) {
        p.setProperty("ShowSystemInformation", String.valueOf(enable));
        try {
            storeConfig();
            fireShowSystemInformation(enable);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    private void fireShowSystemInformation(boolean enable) {
        for (ConfigListener listener : messageListeners) {
            listener.showSystemInformation(enable);
        }
    }

    /**
     * Boolean.valueOf treats anything other than a case-insensitive "true" as false, including a
     * missing key.
     */
    public boolean showSystemInformation() {
        return Boolean.valueOf(p.getProperty("ShowSystemInformation", "false"));
    }

    /**
     * Turning autoSave on writes the current properties at once, so changes made while it was off
     * are persisted; turning it off writes nothing.
     */
    public void setAutoSave(boolean b) {
        autoSave = b;
        if (b) {
            try {
                storeConfig();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Static font settings shared by the whole process; DefaultPostProcessor sets them during
     * startup.
     */
    public static String getDefaultFontName() {
        return defaultFontName;
    }

    public static void setDefaultFontName(String defaultFontName) {
        Config.defaultFontName = defaultFontName;
    }

    public static boolean isFontEnabled() {
        return fontEnabled;
    }

    public static void setFontEnabled(boolean fontEnabled) {
        Config.fontEnabled = fontEnabled;
    }

    /**
     * Rewrites the keys recentProjects0, recentProjects1 and so on in the collection's iteration
     * order, then saves; the constructor reads back only indices 0 to 9.
     */
    public void addProject(String projectPath) {
        recentProjects.add(projectPath);

        int i = 0;
        for (String project : recentProjects) {
            p.setProperty("recentProjects" + (i++), project);
        }
        try {
            storeConfig();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns a fresh list copy, so callers cannot change the internal collection through it.
     */
    public Collection<String> getRecentProjects() {
        final List<String> list = new ArrayList<>(16);
        for (String project : recentProjects) {
            list.add(project);
        }
        return list;
    }

    public void addConfigListener(ConfigListener listener) {
        messageListeners.add(listener);
    }

    public void removeConfigListener(ConfigListener listener) {
        messageListeners.remove(listener);
    }
}
