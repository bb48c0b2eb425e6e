/*
 * Builds, in the constructor, an XYPlot with a date axis and a memory axis over the dataset, drawn
 * by a difference renderer; getChart returns the finished chart.
 */
package com.lanritec.pla.stripes.view;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Two series over time, with the difference between them shaded: memory before and after GC.
 */
public class MemoryDifferenceChart {

	private JFreeChart chart;

	public MemoryDifferenceChart(String aTitle, TimeSeriesCollection aDataset) {
		// Red fills where the first series lies above the second and green where it lies below;
		// false draws no point shapes.
		XYDifferenceRenderer renderer = new XYDifferenceRenderer(Color.red, Color.green, false);
		XYPlot plot = new XYPlot(aDataset, new DateAxis("Time"), new NumberAxis("Memory (K)"), renderer);
		chart = new JFreeChart(aTitle, plot);
		chart.setBackgroundPaint(Color.white);
	}

	public JFreeChart getChart() {
		return chart;
	}
}
