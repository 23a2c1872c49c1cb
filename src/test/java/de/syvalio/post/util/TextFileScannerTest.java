/*
 * Writes small text files into a temporary directory and checks what TextFileScanner detects in
 * them: field and decimal separators, per-column minima, maxima and ascending order, a header date
 * or date column turned into hours, and lines reported as errors. TextFileInterpreter is then
 * checked on the scanned columns: it either maps them to time, temperature and relative humidity
 * records or declines the file.
 */
package de.syvalio.post.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.post.util.TextFileScanner.LineItem;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TextFileScanner and the TextFileInterpreter that reads its columns.
 */
class TextFileScannerTest {
    @TempDir
    Path dir;

    /**
     * Every call rewrites the same climate.txt in this test's directory.
     */
    private TextFileScanner scan(String... lines) throws Exception {
        final File f = dir.resolve("climate.txt").toFile();
        Files.write(f.toPath(), Arrays.asList(lines));
        return new TextFileScanner(f);
    }

    @Test
    void readsTabSeparatedRowsWithStatistics() throws Exception {
        // The '#' header line does not count as data, leaving three rows.
        final TextFileScanner s = scan("# time te rh", "0\t20.5\t80.2", "1\t21.5\t70.4", "2\t19.5\t75.0");
        assertEquals('.', s.getDecimalSeparator());
        assertEquals(3, s.getNumberOfColumns());
        assertEquals(3, s.getData().size());
        assertEquals(Arrays.asList(1.0, 21.5, 70.4), s.getData().get(1));
        // Minima are taken per column and may come from different rows: 0 and 19.5 come from the
        // last row, 70.4 from the second.
        assertEquals(Arrays.asList(0.0, 19.5, 70.4), s.getMinima());
        assertEquals(Arrays.asList(2.0, 21.5, 80.2), s.getMaxima());
        assertTrue(s.isColAscending(0));
        // Column 1 runs 20.5, 21.5, 19.5, so it is not ascending.
        assertFalse(s.isColAscending(1));
        assertNull(s.getDate());
        assertTrue(s.getErrorLines().isEmpty());
    }

    @Test
    void readsSemicolonsWithDecimalCommaAndSpaces() throws Exception {
        // Fields are split at ';' and a comma is read as the decimal mark.
        final TextFileScanner semicolon = scan("0;20,5;0,802", "1;21,25;0,7");
        assertEquals(',', semicolon.getDecimalSeparator());
        assertEquals(Arrays.asList(1.0, 21.25, 0.7), semicolon.getData().get(1));

        // Single spaces as separators, with negative values.
        final TextFileScanner space = scan("0 -5.5 80.5", "1 -4.5 81.5");
        assertEquals(Arrays.asList(1.0, -4.5, 81.5), space.getData().get(1));
    }

    @Test
    void aHeaderDateGivesTheStartDate() throws Exception {
        // The header holds 1 February 2021 in year-month-day order and is not a data row; Formats'
        // pattern is day-month-year.
        final TextFileScanner s = scan("2021-02-01 00:00", "0\t20.5\t80.2", "1\t21.5\t70.4");
        assertEquals(2, s.getData().size());
        assertEquals(Formats.getDateFormat().parse("01-02-2021 00:00:00"), s.getDate());
        // A month-first header is read whole, not as month and year of a shorter pattern.
        assertEquals(Formats.getDateFormat().parse("15-01-2024 00:00:00"), scan("1/15/2024", "0\t20.5\t80.2", "1\t21.5\t70.4").getDate());
    }

