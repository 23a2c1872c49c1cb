// Stand-in for the maker's formatting library (not served by any registry): decimal or scientific number format.
package de.syvalio.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** Formats plainly for ordinary magnitudes and scientifically for very small or large ones. */
public class DecimalScientificFormat {
    private final NumberFormat decimal;
    private final DecimalFormat scientific = new DecimalFormat("0.####E0");

    public DecimalScientificFormat() {
        decimal = NumberFormat.getNumberInstance();
        decimal.setGroupingUsed(false);
        decimal.setMaximumFractionDigits(6);
    }

    public String format(double v) {
        double a = Math.abs(v);
        if (v == 0 || (a >= 1e-3 && a < 1e7)) {
            return decimal.format(v);
        }
        return scientific.format(v);
    }
}
