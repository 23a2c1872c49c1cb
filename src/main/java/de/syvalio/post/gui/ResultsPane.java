/*
 * Draws one case's climate as a JFreeChart XY plot: temperature on the left axis and humidity on
 * the right, sharing one UTC date axis. Each point's x value is startTime plus the item's hours in
 * milliseconds. Update events from the data are merged and handled on the event thread by
 * refilling both series. Each redraw also applies the tick unit for Config's current axis scheme
 * and refreshes the title from the case name.
 */
package de.syvalio.post.gui;

import de.syvalio.Translator;
import de.syvalio.post.Config;
import de.syvalio.post.PostData;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.ClimateDataType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.DateTickUnitType;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chart of a case's temperature (left axis) and relative humidity (right axis) over calendar time.
 * It redraws whenever the case's data reports an update; its date axis follows the configured axis
 * scheme.
 */
public class ResultsPane extends ChartPanel {
    private static final long serialVersionUID = 2637395931226548563L;

    private static final Logger logger = LoggerFactory.getLogger(ResultsPane.class);

    /**
     * The axis and tick labels use UTC, so month boundaries do not shift with the local time zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final double MS_PER_HOUR = 3600000.0;
    /**
     * 365 days of 24 hours, without a leap day.
     */
    private static final double HOURS_PER_YEAR = 8760.0;

    private final PostData data;
    private final String name;
    private final long startTime;
    private final XYSeries temperature;
    private final XYSeries humidity;
    private final DateAxis dateAxis;
    /**
     * True while a redraw is queued on the event thread.
     */
    private final AtomicBoolean redrawPending = new AtomicBoolean();

