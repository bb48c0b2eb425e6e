package com.lanritec.pla.util.system.systemparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * One day's standard-log statistics (line counts per level, start outcomes, peak requestor count
 * and summary entries), stored as one row of pegaam_stdlog_stats.
 */
public class StdLogStats {
	private static final Logger oLog = Logger.getLogger(StdLogStats.class);

	// Define this class' variables
	private java.util.Date logDate = null;
	private int lineCount = 0;
	private int exceptionCount = 0;
	private int infoCount = 0;
	private int warnCount = 0;
	private int errorCount = 0;
	private int debugCount = 0;
	private int succesfulStart = 0;
	private int failedStart = 0;
	private int maxRequestorCount = 0;
	private String systemSummary = null;
	private java.util.List systemSummaryList = new ArrayList();

	/**
	 * Keeps only the calendar day of the default zone, the day SystemParser's log line was written
	 * on, as 00:00 GMT of that day. The fields are taken before the zone is switched, so in a zone
	 * five hours behind GMT, 01:30 GMT (20:30 the day before) becomes 00:00 GMT of the day before.
	 */
	public StdLogStats(long aDateLong) {
		// Assume date is date only
		logDate = new Date(aDateLong);
		// set time to 0
		Calendar c = Calendar.getInstance();
		c.setTime(logDate);
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		logDate = c.getTime();
	}

	// construct me from a result set
	public StdLogStats(ResultSet rs) {
		// Columns are read by position and must stay in the same order as the insert in
		// persistToDB and the table in generateCreate. If reading fails part-way, the fields read
		// so far are kept and the rest keep their defaults.
		try {
			logDate = rs.getTimestamp(1);
			lineCount = rs.getInt(2);
			exceptionCount = rs.getInt(3);
			infoCount = rs.getInt(4);
			warnCount = rs.getInt(5);
			errorCount = rs.getInt(6);
			debugCount = rs.getInt(7);
			succesfulStart = rs.getInt(8);
			failedStart = rs.getInt(9);
			maxRequestorCount = rs.getInt(10);
			setSystemSummaryListFromRS(rs.getString(11));

		} catch (SQLException e) {
			oLog.error("ERROR: Failed to create StdLogStats", e);
			DerbyAccess.printSQLException(e);
		}
	}

	/**
	 * this is used to save this object to the db
	 */
	public void persistToDB() {
		java.sql.Connection conn = null;
		java.sql.PreparedStatement psInsert = null;
		oLog.debug("Persist system information to db");
		try {
			// Insert the stats row into the database
			conn = DerbyAccess.getInstance().getConnection();
			// The eleven placeholders fill every column in table order, so adding a column means
			// changing this statement, the ResultSet constructor and generateCreate together.
			psInsert = conn.prepareStatement("insert into pegaam_stdlog_stats values (?,?,?,?,?,?,?,?,?,?,?)");

			// logDate must not be null here, or getTime throws NullPointerException.
			psInsert.setTimestamp(1, new Timestamp(this.logDate.getTime()));
			psInsert.setInt(2, lineCount);
			psInsert.setInt(3, exceptionCount);
			psInsert.setInt(4, infoCount);
			psInsert.setInt(5, warnCount);
			psInsert.setInt(6, errorCount);
			psInsert.setInt(7, debugCount);
			psInsert.setInt(8, succesfulStart);
			psInsert.setInt(9, failedStart);
			psInsert.setInt(10, maxRequestorCount);
			psInsert.setString(11, getSystemSummaryListForDB());

			psInsert.executeUpdate();
			// The commit is only reached when the insert succeeded; a failed insert is never
			// committed.
			conn.commit();
		} catch (java.sql.SQLException sqle) {
			// Error code 20000 with SQLState 23505 means a unique-key violation. That case is
			// logged only as a warning, and every other SQL failure is logged as an error.
			if (sqle.getErrorCode() != 20000 || !"23505".equals(sqle.getSQLState())) {
				oLog.error("ERROR: System Stats: Failed to persistToDB");
				DerbyAccess.printSQLException(sqle);
			} else {
				oLog.warn("Duplicate system information");
			}
		} finally {

			try {
				if (conn != null)
					DerbyAccess.getInstance().releaseConnection(conn);
				if (psInsert != null)
					psInsert.close();
			} catch (java.sql.SQLException sqle) {
				oLog.error("ERROR: Failed to close statement", sqle);
				DerbyAccess.printSQLException(sqle);
			}
		}
	}

