// Stand-in for the maker's unit library (not served by any registry): SI prefixes.
package de.syvalio.unit.helper.units;

/** SI prefixes as powers of ten. */
public enum Prefix {
    NONE(0),
    CENTI(-2);

    private final int exp;

    Prefix(int exp) {
        this.exp = exp;
    }

    /** Converts a value given in this prefix of a unit into the prefix {@code to}. */
    public double convert(double value, Prefix to) {
        return value * Math.pow(10, exp - to.exp);
    }
}
