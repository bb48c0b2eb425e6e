package com.lanritec.pla.helper;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
* Servlet that renders the GC or Heap growth chart of a log
* as a PNG image, sized according to the 'zoomType' parameter.
*/
public class ChartGeneratorServlet extends HttpServlet {
	
	private static final Logger oLog = Logger.getLogger(ChartGeneratorServlet.class);

	private static final long serialVersionUID = 1L;

	@Override
	/*
	 * This method generates either the GC Chart or the HEAP Size Growth 
	 * Chart based on the passed parameters 'zoomType', 'chartType' and 'logName'.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{		
		OutputStream out = response.getOutputStream();

		try
		{			
			/*
			 * Now receiving the passed parameters which are, chart type, the zooming factor, and
			 * the chosen log name.
			 */
			String graphChoice = request.getParameter("chartType");
			String zoomType = request.getParameter("zoomType");
			String logName = request.getParameter("logName");						
			
			/*
			 * Creating the helper which takes up the parsing/calculating work
			 */
			GeneratedChartHelper helper = new GeneratedChartHelper(graphChoice,null);
			
			if (helper == null)
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unable to Generate Chart ");
				return;
			}
			else
			{
				helper.generateChart(logName);
			} 			
			/*
			 * Heap chart for HEAP_CONSUMPTION, GC chart otherwise
			 */
			JFreeChart chart;			
			if (graphChoice.indexOf("HEAP_CONSUMPTION") > -1)
			{
				 chart= helper.getHeapChart();
			}
			else
			{
				chart= helper.getGcChart();
			}
			
			
			response.setContentType("image/png");
			/*
			 * The image size depends on the zoom type; unknown zoom types write no image.
			 */
			if (zoomType.indexOf("HUND_PERCENT") > -1)
			{
				ChartUtilities.writeChartAsPNG(out, chart, 300, 300);
			}
			else if (zoomType.indexOf("FIVEHUN_PERCENT") > -1)
			{
				ChartUtilities.writeChartAsPNG(out, chart, 600, 600);
			}
			else if (zoomType.indexOf("THOUSAND_PERCENT") > -1)
			{
				ChartUtilities.writeChartAsPNG(out, chart, 1000, 800);
			}			
		}
		catch (Exception e)
		{
			oLog.error("Exception in Writing Image", e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		finally
		{
			out.close();
		}	
	}
}