	/**
	 * Query the table and instantiate objects based on the input criteria
	 * @param whereClause the WHERE clause for this query (without the "WHERE")
	 * @param orderBy the columns to sort on for this query (without "ORDER BY")
	 * @return a StdLogStats[] object which contains all objects that match criteria
	 */
	public static StdLogStats[] executeQuery(String whereClause, String orderBy) {
		return executeQuery(whereClause, orderBy, null);
	}

	/**
	 * Query the table and instantiate objects based on the input criteria
	 * @param aParams	an Object ArrayList of param values.
	 * @param whereClause the WHERE clause for this query (without the "WHERE")
	 * @param orderBy the columns to sort on for this query (without "ORDER BY")
	 * @return a StdLogStats[] object which contains all objects that match criteria
	 */
	public static StdLogStats[] executeQuery(String whereClause, String orderBy, java.util.List aParams) {
		return executeQuery(whereClause, orderBy, aParams, null);
	}

	private static StdLogStats[] processResultSet(java.sql.ResultSet rs, com.lanritec.pla.helper.PageHelper ph) throws java.sql.SQLException {
		int totalResults = 0;
		// Use an ArrayList because we have no way of knowing how many
		// elements we are creating
		List list = new ArrayList(100);

		boolean bSuccessful = false;
		if (ph != null) {

			int start = ph.getStartingPos();
			int end = ph.getEndingPos();

			// skip to the start of interest
			while (totalResults < start) {
				rs.next();
				totalResults++;
			}

			// This reads rows at positions start through end inclusive. For example, start 0 and
			// end 9 give at most 10 objects, because the loop stops once totalResults reaches 10.
			int resultsConstructed = 0;
			do {
				bSuccessful = rs.next();
				if (bSuccessful) {
					list.add(new StdLogStats(rs));
					totalResults++;
					resultsConstructed++;
				}

			} while (bSuccessful && totalResults <= end);
			// count the total results still in the resultset
			oLog.debug(new StringBuffer("constructed ").append(resultsConstructed).append(" objects").toString());
			while (rs.next())
				totalResults++;

			ph.setTotalResults(totalResults);
		} else {

			while (rs.next())
				list.add(new StdLogStats(rs));

		}

		int listsize = list.size();
		// Create an array based on the size of the ArrayList
		StdLogStats[] results = new StdLogStats[listsize];
		for (int i = 0; i < listsize; i++) {
			results[i] = (StdLogStats) list.get(i);
		}
		return results;
	}

	/**
	 * Query the table and instantiate objects based on the input criteria, with optional paging.
	 * the whereClause passed in must use "?" for parameters and match the size of the aParams ArrayList.
	 * @param aParams	an Object ArrayList of param values.
	 * @param whereClause the WHERE clause for this query (without the "WHERE")
	 * @param orderBy the columns to sort on for this query (without "ORDER BY")
	 * @param aPageHelper this is an object which contains paging information such as number of rows to return, starting position, etc
	 * @return a StdLogStats[] object which contains all objects that match criteria
	 */
	public static StdLogStats[] executeQuery(String whereClause, String orderBy, java.util.List aParams, com.lanritec.pla.helper.PageHelper aPageHelper) {
		java.sql.Connection conn = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement ps = null;
		// This stays null if the query throws, so callers must handle a null array as well as an
		// empty one.
		StdLogStats[] aList = null;

		String query = "SELECT * FROM pegaam_stdlog_stats";
		// The where clause is appended as given. Its "?" placeholders are bound from aParams in
		// list order.
		if (whereClause != null && !whereClause.equals("")) {
			query += " WHERE " + whereClause;
		}

		if (orderBy != null && !orderBy.equals("")) {
			query += " ORDER BY " + orderBy;
		}
		oLog.debug(new StringBuffer("Executing query: ").append(query).toString());

		try {
			conn = DerbyAccess.getInstance().getConnection();
			ps = conn.prepareStatement(query);

			oLog.debug(new StringBuffer("criteria values: ").append(aParams).toString());

			// Add the values for each of the criteria passed in on the PreparedStatement.
			DerbyAccess.addParamsToPreparedStatement(aParams, ps);

			if (aPageHelper != null) {
				// if we are on the first page, get an estimate of the result size and set it
				if (aPageHelper.getCurrentPage() == 1) {
					// An empty where clause is passed as null, matching how the query string is
					// built above.
					int totalEstimatedRows = DerbyAccess.estimateResultSetSize("pegaam_stdlog_stats", (whereClause == null || whereClause.equals("")) ? null : whereClause,
							aParams);
					aPageHelper.setTotalEstimatedRows(totalEstimatedRows);
				}

				// if we have estimated rows, then don't scroll through the entire result set (page helper processResutSet will),
				// set the fetch size to the ending position
				if (aPageHelper.getTotalEstimatedRows() > -1) {
					// The fetch size is end + 1 because that is how many rows the page loop reads
					// from position 0 through end.
					ps.setFetchSize(aPageHelper.getEndingPos() + 1);
				}

			}
			rs = ps.executeQuery();
			aList = processResultSet(rs, aPageHelper);

			// When an estimate exists, it overrides the count made by processResultSet.
			if (aPageHelper != null && aPageHelper.getTotalEstimatedRows() > -1) {
				// use the estimated rows if we have them
				aPageHelper.setTotalResults(aPageHelper.getTotalEstimatedRows());
			}
			conn.commit();
		} catch (java.sql.SQLException e) {
			oLog.error(new StringBuffer("Failed to execute query: ").append(query).toString());
			DerbyAccess.printSQLException(e);
		} finally {
			try {
				if (conn != null)
					DerbyAccess.getInstance().releaseConnection(conn);
				if (ps != null)
					ps.close();
				if (rs != null)
					rs.close();
			} catch (java.sql.SQLException sqle) {
				oLog.error("Failed to close statement");
				DerbyAccess.printSQLException(sqle);
			}
		}
		return aList;
	}

