// Stand-in for the maker's translation library (not served by any registry): something that can be translated.
package de.syvalio.gui.translation;

/** Text that can be rendered in the current language. */
public interface Translatable {
    String translate();
}
