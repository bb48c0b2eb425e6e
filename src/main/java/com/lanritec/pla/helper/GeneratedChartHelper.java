/*
 * Builds JFreeChart charts from alert rows and GC-event rows fetched through DerbyAccess queries,
 * and binds each helper instance to an HTTP session. requestChartURL creates a helper for one
 * chart type, binds it in the session under a free file name and returns a relative image URL. A
 * later request for that name finds the helper and calls generateChart, which picks a builder by
 * the type. Each builder stores its result in one of three chart fields, read back through
 * getGeneralChart, getGcChart or getHeapChart, so generateChart must run before the matching
 * getter returns anything.
 */
package com.lanritec.pla.helper;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.stripes.view.FootPrintChart;
import com.lanritec.pla.stripes.view.MemoryDifferenceChart;
import com.lanritec.pla.stripes.view.TotalHeapConsumptionChart;
import com.lanritec.pla.util.gc.gcparser.GCEvent;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.ActionBeanContext;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * This Helper class is responsible for generating the charts
 */

public class GeneratedChartHelper {

    /**
     * Records rows whose amounts or counts fail to parse; those rows are still plotted, with the
     * unparsed value left at zero.
     */
    private static final Logger oLog = Logger.getLogger(GeneratedChartHelper.class);

    /**
     * Only the suffix of the file name and session key; it does not choose the encoding
     * ImageServlet writes.
     */
    public static final String GENERATED_IMAGE_TYPE = "jpg";

    /**
     * Pixel size ImageServlet passes when it renders the chart.
     */
    public static final int GENERATED_IMAGE_WIDTH = 800;
    public static final int GENERATED_IMAGE_HIGHT = 500;

    /**
     * Type strings are matched exactly in generateChart and also begin every file name, so
     * changing one changes the session keys and URLs built from it.
     */
    public static final String CHART_TYPE_ALERT_COUNT_BY_TYPE = "AlertCountByType";
    public static final String CHART_TYPE_ALERT_COUNT_BY_APP = "AlertCountByApp";
    public static final String CHART_TYPE_ALERT_COUNT_BY_TIME = "AlertCountByTime";
    public static final String CHART_TYPE_YOUNG_MEM_GC = "YOUNG_GEN";
    public static final String CHART_TYPE_OLD_MEM_AFTER_GC = "OLD_GEN";
    public static final String CHART_TYPE_MEM_AFTER_GC = "MEMORY_FREED";
    public static final String CHART_TYPE_THROUGHPUT_GC = "THROUGHPUT_GC";
    public static final String CHART_TYPE_GC_OVERALL = "GC_OVERALL";
    public static final String CHART_TYPE_HEAP_CONSUMPTION = "HEAP_CONSUMPTION";

    /**
     * Chart type fixed at construction; null makes generateChart return without building anything.
     */
    private String mReportType;
    private Map mParams;
    /**
     * Suffix that keeps file names distinct within one session; it starts at 0 and only
     * incrementUniqueInt raises it.
     */
    private int mUniqueNumber;

    /**
     * Filled by the three alert builders.
     */
    private JFreeChart generalChart;
    /**
     * Filled by the throughput, pause, memory, young and old generation builders; each run
     * replaces the previous chart.
     */
    private JFreeChart gcChart;
    /**
     * Filled only by generateHeapConsumptionChart.
     */
    private JFreeChart heapChart;

    //initialize instance fields
    {
        mUniqueNumber = 0;
    }

    /**
     * private constructor
     */
    private GeneratedChartHelper() {
    }

    /**
     * constructor for specifying the report type
     */
    public GeneratedChartHelper(String aReportType, Map aParams) {
        mReportType = aReportType;
        mParams = aParams;
    }

    /**
     * Get the URL used in IMG tag for rendering this report
     */
    public String getChartURL() {
        // Prefixes the file name with a relative folder, e.g. type GC_OVERALL and counter 2 give
        // generatedimages/GC_OVERALL_2.jpg; the file-name part is the session key ImageServlet
        // looks up.
        StringBuffer sb = new StringBuffer(64);
        sb.append("generatedimages/");
        sb.append(getChartFileName());
        return sb.toString();
    }

