package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.syvalio.post.app.PostApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * The program as a user starts it, once for all tests (German, with the single-instance lock), and
 * what the tests need to drive its window.
 */
final class TestApp {
    static final File FILES = new File("target/test-files");

    private static Main<?> main;

    private TestApp() {
    }

    static synchronized Main<?> start() {
        if (main == null) {
            PostApp.main(new String[]{"-L", "de"});
            main = awaitWindow();
            FILES.mkdirs();
        }
        return main;
    }

    static Main<?> awaitWindow() {
        waitFor(() -> window(Main.class, w -> true) != null);
        return window(Main.class, w -> true);
    }

    /**
     * A fresh project with case "#1", after any change was dropped.
     */
    static Main<?> newProject() {
        final Main<?> m = start();
        onEdt(() -> m.project.resetHasProjectChanged());
        click(button(m, "new"));
        waitFor(() -> edt(() -> m.project.getData().size() == 1 && m.project.getTreeModel() == tree(m).getModel()));
        return m;
    }

    static <T> T edt(Callable<T> call) {
        final FutureTask<T> task = new FutureTask<>(call);
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return call.call();
            }
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void onEdt(Runnable run) {
        edt(() -> {
            run.run();
            return null;
        });
    }

    static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            edt(() -> null);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A showing window of that type, else null.
     */
    static <T extends Window> T window(Class<T> type, Predicate<T> p) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
                return type.cast(w);
            }
        }
        return null;
    }

    /**
     * Answers, from another thread, the next modal dialog that holds a component of that type: the
     * dialog blocks the event thread. Join the thread to be sure it was answered.
     */
    static <T extends Component> Thread answer(Class<T> type, Consumer<T> action) {
        final Thread t = new Thread(() -> {
            final Object[] found = new Object[1];
            waitFor(() -> edt(() -> {
                final Dialog d = window(Dialog.class, Dialog::isModal);
                found[0] = d == null ? null : find(d, type, x -> true);
                return found[0] != null;
            }));
            edt(() -> {
                action.accept(type.cast(found[0]));
                return null;
            });
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void join(Thread t) throws InterruptedException {
        t.join(30000);
        assertTrue(!t.isAlive(), "dialog not answered");
        // What the dialog's caller does next runs before this.
        edt(() -> null);
    }

    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        if (type.isInstance(root) && p.test(type.cast(root))) {
            return type.cast(root);
        }
        final Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component c : children) {
            final T found = find(c, type, p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JTree tree(Frame f) {
        return find(f, JTree.class, t -> true);
    }

    /**
     * A button or menu item by the translation key of its text.
     */
    static AbstractButton button(Container root, String key) {
        final String text = de.syvalio.Translator.translate(key);
        final AbstractButton b = edt(() -> find(root, AbstractButton.class, x -> text.equals(x.getText())));
        assertTrue(b != null, key);
        return b;
    }

    /**
     * Clicks later, so a modal dialog it opens doesn't block the test.
     */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> null);
    }

    static File climateFile(String name) throws IOException {
        final File f = new File(FILES, name);
        Files.writeString(f.toPath(), "0\t20.5\t80\n1\t21.5\t70\n2\t19.5\t75\n");
        return f;
    }
}
