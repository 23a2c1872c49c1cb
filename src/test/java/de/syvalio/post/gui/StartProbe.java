package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.app.PostApp;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * Starts the program in a process of its own, prints what the start chose and quits through the
 * File menu; the process must then end by itself.
 */
public final class StartProbe {
    private StartProbe() {
    }

    public static void main(String[] args) {
        PostApp.main(args);
        final Main<?> m = TestApp.awaitWindow();
        System.out.println(TestApp.edt(() -> "locale=" + Translator.usedLocale()
                + " menu=" + TestApp.find(m, JMenu.class, x -> true).getText()
                + " font=" + Config.isFontEnabled() + ":" + Config.getDefaultFontName()
                + " pdf=" + (TestApp.find(m, AbstractButton.class, b -> Translator.translate("help.openPDF").equals(b.getText())) != null)));
        TestApp.click(TestApp.button(m, "quit"));
    }
}
