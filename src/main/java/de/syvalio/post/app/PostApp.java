/*
 * Supplies this program's settings, version, main window, translation class and languages to the
 * shared start-up code in DefaultPostProcessor. The constructor does all the work, so main only
 * has to create the object.
 */
package de.syvalio.post.app;

import de.syvalio.post.DefaultPostProcessor;
import de.syvalio.post.gui.DefaultVersion;
import de.syvalio.post.gui.Main;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;

/**
 * Starts the program: settings, single instance, language, then the main window.
 */
public class PostApp extends DefaultPostProcessor {
    /**
     * The version comes from the jar manifest's Implementation-Version, which is null when run
     * without a manifest, so "1.0" is used then.
     */
    static final DefaultVersion VERSION = new DefaultVersion("Post",
            Optional.ofNullable(PostApp.class.getPackage().getImplementationVersion()).orElse("1.0"));

    private PostApp(String[] args) {
        // A new PostAppConfig is built here and handed to the base class before anything else
        // runs.
        super(new PostAppConfig(), VERSION, args);
    }

    public static void main(String[] args) {
        new PostApp(args);
    }

    @Override
    public Main main() {
        // Each call creates a new window.
        return new PostAppMain();
    }

    @Override
    public Class translationBundle() {
        return PostApp.class;
    }

    @Override
    protected Collection<Locale> getAllowedLocales() {
        // Only English and German are offered.
        return Arrays.asList(Locale.ENGLISH, Locale.GERMAN);
    }
}