    public ResultsPane(PostData data, String name, long startTime, Color color) {
        // The chart is set only once the plot has been built below.
        super(null);
        this.data = data;
        this.name = name;
        this.startTime = startTime;

        final String teLabel = Translator.translate("climate.temperature");
        final String rhLabel = Translator.translate("climate.rh");
        // The series are not sorted and allow duplicate x values, so points stay in data order and
        // repeated times are kept.
        temperature = new XYSeries(teLabel, false, true);
        humidity = new XYSeries(rhLabel, false, true);

        final Locale locale = Translator.usedLocale();
        dateAxis = new MonthAlignedDateAxis(locale);
        // With zero margins, the axis ends exactly at the first and last point.
        dateAxis.setLowerMargin(0);
        dateAxis.setUpperMargin(0);

        final NumberAxis teAxis = new NumberAxis(teLabel);
        // Example: temperatures between 15 and 25 °C fill the height instead of starting at zero.
        teAxis.setAutoRangeIncludesZero(false);
        final NumberAxis rhAxis = new NumberAxis(rhLabel);
        // Humidity is a percentage, so its axis is fixed at 0 to 100.
        rhAxis.setRange(0, 100);

        // Lines are drawn without point shapes.
        final XYLineAndShapeRenderer teRenderer = new XYLineAndShapeRenderer(true, false);
        teRenderer.setSeriesPaint(0, color);
        teRenderer.setSeriesStroke(0, new BasicStroke(1.0f));
        final XYLineAndShapeRenderer rhRenderer = new XYLineAndShapeRenderer(true, false);
        rhRenderer.setSeriesPaint(0, color);
        // Both series share the case colour, so humidity is dashed, 6 on and 4 off, to tell it
        // apart.
        rhRenderer.setSeriesStroke(0, new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 4f}, 0f));

        // Dataset 0 uses range axis 0, the left one by default.
        final XYPlot plot = new XYPlot(new XYSeriesCollection(temperature), dateAxis, teAxis, teRenderer);
        plot.setRangeAxis(1, rhAxis);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        plot.setDataset(1, new XYSeriesCollection(humidity));
        plot.setRenderer(1, rhRenderer);
        // Dataset 1 is tied to range axis 1 on the right. Without this mapping, humidity would be
        // scaled on the temperature axis.
        plot.mapDatasetToRangeAxis(1, 1);

        setChart(new JFreeChart(title(), JFreeChart.DEFAULT_TITLE_FONT, plot, true));
        // ChartPanel draws panels above its maximum draw size scaled up from a smaller buffer.
        // Raising the limit to 4096 pixels keeps large charts sharp.
        setMaximumDrawWidth(4096);
        setMaximumDrawHeight(4096);

        // The first fill happens after the chart exists and before the listener is added. The data
        // keeps the listener from then on.
        redraw();
        data.addUpdateListener(this::scheduleRedraw);
    }

    /**
     * Called on the updating thread; the redraw runs on the event thread, once for a burst of updates.
     */
    private void scheduleRedraw() {
        // Only the first update of a burst queues a redraw; later ones find the flag set and
        // return.
        if (redrawPending.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(() -> {
                // The flag is cleared before redrawing, so an update arriving during the redraw
                // queues another one instead of being lost.
                redrawPending.set(false);
                redraw();
            });
        }
    }

    private void redraw() {
        final List<ClimateDataType> items = data.getClimateData();
        // With notification off, the chart is not repainted once per point. Turning it back on in
        // finally sends one change event, even after a failure.
        temperature.setNotify(false);
        humidity.setNotify(false);
        try {
            temperature.clear();
            humidity.clear();
            if (items != null) {
                for (ClimateDataType item : items) {
                    // Example: a time of 1.5 hours lies 5,400,000 ms after startTime.
                    final double x = startTime + item.getTime() * MS_PER_HOUR;
                    temperature.add(x, item.getTe(), false);
                    humidity.add(x, item.getRh() * 100.0, false);
                }
            }
        } catch (RuntimeException e) {
            // The series keep whatever points were added before the failure.
            logger.error(e.getMessage(), e);
        } finally {
            temperature.setNotify(true);
            humidity.setNotify(true);
        }
        // without data the axis would show 1970: show the year from the start instead
        if (temperature.isEmpty()) {
            // setRange also turns auto range off, so the else branch has to turn it back on once
            // data exists.
            dateAxis.setRange(startTime, startTime + HOURS_PER_YEAR * MS_PER_HOUR);
        } else {
            dateAxis.setAutoRange(true);
        }
        // The case may have been renamed since the chart was built.
        getChart().setTitle(title());
        updateDateAxis();
    }

    private void updateDateAxis() {
        // The scheme is read on every redraw. PostAppData fires an update when the axis scheme
        // changes, so the ticks follow it.
        final int axis = Config.getInstance().getUsedAxis();
        if (axis == Config.QUARTER_AXIS) {
            // One tick every 3 months, starting January, April, July and October through
            // MonthAlignedDateAxis.
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, 3, dateFormat("MMM yyyy")));
        } else if (axis == Config.MONTH_AXIS) {
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnitType.MONTH, 1, dateFormat("MMM yy")));
        } else {
            // Any other scheme value, including the default, lets JFreeChart pick the tick unit.
            dateAxis.setAutoTickUnitSelection(true);
        }
    }

    private DateFormat dateFormat(String pattern) {
        // Without UTC here, 1 April 00:00 UTC would be labelled March in zones west of UTC.
        final DateFormat format = new SimpleDateFormat(pattern, dateAxis.getLocale());
        format.setTimeZone(UTC);
        return format;
    }

    private String title() {
        final CaseType ct = data.getCaseType();
        // A null case, or a blank or null name, falls back to the name given to the constructor.
        return StringUtils.defaultIfBlank(ct != null ? ct.getName() : null, name);
    }

    /**
     * A UTC date axis whose month ticks fall on calendar boundaries: every n months from January,
     * so quarters start in January, April, July and October.
     */
    private static final class MonthAlignedDateAxis extends DateAxis {
        private static final long serialVersionUID = 1L;

        private MonthAlignedDateAxis(Locale locale) {
            // The axis has no label.
            super(null, UTC, locale);
        }

        @Override
        public Date calculateLowestVisibleTickValue(DateTickUnit unit) {
            // Only month units need aligning; all others use JFreeChart's own choice.
            if (unit.getUnitType() != DateTickUnitType.MONTH) {
                return super.calculateLowestVisibleTickValue(unit);
            }
            final Date min = getMinimumDate();
            final Calendar cal = Calendar.getInstance(getTimeZone(), getLocale());
            cal.setTime(min);
            // Truncates the minimum to the first day of its month at 00:00.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Example with quarters: a minimum of 15 February gives 1 February, which is before
            // the minimum, so it moves to 1 March. March is month 2, and 2 % 3 is not 0, so the
            // loop moves on to April.
            if (cal.getTime().before(min)) {
                cal.add(Calendar.MONTH, 1);
            }
            // Calendar months count from 0 for January, so multiples of the step fall from
            // January. The loop takes at most multiple minus 1 steps.
            while (cal.get(Calendar.MONTH) % unit.getMultiple() != 0) {
                cal.add(Calendar.MONTH, 1);
            }
            return cal.getTime();
        }
    }

    /**
     * The case may have been renamed since the last redraw.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        getChart().setTitle(title());
    }
}
