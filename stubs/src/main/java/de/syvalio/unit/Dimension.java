// Stand-in for the maker's unit library (not served by any registry): a length with unit.
package de.syvalio.unit;

import de.syvalio.unit.helper.units.Prefix;

/** A length parsed from text such as {@code "0.05"}, {@code "0,05 m"} or {@code "5 cm"}. */
public class Dimension {
    private final double metres;

    /** @throws NumberFormatException if the text is no length */
    public Dimension(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        String s = text.trim();
        Prefix prefix = Prefix.NONE;
        if (s.endsWith("cm")) {
            prefix = Prefix.CENTI;
            s = s.substring(0, s.length() - 2);
        } else if (s.endsWith("m")) {
            s = s.substring(0, s.length() - 1);
        }
        s = s.trim().replace(',', '.');
        if (s.isEmpty() || !s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            throw new NumberFormatException("not a length: " + text);
        }
        metres = prefix.convert(Double.parseDouble(s), Prefix.NONE);
    }

    /** The length in the given prefix of the metre. */
    public Number getValue(Prefix prefix) {
        return Prefix.NONE.convert(metres, prefix);
    }
}
