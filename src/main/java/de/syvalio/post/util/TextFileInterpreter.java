package de.syvalio.post.util;

import de.syvalio.post.types.WUFIPostType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Decides which columns of a scanned text file are time, temperature and relative humidity: the
 * time is the first column and ascends, the temperature is the next column within the range of
 * outdoor and indoor climates, and the humidity is a later column within 0..100 %, or 0..1 when
 * it is given as a fraction.
 */
public class TextFileInterpreter {
    private static final double MIN_TEMPERATURE = -60;
    private static final double MAX_TEMPERATURE = 80;
    private static final double MAX_HUMIDITY = 100;

    private final TextFileScanner scanner;
    private final @Nullable WUFIPostType description;
    private final int colTime = 0;
    private int colTemperature = -1;
    private int colHumidity = -1;
    private double humidityFactor = 0.01;

    public TextFileInterpreter(TextFileScanner scanner, @Nullable WUFIPostType description) {
        this.scanner = scanner;
        this.description = description;
        if (scanner.getNumberOfColumns() < 3 || scanner.getData().isEmpty() || !scanner.isColAscending(colTime)) {
            return;
        }
        final List<Double> minima = scanner.getMinima();
        final List<Double> maxima = scanner.getMaxima();
        for (int col = colTime + 1; col < scanner.getNumberOfColumns(); col++) {
            if (colTemperature < 0) {
                if (minima.get(col) >= MIN_TEMPERATURE && maxima.get(col) <= MAX_TEMPERATURE) {
                    colTemperature = col;
                }
            } else if (minima.get(col) >= 0 && maxima.get(col) <= MAX_HUMIDITY) {
                colHumidity = col;
                if (maxima.get(col) <= 1) {
                    humidityFactor = 1;
                }
                break;
            }
        }
    }

    public boolean isDetected() {
        return colTemperature > 0 && colHumidity > 0;
    }

    /**
     * Time in hours, temperature in °C and the humidity as a fraction.
     */
    public List<ClimateDataType> getData() {
        return scanner.getAsClimateData(colTime, colTemperature, colHumidity, humidityFactor);
    }

    /**
     * The date the file names, else the start of calculation of its export description.
     */
    public @Nullable Date getDate() {
        final Date date = scanner.getDate();
        if (date == null && description != null && description.getStartOfCalculation() != null) {
            return description.getStartOfCalculation().getTime();
        }
        return date;
    }
}
