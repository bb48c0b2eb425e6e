package com.lanritec.pla.stripes.view;

/**
 * One log's figure for a ranking; GCEvent.getRankedFiles sorts these by value.
 */
public class GCRank implements Comparable {

	private double value;
	private String logName;

	public GCRank(double aValue, String aLogName) {
		value = aValue;
		logName = aLogName;
	}

	public int compareTo(Object aOther) {
		return Double.compare(value, ((GCRank) aOther).value);
	}

	public double getValue() {
		return value;
	}

	public String getLogName() {
		return logName;
	}
}