	/*
	 * returns the first stored stats row, or null if there is none
	 */
	public static StdLogStats getStdLogStats() {
		// With no where clause or ordering, this takes whichever row the database returns first.
		StdLogStats[] results = executeQuery(null, null);
		if (results == null || results.length == 0)
			return null;
		if (results.length > 1)
			oLog.error(new StringBuffer("ERROR: attempt to retrieve an individual alert resulted in ").append(results.length).append(" items.").toString());
		return results[0];

	}

	/**
	 *  To String method
	 */
	public String toString() {
		StringBuffer aString = new StringBuffer();
		aString.append("\n\tlogDate:\t").append(this.logDate);
		aString.append("\n\tlineCount:\t").append(this.lineCount);
		aString.append("\n\texceptionCount:\t").append(this.exceptionCount);
		aString.append("\n\tinfoCount:\t").append(this.infoCount);
		aString.append("\n\twarnCount:\t").append(this.warnCount);
		aString.append("\n\terrorCount:\t").append(this.errorCount);
		aString.append("\n\tdebugCount:\t").append(this.debugCount);
		aString.append("\n\tsuccesfulStart:\t").append(this.succesfulStart);
		aString.append("\n\tfailedStart:\t").append(this.failedStart);
		aString.append("\n\tsystemSummary:\t").append(this.systemSummaryList);
		return aString.toString();

	}

	/**
	 * the following is stored in a CREATE string for external SQL
	 */
	public static String generateCreate() {
		StringBuffer create = new StringBuffer();

		create.append("CREATE TABLE pegaam_stdlog_stats (");
		create.append("LogDate timestamp, ");
		create.append("LineCount int, ");
		create.append("ExceptionCount int, ");
		create.append("InfoCount int, ");
		create.append("WarnCount int, ");
		create.append("ErrorCount int, ");
		create.append("DebugCount int, ");
		create.append("SuccesfulStart int, ");
		create.append("FailedStart int, ");
		create.append("MaxRequestorCount int, ");
		// The joined summary must fit in 32672 characters, including the "|" separators.
		create.append("SystemSummary VARCHAR (32672))");

		return create.toString();
	}

	/**
	 * @return the lineCount
	 */
	public int getLineCount() {
		return lineCount;
	}

	/**
	 * @param aLineCount the lineCount to set
	 */
	public void setLineCount(int aLineCount) {
		lineCount = aLineCount;
	}

	public void incrementLineCount() {
		this.lineCount = this.lineCount + 1;
	}

	/**
	 * @return the exceptionCount
	 */
	public int getExceptionCount() {
		return exceptionCount;
	}

	/**
	 * @param aExceptionCount the exceptionCount to set
	 */
	public void setExceptionCount(int aExceptionCount) {
		exceptionCount = aExceptionCount;
	}

	public void incrementExceptionCount() {
		this.exceptionCount = this.exceptionCount + 1;
	}

	/**
	 * @return the infoCount
	 */
	public int getInfoCount() {
		return infoCount;
	}

	/**
	 * @param aInfoCount the infoCount to set
	 */
	public void setInfoCount(int aInfoCount) {
		infoCount = aInfoCount;
	}

	public void incrementInfoCount() {
		this.infoCount = this.infoCount + 1;
	}

	/**
	 * @return the warnCount
	 */
	public int getWarnCount() {
		return warnCount;
	}

	/**
	 * @param aWarnCount the warnCount to set
	 */
	public void setWarnCount(int aWarnCount) {
		warnCount = aWarnCount;
	}

