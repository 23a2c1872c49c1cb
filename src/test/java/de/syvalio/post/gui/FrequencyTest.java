/*
 * Tests the bin counts behind the frequency charts. calcFrequency puts each value into an evenly
 * stepped bin and gives each bin its share of all values. calcCorrosionFrequency uses a fixed list
 * of classes instead, and defaultCorrosionFrequency gives those classes with no counts.
 */
package de.syvalio.post.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FrequencyTest {

    @Test
    void binsSnapToTheStepAndShareTheCountedValues() {
        // Worked case: 0.3 snaps down to the bin at 0.25, 1.0 and 1.1 both to 1.0 (index 3), and
        // 2.7 to 2.5 (index 9); with a step of 0.25 that makes ten bins, and the shares are 1/4,
        // 2/4 and 1/4.
        final Frequency f = Frequency.calcFrequency(new double[]{0.3, 1.0, 1.1, 2.7});
        assertEquals(10, f.getX().length);
        assertEquals(0.25, f.getX()[0]);
        assertEquals(2.5, f.getX()[9]);
        assertEquals(0.25, f.getY()[0]);
        assertEquals(0.5, f.getY()[3]);
        assertEquals(0.25, f.getY()[9]);
    }

    @Test
    void aSingleValueGetsAWindowAroundIt() {
        // With only the value 5 there is no spread, so bins are placed around it from 4.5 upward,
        // and the middle bin holds the whole share.
        final Frequency f = Frequency.calcFrequency(new double[]{5});
        assertEquals(4.5, f.getX()[0]);
        assertEquals(1.0, f.getY()[f.getX().length / 2]);
    }

    @Test
    void corrosionCountsEachValueInTheFirstClassAboveIt() {
        // 0.005 counts in class 0.01 (index 0), 0.01 in the next class 0.025 (index 1), and 9.9 in
        // class 10 (index 11). 10 and 42 have no class above them and are left out of the total,
        // so each counted value is 1/3.
        final Frequency f = Frequency.calcCorrosionFrequency(new double[]{0.005, 0.01, 9.9, 10, 42});
        assertEquals(1 / 3.0, f.getY()[0]);
        assertEquals(1 / 3.0, f.getY()[1]);
        assertEquals(1 / 3.0, f.getY()[11]);
        assertEquals(0.0, f.getY()[5]);
    }

    @Test
    void defaultCorrosionClassesAreEmpty() {
        final Frequency f = Frequency.defaultCorrosionFrequency();
        assertArrayEquals(new Double[]{0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 10.0}, f.getX());
        assertEquals(12, f.getY().length);
        assertEquals(0.0, f.getY()[11]);
    }
}
