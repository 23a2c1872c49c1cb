/*
 * Runs the GUI application's startup in its constructor. It checks the single-instance lock unless
 * NOMUTEX is given, chooses the look and feel, picks an allowed locale, initialises translations,
 * and decides whether to apply a custom font. It then builds and shows the main window on the
 * Swing event thread. The same instance is registered as its own single-instance listener, so a
 * later launch's arguments arrive through newActivation. That method loads the named files and
 * brings the window to the front.
 */
package de.syvalio.post;

import de.syvalio.Translator;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.Main;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.post.util.SingleInstance.SIFileLock;
import de.syvalio.util.WufiIni;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultPostProcessor extends SIFileLock implements PostProcessor {
    private static final Logger logger = LoggerFactory.getLogger(DefaultPostProcessor.class);

    /**
     * Assigned only inside the event-thread task queued by the constructor, so newActivation and
     * the title listener depend on that task having run.
     */
    private Main main;

    protected DefaultPostProcessor(Config config, DefaultVersion version, String[] args) {
        super(config);

        // Registers itself because PostProcessor extends SingleInstanceListener.
        addSingleInstanceListener(this);

        JFrame.setDefaultLookAndFeelDecorated(false);

        logger.info("starting {} {}", version.name(), version.fullVersion());
        logger.debug("with arguments {}", Arrays.toString(args));

        try {
            // The system look and feel is applied only when no swing.defaultlaf property is set;
            // any failure is ignored and leaves the current look and feel in place.
            String s = System.getProperty("swing.defaultlaf");
            if (s == null) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception ignored) {
        }

        UIManager.put("Slider.paintValue", Boolean.FALSE);

        System.err.println("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Example Institute");

        File lockFile = new File(config.getConfigHome(), config.getLockFileName() + ".lck");
        final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(args);

        // With NOMUTEX the check is skipped; otherwise the process exits with status 1 when
        // isRunning reports another running instance.
        if (!parser.noMutex() && isRunning(args, lockFile)) {
            logger.warn("already running");
            System.exit(1);
        }

        try {
            // Marks the inherited argument file and the lock file for deletion when the JVM exits.
            argFile.deleteOnExit();
            lockFile.deleteOnExit();
        } catch (SecurityException e) {
            logger.error(e.getMessage(), e);
        }

        UIDefaults table = UIManager.getDefaults();
        // Maps the help viewer's UI class id to a custom UI class name.
        final Object[] uiDefaults = {"HelpContentViewerUI", "de.syvalio.post.util.help.MyHelpContentViewerUI"};
        table.putDefaults(uiDefaults);

        final String lan = parser.language();
        // A language given on the command line wins; when GuiUtil.getLocale returns null, the
        // language from WufiIni is used instead.
        Locale locale = GuiUtil.getLocale(lan);
        if (locale == null){
            locale = WufiIni.language().locale();
        }

        // Fall back to English if the language is not allowed
        locale = getAllowedLocale(locale);

        // The bundle base name is the package of the class returned by translationBundle() plus
        // ".gui", e.g. a class in package a.b gives "a.b.gui".
        final String translationBundleName = translationBundle().getPackage().getName() ;
        final String translationGui = translationBundleName + ".gui";
        Translator.initTranslator(translationGui, locale);
        Translator.addResourceBundle(translationGui);

        Set<String> stdFontSet = new HashSet<>();
        stdFontSet.add(Locale.ENGLISH.getLanguage());
        stdFontSet.add(Locale.GERMAN.getLanguage());
        stdFontSet.add(Locale.ITALIAN.getLanguage());

        final String font = parser.font();
        if (!font.isEmpty()) {
            Config.setDefaultFontName(font);
            Config.setFontEnabled(true);
        } else {
            //enable the font only if the message bundle language matches the locale
            Config.setFontEnabled(!stdFontSet.contains(locale.getLanguage()) && locale.getLanguage().equals(Translator.usedLocale().getLanguage()));
        }

        if (Config.isFontEnabled()) {
            // The decoded font is applied only if an installed family name contains its name as a
            // substring; otherwise the default UI font stays.
            final Font decFont = Font.decode(Config.getDefaultFontName());
            final String searchFont = decFont.getName();
            final String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            for (String f : fonts) {
                if (f.contains(searchFont)) {
                    GuiUtil.setFont(decFont);
                    break;
                }
            }
        }

        // The window is created, sized, centred and shown on the event thread, and the startup
        // arguments are then handled like any later activation.
        SwingUtilities.invokeLater(() -> {

            main = main();

            JOptionPane.setRootFrame(main);

            main.setTitle(version.getTitle());

            main.setPreferredSize(preferredSize());

            main.pack();
            main.setLocationRelativeTo(null);
            main.setVisible(true);

            newActivation(args);
        });

        // Title changes may come from any thread, so each one is handed to the event queue before
        // touching the frame.
        version.titleProperty().addListener((observable, oldValue, newValue) -> EventQueue.invokeLater(() -> main.setTitle(newValue)));
    }

    /**
     * Picks the first allowed locale with the same language code, e.g. de_AT matches an allowed
     * de_DE; with no match it returns English.
     */
    private Locale getAllowedLocale(Locale locale) {
        final String language = locale.getLanguage();
        return getAllowedLocales().stream().filter(l -> l.getLanguage().equals(language)).findFirst().orElse(Locale.ENGLISH);
    }

    protected abstract Collection<Locale> getAllowedLocales();

    /**
     * Default window size of 840 by 620 pixels, which subclasses may override.
     */
    @Override
    public Dimension preferredSize() {
        return new Dimension(840,620);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            removeSingleInstanceListener(this);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        super.finalize();
    }

    @Override
    public void newActivation(String[] params) {
        logger.debug("new activation {}", params);
        try {
            final DefaultCmdLineParser parser = DefaultCmdLineParser.parse(params);

            final String[] args = parser.getRemainingArgs();

            for (final String arg : args) {
                final File f = new File(arg);
                if (f.exists() && f.canRead()) {
                    main.load(f);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // For a window that is not minimised, it is first minimised and then restored, e.g. state
        // 0 becomes ICONIFIED and then 0 again; this round trip together with toFront brings it to
        // the foreground.
        int state = main.getExtendedState();
        if ((state & JFrame.ICONIFIED) != JFrame.ICONIFIED) {
            main.setExtendedState(JFrame.ICONIFIED);
        }
        state &= ~JFrame.ICONIFIED;
        main.setExtendedState(state);
        main.toFront();//Bring to front
        main.repaint();
        logger.debug("new activation finished");
    }
}
