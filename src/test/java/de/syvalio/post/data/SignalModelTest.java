/*
 * Tests the signal-light rating of a mould index. SignalLight picks one image per rating, with a
 * blank image while the first argument is too small, and SignalModel finds the rating models by
 * number or number text. The tooltips and names of the models come from the translator. The test
 * compares images by identity, which shows that each rating always returns the same Image object.
 */
package de.syvalio.post.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.Translator;

import java.awt.Image;

import org.junit.jupiter.api.Test;

class SignalModelTest {

    @Test
    void ratesTheMouldIndexAgainstTheLimits() {
        final SignalLight light = new SignalLight();
        final Image none = light.none();
        // For INTERIOR, 0.5 rates green, 1 and 1.5 share the orange image, and 2 is red, so the
        // boundaries tested here are reached at 1 and 2.
        final Image green = light.getImage(8760, 0.5, SignalModel.INTERIOR);
        final Image orange = light.getImage(8760, 1, SignalModel.INTERIOR);
        final Image red = light.getImage(8760, 2, SignalModel.INTERIOR);
        assertNotNull(none);
        assertNotSame(green, orange);
        assertNotSame(orange, red);
        assertNotSame(green, none);
        assertSame(orange, light.getImage(8760, 1.5, SignalModel.INTERIOR));
        // 8734 gives the blank image even with an index of 5, while 8735 with model NONE and an
        // index of 1e300 still gives the orange image, so the threshold on the first argument lies
        // between those two values.
        assertSame(none, light.getImage(8734, 5, SignalModel.INTERIOR));
        assertSame(orange, light.getImage(8735, 1e300, SignalModel.NONE));
    }

    @Test
    void looksUpByIdAndIdString() {
        // An unknown number (9) or a null text gives the fallback passed in, while text that is
        // not a number throws NumberFormatException rather than giving the fallback.
        assertSame(SignalModel.ASHRAE, SignalModel.of(3, SignalModel.OTHER));
        assertSame(SignalModel.NONE, SignalModel.of(0, SignalModel.OTHER));
        assertSame(SignalModel.OTHER, SignalModel.of(9, SignalModel.OTHER));
        assertSame(SignalModel.INTERIOR, SignalModel.ofIdString("1", SignalModel.OTHER));
        assertSame(SignalModel.OTHER, SignalModel.ofIdString(null, SignalModel.OTHER));
        assertThrows(NumberFormatException.class, () -> SignalModel.ofIdString("x", SignalModel.OTHER));
    }

    @Test
    void tooltipAndNamesAreTranslated() {
        // The OTHER tooltip ends with its limits in parentheses, here 2 and 3, each after its
        // translated label; NONE shows "-" instead of a limit.
        assertTrue(SignalModel.OTHER.tooltip().endsWith("(" + Translator.translate("signal.limit1") + ": 2; " + Translator.translate("signal.limit2") + ": 3)"));
        assertTrue(SignalModel.NONE.tooltip().endsWith(": -)"));
        assertTrue(SignalModel.OTHER.tooltip().startsWith(Translator.translate("signal.limits.other.tooltip") + " ("));
        assertEquals(Translator.translate("signal.limits.ashrae"), SignalModel.ASHRAE.toString());
        assertEquals(Translator.translate("signal.limits"), ExpositionClass.translation());
    }
}