    /**
     * Get the file name of the generated chart
     */
    public String getChartFileName() {
        // Type, underscore, counter and extension, e.g. AlertCountByApp with counter 0 gives
        // AlertCountByApp_0.jpg; requestChartURL uses this string as the session attribute name.
        StringBuffer sb = new StringBuffer(64);
        sb.append(mReportType);
        sb.append("_");
        sb.append(mUniqueNumber);
        sb.append(".");
        sb.append(GENERATED_IMAGE_TYPE);
        return sb.toString();
    }

    /**
     * Increment the integer which makes our chart file name unique within this session
     */
    public void incrementUniqueInt() {
        // requestChartURL calls this while the current name is already taken in the session.
        mUniqueNumber++;
    }

    /**
     * Generate the chart
     */
    public void generateChart(String logName) {
        // With no type there is nothing to build, and the chart fields keep whatever they held.
        if (mReportType == null) {
            return;
        }
        // Unknown types also fall through without building; logName reaches only the GC and heap
        // builders, while the alert builders read the whole alert table.
        if (mReportType.equals(CHART_TYPE_ALERT_COUNT_BY_TYPE)) {
            generateAlertCountByType();
        } else if (mReportType.equals(CHART_TYPE_ALERT_COUNT_BY_APP)) {
            generateAlertCountByApp();
        } else if (mReportType.equals(CHART_TYPE_ALERT_COUNT_BY_TIME)) {
            generateAlertCountByTime();
        } else if (mReportType.equals(CHART_TYPE_YOUNG_MEM_GC)) {
            generateYoungGenGC(logName);
        } else if (mReportType.equals(CHART_TYPE_MEM_AFTER_GC)) {
            generateMemoryAtGC(logName);
        } else if (mReportType.equals(CHART_TYPE_THROUGHPUT_GC)) {
            generateThroughputGCGraph(logName);
        } else if (mReportType.equals(CHART_TYPE_GC_OVERALL)) {
            generateOverAllGCGraph(logName);

        } else if (mReportType.equals(CHART_TYPE_HEAP_CONSUMPTION)) {
            generateHeapConsumptionChart(logName);
        } else if (mReportType.equals(CHART_TYPE_OLD_MEM_AFTER_GC)) {
            generateOldGenGC(logName);
        }
    }

    public void generateThroughputGCGraph(
            String logName)

    {
        // The application share is treated as a percentage; the GC slice is the remainder of 100,
        // passed through GCEvent.Round with 2, so the two slices describe the same whole.
        double throughput = GCEvent.getThroughput(logName);
        double gcShare = GCEvent.Round(100 - throughput, 2);

        DefaultPieDataset result = new DefaultPieDataset();

        // The value is repeated in the key so the legend shows it, e.g. a throughput of 97.5 gives
        // the label Application=97.5%.
        result.setValue(("Application=" + throughput) + "%", new Double(throughput));

        result.setValue(("GC=" + gcShare) + "%", new Double(gcShare));

        JFreeChart chart = ChartFactory.createPieChart("Application Time against GC Time", result, true, true, false);
        chart.setBackgroundPaint(Color.white);

        gcChart = chart;
    }

    /*******************************************************************************************
     ******* Generate the Chart for Total JVM Heap consumption 
     ******************************************************************************************* 
     */
    public void generateHeapConsumptionChart(String logName) {

        // Three footprints for the same log become the slices of one pie; the MB suffix is only
        // label text, and slices are sized by the raw numbers.
        double youngFootPrint = GCEvent.getYoungFootPrint(logName);
        double oldFootPrint = GCEvent.getOldFootPrint(logName);
        double permFootPrint = GCEvent.getPermFootPrint(logName);

        DefaultPieDataset result = new DefaultPieDataset();

        result.setValue(
                ("Young=" + youngFootPrint) + "MB",
                (youngFootPrint));

        result.setValue(("Tenured=" + oldFootPrint) + "MB", (oldFootPrint));

        result.setValue(("Perm=" + permFootPrint) + "MB", (permFootPrint));

        // TotalHeapConsumptionChart builds the pie from this dataset; its chart goes to heapChart,
        // not gcChart.
        TotalHeapConsumptionChart chart = new TotalHeapConsumptionChart(result);

        heapChart = chart.getChart();
    }