    @Test
    void aDateColumnBecomesHoursAfterTheStart() throws Exception {
        // A year's climate file: separator counts are taken per row of a 730-line sample.
        final String[] lines = new String[740];
        for (int i = 0; i < lines.length; i++) {
            // Row i is day 1 + i / 24 at hour i % 24, so the 740 rows end on day 31 at 19:00, one
            // hour apart.
            lines[i] = String.format("2021-01-%02d %02d:00\t2%d.5\t8%d.5", 1 + i / 24, i % 24, i % 10, i % 10);
        }
        final TextFileScanner s = scan(lines);
        assertEquals(3, s.getNumberOfColumns());
        assertTrue(s.isColAscending(0));
        final List<Double> second = s.getData().get(1);
        // The date column becomes hours, so the first row lies one hour before the second.
        assertEquals(second.get(0) - 1, s.getData().get(0).get(0));
        assertEquals(Formats.getDateFormat().parse("01-01-2021 00:00:00"), s.getDate());

        // Values without decimals: one tab between the columns.
        final TextFileScanner integers = scan("2024-01-01 00:00\t20\t80", "2024-01-02 00:00\t21\t70");
        // The second row is one day after the first, hence 24 hours.
        assertEquals(Arrays.asList(24.0, 21.0, 70.0), integers.getData().get(1));
    }

    @Test
    void aShortDayFirstFileKeepsItsFirstRowAsHourZero() throws Exception {
        // Under 730 rows, days above 12, ';' and a decimal comma; the first row is data, no header.
        final String[] lines = new String[28];
        for (int i = 0; i < lines.length; i++) {
            // Row 0 reads "1.2.2024 12:00;-0,5;0,60"; days run up to 28, which only a day-first
            // reading allows.
            lines[i] = String.format("%d.2.2024 12:00;-%d,5;0,6%d", i + 1, i % 5, i % 10);
        }
        final TextFileInterpreter daily = new TextFileInterpreter(scan(lines), null);
        assertTrue(daily.isDetected());
        final List<ClimateDataType> data = daily.getData();
        assertEquals(28, data.size());
        assertEquals(0f, data.get(0).getTime());
        assertEquals(24f, data.get(1).getTime());
        // Day 28 lies 27 days after the first row: 27 * 24 = 648 hours.
        assertEquals(27 * 24f, data.get(27).getTime());
        assertEquals(-0.5f, data.get(0).getTe());
        assertEquals(Formats.getDateFormat().parse("01-02-2024 12:00:00"), daily.getDate());
    }

    @Test
    void badValuesAreKeptAsZeroAndReported() throws Exception {
        // Of four lines, three rows remain; the 'x' is stored as 0.0.
        final TextFileScanner s = scan("0\t20.5\t80.2", "1\tx\t70.4", "bad\t1.0\t2.0", "2\t19.5\t75.0");
        assertEquals(3, s.getData().size());
        assertEquals(0.0, s.getData().get(1).get(1));
        // The 0.0 put in for 'x' falls below 20.5, so column 1 is not ascending.
        assertFalse(s.isColAscending(1));
        final LineItem error = s.getErrorLines().iterator().next();
        // Line numbers count from 1, so the second line is reported as 2.
        assertEquals(2, error.lineNo);
        assertEquals("1\tx\t70.4", error.line);
    }

    @Test
    void interpreterFindsTheColumnsAndScalesPercent() throws Exception {
        final TextFileInterpreter percent = new TextFileInterpreter(scan("0\t20.5\t80", "1\t21.5\t70"), null);
        assertTrue(percent.isDetected());
        final ClimateDataType first = percent.getData().get(0);
        assertEquals(0f, first.getTime());
        assertEquals(20.5f, first.getTe());
        // 80 is read as a percentage and stored as the fraction 0.8.
        assertEquals(0.8f, first.getRh(), 1e-6);

        final TextFileInterpreter fraction = new TextFileInterpreter(scan("0;20,5;0,8", "1;21,5;0,7"), null);
        // Values already below 1 are kept as fractions.
        assertEquals(0.7f, fraction.getData().get(1).getRh(), 1e-6);
    }

    @Test
    void interpreterRejectsWhatIsNoClimate() throws Exception {
        // Declined in turn: plain text, a time column that starts at 5 and falls to 1, only two
        // columns, and a temperature of 120.5.
        assertFalse(new TextFileInterpreter(scan("Dear reader,", "this is a letter."), null).isDetected());
        assertFalse(new TextFileInterpreter(scan("5\t20.5\t80", "1\t21.5\t70"), null).isDetected());
        assertFalse(new TextFileInterpreter(scan("0\t20.5", "1\t21.5"), null).isDetected());
        assertFalse(new TextFileInterpreter(scan("0\t120.5\t80", "1\t121.5\t70"), null).isDetected());
    }
}
