// Stand-in for the maker's translation library (not served by any registry): a plain translation key.
package de.syvalio.gui.translation;

import de.syvalio.Translator;

public class TranslationKey implements Translatable {
    private final String key;

    public TranslationKey(String key) {
        this.key = key;
    }

    @Override
    public String translate() {
        return Translator.translate(key);
    }
}