    public void generateOverAllGCGraph(
            String logName)

    {
        // The log name is bound as the single ? parameter instead of being pasted into the SQL
        // text.
        List params = new ArrayList();
        params.add(logName);
        // Quoted aliases keep their lower-case spelling, which is the key the rows are read by
        // below.
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select eventtime as \"eventtime\", duration as \"duration\" from gc_event where logName = ?", params);
        int count = rs.getResultCount();

        // Periods are milliseconds, so two events in the same millisecond share one point and
        // addOrUpdate keeps the later row's duration.
        TimeSeries pauseSeries = new TimeSeries("GC Pause", Millisecond.class);

        for (int i = 0; i < count; i++) {
            Date d = (Date) rs.getResultValueAsObject(i, "eventtime");
            pauseSeries.addOrUpdate(new Millisecond(d), new Double(rs.getResultValueAsDouble(i, "duration")));
        }

        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(pauseSeries);

        JFreeChart chart = ChartFactory.createTimeSeriesChart("GC Pause over Time", "Time", "Pause (secs)", dataset, true, true, false);
        chart.setBackgroundPaint(Color.white);

        gcChart = chart;
    }

    /*******************************************************************************************
     ******* Generate the Chart for Heap Analysis 
     ******************************************************************************************* 
     */
    public void generateMemoryAtGC(String logName) {
        // quotes are doubled so the log name stays inside the SQL literal
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select eventtime as \"eventtime\", postamount as \"postamount\" , preamount as \"preamount\" from gc_event where logName = '" + String.valueOf(logName).replace("'", "''") + "'");
        int count = rs.getResultCount();

        // Both series use minute periods, so all events inside one minute collapse to one point
        // per series and the last row read for that minute wins.
        TimeSeries memoryBeforeGCseries = new TimeSeries("Memory Before GC", Minute.class);

        TimeSeries memoryAfterGCseries = new TimeSeries("Memory After GC", Minute.class);

        for (int i = 0; i < count; i++) {
            Date d = (Date) rs.getResultValueAsObject(i, "eventtime");
            String postAmount = rs.getResultValue(i, "postamount");
            String preAmount = rs.getResultValue(i, "preamount");
            // Zero defaults mean a row with an unparsable amount is still plotted; if only the
            // second parse fails, the before value is kept and the after value stays 0. A null
            // column value lands here too, since Long.parseLong rejects null with
            // NumberFormatException.
            long preGCAmount = 0, postGCAmount = 0;
            try {
                preGCAmount = Long.parseLong(preAmount);
                postGCAmount = Long.parseLong(postAmount);
            } catch (NumberFormatException nfe) {
                oLog.error("Unable to parse post GC memory usage");
            }

            Minute m = new Minute(d);

            memoryBeforeGCseries.addOrUpdate(m, preGCAmount);

            memoryAfterGCseries.addOrUpdate(m, postGCAmount);
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(memoryBeforeGCseries);

        dataset.addSeries(memoryAfterGCseries);

        // MemoryDifferenceChart receives both series in this order, before then after.
        MemoryDifferenceChart chart = new MemoryDifferenceChart("Difference of Memory Before and After GC", dataset);
        this.gcChart = chart.getChart();
    }

    /*******************************************************************************************
     ******* Generate the Chart for YoungGen GC FootPrint
     ******************************************************************************************* 
     */
    private void generateYoungGenGC(String logName) {
        // quotes are doubled so the log name stays inside the SQL literal
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select eventtime as \"eventtime\", YoungPostamount as \"postamount\" , YoungPreamount as \"preamount\" ,YoungGCDuration  as \"duration\" from gc_event where logName = '" + String.valueOf(logName).replace("'", "''") + "' and YoungPreAmount!=0");

        // The query drops rows whose young-generation before amount is zero, so only events that
        // touched the young generation are counted.
        int count = rs.getResultCount();

        // One series holds both ends of each collection, so the line drops from the before amount
        // to the after amount across each pause.
        TimeSeries youngGenGCseries = new TimeSeries("YoungGen FootPrint", Millisecond.class);
        // Reused for every row; setTime below resets it, so nothing carries over between rows.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            Date d = (Date) rs.getResultValueAsObject(i, "eventtime");
            String postAmount = rs.getResultValue(i, "postamount");
            String preAmount = rs.getResultValue(i, "preamount");
            double gcDuration = rs.getResultValueAsDouble(i, "duration");
            long preGCAmount = 0, postGCAmount = 0;
            try {
                preGCAmount = Long.parseLong(preAmount);
                postGCAmount = Long.parseLong(postAmount);
            } catch (NumberFormatException nfe) {
                oLog.error("Unable to parse  GC memory usage");
            }

            Millisecond mpre = new Millisecond(d);

            youngGenGCseries.addOrUpdate(mpre, preGCAmount);
            // The after point sits at event time plus the pause: 0.025 s becomes 25 ms, and the
            // int cast truncates, so 0.0257 s also gives 25 ms. With a zero duration both points
            // share one millisecond and the after amount overwrites the before amount.
            calendar.setTime(d);
            calendar.add(Calendar.MILLISECOND, (int) (gcDuration * 1000.0));

            Millisecond mpost = new Millisecond(calendar.getTime());

            youngGenGCseries.addOrUpdate(mpost, postGCAmount);

        }

        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(youngGenGCseries);

        // FootPrintChart builds the chart from the one-series dataset; the result replaces
        // gcChart.
        FootPrintChart chart = new FootPrintChart("Young Gen FootPrint", dataset);
        this.gcChart = chart.getChart();
    }

    /*******************************************************************************************
     ******* Generate the Chart for Old Gen GC FootPrint
     ******************************************************************************************* 
     */
    private void generateOldGenGC(String logName) {
        // quotes are doubled so the log name stays inside the SQL literal
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select eventtime as \"eventtime\", OldPostamount as \"postamount\" , OldPreamount as \"preamount\" ,OldGCDuration  as \"duration\" from gc_event where logName = '" + String.valueOf(logName).replace("'", "''") + "' and OldPreAmount!=0");

        // Same pair-of-points scheme as generateYoungGenGC, over the old-generation columns and
        // only for rows with a nonzero old before amount.
        int count = rs.getResultCount();

        TimeSeries oldGenGCseries = new TimeSeries("OldGen FootPrint", Millisecond.class);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            Date d = (Date) rs.getResultValueAsObject(i, "eventtime");
            String postAmount = rs.getResultValue(i, "postamount");
            String preAmount = rs.getResultValue(i, "preamount");
            double gcDuration = rs.getResultValueAsDouble(i, "duration");
            long preGCAmount = 0, postGCAmount = 0;
            try {
                preGCAmount = Long.parseLong(preAmount);
                postGCAmount = Long.parseLong(postAmount);
            } catch (NumberFormatException nfe) {
                oLog.error("Unable to parse  GC memory usage");
            }

            Millisecond mpre = new Millisecond(d);

            oldGenGCseries.addOrUpdate(mpre, preGCAmount);
            calendar.setTime(d);
            calendar.add(Calendar.MILLISECOND, (int) (gcDuration * 1000.0));

            Millisecond mpost = new Millisecond(calendar.getTime());

            oldGenGCseries.addOrUpdate(mpost, postGCAmount);

        }

        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(oldGenGCseries);

        FootPrintChart chart = new FootPrintChart("Old Gen FootPrint", dataset);

        this.gcChart = chart.getChart();
    }

    /**
     * Generate the chart for Alerts by time graph
     */
    private void generateAlertCountByTime() {
        // Month/day pattern used as the tick label format on the daily axis set up below.
        SimpleDateFormat ddf = new SimpleDateFormat("M/d");
        // One row with the earliest and latest alert times sets the span of days to chart.
        ArbitraryResultSet rs = DerbyAccess.executeCustomQuery("select " +
                "min(GeneratedDateTime) as \"minTime\", " +
                "max(GeneratedDateTime) as \"maxTime\" " +
                "from pegaam_alert");
        // Minimum and maximum are taken over the whole alert table. With no rows, both values are
        // null, and the chart shows today with no alerts.
        Date minTime = (Date) rs.getResultValueAsObject(0, "minTime");
        Date maxTime = (Date) rs.getResultValueAsObject(0, "maxTime");
        if (minTime == null) {
            minTime = maxTime = new Date();
        }

        //
        // Break up the intervals into times ranges (by day)
        //
        List intervals = getDailyIntervalBoundries(minTime, maxTime);
        // Each point is keyed by the Hour that starts at its interval's midnight.
        TimeSeries ts = new TimeSeries("Alert Count");
        // n boundaries give n-1 day intervals, each counted by its own query over [start, end), so
        // an alert at exactly midnight falls only in the day it opens. Example: alerts from day 1
        // at 14:00 to day 3 at 09:00 give boundaries at midnight of days 1 to 4 and three queries.
        for (int i = 0; i < intervals.size() - 1; i++) {
            Date start = (Date) intervals.get(i);
            Date end = (Date) intervals.get(i + 1);
            List params = new ArrayList();
            params.add(start);
            params.add(end);
            ArbitraryResultSet srs = DerbyAccess.executeCustomQuery("select count(*) as \"count\" from pegaam_alert where GeneratedDateTime >= ? and GeneratedDateTime < ?", params);
            // A count that fails to parse is logged and plotted as 0.
            int count = 0;
            try {
                count = Integer.parseInt(srs.getResultValue(0, "count"));
            } catch (NumberFormatException nfe) {
                oLog.error(nfe);
            }
            ts.addOrUpdate(new Hour(start), count);
        }
        TimeSeriesCollection tsc = new TimeSeriesCollection(ts);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Alert Count by Day",
                "Day",
                "Alert Count",
                tsc,
                false,
                true,
                false);
        chart.setBackgroundPaint(Color.white);

        XYPlot plot = chart.getXYPlot();
        ValueAxis domainAxis = plot.getDomainAxis();
        if (domainAxis instanceof DateAxis) {
            DateAxis da = (DateAxis) domainAxis;

            //
            // Expand out the time window a bit
            //
            Calendar c = Calendar.getInstance();
            // The axis runs from 6 hours before the first midnight to 6 hours after the start of
            // the last charted day, leaving a margin around the points.
            c.setTime((Date) intervals.get(0));
            c.add(Calendar.HOUR, -6);
            da.setMinimumDate(c.getTime());

            c.setTime((Date) intervals.get(intervals.size() - 2));
            c.add(Calendar.HOUR, 6);
            da.setMaximumDate(c.getTime());

            // Modify the date axis
            da.setVerticalTickLabels(true);
            // One tick per day in the M/d format, with labels turned vertical to fit.
            DateTickUnit dtu = new DateTickUnit(DateTickUnit.DAY, 1, ddf);
            da.setTickUnit(dtu);
        }
        XYItemRenderer renderer = plot.getRenderer();
        if (renderer instanceof StandardXYItemRenderer) {

            StandardXYItemRenderer rr = (StandardXYItemRenderer) renderer;

            // Turns on item images only when the plot uses the standard renderer; other renderers
            // are left as they are.
            rr.setPlotImages(true);

        }

        generalChart = chart;
    }

    /**
     * Get the interval boundries between min time and max time-- each result
     * returned is the lower boundry of an interval
     */
    private List getDailyIntervalBoundries(
            Date aMinTime,
            Date aMaxTime) {
        // Starts from midnight of the min day in the default time zone and steps one calendar day
        // while max is later than the boundary, then adds one closing boundary, the first midnight
        // not before max. The list is never empty; when max is exactly that first midnight it
        // holds one element.
        ArrayList result = new ArrayList();
        Calendar c = Calendar.getInstance();
        c.setTime(aMinTime);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (aMaxTime.after(c.getTime())) {
            result.add(c.getTime());
            // Adding DAY_OF_MONTH keeps local midnight across daylight-saving changes, so a day
            // interval may span 23 or 25 hours.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        result.add(c.getTime());

        return result;
    }

    /**
     * generate a bar chart of the number of Alerts grouped by type of alert
     */
    private void generateAlertCountByType() {
        // One row per category with its alert count; a category with no alerts gets no bar.
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select category as \"type\", count(*) as \"count\" from pegaam_alert group by category");
        DefaultCategoryDataset cd = new DefaultCategoryDataset();

        int resultCount = rs.getResultCount();
        for (int i = 0; i < resultCount; i++) {
            String categoryName = rs.getResultValue(i, "type");
            String val = rs.getResultValue(i, "count");
            // Unlike generateAlertCountByTime, a count that fails to parse is not caught here and
            // the exception reaches the caller. All bars share the single row key count.
            cd.addValue(Integer.parseInt(val),
                    "count",
                    categoryName);
        }

        // No legend, as there is only one series; tooltips and URLs are on.
        JFreeChart chart = ChartFactory.createBarChart(
                "Alert Count by Type",
                "Alert Type",
                "Count",
                cd,
                PlotOrientation.VERTICAL,
                false,
                true,
                true);
        chart.setBackgroundPaint(Color.white);

        generalChart = chart;
    }

    /**
     * generate a bar chart of the number of Alerts grouped by application
     */
    private void generateAlertCountByApp() {
        // Same scheme as generateAlertCountByType, grouped by ruleappnameversion, so each distinct
        // value gets its own bar.
        ArbitraryResultSet rs =
                DerbyAccess.executeCustomQuery("select ruleappnameversion as \"app\", count(*) as \"count\" from pegaam_alert group by ruleappnameversion");
        DefaultCategoryDataset cd = new DefaultCategoryDataset();

        int resultCount = rs.getResultCount();
        for (int i = 0; i < resultCount; i++) {
            String categoryName = rs.getResultValue(i, "app");
            String val = rs.getResultValue(i, "count");
            cd.addValue(Integer.parseInt(val),
                    "count",
                    categoryName);
        }

        JFreeChart chart = ChartFactory.createBarChart(
                "Alert Count by Application",
                "Application",
                "Count",
                cd,
                PlotOrientation.VERTICAL,
                false,
                true,
                true);

        chart.setBackgroundPaint(Color.white);

        generalChart = chart;
    }

    /**
     * Factory method for obtaining the URL to a generated report, which
     * corresponds to one of the static CHART_TYPE_* constants.
     * Also responsible for linking the GeneratedChartHelper to the user's session.
     *
     * @param aChartType the type of chart to generate
     */
    public static synchronized String requestChartURL(
            String aChartType,
            ActionBeanContext aABC,
            Map aParams) {
        // The helper starts at counter 0; the loop below raises it until the name is free.
        GeneratedChartHelper chartHelper = new GeneratedChartHelper(aChartType, aParams);

        //
        // Get unique file name from chart helper, by checking to
        // make sure a chart helper is not bound to that name in
        // the session, then adding it into the session
        //

        HttpSession session = aABC.getRequest().getSession();
        // Probes names in order: if _0 and _1 are already bound, the loop runs twice and the
        // helper is bound as _2. The check and setAttribute run under one class-wide lock, so two
        // calls of this method cannot both pick the same free name.
        while (session.getAttribute(chartHelper.getChartFileName()) != null) {
            chartHelper.incrementUniqueInt();
        }
        // Binding the helper under its file name is what lets ImageServlet find it from the image
        // path later.
        session.setAttribute(chartHelper.getChartFileName(), chartHelper);

        return chartHelper.getChartURL();
    }

    /**
     * Null until one of the GC builders has run on this instance.
     */
    public JFreeChart getGcChart() {
		return gcChart;
	}

	public JFreeChart getHeapChart() {
		return heapChart;
	}

	public void setHeapChart(JFreeChart heapChart) {
		this.heapChart = heapChart;
	}

	public JFreeChart getGeneralChart() {
		return generalChart;
	}

	public void setGeneralChart(JFreeChart generalChart) {
		this.generalChart = generalChart;
	}

}
