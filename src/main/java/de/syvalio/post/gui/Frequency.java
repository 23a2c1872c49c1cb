/*
 * Turns sample values into histogram data held in two parallel arrays: x gives each bar's label
 * value and y each bar's share of the counted values. calcFrequency picks about ten bars of a
 * rounded width from the data range, while calcCorrosionFrequency counts into the twelve fixed
 * upper bounds prepared by defaultCorrosionFrequency.
 */
package de.syvalio.post.gui;

public class Frequency {
   private Double[] x;
   private Double[] y;

   public static Frequency calcFrequency(double[] values) {
      Frequency frequency = new Frequency();

      int dim = 10; // Anzahl der Balken
      double maxValue = Long.MIN_VALUE;
      double minValue = Long.MAX_VALUE;

      // A single value gets the range value ± 0.5, which gives a raw step of 0.1; an empty array
      // throws at values[0].
      if (values.length > 1) {
         for (int i = 0; i < values.length; i++) {
            if (values[i] > maxValue) {
               maxValue = values[i];
            }
            if (values[i] < minValue) {
               minValue = values[i];
            }
         }
      }
      else {
         maxValue = values[0] + 0.5;
         minValue = values[0] - 0.5;
      }

      double step = (maxValue - minValue) / dim;// 10 Balken

      // Einteilung der Balken
      if (step < 0.05) {
         step = 0.05;
      }
      else if (step < 0.1) {
         step = 0.1;
      }
      else if (step < 0.25) {
         step = 0.25;
      }
      else if (step < 0.5) {
         step = 0.5;
      }
      else if (step < 1) {
         step = 1;
      }
      else if (step < 2) {
         step = 2;
      }
      else if (step < 5) {
         step = 5;
      }
      else if (step < 10) {
         step = 10;
      }
      else if (step < 25) {
         step = 25;
      }
      else if (step < 50) {
         step = 50;
      }

      // Moves both bounds onto multiples of step, then rounds them to hundredths; in the example
      // 3.2 becomes 3.0 and 7.9 becomes 8.0, so dim is (8.0 - 3.0) / 0.5 = 10.
      minValue -= minValue % step;
      maxValue = maxValue - maxValue % step + step;

      minValue = Math.round(minValue * 100) * 0.01;
      maxValue = Math.round(maxValue * 100) * 0.01;

      dim = (int) ((maxValue - minValue) / step);

      // Initialize arrays
      frequency.x = new Double[dim];
      frequency.y = new Double[dim];

      // x-Achse
      double val = minValue;
      for (int i = 0; i < dim; i++) {
         frequency.x[i] = (int) (100 * val) / 100.0;

         val += step;

         frequency.y[i] = 0.0;
      }

      // Y-Achse
      int numberOfValues = 0;
      for (double entry : values) {
         // In the example 7.9 gives (7.9 - 3.0) / 0.5 = 9.8, truncated to index 9; out-of-range
         // indices are skipped and left out of the divisor.
         int index = (int) ((entry - minValue) / step);

         if ((index >= 0) && (index < dim)) {
            frequency.y[index] += 1;
            numberOfValues++;
         }
      }

      // relative Haeufigkeiten
      for (int i = 0; i < frequency.y.length; i++) {
         frequency.y[i] /= numberOfValues;
      }

      return frequency;
   }

   public static Frequency calcCorrosionFrequency(double[] corrosion) {
      Frequency frequency = defaultCorrosionFrequency();

      int numberOfValues = 0;
      for (double entry : corrosion) {
         for (int i = 0; i < frequency.x.length; i++) {
            // Each value counts in the first bar whose upper bound x exceeds it, so 0.03 goes to
            // the 0.05 bar. Values of 10 or more count nowhere, and if none count, every share
            // becomes NaN from 0/0.
            if (entry < frequency.x[i]) {
               frequency.y[i]++;
               numberOfValues++;
               break;
            }
         }
      }

      // relative Haeufigkeiten
      for (int i = 0; i < frequency.y.length; i++) {
         frequency.y[i] /= numberOfValues;
      }

      return frequency;
   }

   public static Frequency defaultCorrosionFrequency() {
      Frequency frequency = new Frequency();

      double[] interval = { 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 10 };

      // Initialize arrays
      frequency.x = new Double[interval.length];
      frequency.y = new Double[interval.length];

      for (int i = 0; i < interval.length; i++) {
         frequency.x[i] = interval[i];
         frequency.y[i] = 0.0;
      }
      return frequency;
   }

   public Double[] getX() {
      return x;
   }

   public Double[] getY() {
      return y;
   }
}
