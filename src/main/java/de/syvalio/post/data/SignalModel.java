/*
 * Fixed set of exposition classes, each with a numeric id, a translation key for its name and
 * tooltip, and two limits supplied as lambdas. Lookups by id or by id string return a caller-given
 * default when no class matches.
 */
package de.syvalio.post.data;

import de.syvalio.Translator;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.TranslationKey;
import de.syvalio.util.Identifiable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Optional;
import java.util.function.DoubleSupplier;

import org.jetbrains.annotations.Nullable;

public enum SignalModel implements ExpositionClass {

	/**
	 * Ids do not follow declaration order, e.g. NONE is 0 but is declared third. In the tooltip,
	 * NONE's l2 of Double.MAX_VALUE is shown as "-".
	 */
	INTERIOR(1, "signal.limits.interior", () -> 1, () -> 2),
	OTHER(2, "signal.limits.other", () -> 2, () -> 3),
	NONE(0, "signal.limits.none", () -> 3, () -> Double.MAX_VALUE),
	ASHRAE(3, "signal.limits.ashrae", () -> 1, () -> 3);

	private final NumberFormat LocalFormat;
	private final DoubleSupplier l1;
	private final DoubleSupplier l2;
	private final Translatable description;
	private final Translatable tooltip;
	private final int id;

	private SignalModel(int id, String description, DoubleSupplier l1, DoubleSupplier l2) {
		this.id = id;
		// Each constant gets its own format for the default locale, rounding half up with at most
		// ten decimals and none forced, so 2 prints as "2" and 1.5 as 1.5 with the locale's
		// decimal separator.
		this.LocalFormat = DecimalFormat.getInstance();
		this.LocalFormat.setRoundingMode(RoundingMode.HALF_UP);
		this.LocalFormat.setMaximumFractionDigits(10);
		this.LocalFormat.setMinimumFractionDigits(0);
		this.description = new TranslationKey(description);
		this.tooltip = new TranslationKey(description + ".tooltip");
		this.l1 = l1;
		this.l2 = l2;
	}

	@Override
	public double l1() {
		return this.l1.getAsDouble();
	}

	@Override
	public double l2() {
		return this.l2.getAsDouble();
	}

	@Override
	public String toString() {
		return translate();
	}

	public String translate() {
		return Translator.translate(description);
	}

	@Override
	public String tooltip() {
		String l2;
		if(l2() == Double.MAX_VALUE) {
			l2 = "-";
		} else {
			l2 = this.LocalFormat.format(l2());
		}
		// Appends both limits with translated labels, e.g. for OTHER "(limit 1 label: 2; limit 2
		// label: 3)".
		return Translator.translate(this.tooltip) + String.format(" (%s: %s; %s: %s)", Translator.translate("signal.limit1"), this.LocalFormat.format(l1()),
		                                                                              Translator.translate("signal.limit2"), l2);
	}

	public int id() {
		return this.id;
	}

	public static SignalModel of(int id, SignalModel orElse) {
		return Identifiable.of(SignalModel.class, id, orElse);
	}

	/**
	 * A null string gives orElse, but a non-numeric string makes parseInt throw
	 * NumberFormatException instead of falling back.
	 */
	public static SignalModel ofIdString(@Nullable String idString, SignalModel orElse) {
		return Optional.ofNullable(idString)
		               .map(Integer::parseInt)
		               .map(id -> Identifiable.of(SignalModel.class, id, orElse))
		               .orElse(orElse);
	}
}