	public void incrementWarnCount() {
		this.warnCount = this.warnCount + 1;
	}

	/**
	 * @return the errorCount
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * @param aErrorCount the errorCount to set
	 */
	public void setErrorCount(int aErrorCount) {
		errorCount = aErrorCount;
	}

	public void incrementErrorCount() {
		this.errorCount = this.errorCount + 1;
	}

	/**
	 * @return the debugCount
	 */
	public int getDebugCount() {
		return debugCount;
	}

	/**
	 * @param aDebugCount the debugCount to set
	 */
	public void setDebugCount(int aDebugCount) {
		debugCount = aDebugCount;
	}

	public void incrementDebugCount() {
		this.debugCount = this.debugCount + 1;
	}

	/**
	 * @return the succesfulStart
	 */
	public int getSuccesfulStart() {
		return succesfulStart;
	}

	/**
	 * @param aSuccesfulStart the succesfulStart to set
	 */
	public void setSuccesfulStart(int aSuccesfulStart) {
		succesfulStart = aSuccesfulStart;
	}

	public void incrementSuccesfulStart() {
		this.succesfulStart = this.succesfulStart + 1;
	}

	/**
	 * @return the failedStart
	 */
	public int getFailedStart() {
		return failedStart;
	}

	/**
	 * @param aFailedStart the failedStart to set
	 */
	public void setFailedStart(int aFailedStart) {
		failedStart = aFailedStart;
	}

	public void incrementFailedStart() {
		this.failedStart = this.failedStart + 1;
	}

	/**
	 * @param aString the entry to add to the systemSummary list
	 */
	public void addSystemSummaryList(String aString) {
		// The list can be null after loading a row whose summary column was null.
		if (this.systemSummaryList == null) {
			this.systemSummaryList = new ArrayList();
		}
		this.systemSummaryList.add(aString);
	}

	/**
	 * @return the systemSummary
	 */
	public java.util.List getSystemSummaryList() {
		return systemSummaryList;
	}

	/**
	 * @param aSystemSummaryList the systemSummary to set
	 */
	public void setSystemSummaryList(java.util.List aSystemSummaryList) {
		this.systemSummaryList = aSystemSummaryList;
	}

	/**
	 * Used as a way to convert an ArrayList to a String so it can be stored in the db
	 * @return the "|" separated entries, or null if there are none
	 */
	private String getSystemSummaryListForDB() {
		StringBuffer tmpSB = new StringBuffer();
		// An empty list is stored as null, so after reading the row back the list is null, not
		// empty.
		if (this.systemSummaryList == null || this.systemSummaryList.size() == 0) {
			return null;
		}

		Iterator it = this.systemSummaryList.iterator();
		while (it.hasNext()) {
			tmpSB.append(it.next());
			if (it.hasNext()) {
				tmpSB.append("|");
			}
		}
		this.systemSummary = tmpSB.toString();
		oLog.debug(new StringBuffer("Persisting systemSummary").append(this.systemSummary).toString());
		return this.systemSummary;
	}

	/*
	 * This method is used to set the systemSummary member variable imported from a result set
	 * The systemSummary is original an ArrayList and stored as a String in the DB.
	 * 
	 */
	private void setSystemSummaryListFromRS(String aString) {
		// A null column leaves the list null, which is why addSystemSummaryList checks for null
		// first.
		if (aString == null) {
			this.systemSummary = null;
			this.systemSummaryList = null;
			return;
		}
		this.systemSummary = aString;
		this.systemSummaryList = new ArrayList();

		// The pipe is escaped because split takes a regex. An entry that itself contained "|"
		// comes back as several entries. Trailing empty entries are dropped, so "a||" gives [a].
		String[] result = this.systemSummary.split("\\|");

		for (int x = 0; x < result.length; x++) {
			this.systemSummaryList.add(result[x]);
		}
	}

	/**
	 * @return the maxRequestorCount
	 */
	public int getMaxRequestorCount() {
		return maxRequestorCount;
	}

	/**
	 * @param aMaxRequestorCount the maxRequestorCount to set
	 * always keep the max value
	 */
	public void setMaxRequestorCount(int aMaxRequestorCount) {
		// The value only ever rises, so this setter cannot lower it. Only the ResultSet
		// constructor assigns a stored value directly.
		if (aMaxRequestorCount > this.maxRequestorCount) {
			this.maxRequestorCount = aMaxRequestorCount;
		}

	}

	/**
	 * @return the logDate
	 */
	public java.util.Date getLogDate() {
		return logDate;
	}

	/**
	 * @param aLogDate the logDate to set
	 */
	public void setLogDate(java.util.Date aLogDate) {
		logDate = aLogDate;
	}

}
