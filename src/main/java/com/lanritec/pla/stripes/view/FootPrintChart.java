/*
 * Builds a JFreeChart time-series line chart of the dataset once, in the constructor, with a
 * legend and tooltips but no URLs, on a white background; getChart returns that chart.
 */
package com.lanritec.pla.stripes.view;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * A line chart of memory in use over time.
 */
public class FootPrintChart {

	private JFreeChart chart;

	public FootPrintChart(String aTitle, TimeSeriesCollection aDataset) {
		chart = ChartFactory.createTimeSeriesChart(aTitle, "Time", "Memory (K)", aDataset, true, true, false);
		chart.setBackgroundPaint(Color.white);
	}

	public JFreeChart getChart() {
		return chart;
	}
}
