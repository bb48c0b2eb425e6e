/*
 * Checks the chart servlets against a Derby database kept for each test: ChartGeneratorServlet
 * draws every GC chart type at each zoom from stored GCEvents, and ImageServlet serves the alert
 * charts whose URLs GeneratedChartHelper hands out. Setup puts the profile into Profile and into
 * the session's "profile" attribute, and every request built here shares that one session. Each
 * servlet response is decoded as an image to check its size, and teardown deletes the profile's
 * database.
 */
package com.lanritec.pla.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.internal.Profile;
import com.lanritec.pla.util.gc.gcparser.GCEvent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.imageio.ImageIO;

import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.mock.MockHttpServletRequest;
import net.sourceforge.stripes.mock.MockHttpServletResponse;
import net.sourceforge.stripes.mock.MockHttpSession;
import net.sourceforge.stripes.mock.MockServletContext;

import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ChartServletTest {

    private static final String PROFILE = "ChartServletTest";

    /**
     * Shared by every request of a test, so a chart URL handed out through one request is looked
     * up again by a later one.
     */
    private MockHttpSession mSession;

    @Before
    public void setUp() {
        Profile.put(PROFILE);
        mSession = new MockHttpSession(new MockServletContext("pla"));
        mSession.setAttribute("profile", PROFILE);
    }

    @After
    public void tearDown() {
        DerbyAccess.getInstance().deleteDatabase(PROFILE);
        Profile.clear();
    }

    /**
     * Ten o'clock on the given day of the fixed month plus aSeconds, with milliseconds zeroed;
     * Calendar.add carries overflowing seconds into hours and days, so at(4, 140) is 10:02:20 on
     * day 4.
     */
    private static Date at(int aDay, int aSeconds) {
        Calendar c = Calendar.getInstance();
        c.set(2009, Calendar.MARCH, aDay, 10, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.SECOND, aSeconds);
        return c.getTime();
    }

    private MockHttpServletRequest request(String aServletPath) {
        // Context path "/pla" with the given servlet path, bound to the shared session.
        MockHttpServletRequest req = new MockHttpServletRequest("/pla", aServletPath);
        req.setSession(mSession);
        return req;
    }

    /**
     * ImageIO.read returns null instead of throwing when the bytes hold no readable image, hence
     * the explicit check.
     */
    private static BufferedImage png(MockHttpServletResponse aResp) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(aResp.getOutputBytes()));
        assertTrue("no image", img != null);
        return img;
    }

    /** Every GC chart type comes back as a PNG of the size its zoom type names. */
    @Test
    public void chartGeneratorServletDrawsEveryGCChart() throws Exception {
        // minor collections 70 s apart, every fourth one major, with the young/old/perm figures a
        // Sun log gives (K, seconds)
        for (int i = 0; i < 8; i++) {
            // i % 4 == 3 makes events 3 and 7 major, so the eight events are six minor and two
            // major, with the total heap growing 5000 K per event from 300000 K.
            boolean major = i % 4 == 3;
            double total = 300000 + i * 5000;
            // A minor event's garbage is fixed at 52000 K and a major event's post-collection
            // usage at 140000 K; ids i + 1 keep every event distinct.
            GCEvent e = major
                    ? new GCEvent(i + 1, at(4, i * 70), total, 140000, 0.8, total - 140000, "major", "sun",
                            60000, 0, 250000, 120000, 20000, 20000, 0.1, 0.7, 0, "app.log", "grp", 0, 0, 0)
                    : new GCEvent(i + 1, at(4, i * 70), total, total - 52000, 0.02, 52000, "minor", "sun",
                            60000, 8000, 0, 0, 0, 0, 0.02, 0, 0, "app.log", "grp", 0, 0, 0);
            // persistToDB reports success as a boolean, so a failed insert stops the test here
            // instead of leaving charts with fewer points.
            assertTrue(e.persistToDB());
        }

        String[] types = {"YOUNG_GEN", "OLD_GEN", "MEMORY_FREED", "THROUGHPUT_GC", "GC_OVERALL", "HEAP_CONSUMPTION"};
        String[] zooms = {"HUND_PERCENT", "FIVEHUN_PERCENT", "THOUSAND_PERCENT"};
        // sizes[z] is the expected width and height for zooms[z], for example 600 by 600 for
        // FIVEHUN_PERCENT.
        int[][] sizes = {{300, 300}, {600, 600}, {1000, 800}};
        for (int t = 0; t < types.length; t++) {
            for (int z = 0; z < zooms.length; z++) {
                MockHttpServletRequest req = request("/ChartGeneratorServlet");
                // Each parameter value is a one-element array, as in a servlet request's parameter
                // map.
                req.getParameterMap().put("chartType", new String[] {types[t]});
                req.getParameterMap().put("zoomType", new String[] {zooms[z]});
                // All events above belong to app.log, so this log name selects every one of them.
                req.getParameterMap().put("logName", new String[] {"app.log"});
                MockHttpServletResponse resp = new MockHttpServletResponse();
                new ChartGeneratorServlet().doGet(req, resp);

                String what = types[t] + " " + zooms[z];
                assertEquals(what, "image/png", resp.getContentType());
                BufferedImage img = png(resp);
                // Comparing both dimensions as one string puts width and height together in a
                // failure message.
                assertEquals(what, Arrays.toString(sizes[z]), Arrays.toString(new int[] {img.getWidth(), img.getHeight()}));
            }
        }

        // the heap pie has a slice for each generation, perm included
        GeneratedChartHelper heap = new GeneratedChartHelper("HEAP_CONSUMPTION", null);
        // Building the chart through the helper directly, without a servlet, lets its dataset be
        // inspected.
        heap.generateChart("app.log");
        PieDataset pie = ((PiePlot) heap.getHeapChart().getPlot()).getDataset();
        assertEquals(3, pie.getItemCount());
        for (int i = 0; i < 3; i++) {
            // The slice key is the failure message, naming the generation whose slice is empty.
            assertTrue(pie.getKey(i).toString(), pie.getValue(i).doubleValue() > 0);
        }
    }

    /** An alert chart URL handed out for the session is served by ImageServlet; other names are not found. */
    @Test
    public void imageServletDrawsRequestedAlertCharts() throws Exception {
        // with no alerts yet, the chart by time shows today alone
        GeneratedChartHelper empty = new GeneratedChartHelper("AlertCountByTime", null);
        empty.generateChart(null);
        // Counts the points of series 0.
        assertEquals(1, empty.getGeneralChart().getXYPlot().getDataset().getItemCount(0));

        String[][] alerts = {{"PEGA0001", "App:01-01"}, {"PEGA0001", "App:01-01"}, {"PEGA0005", "App:02-01"},
                {"PEGA0001", "App:02-01"}, {"PEGA0020", "App:01-01"}};
        for (int i = 0; i < alerts.length; i++) {
            // i / 2 spreads the five alerts over three days, two, two and one, and i * 3600 puts
            // each an hour after the last, so the fourth alert is at 13:00 on day 5; PEGA0001
            // appears three times, which gives the by-type chart counts of 3, 1 and 1.
            assertEquals(1, DerbyAccess.executeUpdate("insert into pegaam_alert (GeneratedDateTime, Category, RuleAppNameVersion, UserID, RequestorID, Interaction) values (?,?,?,?,?,?)",
                    Arrays.asList(new Object[] {at(4 + i / 2, i * 3600), alerts[i][0], alerts[i][1], "user" + i, "H" + i, new Integer(i + 1)})));
        }

        // An action bean context around a request on the shared session, through which
        // requestChartURL hands out the chart for that session.
        ActionBeanContext abc = new ActionBeanContext();
        abc.setRequest(request("/list.action"));
        String[] types = {"AlertCountByType", "AlertCountByApp", "AlertCountByTime"};
        for (int t = 0; t < types.length; t++) {
            String url = GeneratedChartHelper.requestChartURL(types[t], abc, null);
            // The URL is relative and each type's first chart ends in _0.
            assertEquals("generatedimages/" + types[t] + "_0.jpg", url);

            MockHttpServletRequest req = request("/generatedimages");
            // The path info is the URL from its first slash, such as "/AlertCountByType_0.jpg",
            // which tells ImageServlet which chart to draw.
            req.setPathInfo(url.substring(url.indexOf('/')));
            MockHttpServletResponse resp = new MockHttpServletResponse();
            new ImageServlet().doGet(req, resp);

            BufferedImage img = png(resp);
            // Every alert chart type is drawn at 800 by 500.
            assertEquals(types[t], "800x500", img.getWidth() + "x" + img.getHeight());
        }

        MockHttpServletRequest req = request("/generatedimages");
        // No chart was handed out under _1, so ImageServlet answers 404.
        req.setPathInfo("/AlertCountByType_1.jpg");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        new ImageServlet().doGet(req, resp);
        assertEquals(404, resp.getStatus());
    }
}
