/*
 * Reads a delimited numeric text file, such as a time series, into rows of doubles, guessing its
 * decimal separator, column separator and date format from the content. The constructor first
 * calls initHisto, which samples up to 730 non-comment lines twice: once to count characters that
 * choose the separators, and once to rank date patterns against each line's first field.
 * doInterpret then reads the whole file with those findings. It turns date tokens into hours since
 * the first date parsed, tracks per-column minima, maxima and strict ascent, and drops rows
 * shorter than the widest one. The getters give these results once the constructor returns.
 */
package de.syvalio.post.util;

import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.WufiCalendar;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFileScanner {

    private static final Logger logger = LoggerFactory.getLogger(TextFileScanner.class);
    private static final int MAX_HEADER_LINES = 3;
    private Character detectedDecimalSeparator;
    private String detectedColumnSeparator;
    /**
     * Stays -1 until a row is read. After that it holds the largest token count of any row, and
     * every kept row ends up with exactly that many values.
     */
    private int numberOfColumns = -1;
    private List<List<Double>> data = new ArrayList<>();
    /**
     * One entry per column index, grown as wider rows appear. These lists also include values from
     * rows that are later removed for being short.
     */
    List<Double> minima = new DoubleArrayList();
    List<Double> maxima = new DoubleArrayList();
    List<Boolean> asc = new ArrayList<>();
    /**
     * The histogram covers char codes 0 to 127 and is indexed by code. Every char in validChars is
     * ASCII, so the lookup stays in range.
     */
    private static int NHISTO = 128;
    private Collection<Character> numericChars = new HashSet<>();
    private Collection<Character> columnSeparator = new HashSet<>();
    private Collection<Character> decimalSeparator = new HashSet<>();
    private Collection<Character> lineSeparator = new HashSet<>();
    private Collection<Character> validChars = new HashSet<>();
    /**
     * LineItem equality is line number plus text, so a row with several failed tokens appears here
     * once.
     */
    private Collection<LineItem> errorLines = new HashSet<>();
    private Date date;
    private SimpleDateFormat detectedDateFormat;
    /**
     * getDateFormat returns this when no pattern fits, and parseDate checks for it by identity so
     * that it is never cached. It is static, and each constructor sets a new WufiCalendar on it.
     */
    private static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat();
    private static final String[] FORMAT_STRINGS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-M-d H:m:s",
            "yyyy-M-d H:m",
            "yyyy-M-d H.m.s",
            "yyyy-M-d H.m",
            "yyyy-MM-dd",
            "M/yyyy H:m:s",
            "M/yyyy H:m",
            "M/yyyy H.m.s",
            "M/yyyy H.m",
            "M/yyyy",
            "M/d/yyyy H:m:s",
            "M/d/yyyy H:m",
            "M/d/yyyy H.m.s",
            "M/d/yyyy H.m",
            "M/d/yyyy",
            "M.d.yyyy H:m:s",
            "M.d.yyyy H:m",
            "M.d.yyyy H.m.s",
            "M.d.yyyy H.m",
            "M.d.yyyy",
            "d.M.yyyy H:m:s",
            "d.M.yyyy H:m",
            "d.M.yyyy H.m.s",
            "d.M.yyyy H.m",
            "d.M.yyyy",
            "d/M/yyyy H:m:s",
            "d/M/yyyy H:m",
            "d/M/yyyy H.m.s",
            "d/M/yyyy H.m",
            "d/M/yyyy",
    };
    /**
     * Order matters, because getDateFormat returns the first pattern that reads a whole value. For
     * example, "1.2.2020" is taken by "M.d.yyyy" before "d.M.yyyy" and read as month 1, day 2.
     */
    private static final ComparableSimpleDateFormat[] DATE_FORMATS = Arrays.stream(FORMAT_STRINGS).map(s -> {
        SimpleDateFormat sdf = new ComparableSimpleDateFormat(s);
        sdf.setCalendar(new WufiCalendar());
        return sdf;
    }).toArray(ComparableSimpleDateFormat[] ::new);

    /**
     * The character sets must be filled before initHisto, which filters by validChars. initHisto
     * must run before doInterpret, which splits and parses with the separators it detected. The
     * file is read twice by initHisto with the default charset, then once more through FileReader.
     */
    public TextFileScanner(File file) throws IOException {
        this.columnSeparator.add('\t');
        this.columnSeparator.add(' ');
        this.columnSeparator.add(';');
        this.decimalSeparator.add('.');
        this.decimalSeparator.add(',');
        this.lineSeparator.add('\n');
        this.lineSeparator.add('\r');
        this.numericChars.add('+');
        this.numericChars.add('-');
        this.numericChars.add('E');
        this.numericChars.add('e');
        for (char i = '0'; i <= '9'; i++) {
            this.numericChars.add(i);
        }
        this.validChars.addAll(numericChars);
        this.validChars.addAll(decimalSeparator);
        this.validChars.addAll(columnSeparator);
        this.validChars.addAll(lineSeparator);
        DEFAULT_FORMAT.setCalendar(new WufiCalendar());
        this.initHisto(file);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            this.doInterpret(br);
        }
    }

    public TextFileScanner(String fileName) throws IOException {
        this(new File(fileName));
    }

    public Collection<LineItem> getErrorLines() {
        return errorLines;
    }

    public Character getDecimalSeparator() {
        return detectedDecimalSeparator;
    }

    public List<List<Double>> getData() {
        return data;
    }

    /**
     * Column indices must be below getNumberOfColumns, which every kept row has. Values are
     * narrowed to float, and fiFactor scales the relative humidity column; for example, 80 with a
     * factor of 0.01 gives 0.8.
     */
    public List<ClimateDataType> getAsClimateData(int colTime, int colTeta, int colFi, double fiFactor) {
        return data.stream().map(data -> {
            ClimateDataType dataType = new ClimateDataType();
            dataType.setTime(data.get(colTime).floatValue());
            dataType.setTe(data.get(colTeta).floatValue());
            dataType.setRh((float) (data.get(colFi).floatValue() * fiFactor));
            return dataType;
        }).collect(Collectors.toList());
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    private void initHisto(File file) throws IOException {

        // The list index equals the char code, so histChars.get(c) finds the counter for c. This
        // holds only until the sort below reorders the list.
        final List<HistoItem<Character>> histChars = IntStream.range(0, NHISTO)
                .mapToObj(value -> (char) value).map(HistoItem::new)
                .collect(Collectors.toList());

        final int[] sampledLines = {0};
        try (Stream<String> lines = Files.lines(file.toPath(), Charset.defaultCharset())) {
            // Comment lines are filtered out before the 730 limit, so they neither count as
            // sampled lines nor use up the sample.
            lines.filter(TextFileScanner::isNoComment).limit(730).peek(line -> sampledLines[0]++).map(CharSequence::chars)
                    .flatMap(intStream -> intStream.mapToObj(i -> (char) i))
                    .filter(c -> validChars.contains(c)).map(histChars::get).forEach(HistoItem::inc);
        }
        // After sorting, the most frequent item comes first, with ties going to the lower char
        // code. With equal counts, ',' (44) comes before '.' (46), and tab comes before space and
        // ';'. All 128 items remain, including those with a count of 0, so the filter and
        // findFirst below can return a candidate that never occurs.
        Collections.sort(histChars);

        // The value -1 means unknown, and it disables the doubled-separator checks below.
        long decimalSeparatorsPerRow = -1L;

        Optional<HistoItem<Character>> decimal = histChars.stream().filter(histoItem -> decimalSeparator.contains(histoItem.getItem())).findFirst();
        if (decimal.isPresent()) {
            HistoItem<Character> item = decimal.get();
            detectedDecimalSeparator = item.getItem();
            // Counts are divided by the number of sampled lines (at most 730). For example, 730
            // lines with 3 dots each give 2190 / 730 = 3 per row.
            decimalSeparatorsPerRow = Math.round((double) item.getFrequency() / sampledLines[0]);
            logger.debug("detected decimal separator '{}' for {}", detectedDecimalSeparator, file);
        } else {
            logger.warn("no decimal separator detected for {}", file);
        }

        Optional<HistoItem<Character>> column = histChars.stream().filter(histoItem -> columnSeparator.contains(histoItem.getItem())).findFirst();
        long columnSeparatorsPerRow = -1L;
        Character columnSeparatorChar = null;
        if (column.isPresent()) {
            HistoItem<Character> item = column.get();
            // This is the same per-row average as for decimals. With no sampled lines, 0 / 0 is
            // NaN, which Math.round turns into 0.
            columnSeparatorsPerRow = Math.round((double) item.getFrequency() / sampledLines[0]);
            columnSeparatorChar = item.getItem();
            // When a row holds at least two more column characters than decimal characters, a
            // doubled character is assumed, as with space padding. For example, 3 decimals and 6
            // spaces per row give "  ". Rows without decimals (integer values) give no such count
            // and keep a single character.
            if (decimalSeparatorsPerRow > 0 && columnSeparatorsPerRow - decimalSeparatorsPerRow >= 2L) {
                detectedColumnSeparator = String.valueOf(new char[] { columnSeparatorChar, columnSeparatorChar });
            } else {
                detectedColumnSeparator = String.valueOf(columnSeparatorChar);
            }
            logger.debug("detected column separator character '{}' for {}", columnSeparatorChar, file);
        } else {
            logger.warn("no column separator detected for {}", file);
        }

        // Every pattern gets a counter up front, so the map lookup below finds one for each format
        // that getDateFormats returns.
        Map<ComparableSimpleDateFormat, HistoItem<ComparableSimpleDateFormat>> histoDateFormats = Arrays.stream(DATE_FORMATS)
                .collect(Collectors.toMap(it -> it, HistoItem::new));

        try (Stream<String> lines = Files.lines(file.toPath(), Charset.defaultCharset())) {
            // split takes a regular expression, and the separators used here (tab, space, ';' and
            // their doubles) have no special meaning in one. Only the first field of lines with at
            // least two fields is tested. One line can count for several patterns, because
            // getDateFormats accepts any pattern that parses a leading part.
            lines.filter(TextFileScanner::isNoComment).limit(730)
                    .map(line -> line.split(detectedColumnSeparator))
                    .filter(strings -> strings.length > 1)
                    .map(strings -> strings[0])
                    .map(TextFileScanner::getDateFormats)
                    .flatMap(Collection::stream)
                    .map(histoDateFormats::get)
                    .forEach(HistoItem::inc);
        }

        // The sort uses HistoItem order, so the highest count wins. On equal counts,
        // ComparableSimpleDateFormat puts the longer pattern first, so "d.M.yyyy H:m" (12 chars)
        // beats "d.M.yyyy" (8 chars) when both match the same fields.
        Optional<HistoItem<ComparableSimpleDateFormat>> dateFormat = histoDateFormats.values().stream()
                .filter(item -> item.getFrequency() > 0)
                .sorted()
                .findFirst();

        if (dateFormat.isPresent()) {
            this.detectedDateFormat = dateFormat.get().getItem();
            String pattern = detectedDateFormat.toPattern();
            logger.debug("detected date format '{}' for {}", pattern, file);
            if (columnSeparatorChar != null) {
                logger.debug("updating the column separator the pattern {} for {}", pattern, file);
                Character finalColumnSeparatorChar = columnSeparatorChar;
                long columnCharsInPattern = pattern.chars().filter(ch -> ch == finalColumnSeparatorChar).count();
                long decimalCharsInPattern = pattern.chars().filter(ch -> ch == detectedDecimalSeparator).count();
                int columns = (int) (decimalSeparatorsPerRow - decimalCharsInPattern);
                // Worked example with pattern "d.M.yyyy H:m", space as column separator and rows
                // like "1.2.2020 10:00  1.5  2.5". Dots per row are 4, minus the 2 in the pattern,
                // gives 2 value columns. Spaces per row are 5, minus the 1 in the pattern, gives
                // 4, and 4 / 2 yields the separator "  ". Values without decimals give no column
                // count, and a single character is taken.
                int columnSeparatorCount = columns > 0 ? (int) (columnSeparatorsPerRow - columnCharsInPattern) / columns : 1;
                StringBuilder sb = new StringBuilder(columnSeparatorCount);
                for (int i = 0; i < columnSeparatorCount; i++) {
                    sb.append(columnSeparatorChar);
                }
                this.detectedColumnSeparator = sb.toString();
                logger.debug("detected column separator '{}' for {}", this.detectedColumnSeparator, file);
            }
        } else {
            logger.warn("no date format detected for {}", file);
        }
    }

    /**
     * Reads every line of br and relies on initHisto having set detectedDecimalSeparator and
     * detectedColumnSeparator. Each non-comment line becomes a row in data, except a first line
     * that parses entirely as a date, which becomes the header date instead.
     */
    protected void doInterpret(BufferedReader br) throws IOException {
        boolean timeInitDone = false;
        boolean timeAsDate = false;
        double startTime = 0;
        DecimalFormat nf = new DecimalFormat();
        DecimalFormatSymbols dfs;
        boolean useNF;
        // With '.', Double.valueOf is tried first, and the English-symbol DecimalFormat serves as
        // a fallback. Any other separator goes straight to DecimalFormat, using default-locale
        // symbols whose decimal separator is replaced.
        if (detectedDecimalSeparator == '.') {
            dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            useNF = false;
        } else {
            dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(detectedDecimalSeparator);
            useNF = true;
        }
        nf.setDecimalFormatSymbols(dfs);
        String line;
        List<Double> v;
        // Holds each column's previous value, starting at -1.0. A column stays ascending only
        // while every value is greater than the one before it: a first value of 0 passes, while a
        // first value of -5 clears the flag.
        Vector<Double> prev = new Vector<>();
        try {
            int lineNo = 0;
            while ((line = br.readLine()) != null) {
                // Comment lines do not advance lineNo, so line numbers here and in errorLines
                // count non-comment lines only.
                if (isAComment(line)) continue;
                // Only the first non-comment line is tried as a whole-line date header: the date
                // must reach the line's end, so a data row starting with a date stays data. A line
                // starting with "0" plus the separator is taken as a data row at time zero. If a
                // header date parses, the line is not read as data.
                if (lineNo++ == 0 && !line.startsWith("0" + detectedColumnSeparator)) {
                    // This calls getDateFormat rather than the detected format, so a header line
                    // may use a different pattern from the data.
                    this.date = parseWhole(getDateFormat(line), line);
                    if (this.date != null) {
                        continue;
                    }
                }
                v = new DoubleArrayList();
                String[] split = line.split(detectedColumnSeparator);
                int ncols = split.length;
                for (int col = 0; col < split.length; col++) {
                    // Per-column state grows lazily when a row is wider than every row before it.
                    if (minima.size() < col + 1) {
                        minima.add(Double.MAX_VALUE);
                        maxima.add((double) -Float.MAX_VALUE);
                        asc.add(true);
                        prev.add(-1.0);
                    }
                    try {
                        String token = split[col];
                        if (lineNo < MAX_HEADER_LINES && !timeInitDone) {
                            Date date = parseDate(token);
                            if (date != null) {
                                timeInitDone = true;
                                timeAsDate = true;
                                startTime = date.getTime();
                                if (this.date == null) {
                                    this.date = date;
                                }
                            }
                        } else if (lineNo == MAX_HEADER_LINES) {
                            timeInitDone = true;
                        }
                        Double value;
                        // Double.valueOf needs the whole token to be a number. DecimalFormat.parse
                        // stops at the first character it cannot use, so "1.2.2020" yields 1.2,
                        // and only a token with no leading number throws ParseException.
                        if (!useNF) {
                            try {
                                value = Double.valueOf(token);
                            } catch (NumberFormatException nfe) {
                                value = nf.parse(token).doubleValue();
                            }
                        } else {
                            value = nf.parse(token).doubleValue();
                        }
                        // When a number's string form is shorter than its token, the token held
                        // more, such as a date. Example: startTime is 1.2.2020 00:00, the pattern
                        // is "d.M.yyyy H:m", and the separator "  " keeps "1.2.2020 10:00" as one
                        // token. That token first parses as 1.2, "1.2" is shorter, and the date
                        // gives 36,000,000 ms / 3,600,000 = 10.0 hours. A token "1" gives "1.0",
                        // which is longer, so no date is tried.
                        if (timeAsDate && value.toString().length() < token.length()) {
                            Date date = parseDate(token);
                            if (date != null) {
                                value = (date.getTime() - startTime) / 3600000.0;
                            }
                        }

                        if (value < minima.get(col)) minima.set(col, value);
                        if (value > maxima.get(col)) maxima.set(col, value);
                        asc.set(col, asc.get(col) && (value > prev.get(col)));
                        prev.set(col, value);
                        v.add(value);
                    } catch (ParseException e) {
                        if (!v.isEmpty()) {
                            v.add(0.0);
                            asc.set(col, false);
                            errorLines.add(new LineItem(lineNo, line));
                        }
                    }
                }
                data.add(v);
                // This tracks the widest token count, not the value count.
                if (numberOfColumns < ncols) {
                    numberOfColumns = ncols;
                }

            }
            // Rows with fewer values than numberOfColumns are removed, whether they are narrow
            // lines or lost a token during parsing. The i-- rechecks the row that shifted into
            // slot i.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).size() < numberOfColumns) {
                    data.remove(i);
                    i--;
                }
            }
        } catch (IOException e) {
            // The exception is logged and then rethrown to the constructor's caller.
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Empty lines and lines starting with "//", "#" or a double quote count as comments, both
     * during sampling and during reading.
     */
    private static boolean isAComment(String line) {
        return line.isEmpty() || line.startsWith("//") || line.startsWith("#") || line.startsWith("\"");
    }

    private static boolean isNoComment(String line) {
        return !isAComment(line);
    }

    public List<Double> getMinima() {
        return minima;
    }

    public List<Double> getMaxima() {
        return maxima;
    }

    /**
     * True when every value in the column, from the first row on, was above -1 and strictly
     * greater than the value before it. The index must be a column that appeared in some row.
     */
    public boolean isColAscending(int column) {
        return asc.get(column);
    }

    public static class TextFileScannerException extends Throwable {

        private static final long serialVersionUID = -8645343982361161174L;

        public TextFileScannerException(int lineNumber) {
            super("Number of columns differ in line " + lineNumber);
        }

    }

    /**
     * Counter for one item. compareTo puts the highest frequency first, then falls back to the
     * item's own order. equals and hashCode include the count, so the hash changes with each
     * inc(); the maps here therefore use the item as key and the HistoItem as value.
     */
    public static class HistoItem<E extends Comparable<E>> implements Comparable<HistoItem<E>> {

        final E item;
        int frequency;

        public HistoItem(E item) {
            this.item = item;
            this.frequency = 0;
        }

        public int inc() {
            return ++frequency;
        }

        @Override
        public int compareTo(HistoItem<E> o) {
            int comp = Integer.compare(o.frequency, this.frequency);
            if (comp != 0) return comp;
            return this.item.compareTo(o.item);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HistoItem)) return false;
            HistoItem<?> histoItem = (HistoItem<?>) o;
            return frequency == histoItem.frequency && Objects.equals(item, histoItem.item);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item, frequency);
        }

        public E getItem() {
            return item;
        }

        public int getFrequency() {
            return frequency;
        }

        @Override
        public String toString() {
            return "HistoItem{" +
                    "item=" + item +
                    ", frequency=" + frequency +
                    '}';
        }
    }

    /**
     * lineNo counts non-comment lines from 1, as in doInterpret.
     */
    public static class LineItem {

        public int lineNo;
        public String line;

        public LineItem(int lineNo, String line) {
            this.lineNo = lineNo;
            this.line = line;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LineItem)) return false;

            LineItem lineItem = (LineItem) o;

            return lineNo == lineItem.lineNo && (line != null ? line.equals(lineItem.line) : lineItem.line == null);
        }

        @Override
        public int hashCode() {
            int result = lineNo;
            result = 31 * result + (line != null ? line.hashCode() : 0);
            return result;
        }
    }

    /**
     * compareTo puts longer patterns first, which breaks count ties in favour of the more detailed
     * pattern. Patterns of equal length compare as 0.
     */
    public static class ComparableSimpleDateFormat extends SimpleDateFormat implements Comparable<ComparableSimpleDateFormat> {

        private static final long serialVersionUID = -6829655323387175987L;

        public ComparableSimpleDateFormat() {
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern) {
            super(pattern);
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern, @NotNull Locale locale) {
            super(pattern, locale);
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern, @NotNull DateFormatSymbols formatSymbols) {
            super(pattern, formatSymbols);
        }

        @Override
        public int compareTo(@NotNull ComparableSimpleDateFormat o) {
            return Integer.compare(o.toPattern().length(), this.toPattern().length());
        }

        @Override
        public Object clone() {
            return super.clone();
        }
    }

    /**
     * Returns the header date from the first line, or else the first date parsed in the first two
     * non-comment lines. It is null when neither exists.
     */
    Date getDate() {
        return this.date;
    }

    /**
     * Returns DEFAULT_FORMAT when no listed pattern parses the whole of val.
     */
    private static SimpleDateFormat getDateFormat(String val) {
        // SimpleDateFormat.parse need not consume the whole string, so "M/yyyy" would also accept
        // "1/15/2024" as January of the year 15. Only a format that reads the whole value is
        // returned, the first in FORMAT_STRINGS order.
        for (SimpleDateFormat sdf : DATE_FORMATS) {
            if (parseWhole(sdf, val) != null) {
                return sdf;
            }
        }
        return DEFAULT_FORMAT;
    }

    /**
     * The date that format reads from the whole of val, else null.
     */
    private static Date parseWhole(SimpleDateFormat format, String val) {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(val, position);
        return position.getIndex() == val.length() ? date : null;
    }

    /**
     * Unlike getDateFormat, this accepts every pattern whose parse succeeds on a leading part of
     * val, so one value can count for several patterns. It returns the shared static format
     * instances.
     */
    private static List<ComparableSimpleDateFormat> getDateFormats(String val) {
        return Arrays.stream(DATE_FORMATS).map(sdf -> {
            Optional<ComparableSimpleDateFormat> opt;
            try {
                sdf.parse(val);
                opt = Optional.of(sdf);
            } catch (ParseException ignored) {
                opt = Optional.empty();
            }
            return opt;
        }).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
    }

    /**
     * Uses the format found by initHisto. If there is none, the first pattern that reads the whole
     * value is cached for later calls, while DEFAULT_FORMAT is used without being cached. Parsing
     * here needs only a leading part, and a failure returns null.
     */
    private Date parseDate(String val) {
        SimpleDateFormat format = this.detectedDateFormat;
        if (this.detectedDateFormat == null) {
            format = getDateFormat(val);
            if (format != DEFAULT_FORMAT) {
                this.detectedDateFormat = format;
            }
        }
        try {
            return format.parse(val);
        } catch (ParseException e) {
            return null;
        }
    }
}
