/*
 * Describes an exposition class by two limits, l1 and l2, and a tooltip, and supplies a
 * translation key and text shared by all of them.
 */
package de.syvalio.post.data;

import de.syvalio.Translator;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.util.Identifiable;

public interface ExpositionClass extends Identifiable, Translatable {

	double l1();

	double l2();

	String tooltip();

	public static String translationKey() {
		return "signal.limits";
	}

	public static String translation() {
		return Translator.translate(translationKey());
	}
}
