/*
 * Checks the GUI resource helpers against what the test classpath holds: icon loading and the
 * scaling rules of loadScaledImage, how a MenuAction takes its name and mnemonic from the
 * translation, and that every class PreloadClasses names can be found. The last test reads the
 * main source tree by a relative path, so it must run with the project directory as working
 * directory.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.Translator;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/**
 * ImageLoader, MenuAction and PreloadClasses.
 */
class ResourcesTest {

    @Test
    void loadsIconsAndScalesImages() {
        assertNotNull(ImageLoader.loadIcon("res/sig_g.png"));
        // A resource that cannot be found gives null from both loaders rather than an exception.
        assertNull(ImageLoader.loadIcon("res/missing.png"));
        assertNull(ImageLoader.loadScaledImage("res/missing.png", 8, 8));

        // A width of -1 and a height of 0 leave the image at its own size, 16 pixels wide for this
        // icon.
        final Image unscaled = ImageLoader.loadScaledImage("res/sig_g.png", -1, 0);
        assertEquals(16, unscaled.getWidth(null));
        // Only the width is given, so the height follows from the aspect ratio: the 16-pixel icon
        // scaled to width 8 has height 8, which also shows the icon is square.
        final Image aspect = ImageLoader.loadScaledImage("res/sig_g.png", 8, 0);
        assertEquals(8, aspect.getHeight(null));
        // With both sizes given the aspect ratio is dropped: the square icon becomes 8 by 4.
        final Image both = ImageLoader.loadScaledImage(ImageLoader.class, "res/sig_g.png", 8, 4);
        assertEquals(8, both.getWidth(null));
        assertEquals(4, both.getHeight(null));

        // The program ships no window icons: the list stays empty and is the shared one.
        assertTrue(ImageLoader.getIcons().isEmpty());
        assertSame(ImageLoader.getIcons(), ImageLoader.getIcons(ImageLoader.class.getPackage()));
    }

    @Test
    void menuActionTakesItsTextAndMnemonicFromTheTranslation() {
        // The true flag asks for a mnemonic, expected as the upper-cased first character of the
        // translated name; for a name starting with 's' that is 83, the code of VK_S.
        final MenuAction save = new MenuAction("save", true) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        final String name = Translator.translate("save");
        assertEquals(name, save.getValue(Action.NAME));
        assertEquals((int) name.toUpperCase().charAt(0), save.getValue(Action.MNEMONIC_KEY));
        assertNull(save.getValue(Action.SMALL_ICON));
        // Only the key code of the event counts, and a button built from the action takes it as
        // its mnemonic.
        save.setMnemonic(new KeyEvent(new JButton(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_H, 'h'));
        assertEquals(KeyEvent.VK_H, new JButton(save).getMnemonic());

        final KeyStroke f2 = KeyStroke.getKeyStroke("F2");
        save.setAccelerator(f2);
        // Setting null must leave the F2 accelerator in place.
        save.setAccelerator(null);
        assertSame(f2, save.getValue(Action.ACCELERATOR_KEY));

        final MenuAction plain = new MenuAction("case.add") {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        assertNull(plain.getValue(Action.MNEMONIC_KEY));
        // The empty key with a mnemonic asked for must throw, since there is no first character to
        // take.
        assertThrows(StringIndexOutOfBoundsException.class, () -> new MenuAction("", null, true) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
    }

    @Test
    void everyClassPreloadedIsThere() throws Exception {
        assertDoesNotThrow(PreloadClasses::new);
        final String source = Files.readString(Paths.get("src/main/java/de/syvalio/post/gui/PreloadClasses.java"));
        // Each match captures the class name inside one Class.forName("...") literal of the
        // source.
        final Matcher m = Pattern.compile("Class\\.forName\\(\"([^\"]+)\"\\)").matcher(source);
        int count = 0;
        while (m.find()) {
            // The false argument loads the class without running its static initializers.
            Class.forName(m.group(1), false, getClass().getClassLoader());
            count++;
        }
        // The fixed count makes a dropped or added preload line fail this test.
        assertEquals(42, count);
    }
}
