/*
 * Reads a server log line by line, works out a timestamp for each entry and gathers per-day
 * statistics, stack-trace exceptions and interaction-end trace lines. Both public entry points run
 * the same single pass and differ only in whether each finished record is persisted at once or
 * kept in this object's lists for the getters. Day statistics are flushed when the calendar day
 * changes and once more at the end. The lists are created lazily and never cleared, so the getters
 * return null until something is gathered, and repeated parses on one instance append to the same
 * lists.
 */
package com.lanritec.pla.util.system.systemparser;

import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class SystemParser {

	private static final Logger oLog = Logger.getLogger(com.lanritec.pla.util.system.systemparser.SystemParser.class);
	/**
	 * Filled only when not persisting; one entry for each line containing "IntEnd,".
	 */
	private List interactionEndTraceList;
	/**
	 * Filled only when not persisting, through keepException.
	 */
	private List exceptionList;

	/**
	 * Filled only when not persisting; one StdLogStats per day seen, in log order.
	 */
	private List systemStatsList;

	private void parseSystemLog(InputStreamReader isr, boolean persisttoDB) {

		// Zero fraction digits; used only for the requestor count, where grouping separators are
		// accepted.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);

		String result = "";

		BufferedReader br = new BufferedReader(isr);
		SimpleDateFormat sdfTimeOnly = new SimpleDateFormat("HH:mm:ss,SSS");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

		String line = "";
		boolean processingThreadDump = false;
		boolean processingCausedBy = false;
		boolean timeOnly = false;
		Date currentDate = null;
		Date previousDate = null;
		StringBuffer exception = new StringBuffer();
		// Holds the current entry's timestamped line plus its untimestamped continuation lines
		// except "\tat " frames; it becomes the head of an exception's text.
		List lineList = null;
		StdLogStats slStats = null;

		boolean startsWithDateTime = true;
		boolean firstLine = true;

		try {
			while ((line = br.readLine()) != null) {
				previousDate = currentDate;
				startsWithDateTime = false;
				int pos;
				Date dateTime = null;

				// if line starts with HH:mm:ss,SSS, then need to get date from somewhere else
				pos = line.indexOf(" ");
				// A first space at index 12 suggests "HH:mm:ss,SSS "; a first space at 10 followed
				// by one at 23 suggests "yyyy-MM-dd HH:mm:ss,SSS ". A failed parse leaves the line
				// treated as a continuation line.
				if (pos == 12) {
					try {
						dateTime = sdfTimeOnly.parse(line.substring(0, 13));
					} catch (ParseException ignore) {
						// ignore
					}
					if (dateTime != null) {
						timeOnly = true;
						startsWithDateTime = true;
					}
				} else if (pos == 10) {
					pos = line.indexOf(" ", 11);
					if (pos == 23) {
						try {
							dateTime = sdf.parse(line.substring(0, 23));
						} catch (ParseException ignore) {
							// ignore
						}
						if (dateTime != null) {
							timeOnly = false;
							startsWithDateTime = true;
						}
					}
				}

				// Only the first line decides the diagnostic text logged at the end; the time-only
				// message overrides the missing-timestamp one.
				if (firstLine) {
					oLog.info("FirstLine startsWithDateTime: " + startsWithDateTime);
					oLog.info("FirstLine timeOnly: " + timeOnly);
					if (!startsWithDateTime) {
						result = "First line does not contain a timestamp or datestamp.<br>";
					}
					if (timeOnly) {
						result = "Customer has time only at start of each line. Replace %d{ABSOLUTE} with just %d in prlogging.<br>";
					}

					firstLine = false;
				}

				if (startsWithDateTime) {

					// Time-only lines borrow the day from currentDate, which starts at the epoch
					// unless a "System Start Date:" line supplied a full date.
					if (timeOnly) {
						if (line.indexOf("System Start Date:") > -1) {
							SimpleDateFormat sdfStart = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
							String time = line.substring(line.indexOf("System Start Date:") + 19);
							currentDate = sdfStart.parse(time);

							if (result.indexOf("Found system start date") == -1)
								result += "Found system start date part way through file.<br>";

						}

						if (currentDate == null)
							currentDate = new Date(0);
						Calendar aCal = Calendar.getInstance();
						aCal.setTime(currentDate);
						int previousHour = aCal.get(Calendar.HOUR_OF_DAY);
						// An hour lower than the previous line's is taken as crossing midnight;
						// for example 23:59 followed by 00:01 moves the date forward one day.
						int thisHour = Integer.parseInt(line.substring(0, 2));
						if (thisHour < previousHour) {
							aCal.add(Calendar.DAY_OF_MONTH, 1);
						}
						aCal.set(Calendar.HOUR_OF_DAY, thisHour);
						aCal.set(Calendar.MINUTE, Integer.parseInt(line.substring(3, 5)));
						aCal.set(Calendar.SECOND, Integer.parseInt(line.substring(6, 8)));
						aCal.set(Calendar.MILLISECOND, Integer.parseInt(line.substring(9, 12)));

						// The line is rewritten with a full date prefix so it reads like the dated
						// format from here on.
						line = sdf.format(aCal.getTime()) + line.substring(12);

						aCal.setTimeZone(TimeZone.getTimeZone("GMT"));
						currentDate = aCal.getTime();
					} else {
						// read in line in format "yyyy-MM-dd HH:mm:ss,SSS"
						try {
							currentDate = sdf.parse(line.substring(0, 23));
							Calendar aCal = Calendar.getInstance();
							aCal.setTime(currentDate);
							aCal.setTimeZone(TimeZone.getTimeZone("GMT"));
							currentDate = aCal.getTime();
						} catch (ParseException pe) {
							oLog.error("Invalid date format: " + line.substring(0, 23));
							result += "Invalid date format in log.";
							// Rethrowing reaches the outer catch, which stops reading; the
							// flushing after the loop still runs.
							throw pe;
						}
					}
					// A timestamped line starts a new entry and ends any thread dump or "Caused
					// by:" section.
					lineList = new ArrayList();
					lineList.add(line);

					processingThreadDump = false;
					processingCausedBy = false;
				} else {
					if (lineList != null && !line.startsWith("\tat "))
						lineList.add(line);
				}
				
				// Lines before the first time stamp belong to no day and are skipped.
				if (currentDate == null) {
					continue;
				}

				// start a new stats bucket whenever the day changes
				if (slStats == null) {
					slStats = new StdLogStats(currentDate.getTime());
				} else {
					// Days are compared by DAY_OF_YEAR only; a change flushes the finished day's
					// stats before a new bucket is started for the current line.
					Calendar aCal = Calendar.getInstance();
					aCal.setTime(previousDate);
					int prevDay = aCal.get(Calendar.DAY_OF_YEAR);
					aCal.setTime(currentDate);
					int thisDay = aCal.get(Calendar.DAY_OF_YEAR);
					if (prevDay != thisDay) {
						if (persisttoDB) {
							slStats.persistToDB();
						} else {
							if (systemStatsList == null) {
								systemStatsList = new ArrayList();
							}
							systemStatsList.add(slStats);
						}
						slStats = new StdLogStats(currentDate.getTime());
					}
				}

				// Every line from the first timestamp onward is counted, thread dump lines
				// included.
				slStats.incrementLineCount();

				// A thread dump runs from a "Thread[" line up to the next timestamped line; its
				// lines skip level counting, exception gathering and trace detection.
				if (line.startsWith("Thread[")) {

					processingThreadDump = true;
					continue;
				}
				if (processingThreadDump) {
					continue;
				}

				// Each line counts toward at most one level, checked in the order INFO, ERROR,
				// DEBUG, WARN.
				if (line.indexOf(" INFO ") > -1) {
					slStats.incrementInfoCount();

					// Only the first matching label is recorded, and the text kept starts at the
					// label itself.
					if (line.indexOf("- System Start Date:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("System Start Date: ")));
					} else if (line.indexOf("- \tVendor: ") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Vendor:")));
					} else if (line.indexOf("- \tVM Name:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("VM Name:")));
					} else if (line.indexOf("- \tOS: ") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("OS: ")));
					} else if (line.indexOf("- \tArchitecture:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Architecture:")));
					} else if (line.indexOf("- PegaRULES") > -1 && line.indexOf("PegaRULES Passivation Daemon") == -1 && line.indexOf("PegaRULES beginning startup") == -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("PegaRULES")));
					} else if (line.indexOf("Web server:") > -1) {
							slStats.addSystemSummaryList(line.substring(line.indexOf("Web server:")));
					} else if (line.indexOf("- Database product:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Database product:")));
					} else if (line.indexOf("- Database version:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Database version:")));
					} else if (line.indexOf("- Driver:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Driver:")));
					} else if (line.indexOf("- Driver version:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Driver version:")));
					} else if (line.indexOf("- \tDefined by:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("Defined by:")));
					} else if (line.indexOf("- \tJDBC URL:") > -1) {
						slStats.addSystemSummaryList(line.substring(line.indexOf("JDBC URL:")));
					}

					if (line.indexOf("Requestor Count: ") > -1) {
						pos = line.indexOf("Requestor Count: ") + 17;
						// The count runs up to the next space or the end of the line. The number
						// format accepts grouping, so "1,234" parses as 1234.
						String reqCount = line.substring(pos).split(" ")[0];
						// A count that is not a number throws ParseException, which ends the whole
						// parse.
						slStats.setMaxRequestorCount(nf.parse(reqCount).intValue());
					}
					
				} else if (line.indexOf(" ERROR ") > -1) {
					slStats.incrementErrorCount();
				} else if (line.indexOf(" DEBUG ") > -1) {
					slStats.incrementDebugCount();
				} else if (line.indexOf(" WARN ") > -1) {
					slStats.incrementWarnCount();
				}

				// The first "\tat " frame opens an exception: the buffered entry lines become its
				// header and the exception count rises once.
				if (line.startsWith("\tat ")) {

					if (exception.length() == 0) {
						if (lineList != null) {
							if (lineList.size() > 0) {
								Iterator it = lineList.iterator();
								while (it.hasNext()) {
									String aLine = (String) it.next();
									exception.append(aLine).append("\n");
								}
							}
						}
						processingCausedBy = false;
						slStats.incrementExceptionCount();
					}
					exception.append(line).append("\n");
				} else if (exception.length() > 0) {
					if (line.startsWith("Caused by:")) {
						processingCausedBy = true;
						exception.append(line).append("\n");
					} else if (line.startsWith("\t... ")) {
						processingCausedBy = false;
						exception.append(line).append("\n");
					} else if (processingCausedBy) {
						exception.append(line).append("\n");
					} else {
						keepException(exception.toString(), persisttoDB);

						exception.setLength(0);
					}
				}
				if (line.indexOf("PegaRULES engine successfully started") > -1) {
					slStats.incrementSuccesfulStart();
				} else if (line.indexOf("PegaRULES initialization failed") > -1) {
					slStats.incrementFailedStart();
				}

				// The trace is stamped with the time of the latest timestamped line, not parsed
				// from the trace line itself.
				if (line.indexOf("IntEnd,") > -1) {
					IntEndTrace aIntEndTrace = new IntEndTrace(currentDate.getTime(), line);
					if (persisttoDB) {
						aIntEndTrace.persistToDB();
					} else {
						if (interactionEndTraceList == null) {
							interactionEndTraceList = new ArrayList();
						}
						interactionEndTraceList.add(aIntEndTrace);
					}
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// An exception still open at the end of the log is kept like the others.
		if (exception.length() > 0) {
			keepException(exception.toString(), persisttoDB);
		}

		// The last day's bucket is never closed by a day change, so it is flushed here.
		if (slStats != null) {
			if (persisttoDB) {
				slStats.persistToDB();
			} else {
				if (systemStatsList == null) {
					systemStatsList = new ArrayList();
				}
				systemStatsList.add(slStats);
			}
		}

		oLog.info(result);
	}

	/**
	 * Stores one gathered exception, or keeps it in the exception list.
	 */
	private void keepException(String aText, boolean persisttoDB) {
		// The flag passed to Exceptions matches whether the record is persisted.
		if (persisttoDB) {
			Exceptions anException = new Exceptions(aText, true);
			anException.persistToDB();
		} else {
			Exceptions anException = new Exceptions(aText, false);
			if (exceptionList == null) {
				exceptionList = new ArrayList();
			}
			exceptionList.add(anException);
		}
	}

	public List getInteractionEndTraceList() {
		return interactionEndTraceList;
	}

	public List getExceptionList() {
		return exceptionList;
	}

	public List getSystemStatsList() {
		return systemStatsList;
	}

	public void parseandPersistSystemLog(InputStreamReader isr) {
		parseSystemLog(isr, true);
	}

	public void parse(InputStreamReader isr) {
		parseSystemLog(isr, false);
	}
}
