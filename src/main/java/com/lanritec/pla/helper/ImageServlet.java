/*
 * Serves chart images: the path segment after the first slash names a session attribute holding a
 * GeneratedChartHelper, which builds its chart, and the chart is then written as a PNG at the
 * helper's fixed size. A missing helper gets a 404; any exception during lookup or rendering is
 * logged and answered with a 500.
 */
package com.lanritec.pla.helper;

import org.apache.log4j.Logger;
import com.lanritec.pla.internal.ProfileManager;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * ImageServlet can be used to render any GeneratedChartHelper instance stored in the session.
 *
 */
public class ImageServlet extends HttpServlet {

    private static final Logger oLog = Logger.getLogger(ImageServlet.class);

    public static final long serialVersionUID = 0L;

    protected void doGet(HttpServletRequest aReq, HttpServletResponse aResp) throws ServletException, IOException {
        ProfileManager.initializeCurrentProfile(aReq.getSession());
        OutputStream out = aResp.getOutputStream();
        try {
            //
            // Locate the image
            //

            String imageName = aReq.getPathInfo();
            // Strips the leading slash, e.g. path info /AlertCountByType_0.jpg becomes the session
            // key AlertCountByType_0.jpg.
            int pos = imageName.indexOf("/");
            if (pos > -1) {
                imageName = imageName.substring(pos + 1);
            }
            HttpSession session = aReq.getSession();
            GeneratedChartHelper gch = (GeneratedChartHelper) session.getAttribute(imageName);
            if (gch == null) {
                aResp.sendError(HttpServletResponse.SC_NOT_FOUND, "Unable to locate " + imageName);
                return;
            }

            // No log name is passed, and only the general chart is read back, which the alert
            // builders fill.
            gch.generateChart(null);

            JFreeChart chart = gch.getGeneralChart();
            
            ChartUtilities.writeChartAsPNG(out, chart, GeneratedChartHelper.GENERATED_IMAGE_WIDTH, GeneratedChartHelper.GENERATED_IMAGE_HIGHT);
        } catch (Exception e) {
            oLog.error("Exception in Writing Image", e);
            aResp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The stream is closed whether rendering succeeded or not.
            out.close();
        }


    }
}
