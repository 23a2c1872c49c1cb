// Stand-in for the maker's translation library (not served by any registry): a key with format arguments.
package de.syvalio.gui.translation;

import de.syvalio.Translator;

public class FormattedTranslationKey implements Translatable {
    private final String key;
    private final Object[] args;

    public FormattedTranslationKey(String key, Object... args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    @Override
    public String translate() {
        return Translator.translate(key, args);
    }
}
