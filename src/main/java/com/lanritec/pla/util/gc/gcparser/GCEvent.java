/*
 * Models one garbage-collection event and stores and queries such events in the Derby table
 * gc_event. An instance carries whole-heap and per-generation (young, old, perm) usage before and
 * after the collection, durations, type, slopes, log and group names, and the GMT calendar parts
 * of the event time. Instances are built either from parsed values, where the young, old and perm
 * collected garbage is derived, or from a gc_event row; persistToDB writes the same 32 columns, by
 * position, in the order generateCreate declares them. Static methods run aggregate SQL filtered
 * by logName and return counts, sums, extremes, footprints, slopes and throughput, mostly divided
 * by 1000 and rounded with Round. getRankedFiles computes one of these metrics per log in a group
 * and sorts the results.
 */
package com.lanritec.pla.util.gc.gcparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.helper.ArbitraryResultSet;
import com.lanritec.pla.helper.PageHelper;
import com.lanritec.pla.stripes.view.GCRank;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GCEvent
{
	/**
	 * Shared by every instance and static method, and used for the duplicate-event warning, query
	 * failures and paging debug output.
	 */
	private static final Logger oLog = Logger.getLogger(GCEvent.class);
	
	// Basic fields
	private String mlogName;
	/**
	 * Group name stored in column 29, matched by getRankedFiles to choose which logs to rank.
	 */
	private String mgroupName;
	/**
	 * Never changed without setEventTime, so the gdt_ fields match it unless a gdt_ setter is
	 * called afterwards.
	 */
	private Date   mEventTime;
	private double mPreCollectionUsage;
	private double mPostCollectionUsage;
	/**
	 * Slopes are stored as given and later averaged by the static slope methods, which treat the
	 * average as radians and convert it to degrees.
	 */
	private double mYoungGenSlope;
	private double mOldGenSlope;
	private double mTotalSlope;
	private double mDuration;
	private double mYoungGCDuration;
	private double mOldGCDuration;
	private double mPermGCDuration;
	/**
	 * Taken as given by the caller, not computed from pre and post usage; summed by getFreedMemory
	 * through the GarbageAmount column.
	 */
	private double mGarbage;
	private String mCollectionType;
	private long   mId;

	/**
	 * GMT calendar parts of mEventTime, stored in columns 8 to 14 so queries can group by them
	 * without date functions; gdt_Month is 1 to 12, not Calendar's 0 to 11.
	 */
	private int gdt_Year=0;
	private int gdt_Month=0;
	private int gdt_Day=0;
	private int gdt_Hour=0;
	private int gdt_Minute=0;
	private int gdt_Second=0;
	private int gdt_Millisecond=0;
	/**
	 * Written to and read from column 15 as plain text.
	 */
	private String jvmType;
	
	private double mYoungPreCollectionUsage;
	private double mYoungPostCollectionUsage;
	/**
	 * Collected garbage per generation, computed as pre minus post by calculateGarbage in the
	 * value constructor, or read from columns 22 to 24 by the ResultSet constructor.
	 */
	private double mCollectedYoungGarbage;
	private double mOldPreCollectionUsage;
	private double mOldPostCollectionUsage;
	private double mCollectedOldGarbage;
	private double mPermPreCollectionUsage;
	private double mPermPostCollectionUsage;
	private double mCollectedPermGarbage;
	
	/**
	 * Builds an event from parsed values. The parameter order differs from the column order, so a
	 * caller must match arguments by name, not by position against the table. The event time must
	 * be non-null because setEventTime passes it to Calendar.setTime.
	 */
	public GCEvent(
			long aID,
			Date aEventTime, 
			double aPreCollectionUsage, 
			double aPostCollectionUsage, 
			double aDuration, 
			double aGarbageAmount, 
			String aCollectionType,
			String jvmVendor,
			double ayoungPreCollectionUsage,
			double ayoungPostCollectionUsage,
			double aoldPreCollectionUsage,
			double aoldPostCollectionUsage,
			double apermPreCollectionUsage,
			double apermPostCollectionUsage,
			double youngGCDuration,
			double oldGCDuration,
			double permGCDuration,
			String fileName,
			String groupName,
			double youngslope,
			double oldslope,
			double totalslope)
	{
		mId = aID;
		// Calls the setter instead of assigning the field so that the seven gdt_ fields are filled
		// from the same Date.
		setEventTime(aEventTime);
		mPreCollectionUsage = aPreCollectionUsage;
		mPostCollectionUsage = aPostCollectionUsage;
		mDuration = aDuration;
		mGarbage = aGarbageAmount;
		mCollectionType = aCollectionType;
		jvmType=jvmVendor;
		// Generation specific values
		mYoungPreCollectionUsage = ayoungPreCollectionUsage;
		mYoungPostCollectionUsage = ayoungPostCollectionUsage;
		mOldPreCollectionUsage = aoldPreCollectionUsage;
		mOldPostCollectionUsage = aoldPostCollectionUsage;
		mPermPreCollectionUsage = apermPreCollectionUsage;
		mPermPostCollectionUsage = apermPostCollectionUsage;
		mYoungGCDuration = youngGCDuration;
		mOldGCDuration = oldGCDuration;
		mPermGCDuration = permGCDuration;
		mlogName=fileName;
		mgroupName=groupName;
		
		mYoungGenSlope = youngslope;
		mOldGenSlope = oldslope;
		mTotalSlope = totalslope;
		// Must stay last: it reads the six per-generation pre and post fields assigned above, and
		// calling it earlier would store zero garbage for all three generations.
		calculateGarbage();
	}

	/**
	 * Reads all 32 columns by position in the order generateCreate creates them, so a SELECT *
	 * that returns the table's own column order is required. It does not call calculateGarbage or
	 * setEventTime; the collected garbage and gdt_ values come from the stored columns.
	 */
	public GCEvent(ResultSet rs) throws SQLException
	{
		// Assumes ResultSet rs is positioned already and uses current row
		mId = rs.getLong(1);
		// Column 2 must be non-null, since getTimestamp gives null for SQL NULL and getTime would
		// then throw; the value is copied into a plain Date.
		mEventTime = new Date(rs.getTimestamp(2).getTime());
		mCollectionType = rs.getString(3);
		mDuration = rs.getDouble(4);
		mGarbage = rs.getDouble(5);
		mPreCollectionUsage = rs.getDouble(6);
		mPostCollectionUsage = rs.getDouble(7);

		gdt_Year = rs.getInt(8);
		gdt_Month = rs.getInt(9);
		gdt_Day = rs.getInt(10);
		gdt_Hour = rs.getInt(11);
		gdt_Minute = rs.getInt(12);
		gdt_Second = rs.getInt(13);
		gdt_Millisecond = rs.getInt(14);
		jvmType=rs.getString(15);
		mYoungPreCollectionUsage= rs.getDouble(16);
		mYoungPostCollectionUsage= rs.getDouble(17);
		mOldPreCollectionUsage= rs.getDouble(18);
		mOldPostCollectionUsage= rs.getDouble(19);
		mPermPreCollectionUsage= rs.getDouble(20);
		mPermPostCollectionUsage= rs.getDouble(21);
		mCollectedYoungGarbage= rs.getDouble(22);
		mCollectedOldGarbage= rs.getDouble(23);
		mCollectedPermGarbage= rs.getDouble(24);
		mYoungGCDuration= rs.getDouble(25);
		mOldGCDuration= rs.getDouble(26);
		mPermGCDuration= rs.getDouble(27);
		mlogName = rs.getString(28);
		mgroupName = rs.getString(29);
		
		mYoungGenSlope= rs.getDouble(30);
		mOldGenSlope= rs.getDouble(31);
		mTotalSlope= rs.getDouble(32);
	}

	public Date getEventTime()
	{
		return mEventTime;
	}

	public String getEventTimeAsString()
	{
		// A new formatter is built on each call and set to GMT, so the text matches the gdt_
		// fields rather than the server's local time; the pattern ends with the zone name.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(mEventTime);
	}

	public double getPreCollectionUsage()
	{
		return mPreCollectionUsage;
	}

	public double getPostCollectionUsage()
	{
		return mPostCollectionUsage;
	}

	public double getDuration()
	{
		return mDuration;
	}

	public double getGarbage()
	{
		return mGarbage;
	}

	public String getCollectionType()
	{
		return mCollectionType;
	}

	/**
	 * Keeps mEventTime and the gdt_ fields in step; a GMT Calendar is used so the stored parts do
	 * not depend on the JVM's default time zone.
	 */
	public void setEventTime(Date aEventTime) 
	{
		mEventTime = aEventTime;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(aEventTime);
		gdt_Year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts January as 0, so adding 1 gives the 1 to 12 value stored in
		// GDT_Month.
		gdt_Month = (c.get(Calendar.MONTH))+1;
		gdt_Day = c.get(Calendar.DATE);
		gdt_Hour = c.get(Calendar.HOUR_OF_DAY);
		gdt_Minute = c.get(Calendar.MINUTE);
		gdt_Second = c.get(Calendar.SECOND);
		gdt_Millisecond = c.get(Calendar.MILLISECOND);
	}

	/**
	 * Takes a long and widens it into the double field; the same holds for the other long-typed
	 * setters below.
	 */
	public void setPreCollectionUsage(long aPreCollectionUsage)
	{
		this.mPreCollectionUsage = aPreCollectionUsage;
	}

	public void setPostCollectionUsage(long aPostCollectionUsage)
	{
		this.mPostCollectionUsage = aPostCollectionUsage;
	}

	public void setDuration(double aDuration)
	{
		this.mDuration = aDuration;
	}

	public void setGarbage(long aGarbage) 
	{
		this.mGarbage = aGarbage;
	}

	public void setCollectionType(String aCollectionType)
	{
		this.mCollectionType = aCollectionType;
	}

	
	public int getGdt_Year() {
		return gdt_Year;
	}

	/**
	 * Each gdt_ setter changes only its own part and leaves mEventTime alone, so the two can
	 * disagree until setEventTime is called again.
	 */
	public void setGdt_Year(int year) {
		gdt_Year = year;
	}

	public int getGdt_Month() {
		return gdt_Month;
	}

	public void setGdt_Month(int month) {
		gdt_Month = month;
	}

	public int getGdt_Day() {
		return gdt_Day;
	}

	public void setGdt_Day(int day) {
		gdt_Day = day;
	}

	public int getGdt_Hour() {
		return gdt_Hour;
	}

	public void setGdt_Hour(int hour) {
		gdt_Hour = hour;
	}

	public int getGdt_Minute() {
		return gdt_Minute;
	}

	public void setGdt_Minute(int minute) {
		gdt_Minute = minute;
	}

	public int getGdt_Second() {
		return gdt_Second;
	}

	public void setGdt_Second(int second) {
		gdt_Second = second;
	}

	public int getGdt_Millisecond() {
		return gdt_Millisecond;
	}

	public void setGdt_Millisecond(int millisecond) {
		gdt_Millisecond = millisecond;
	}

	/**
	 * Multi-line summary of the main whole-heap values; persistToDB appends it to the error log
	 * when an insert fails for a reason other than a duplicate key.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(256);
		sb.append("Event ID: ").append(mId);
		sb.append("\n\tType: ").append(getCollectionType());
		sb.append("\n\tTime: ").append(getEventTimeAsString());
		sb.append("\n\tDuration: ").append(getDuration());
		sb.append("\n\tPre-Collection Usage: ").append(getPreCollectionUsage());
		sb.append("\n\tPost Collection Usage: ").append(getPostCollectionUsage());
		sb.append("\n\tApproximate Garbage: ").append(getGarbage());
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Inserts this event as one gc_event row and commits on the connection taken from DerbyAccess.
	 * It returns true on success and false on any SQLException; a duplicate ID is logged as a
	 * warning and other errors as errors, and no exception reaches the caller.
	 */
	public boolean persistToDB()
	{
		PreparedStatement psInsert = null;
		Connection conn = null;
		boolean retval = true;

		try
		{
			conn = DerbyAccess.getInstance().getConnection();
			//	prepare insert statement
			psInsert = conn.prepareStatement("insert into gc_event values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// The insert names no columns, so the 32 placeholders bind by position and must follow
			// generateCreate's column order exactly; the order of the setters here mirrors the
			// ResultSet constructor's getters.
			psInsert.setLong(1, mId);
			psInsert.setTimestamp(2, new Timestamp(mEventTime.getTime()));
			psInsert.setString(3, mCollectionType);
			psInsert.setDouble(4, mDuration);
			psInsert.setDouble(5, mGarbage);
			psInsert.setDouble(6, mPreCollectionUsage);
			psInsert.setDouble(7, mPostCollectionUsage);
			psInsert.setInt(8,gdt_Year);
			psInsert.setInt(9,gdt_Month);
			psInsert.setInt(10,gdt_Day);
			psInsert.setInt(11,gdt_Hour);
			psInsert.setInt(12,gdt_Minute);
			psInsert.setInt(13,gdt_Second);
			psInsert.setInt(14,gdt_Millisecond);
			psInsert.setString(15,jvmType);
			psInsert.setDouble(16,mYoungPreCollectionUsage);
			psInsert.setDouble(17,mYoungPostCollectionUsage);
			psInsert.setDouble(18,mOldPreCollectionUsage);
			psInsert.setDouble(19,mOldPostCollectionUsage);
			psInsert.setDouble(20,mPermPreCollectionUsage);
			psInsert.setDouble(21,mPermPostCollectionUsage);
			psInsert.setDouble(22,mCollectedYoungGarbage);
			psInsert.setDouble(23,mCollectedOldGarbage);
			psInsert.setDouble(24,mCollectedPermGarbage);
			psInsert.setDouble(25,mYoungGCDuration);
			psInsert.setDouble(26,mOldGCDuration);
			psInsert.setDouble(27,mPermGCDuration);
			psInsert.setString(28, mlogName);
			psInsert.setString(29, mgroupName);
			psInsert.setDouble(30, mYoungGenSlope);
			psInsert.setDouble(31, mOldGenSlope);
			psInsert.setDouble(32, mTotalSlope);
			//	execute insert
			psInsert.executeUpdate();
			
			// The insert is committed only after executeUpdate succeeds; on an exception the flow
			// jumps to the catch and no commit runs.
			conn.commit();
		}
		catch (SQLException sqle)
		{
			// Every SQLException makes the method return false, whether or not it was a duplicate
			// key.
			retval = false;

			// Derby reports a duplicate key in a unique or primary key constraint
			// with error code 20000 and SQL state 23505
			if (sqle.getErrorCode() == 20000 &&
				"23505".equals(sqle.getSQLState()))
			{
				// A duplicate is the primary key on ID, so reusing an ID for a second event lands
				// here instead of in the error branch.
				oLog.warn(new StringBuffer("Duplicate gc event [")
						.append(mEventTime).append("] [").append(mCollectionType).append("]").toString());
			}
			else
			{
				oLog.error("ERROR: Alert: Failed to persistToDB");
				DerbyAccess.printSQLException(sqle);
				oLog.error(new StringBuffer("GC Detail Info:\n")
							.append(toString()).toString());
			}
			
			
		}
		finally
		{
			// Runs on success and failure alike, handing the connection back to DerbyAccess; a
			// failure while closing is only logged and does not change the return value.
			try
			{
				if (conn != null)
					DerbyAccess.getInstance().releaseConnection(conn);
				if (psInsert != null)
					psInsert.close();
			}
			catch (SQLException sqle)
			{
				oLog.error("ERROR: Failed to close statement", sqle);
				DerbyAccess.printSQLException(sqle);
			}
		}

		return retval;
	}

	/**
	 * Builds the DDL for gc_event. Its column order is the contract shared by persistToDB's
	 * positional insert and the ResultSet constructor's positional reads. ID is the primary key,
	 * which produces the duplicate-key error handled in persistToDB. Amount columns have no scale
	 * and hold whole numbers only, while durations and slopes keep six decimal places.
	 */
	public static String generateCreate()
	{
		StringBuffer sb = new StringBuffer(2048);
		sb.append("create table gc_event (");
		sb.append("ID DECIMAL(18),");
		sb.append("EventTime TIMESTAMP,");
		sb.append("Type varchar(64),");
		sb.append("Duration DECIMAL(18,6),");
		sb.append("GarbageAmount DECIMAL(18),");
		sb.append("PreAmount DECIMAL(18),");
		sb.append("PostAmount DECIMAL(18),");
		sb.append("GDT_Year int,");
		sb.append("GDT_Month int,");
		sb.append("GDT_Day int,");
		sb.append("GDT_Hour int,");
		sb.append("GDT_Minute int,");
		sb.append("GDT_Second int,");
		sb.append("GDT_Millisecond int,");
		sb.append("jvmType varchar(64),");							
		sb.append("YoungPreAmount DECIMAL(18),");
		sb.append("YoungPostAmount DECIMAL(18),");
		sb.append("OldPreAmount DECIMAL(18),");
		sb.append("OldPostAmount DECIMAL(18),");
		sb.append("PermPreAmount DECIMAL(18),");
		sb.append("PermPostAmount DECIMAL(18),");
		sb.append("YoungGarbageAmount DECIMAL(18),");
		sb.append("OldGarbageAmount DECIMAL(18),");
		sb.append("PermGarbageAmount DECIMAL(18),");
		sb.append("YoungGCDuration DECIMAL(18,6),");
		sb.append("OldGCDuration DECIMAL(18,6),");
		sb.append("PermGCDuration DECIMAL(18,6),");
		sb.append("logName varchar(64),");
		sb.append("groupName varchar(64),");
		
		sb.append("YoungGenSlope DECIMAL(18,6),");
		// The column is named TenuredGenSlope but receives mOldGenSlope, and getOldGenSlope sums
		// it under that name.
		sb.append("TenuredGenSlope DECIMAL(18,6),");
		sb.append("TotalSlope DECIMAL(18,6),");
		
		sb.append("CONSTRAINT gc_event_PK PRIMARY KEY (ID))");
		return sb.toString();
	}
	
	public static long getNextID()
	{
		// Returns the current highest ID, not the next free one; a value that does not parse as an
		// int yields 0.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(id) as \"id\" from gc_event");
		String sID = ars.getResultValue(0,"id");
		long id = -1;
		try
		{
			id = Integer.parseInt(sID);
		}
		catch (NumberFormatException nfe)
		{
			id = 0;
		}
		return id;
	}
	
	public static GCEvent[] executeQuery(String whereClause, String orderBy, String logName)
	{
		// Runs without bind parameters and without paging, so every matching row is returned.
		return executeQuery(whereClause, orderBy, null,logName);
	}
	
	public static GCEvent[] executeQuery(String whereClause, String orderBy, List aParams, String logName)
	{
		// Runs without paging; aParams fill any ? placeholders in whereClause.
		return executeQuery(whereClause, orderBy, aParams, null,logName);
	}
	
	/**
	 * Turns rows into GCEvent objects. Without a PageHelper it reads every row. With one, it
	 * advances past getStartingPos rows, reads rows while the running count is at most
	 * getEndingPos, then counts the rest into setTotalResults. For example, start 10 and end 19
	 * skip ten rows, read the rows that take the count from 11 to 20, which is ten events, and
	 * stop once the count reaches 20.
	 */
	private static GCEvent[] processResultSet(ResultSet rs, PageHelper ph) throws SQLException
	{
		int totalResults = 0;
		List list = new ArrayList(100);

		if (ph != null)
		{
			int start = ph.getStartingPos();
			int end = ph.getEndingPos();
			boolean bSuccessful = false;

			// Jump ahead to the first record we need to process
			for (totalResults = 0; totalResults < start; totalResults++)
			{
				// The result of next is not checked here, so when start is past the last row the
				// loop below finds no rows and returns an empty array.
				rs.next();
			}				
			
			int eventsConstructed = 0;
			// Iterate through our records and construct the objects
			do
			{
				bSuccessful = rs.next();
				
				if (bSuccessful)
				{
					list.add(new GCEvent(rs));
					totalResults++;
					eventsConstructed++;
				}
			}
			while (bSuccessful && (totalResults <= end));
			if (oLog.isDebugEnabled())
				oLog.debug(new StringBuffer("constructed ")
								.append(eventsConstructed).append(" GCEvent objects").toString());
			
			// keep track of the total # of results
			while (rs.next())
			{
				// Counts the rows after the page without building objects, so the total covers the
				// whole result; executeQuery may later replace it with the estimate.
				totalResults++;
			}
			
			ph.setTotalResults(totalResults);
		}
		else
		{
			while (rs.next())
			{
				list.add(new GCEvent(rs));
			}
		}

		//	Copy list into array
		int listsize = list.size();
		// Copies the raw List into a typed array; an empty result gives a zero-length array.
		GCEvent[] results = new GCEvent[listsize];
		for (int i = 0; i < listsize; i++)
		{
			results[i] = (GCEvent)list.get(i);
		}

		return results;
	}
	
	/**
	 * Builds SELECT * for one log, appends whereClause with " and " and orderBy after ORDER BY as
	 * raw text, binds aParams to the ? marks in whereClause, and converts the rows with
	 * processResultSet. It returns null when any SQLException occurs and an empty array when
	 * nothing matches, so callers must handle both.
	 */
	public static GCEvent[] executeQuery(String whereClause, String orderBy, List aParams, PageHelper aPageHelper, String logName)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		GCEvent[] resultList = null;

		// Build query
		String query = new StringBuffer("SELECT * FROM gc_event where logName = '")
		.append(escapeSql(logName)).append("'")
		.toString();

		// The log name is embedded as a quoted literal with quotes doubled, not as a ? parameter,
		// so aParams bind from index 1 onward in whereClause; a null log name is appended as the
		// text null.
		if (whereClause != null && !whereClause.equals(""))
		{
			query = new StringBuffer(query)
							.append(" and ")
							.append(whereClause)
							.toString();
		}

		// Append order by
		if (orderBy != null && !orderBy.equals(""))
		{
			query = new StringBuffer(query)
							.append(" ORDER BY ")
							.append(orderBy).toString();
		}

		oLog.debug(new StringBuffer("Executing query: ").append(query).toString());
		
		Connection conn = null;

		try
		{
			conn = DerbyAccess.getInstance().getConnection();
			ps = conn.prepareStatement(query);
			
			// The number and order of aParams must match the ? marks in whereClause.
			DerbyAccess.addParamsToPreparedStatement(aParams, ps);

			if (aPageHelper != null)
			{
				if (aPageHelper.getCurrentPage() == 1)
				{
					// Only estimate the resultset count for display to the user on the first page.
					// The count is over this log's rows only, as the query is.
					List estimateParams = new ArrayList();
					// The log name goes first because the estimate's condition begins with
					// "logName = ?", which shifts every caller parameter one place to the right.
					estimateParams.add(logName);
					if (aParams != null)
						estimateParams.addAll(aParams);
					// Passes the same filter as the main query but with the log name as a
					// parameter, so the estimate counts only this log's rows.
					int totalEstimatedRows = DerbyAccess.estimateResultSetSize
							("gc_event", 
									(whereClause != null && !whereClause.equals(""))?"logName = ? and " + whereClause:"logName = ?", estimateParams);
					aPageHelper.setTotalEstimatedRows(totalEstimatedRows);
				}

				// An estimate of -1 means none is available; only an estimate of 0 or more limits
				// the fetch size. For example, an ending position of 19 gives a fetch size of 20.
				if (aPageHelper.getTotalEstimatedRows() > -1)
				{
					// Set the fetch size for the resultset so that we can
					// exit reading from the resultset early.
					// Add 1 because that'll have to read the following row
					// to discover whether this is the end of the resultset
					ps.setFetchSize(aPageHelper.getEndingPos() + 1);
				}
			}

			// Counting rows in processResultSet needs this to run before the estimate replaces the
			// total below.
			rs = ps.executeQuery();
			resultList = processResultSet(rs, aPageHelper);

			if (aPageHelper != null)
			{
				if (aPageHelper.getTotalEstimatedRows() > -1)
				{
					// When an estimate exists it overrides the exact count that processResultSet
					// stored, so the shown total stays the same from page to page.
					aPageHelper.setTotalResults(aPageHelper.getTotalEstimatedRows());
				}
			}			
			conn.commit();
		}
		catch (SQLException e)
		{
			oLog.error(new StringBuffer("Failed to execute query: ").append(query).toString());
			DerbyAccess.printSQLException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
					DerbyAccess.getInstance().releaseConnection(conn);
				
				if (ps != null)
					ps.close();
				if (rs != null)
					rs.close();
			}
			catch (SQLException sqle)
			{
				oLog.error("Failed to close statement");
				DerbyAccess.printSQLException(sqle);
			}
		}
		// Still null here if the query or reading failed in the try block.
		return resultList;
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in a quoted SQL string literal.
	 */
	private static String escapeSql(String value)
	{
		// For example, a'b becomes a''b, which the database reads back as a'b inside a quoted
		// literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	// Summary methods
	
	public static int getMajorGCCount(String logName)
	{
		// Counts rows whose Type is exactly 'major'; the type strings must match these literals,
		// so an event stored with another spelling is not counted. A value that fails to parse is
		// logged and 0 is returned.
		int count = 0;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select count(*) as \"count\""
					+ " from gc_event where type='" 
					+ "major' and logName = '" + escapeSql(logName) + "'"); 
			String sCount = ars.getResultValue(0, "count");
			count = Integer.parseInt(sCount);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse major GC count -- returning 0.");
		}

		return count;
	}
	
	/**
	 * Uses the timestamp of the first minor GC event to get the initial
	 * young generation memory usage.
	 * @return 
	 */
	
	public static double getInitialYoungMemoryUsed(String logName)
	{
		// Finds the earliest minor event, then reads YoungPreAmount from the row with exactly that
		// time. It returns -1 when there is no minor event, and on a parse failure the value also
		// stays -1. Any other exception is printed and -1 is returned.
		double initialMem= -1;
		
		try
		{
			Date firstGCEvent = getFirstYoungGCTime(logName);
			
			if(firstGCEvent== null) return initialMem;
			
			// Formats the time in the JVM's default zone as the string that Derby's timestamp()
			// function parses, so the match is exact to the millisecond; when several rows share
			// that time, row 0 is used.
			SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS"); 
			String d= dateformat.format(firstGCEvent);
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select YoungPreAmount as \"youngprememory\""
					+ " from gc_event where  logName = '" + escapeSql(logName) + "'" +"and EventTime " + " = timestamp(" +"'" +d+"'"+")");
			String prMemory = ars.getResultValue(0, "youngprememory");
			initialMem = Double.parseDouble(prMemory);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse young init memory -- returning 0.");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return initialMem;
	}

	/**
	 * Uses the timestamp of the first major GC event to get the initial
	 * old generation memory usage.
	 * @param logName
	 * @return
	 */
	public static double getInitialOldMemoryUsed(String logName)
	{
		// Same method as getInitialYoungMemoryUsed, using the earliest 'major' event and
		// OldPreAmount; it returns -1 when there is none or parsing fails.
		double initialMem= -1;
		
		try
		{
			Date firstGCEvent = getFirstOldGCTime(logName);
			
			if(firstGCEvent== null) return initialMem;
			
			SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS"); 
			String d= dateformat.format(firstGCEvent);
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select OldPreAmount as \"oldprememory\""
					+ " from gc_event where  logName = '" + escapeSql(logName) + "'"+ "and  EventTime" + " = timestamp(" +"'" +d+"'"+")");
			String prMemory = ars.getResultValue(0, "oldprememory");
			
			initialMem = Double.parseDouble(prMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse tenured init memory -- returning 0.");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return initialMem;
	}
	
	/**
	 * Uses the timestamp of the first GC event to get the initial
	 * total memory usage.
	 * @param logName
	 * @return
	 */
	public static double getInitialTotalMemoryUsed(String logName)
	{
		// Same method as above, but for the earliest event of any type and the whole-heap
		// PreAmount, with -1 for no event or a parse failure.
		double initialMem= -1;
		
		try
		{
			Date firstGCEvent = getFirstTotalGCTime(logName);
			
			if(firstGCEvent== null) return initialMem;
			
			SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS"); 
			String d= dateformat.format(firstGCEvent);
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select PreAmount as \"prememory\""
					+ " from gc_event where  logName = '" + escapeSql(logName) + "'"+ "and  EventTime " + " = timestamp(" +"'" +d+"'"+")");
			String prMemory = ars.getResultValue(0, "prememory");
			
			initialMem = Double.parseDouble(prMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse tenured init memory -- returning 0.");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return initialMem;
	}
	
	
	public static int getConcurrentGCCount(String logName)
	{
		// Counts rows of type 'concurrent' for the log; an unparsable count gives 0.
		int count = 0;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select count(*) as \"count\""
					+ " from gc_event where type='" 
					+ "concurrent' and logName = '"+ escapeSql(logName) +"'");
			String sCount = ars.getResultValue(0, "count");
			count = Integer.parseInt(sCount);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse concurrent GC count -- returning 0.");
		}

		return count;
	}

	public static int getMinorGCCount(String logName)
	{
		// Counts rows of type 'minor'; getYoungFootPrint uses this as its divisor.
		int count = 0;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select count(*) as \"count\""
					+ " from gc_event where type='" 
					+ "minor' and logName = '" + escapeSql(logName) + "'");
			String sCount = ars.getResultValue(0, "count");
			count = Integer.parseInt(sCount);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse minor GC count -- returning 0.");
		}

		return count;
	}

	public static double getMinorGCTime(String logName)
	{
		// Sums the durations of minor events in the database, and an empty result value returns 0
		// directly. Otherwise it rounds to two places, for example 12.3456 becomes 12.35.
		double time = 0;
		String sTime = null;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(duration) as \"time\""
					+ " from gc_event where type='" 
					+ "minor' and logName = '" + escapeSql(logName) + "'");
			sTime = ars.getResultValue(0, "time");
			if (sTime.equals(""))
				return 0;
			time = Double.parseDouble(sTime);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error(new StringBuffer("Unable to parse minor GC time [")
								.append(sTime).append("] -- returning 0.").toString());
		}

		return Round(time, 2);
	}
	
	public static double getMajorGCTime(String logName)
	{
		// Same as getMinorGCTime, for 'major' rows.
		double time = 0;
		String sTime = null;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(duration) as \"time\""
					+ " from gc_event where type='" 
					+ "major' and logName = '" + escapeSql(logName) + "'");
			sTime = ars.getResultValue(0, "time");
			if (sTime.equals(""))
				return 0;
			time = Double.parseDouble(sTime);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error(new StringBuffer("Unable to parse major GC time [")
									.append(sTime).append("] -- returning 0.").toString());
		}

		return Round(time, 2);
	}
	
	public static double getConcurrentGCTime(String logName)
	{
		// Same as getMinorGCTime, for 'concurrent' rows.
		double time = 0;
		String sTime = null;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(duration) as \"time\""
					+ " from gc_event where type='" 
					+ "concurrent' and logName ='" + escapeSql(logName) + "'");
			sTime = ars.getResultValue(0, "time");
			if (sTime.equals(""))
				return 0;
			time = Double.parseDouble(sTime);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error(new StringBuffer("Unable to parse concurrent GC time [")
								.append(sTime).append("] -- returning 0.").toString());
		}

		return Round(time, 2);
	}
	
	public static Date getFirstGCTime(String logName)
	{
		// Earliest event time of any type. It returns null only when the result has no rows; the
		// value object is cast straight to Date. The query is the same as getFirstTotalGCTime's.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(EventTime) as \"first\""
				+ " from gc_event where logName = '" + escapeSql(logName) + "'");
		if (ars.getResultCount() > 0)
			return (Date)ars.getResultValueAsObject(0, "first");
		else
			return null;
	}
	
	/**
	 * Gets the time of the first minor GC event.
	 * @param logName
	 * @return
	 */
	public static Date getFirstYoungGCTime(String logName)
	{
		// Earliest minor event time; getInitialYoungMemoryUsed relies on it for its row lookup.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(EventTime) as \"first\""
				+ " from gc_event where Type='minor' and logName = '" + escapeSql(logName) + "'");
		if (ars.getResultCount() > 0)
			return (Date)ars.getResultValueAsObject(0, "first");
		else
			return null;
	}
	
	/**
	 * Gets the time of the first major GC event.
	 * @param logName
	 * @return
	 */
	public static Date getFirstOldGCTime(String logName)
	{
		// Earliest major event time; getInitialOldMemoryUsed relies on it for its row lookup.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(EventTime) as \"first\""
				+ " from gc_event where Type='major' and logName = '" + escapeSql(logName) + "'");
		if (ars.getResultCount() > 0)
			return (Date)ars.getResultValueAsObject(0, "first");
		else
			return null;
	}
	
	/**
	 * Gets the time of the first GC event of any type.
	 * @param logName
	 * @return
	 */
	public static Date getFirstTotalGCTime(String logName)
	{
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(EventTime) as \"first\""
				+ " from gc_event where logName = '" + escapeSql(logName) + "'");
		if (ars.getResultCount() > 0)
			return (Date)ars.getResultValueAsObject(0, "first");
		else
			return null;
	}

	public static Date getLastGCTime(String logName)
	{
		// Latest event time of any type; getApplicationTime subtracts getFirstGCTime from it.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(EventTime) as \"last\""
				+ " from gc_event where logName = '" + escapeSql(logName) + "'");
		if (ars.getResultCount() > 0)
			return (Date)ars.getResultValueAsObject(0, "last");
		else
			return null;
	}

	public static int getGCCount(String logName)
	{
		// Counts all rows of the log; getFootprint uses it as its divisor, and an unparsable count
		// gives 0.
		int count = 0;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select count(*) as \"count\""
					+ " from gc_event where logName = '" + escapeSql(logName) + "'");
			String sCount = ars.getResultValue(0, "count");
			count = Integer.parseInt(sCount);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse  GC count -- returning 0.");
		}
		
		return count;
	}
	
	/**
	 * Start Date - First Event
	 * End Date - Last Event
	 **/

	public static double getApplicationTime(String logName)
	{
		// Both dates must be non-null, because getTime is called on each with no null check.
		Date dStart = getFirstGCTime(logName);
		Date dEnd = getLastGCTime(logName);
		
		long diff = (dEnd.getTime() - dStart.getTime());
		
		// Converts milliseconds to seconds before rounding, for example 90500 ms becomes 90.5.
		return Round(diff / 1000.0, 2);
	}
	
	/**
	 * Function to get logName
	 * @return logName
	 */
	public static String getGCLogname()
	{
		// No filter and no ORDER BY, so the log name comes from whichever row the database returns
		// first; null when the table is empty.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select logName as \"logName\""
				+ " from gc_event");
		 
		if (ars.getResultCount() > 0){
				 return (String)ars.getResultValueAsObject(0, "logName");
		}else{
			return null;
		}
	}
	
	
	public static double getTotalGCTime(String logName)
	{
		// Unlike the per-type time methods there is no empty-string check, so an unparsable sum is
		// logged and 0 is returned.
		double time = 0;
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(duration) as \"time\""
					+ " from gc_event where logName = '" + escapeSql(logName) + "'");
			String sTime = ars.getResultValue(0, "time");
			time = Double.parseDouble(sTime);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse total GC time -- returning 0.");
		}
		return Round(time, 2);
	}
	   /**
     * Function to get total freed memory
     *@param logName
     * @return
     */
    public static double getFreedMemory(String logName)
    {
            // Sums GarbageAmount over the log's rows, then divides by 1000 and rounds, for example
            // 123456 becomes 123.46.
            double freedMemory = 0;
            
            try 
            {
                    ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(GarbageAmount) as \"freedmemory\""
                            + " from gc_event where logName = '" + escapeSql(logName) + "'");
                    String fMemory = ars.getResultValue(0, "freedmemory");
                    freedMemory = Double.parseDouble(fMemory);
            }
            catch (NumberFormatException nfe)
            {
                    oLog.error("Unable to parse total freed memory -- returning 0.");
            }
            return Round(freedMemory/1000, 2);
    }
    
    /**
     * function to get foot print
     * @param logName
     * @return
     */
    
    public static double getFootprint(String logName)
    {
    	// The average of pre and post usage over all events, (sum of pre plus sum of post) divided
    	// by twice the count, then divided by 1000. For example, two events with pre 100 and 200
    	// and post 40 and 60 give 400/4 = 100, returned as 0.1.
    	double preMemory =0;
    	double postMemory = 0;
    	double footPrint = 0;
    	
	    try 
	    {
	    	ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(PreAmount)as" 
					+ " \"totalPrememory\"" + "  from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
	    	
	    	
			ArbitraryResultSet ars1 = DerbyAccess.executeCustomQuery("select sum(PostAmount) as" 
					+ " \"totalPostmemory\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
			
			int count = getGCCount(logName);
			
			// Checked before parsing, so a log with no events returns 0 without touching the sums,
			// although both sum queries have already run.
			if (count ==0) return 0;
			
	    	String prMemory = ars.getResultValue(0, "totalPrememory");
			String poMemory = ars1.getResultValue(0, "totalPostmemory");
			preMemory = Double.parseDouble(prMemory);
	    	postMemory = Double.parseDouble(poMemory);
	    	
	    	footPrint= (preMemory+postMemory)/(count*2);
	    }
	    catch (NumberFormatException nfe)
	    {
	    	oLog.error("Unable to parse foot print memory -- returning 0."); 		
	    }
	    return Round(footPrint/1000, 2);
    }
    
    /**
     * function to get max heap used
     * @param logName
     * @return
     */
    public static double getMaxHeapUsed(String logName)
    {
    	// The largest whole-heap usage before a collection, divided by 1000; an unparsable value
    	// gives 0.
    	double maxHeap= 0;
    	
    	try 
    	{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(PreAmount) as" 
					+ " \"maxHeap\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
			String mMemory = ars.getResultValue(0, "maxHeap");
			maxHeap = Double.parseDouble(mMemory);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse max heap memory -- returning 0.");
		}
		return Round(maxHeap/1000, 2);
    }
    
    //The following functions get the maximum and minimum heap values for each generation.
	/**
	 * Function to get Max young generation heap value 
	 * @param logName
	 * @return
	 */
    public static double getMaxYoungHeap(String logName)
    {
    	// Takes the larger of the young generation's maximum pre and post usage from one query,
    	// for example 5000 and 3000 give 5.0 after division by 1000.
    	double maxHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(YoungPreAmount) as" 
					+ "  \"maxpreHeap\"" + " ," + "max(YoungPostAmount) as" 
					+ " \"maxpostHeap\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "maxpreHeap");
			
			String poMemory = ars.getResultValue(0, "maxpostHeap");
			
			// Any unparsable value, for example when the log has no rows, ends in the
			// NumberFormatException branch and 0 is returned.
			maxHeap = Double.parseDouble(prMemory) > Double.parseDouble(poMemory) ?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse max heap memory -- returning 0.");
		}
		return Round(maxHeap/1000, 2);
    }
    
	/**
	 * Function to get Max old generation heap value 
	 * @param logName
	 * @return
	 */
    public static double getMaxOldHeap(String logName)
    {
    	// Same method as getMaxYoungHeap, for the old-generation columns.
    	double maxHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(OldPreAmount) as" 
					+ "  \"maxpreHeap\"" + " ," + "max(OldPostAmount) as" 
					+ " \"maxpostHeap\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "maxpreHeap");
			
			String poMemory = ars.getResultValue(0, "maxpostHeap");
			
			maxHeap = Double.parseDouble(prMemory) > Double.parseDouble(poMemory) ?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse max heap memory -- returning 0.");
		}
		return Round(maxHeap/1000, 2);
    }
    
    /**
     * Function to get Max permanent generation heap value 
     * @param logName
     * @return
     */
    public static double getMaxPermHeap(String logName)
    {
    	// Same method as getMaxYoungHeap, for the perm-generation columns.
    	double maxHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(PermPreAmount) as" 
					+ "  \"maxpreHeap\"" + " ," + "max(PermPostAmount) as" 
					+ " \"maxpostHeap\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "maxpreHeap");
			
			String poMemory = ars.getResultValue(0, "maxpostHeap");
			
			maxHeap = Double.parseDouble(prMemory) > Double.parseDouble(poMemory) ?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse max heap memory -- returning 0.");
		}
		return Round(maxHeap/1000, 2);
    }
    
    /**
     * Function to get Max total heap memory 
     * @param logName
     * @return
     */
    public static double getMaxTotalHeap(String logName)
    {
    	// Same method as getMaxYoungHeap, for the whole-heap PreAmount and PostAmount columns.
    	double maxHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(PreAmount) as" 
					+ "  \"maxpreHeap\"" + " ," + "max(PostAmount) as" 
					+ " \"maxpostHeap\"" + " from " 
					+ "gc_event where logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "maxpreHeap");
			
			String poMemory = ars.getResultValue(0, "maxpostHeap");
			
			maxHeap = Double.parseDouble(prMemory) > Double.parseDouble(poMemory) ?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse max heap memory -- returning 0.");
		}
		return Round(maxHeap/1000, 2);
    }
    
	/**
	 * Function to get Min young generation heap value
	 * @param logName
	 * @return
	 */
    public static double getMinYoungHeap(String logName)
    {
    	// Takes the smaller of the minimum pre and post young usage, only over rows whose
    	// YoungPreAmount is not zero, so events that did not touch the young generation do not
    	// force the minimum to 0.
    	double minHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(YoungPreAmount) as" 
					+ "  \"minpreHeap\"" + " ," + "min(YoungPostAmount) as" 
					+ " \"minpostHeap\"" + " from " 
					+ "gc_event where YoungPreAmount != 0 " + " and logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "minpreHeap");
			
			String poMemory = ars.getResultValue(0, "minpostHeap");
			
			// For example, minimums of 800 and 150 give 150, returned as 0.15.
			minHeap = Double.parseDouble(prMemory) < Double.parseDouble(poMemory)?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse min heap memory -- returning 0.");
		}
		return Round(minHeap/1000, 2);
    }
    
	/**
	 * Function to get Min old generation heap value
	 * @param logName
	 * @return
	 */
    public static double getMinOldHeap(String logName)
    {
    	// Same method as getMinYoungHeap, limited to rows with a non-zero OldPreAmount.
    	double minHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(OldPreAmount) as" 
					+ "  \"minpreHeap\"" + " ," + "min(OldPostAmount) as" 
					+ " \"minpostHeap\"" + " from " 
					+ "gc_event where OldPreAmount != 0 " + " and logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "minpreHeap");
			
			String poMemory = ars.getResultValue(0, "minpostHeap");
			
			minHeap = Double.parseDouble(prMemory) < Double.parseDouble(poMemory)?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse min heap memory -- returning 0.");
		}
		return Round(minHeap/1000, 2);
    }
    
	/**
	 * Function to get Min permanent generation heap value
	 * @param logName
	 * @return
	 */
    public static double getMinPermHeap(String logName)
    {
    	// Same method as getMinYoungHeap, limited to rows with a non-zero PermPreAmount.
    	double minHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(PermPreAmount) as" 
					+ "  \"minpreHeap\"" + " ," + "min(PermPostAmount) as" 
					+ " \"minpostHeap\"" + " from " 
					+ "gc_event where PermPreAmount != 0 " + " and logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "minpreHeap");
			
			String poMemory = ars.getResultValue(0, "minpostHeap");
			
			minHeap = Double.parseDouble(prMemory) < Double.parseDouble(poMemory)?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse min heap memory -- returning 0.");
		}
		return Round(minHeap/1000, 2);
    }
    
	/**
	 * Function to get Min total generation heap value
	 * @param logName
	 * @return
	 */
    public static double getMinTotalHeap(String logName)
    {
    	// Same method as getMinYoungHeap, limited to rows with a non-zero whole-heap PreAmount.
    	double minHeap= 0;
    	    	
    	try 
    	{
    		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select min(PreAmount) as" 
					+ "  \"minpreHeap\"" + " ," + "min(PostAmount) as" 
					+ " \"minpostHeap\"" + " from " 
					+ "gc_event where PreAmount != 0 " + " and logName = '" + escapeSql(logName) + "'");
					
			String prMemory = ars.getResultValue(0, "minpreHeap");
			
			String poMemory = ars.getResultValue(0, "minpostHeap");
			
			minHeap = Double.parseDouble(prMemory) < Double.parseDouble(poMemory)?Double.parseDouble(prMemory): Double.parseDouble(poMemory);
			
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse min heap memory -- returning 0.");
		}
		return Round(minHeap/1000, 2);
    }
    
	/**
	 * constraint check OldPreAmount != 0 to get tenured generation count
	 * @param logName
	 * @return
	 */
    public static int getTenuredGCCount(String logName)
    {
    	// Counts rows with a non-zero OldPreAmount whatever their Type, and getOldFootPrint
    	// divides by this count.
    	int count = 0;
		
		try
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select count(*) as \"count\""
					+ " from gc_event where OldPreAmount != 0 and logName = '" + escapeSql(logName) + "'");
			String sCount = ars.getResultValue(0, "count");
			count = Integer.parseInt(sCount);
		}
		catch (NumberFormatException nfe)
		{
			oLog.error("Unable to parse major GC count -- returning 0.");
		}

		return count;
    }
    
    /**
	 * Young generation foot print function
	 * @param logName
	 * @return
	 */
    public static double getYoungFootPrint(String logName)
    {
	    // Young-generation average of pre and post usage. Both the sums and the divisor are
	    // limited to 'minor' rows, so they cover the same events; the result is divided by 1000
	    // and rounded.
	    double preMemory =0;
	    double postMemory = 0;
	    double footPrint = 0;
	    	
		try 
		{
		    ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(YoungPreAmount)as" 
						+ " \"YoungPrememory\"" + "  from " 
						+ "gc_event where type='minor' and logName = '" + escapeSql(logName) + "'");
		    	
		    	
		 	ArbitraryResultSet ars1 = DerbyAccess.executeCustomQuery("select sum(YoungPostAmount) as" 
						+ " \"YoungPostmemory\"" + " from " 
						+ "gc_event where type='minor' and logName = '" + escapeSql(logName) + "'");
				
		 	// A log with no minor events returns 0 here, before any parsing.
		 	int count = getMinorGCCount(logName);
			if (count ==0) return 0;
			
		 	String prMemory = ars.getResultValue(0, "YoungPrememory");
			String poMemory = ars1.getResultValue(0, "YoungPostmemory");
			
			preMemory = Double.parseDouble(prMemory);
		    postMemory = Double.parseDouble(poMemory);
		    
		    footPrint= (preMemory+postMemory)/(count*2);
		}
		catch (NumberFormatException nfe)
		{
		 	oLog.error("Unable to parse foot print memory -- returning 0."); 		
		}
		return Round(footPrint/1000, 2);
    }
    
	/**
	 * Old generation foot print function
	 * @param logName
	 * @return
	 */
    public static double getOldFootPrint(String logName)
    {
	    // Sums old usage over every row of the log but divides by the count of rows with a
	    // non-zero OldPreAmount. Rows with zero old usage add nothing to the sums but are not
	    // counted.
	    double preMemory =0;
	    double postMemory = 0;
	    double footPrint = 0;
	    
		try 
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(OldPreAmount) as" 
						+ " \"totalPrememory\"" + "  from " 
						+ "gc_event where logName = '" + escapeSql(logName) + "'");
		    	
		    	
		 	ArbitraryResultSet ars1 = DerbyAccess.executeCustomQuery("select sum(OldPostAmount) as" 
						+ " \"totalPostmemory\"" + " from " 
						+ "gc_event where logName = '" + escapeSql(logName) + "'");
			
		 	int count = getTenuredGCCount(logName);
			if (count ==0) return 0;
			
		 	String prMemory = ars.getResultValue(0, "totalPrememory");
			String poMemory = ars1.getResultValue(0, "totalPostmemory");
			
			preMemory = Double.parseDouble(prMemory);
		    postMemory = Double.parseDouble(poMemory);
		    
		    // For example, old pre values 0, 100 and 300 and post values 0, 50 and 150 with a
		    // count of 2 give 600/4 = 150, returned as 0.15.
		    footPrint= (preMemory+postMemory)/(count*2);
		}
		catch (NumberFormatException nfe)
		{
		 	oLog.error("Unable to parse foot print memory -- returning 0."); 		
		}
		return Round(footPrint/1000, 2);
    }
    
	/**
	 * Permanent generation foot print function
	 * @param logName
	 * @return
	 */
    public static double getPermFootPrint(String logName)
    {
	    // The database computes the average of (pre+post)/2 over rows with a non-zero
	    // PermPreAmount, so no separate count query is needed.
	    double footPrint = 0;
		try 
		{
			ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select avg((PermPreAmount+PermPostAmount)/2)as" 
						+ " \"totalPrememory\"" + "  from " 
						+ "gc_event where PermPreAmount != 0 and logName = '" + escapeSql(logName) + "'");
			// Returns 0 when the aggregate query yields no result row; a null or empty average
			// ends in the parse branch instead.
			if(ars.getResultCount() <= 0) return 0;
			
		 	footPrint = Double.parseDouble(ars.getResultValue(0, "totalPrememory"));
		}
		catch (NumberFormatException nfe)
		{
		 	oLog.error("Unable to parse foot print memory -- returning 0."); 		
		}
		return Round(footPrint/1000, 2);
    }
	public long getId() {
		return mId;
	}

	public void setId(long aId) {
		mId = aId;
	}

	public double getYoungPreCollectionUsage() {
		return mYoungPreCollectionUsage;
	}

	/**
	 * Changing a per-generation usage after construction does not recompute the collected garbage,
	 * which calculateGarbage set from the earlier values.
	 */
	public void setYoungPreCollectionUsage(long youngPreCollectionUsage) {
		mYoungPreCollectionUsage = youngPreCollectionUsage;
	}

	public double getYoungPostCollectionUsage() {
		return mYoungPostCollectionUsage;
	}

	public void setYoungPostCollectionUsage(long youngPostCollectionUsage) {
		mYoungPostCollectionUsage = youngPostCollectionUsage;
	}

	public double getOldPreCollectionUsage() {
		return mOldPreCollectionUsage;
	}

	public void setOldPreCollectionUsage(long oldPreCollectionUsage) {
		mOldPreCollectionUsage = oldPreCollectionUsage;
	}

	public double getOldPostCollectionUsage() {
		return mOldPostCollectionUsage;
	}

	public void setOldPostCollectionUsage(long oldPostCollectionUsage) {
		mOldPostCollectionUsage = oldPostCollectionUsage;
	}

	public double getPermPreCollectionUsage() {
		return mPermPreCollectionUsage;
	}

	public void setPermPreCollectionUsage(long permPreCollectionUsage) {
		mPermPreCollectionUsage = permPreCollectionUsage;
	}

	public double getPermPostCollectionUsage() {
		return mPermPostCollectionUsage;
	}

	public void setPermPostCollectionUsage(long permPostCollectionUsage) {
		mPermPostCollectionUsage = permPostCollectionUsage;
	}

	public double getCollectedYoungGarbage() {
		return mCollectedYoungGarbage;
	}

	/**
	 * Derives garbage per generation as pre minus post, for example young 5000 before and 1200
	 * after gives 3800; the result is negative when post exceeds pre.
	 */
	private void calculateGarbage() {
		mCollectedOldGarbage = mOldPreCollectionUsage - mOldPostCollectionUsage ;
		mCollectedYoungGarbage = mYoungPreCollectionUsage - mYoungPostCollectionUsage;
		mCollectedPermGarbage = mPermPreCollectionUsage - mPermPostCollectionUsage;
	}

	public double getCollectedOldGarbage() {
		return mCollectedOldGarbage;
	}

	public double getCollectedPermGarbage() {
		return mCollectedPermGarbage;
	}

	public double getYoungGCDuration() {
		return mYoungGCDuration;
	}

	public double getOldGCDuration() {
		return mOldGCDuration;
	}

	public double getPermGCDuration() {
		return mPermGCDuration;
	}

	public String getlogName() {
		return mlogName;
	}
	
	/*
	Function to get all required ranking numbers
	*/
	public static List getRankedFiles(String groupChoice,String rankChoice)
	{	
		// Computes one metric per distinct log in the group, wraps each in a GCRank with its log
		// name, and sorts by GCRank's natural order.
		ArrayList rankedList = new ArrayList();
		
		int count = 0;
		
		// Each distinct log name becomes one entry; a group with no logs yields an empty list.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select DISTINCT logName as \"logName\""
					+ "  from gc_event where groupName = '" + escapeSql(groupChoice) + "'");
	 	count = ars.getResultCount();
		// Choices are matched by substring, and the first match in the order throughput, pause,
		// footprint, freed memory wins; an unmatched choice returns an empty list. Each log runs
		// several further queries, so the cost grows with the number of logs.
		if (rankChoice.indexOf("RANK_THROUGHPUT") > -1)
		{
			for(int i=0;i<count;i++)
			{
				double throughput = getThroughput(ars.getResultValue(i, "logName"));
				rankedList.add(new GCRank( throughput , ars.getResultValue(i,"logName")));
			}
	 	}
	 	
		else if (rankChoice.indexOf("RANK_GCPAUSE") > -1)
		{
			for(int i=0;i<count;i++)
			{
				double gcPause = getTotalGCTime(ars.getResultValue(i, "logName"));
				rankedList.add(new GCRank( gcPause , ars.getResultValue(i,"logName")));
			}
	 	}
	 	
	 	else if (rankChoice.indexOf("RANK_FOOTPRINT") > -1)
		{
			for(int i=0;i<count;i++)
			{
				double footprint = getFootprint(ars.getResultValue(i, "logName"));
				rankedList.add(new GCRank( footprint , ars.getResultValue(i,"logName")));
			}
	 	}
	 	
	 	else if (rankChoice.indexOf("RANK_MEMORYFREED") > -1)
		{
			for(int i=0;i<count;i++)
			{
				double memoryfreed = getFreedMemory(ars.getResultValue(i, "logName"));
				rankedList.add(new GCRank( memoryfreed , ars.getResultValue(i,"logName")));
			}
	 	}
	 	// Uses GCRank's own compareTo; the direction of the order comes from that class.
	 	Collections.sort(rankedList);
	 	
		return rankedList;
		
	}
	
	/**
	* Function to get throughput of the application
	*/
	public static double getThroughput(String logName)
	{
		// The share of run time spent outside collection, from the first-to-last event span and
		// the summed durations.
		double appTime = getApplicationTime(logName);
		double gcTime = getTotalGCTime(logName);
		
		// For example, 200 s of run time and 5 s of collection give 100 - 2.5 = 97.5. A zero run
		// time does not throw here, since this is double division.
		return Round(100 - ((gcTime/appTime)*100), 2);
		
	}

	public static double getYoungGenSlope(String logName)
	{
		// Sums YoungGenSlope and counts rows with a non-zero YoungPreAmount in one query, so sum
		// and count cover the same rows.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(YoungGenSlope)as \"YoungTotalSlope\"  , count(*) as \"younggccount\" from "+
				"gc_event where logName = '"+ escapeSql(logName) +"' and YoungPreAmount != " +"0");
	 	
		int count = ars.getResultCount();
		
		double youngTotalSlope=0;
		double youngAvgSlope = 0;
		int younggccount = 0;
		try{	
			if(count >0)
			{
				// A null value leaves the count or sum at 0; any exception during parsing is
				// swallowed and the result falls back to 0.
				if(ars.getResultValue(0, "younggccount")!=null ) younggccount = Integer.parseInt(ars.getResultValue(0, "younggccount"));
				if(ars.getResultValue(0, "YoungTotalSlope") != null) youngTotalSlope = Double.parseDouble(ars.getResultValue(0, "YoungTotalSlope"));
				
			}
			// For example, a sum of 0.5 over 5 rows gives 0.5/10 = 0.05, which converts to 2.86
			// degrees.
			if(younggccount > 0)	youngAvgSlope = youngTotalSlope/(younggccount*2);
		}
		catch (Exception e) {
		}
		// Converts the average from radians to degrees before rounding to two places.
		return Round((youngAvgSlope * 180/Math.PI), 2);
	}
	
	public static double getOldGenSlope(String logName)
	{
		// Same method as getYoungGenSlope, using the TenuredGenSlope column and rows with a
		// non-zero OldPreAmount.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(TenuredGenSlope)as \"TenuredGenSlope\"  , count(*) as \"oldgccount\" from "+
				"gc_event where logName = '"+ escapeSql(logName) +"' and OldPreAmount != " +"0");
	 	
		int count = ars.getResultCount();
		
		double oldAvgSlope = 0;
		double oldTotalSlope=0;
		int oldgccount=0;
		try{	
			if(count >0)
			{
				if(ars.getResultValue(0, "oldgccount")!=null) oldgccount = Integer.parseInt(ars.getResultValue(0, "oldgccount"));
				if(ars.getResultValue(0, "TenuredGenSlope") != null) oldTotalSlope = Double.parseDouble(ars.getResultValue(0, "TenuredGenSlope"));
				
			}
		}catch(Exception e){}
		// Unlike the young and total versions, this division sits outside the try block, but a
		// zero count still leaves the average at 0.
		if(oldgccount > 0) oldAvgSlope = oldTotalSlope/(oldgccount*2);
			
		return Round((oldAvgSlope * 180/Math.PI),2);
	}
	
	public static double getTotalSlope(String logName)
	{
		// Same method as getYoungGenSlope, using TotalSlope and rows with a non-zero whole-heap
		// PreAmount.
		ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select sum(TotalSlope)as \"TotalSlope\"  , count(*) as \"gccount\" from "+
				"gc_event where logName = '"+ escapeSql(logName) +"' and PreAmount != " +"0");
	 	
		int count = ars.getResultCount();
		
		double totalAvgSlope = 0;
		double totalSlope = 0;
		int gccount = 0;
		
		try{	
			if(count >0)
			{
				if(ars.getResultValue(0, "gccount")!=null) gccount = Integer.parseInt(ars.getResultValue(0, "gccount"));
				if(ars.getResultValue(0, "TotalSlope") != null) totalSlope = Double.parseDouble(ars.getResultValue(0, "TotalSlope"));
			}
			if(gccount > 0)	totalAvgSlope = totalSlope/(gccount*2);
		}
		catch(Exception e){}

		return Round((totalAvgSlope* 180/Math.PI),2);
	}

	/**
	 * Rounds to Rpl decimal places by scaling by 10 to the power Rpl, applying Math.round (halves
	 * go up) and scaling back; for example 3.14159 with 2 gives 314.159, then 314, then 3.14.
	 */
	public static double Round(double Rval, int Rpl) {
		try {
			double p = Math.pow(10,Rpl);
			Rval = Rval * p;
			// Math.round returns a long, stored as a double so the division below keeps the
			// decimal places.
			double tmp = Math.round(Rval);
			return tmp/p;
		} catch (Exception e) {
			return 0;
		}
	}
}
