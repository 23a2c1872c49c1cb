// Stand-in for the jargs command-line option parser (not served by any registry): minimal re-implementation.
package com.sanityinc.jargs;

import java.util.*;

/** Parses short ({@code -L value}) and long ({@code --lang value}, {@code --lang=value}) options. */
public class CmdLineParser {

    /** A registered option; the short form may be absent. */
    public static final class Option<T> {
        private final Character shortForm;
        private final String longForm;
        private final boolean wantsValue;

        private Option(Character shortForm, String longForm, boolean wantsValue) {
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }
    }

    /** Thrown for unknown options or missing values. */
    public static class OptionException extends Exception {
        private static final long serialVersionUID = 1L;

        public OptionException(String message) {
            super(message);
        }
    }

    private final Map<String, Option<?>> options = new HashMap<>();
    private final Map<Option<?>, Object> values = new HashMap<>();
    private final List<String> remaining = new ArrayList<>();

    public Option<String> addStringOption(char shortForm, String longForm) {
        return register(new Option<>(shortForm, longForm, true));
    }

    public Option<String> addStringOption(String longForm) {
        return register(new Option<>(null, longForm, true));
    }

    public Option<Boolean> addBooleanOption(String longForm) {
        return register(new Option<>(null, longForm, false));
    }

    private <T> Option<T> register(Option<T> o) {
        if (o.shortForm != null) {
            options.put("-" + o.shortForm, o);
        }
        options.put("--" + o.longForm, o);
        return o;
    }

    /** Parses {@code argv}, replacing the results of any earlier parse. */
    public void parse(String[] argv) throws OptionException {
        values.clear();
        remaining.clear();
        for (int i = 0; i < argv.length; i++) {
            String arg = argv[i];
            if (!arg.startsWith("-") || arg.length() < 2) {
                remaining.add(arg);
                continue;
            }
            int eq = arg.startsWith("--") ? arg.indexOf('=') : -1;
            String name = eq > 2 ? arg.substring(0, eq) : arg;
            String value = eq > 2 ? arg.substring(eq + 1) : null;
            Option<?> o = options.get(name);
            // A lone "--" gets here as an unknown option and throws, whereas jargs takes it as the
            // end of the options and passes what follows on as remaining args.
            if (o == null) {
                throw new OptionException("unknown option " + arg);
            }
            if (!o.wantsValue) {
                if (value != null) {
                    throw new OptionException("option " + name + " takes no value");
                }
                values.put(o, Boolean.TRUE);
                continue;
            }
            if (value == null) {
                if (i + 1 >= argv.length) {
                    throw new OptionException("option " + name + " needs a value");
                }
                value = argv[++i];
            }
            values.put(o, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(Option<T> o, T def) {
        Object v = values.get(o);
        return v == null ? def : (T) v;
    }

    public String[] getRemainingArgs() {
        return remaining.toArray(new String[0]);
    }
}
