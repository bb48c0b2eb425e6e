/*
 * Builds a pie chart, with the fixed title, a legend and tooltips but no URLs, of the given
 * dataset once, and getChart returns it.
 */
package com.lanritec.pla.stripes.view;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A pie of the average heap in use by generation.
 */
public class TotalHeapConsumptionChart {

	private JFreeChart chart;

	public TotalHeapConsumptionChart(DefaultPieDataset aDataset) {
		chart = ChartFactory.createPieChart("Total Heap Consumption", aDataset, true, true, false);
		chart.setBackgroundPaint(Color.white);
	}

	public JFreeChart getChart() {
		return chart;
	}
}
