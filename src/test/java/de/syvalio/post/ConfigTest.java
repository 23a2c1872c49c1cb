/*
 * Tests the settings object: values are written to a settings file under the user's home and read
 * back by a new instance, numbers keep one stored form whatever the locale, missing or unreadable
 * entries give defaults, the recent-project list has a fixed length, and each changed setting
 * reaches its own listener method. Before creating an instance, each test points user.home at its
 * own empty temporary folder. After every test the shared instance, user.home and the default
 * locale are put back, so no test sees another's settings.
 */
package de.syvalio.post;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.app.PostAppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gets settings of its own in a fresh user home; the program's shared instance is put
 * back afterwards.
 */
class ConfigTest {
    /**
     * JUnit makes a new empty folder for each test; create() uses it as the user home, so every
     * test starts without a settings file.
     */
    @TempDir
    Path home;

    /**
     * Whatever was in Config.instance before the test; restoreShared writes it back, so anything a
     * test leaves there is undone.
     */
    private Config previous;
    private String userHome;

    @BeforeEach
    void keepShared() {
        previous = Config.instance;
        userHome = System.getProperty("user.home");
    }

    @AfterEach
    void restoreShared() {
        Config.instance = previous;
        System.setProperty("user.home", userHome);
        // The number test switches the default locale to German; resetting it to
        // Config.SYSTEM_LOCALE keeps later tests from seeing numbers with a decimal comma.
        Locale.setDefault(Config.SYSTEM_LOCALE);
    }

    /**
     * user.home must be set before the constructor runs, because the instance takes its settings
     * file from that folder. Calling create() again gives a second instance over the same file,
     * which is how the tests check that a value survives a restart.
     */
    private Config create() {
        System.setProperty("user.home", home.toString());
        return new PostAppConfig();
    }

    /**
     * The raw text of the settings file, read from the .WUFI folder under the temporary home.
     */
    private String stored() throws Exception {
        return Files.readString(home.resolve(".WUFI").resolve("post.xml"));
    }

    @Test
    void numbersAreStoredInUsFormatAndShownInTheLocalOne() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        final Config config = create();
        config.setL1(1.5);
        assertTrue(stored().contains("<entry key=\"L1\">1.5</entry>"));
        assertEquals("1,5", config.getL1());
        assertEquals(1.5, create().getL1Val());
    }

    @Test
    void missingZeroOrUnreadableValuesGiveTheDefaults() {
        final Config config = create();
        assertEquals(2.0, config.getL1Val());
        assertEquals(1.0, config.getL1_InteriourVal());
        assertEquals(3.0, config.getL2Val());
        assertEquals(2.0, config.getL2_InteriourVal());
        config.setL2(0);
        config.p.setProperty("L2_Interiour", "abc");
        assertEquals(3.0, config.getL2Val());
        assertEquals(2.0, config.getL2_InteriourVal());
        assertFalse(config.showSystemInformation());
        assertEquals(null, config.getLastOpenDir());
        assertEquals(new File(home.toString()), config.getUserHome());
    }

    @Test
    void axisOutOfRangeFallsBack() {
        final Config config = create();
        assertEquals(Config.QUARTER_AXIS, config.getUsedAxis());
        config.setInitialAxis(Config.MONTH_AXIS);
        assertEquals(Config.MONTH_AXIS, config.getUsedAxis());
        assertEquals(Config.MONTH_AXIS, create().getInitialAxis());
        config.setUsedAxis(Config.DEFAULT_AXIS);
        assertEquals(Config.DEFAULT_AXIS, config.getUsedAxis());
        config.setUsedAxis(7);
        assertEquals(Config.MONTH_AXIS, config.getUsedAxis());
        config.p.setProperty("InitialAxis", "9");
        assertEquals(Config.MONTH_AXIS, config.getInitialAxis());
    }

    @Test
    void recentProjectsKeepTenNewestFirstAcrossARestart() {
        final Config config = create();
        for (int i = 0; i < 12; i++) {
            config.addProject("p" + i);
        }
        config.addProject("p5");
        final List<String> expected = Arrays.asList("p5", "p11", "p10", "p9", "p8", "p7", "p6", "p4", "p3", "p2");
        assertEquals(expected, new ArrayList<>(config.getRecentProjects()));
        assertEquals(expected, new ArrayList<>(create().getRecentProjects()));
    }

    @Test
    void projectFilterAcceptsBothExtensionsAndKeepsItsFirstTitle() {
        final Config config = create();
        final FileFilter filter = config.getProjectFileFilter("A");
        assertTrue(filter.accept(new File("x.POST")));
        assertTrue(filter.accept(new File("x.postx")));
        assertTrue(filter.accept(home.toFile()));
        assertFalse(filter.accept(new File("x.xml")));
        assertFalse(filter.accept(null));
        assertEquals(filter, config.getProjectFileFilter("B"));
        assertTrue(filter.getDescription().startsWith("A"));
    }

    @Test
    void eachEventReachesItsOwnListenerMethod() {
        final Config config = create();
        final List<String> events = new ArrayList<>();
        config.addConfigListener(new ConfigListener() {
            @Override
            public void defaultUserHomeChanged(File userHome) {
                events.add("home " + userHome.getName());
            }

            @Override
            public void defaultAxisSchemeChanged(int usedAxis) {
                events.add("axis " + usedAxis);
            }

            @Override
            public void defaultInteriourL1Changed(Number l1) {
                events.add("L1i " + l1);
            }

            @Override
            public void defaultL1Changed(Number l1) {
                events.add("L1 " + l1);
            }

            @Override
            public void defaultInteriourL2Changed(Number l2) {
                events.add("L2i " + l2);
            }

            @Override
            public void defaultL2Changed(Number l2) {
                events.add("L2 " + l2);
            }

            @Override
            public void showSystemInformation(boolean enable) {
                events.add("info " + enable);
            }
        });
        config.setUserHome(home.resolve("docs").toFile());
        config.setUsedAxis(Config.MONTH_AXIS);
        config.setUsedAxis(Config.MONTH_AXIS);
        config.setL1_Interiour(1);
        config.setL1(2);
        config.setL2_Interiour(3);
        config.setL2(4);
        config.setShowSystemInformation(true);
        assertEquals(Arrays.asList("home docs", "axis 2", "L1i 1", "L1 2", "L2i 3", "L2 4", "info true"), events);
        assertTrue(create().showSystemInformation());
    }
}
