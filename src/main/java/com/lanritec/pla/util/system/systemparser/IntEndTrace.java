/*
 * Holds one interaction-end trace record: it is parsed from a log line or read from a database
 * row, stored in the interaction_end table and queried back with optional paging. The parsing
 * constructor and the ResultSet constructor both fill the same ten fields. persistToDB binds them
 * in the column order that generateCreate defines, and the ResultSet constructor reads them by
 * those same positions, so the three must change together. Queries flow from executeQuery through
 * executeQueryFinal to processResultSet, with a PageHelper carrying paging state between calls.
 * The get methods split the semicolon PAL data and the space-delimited page data into lists of
 * small lists.
 */
package com.lanritec.pla.util.system.systemparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.helper.PageHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntEndTrace {

    private static final Logger oLog = Logger.getLogger(IntEndTrace.class);

    /**
     * Has no default, so it stays null until a constructor or setLogDate sets it; persistToDB
     * dereferences it.
     */
    private Date logDate;

    /**
     * The "NA" defaults remain for any field a constructor never reaches, such as an empty user ID
     * or a ResultSet read that fails part way.
     */
    private String userID = "NA";

    private String requestorID = "NA";

    private int interaction = -1;

    private String lastInput = "NA";

    private double wallTime = 0.0;

    private double cpuTime = 0.0;

    private String palData = "no=data;";

    private long requestorSize = 0;

    // space delimited list of: threadName pages pageSize
    private String pages = "na";

    /**
     * 
     * @param aDateLong     => log date in milliseconds
     * @param intEndString  => trace line; the user ID precedes " -" before "IntEnd,",
     *                         the comma separated interaction data follows it
     */
    public IntEndTrace(long aDateLong, String intEndString) {
        // The log date comes from the caller, not from the trace text.
        logDate = new Date(aDateLong);
        int endPos = -1;
        int startPos = -1;
        // endPos is the last " -" before the first "IntEnd," and startPos is the space before
        // that, so the user ID is the word just ahead of " -". For example, "10:01 jdoe -
        // IntEnd,..." yields "jdoe".
        endPos = intEndString.lastIndexOf(" -", intEndString.indexOf("IntEnd,"));
        startPos = intEndString.lastIndexOf(" ", endPos - 1);
        
        int i = 0;
        int intEndPos = intEndString.indexOf("IntEnd,");
        // IntEnd, + requestorID, interaction, lastInput, wallTime, cpuTime, palData, requestorSize, then thread, pages, size per thread
        String curPartMinusIntData = intEndString.substring(intEndPos+7);
        // The split is on plain commas, so none of the fields, palData included, may contain a
        // comma; String.split also drops trailing empty elements.
        String[] delimElements = curPartMinusIntData.split(",");
        // setUserID ignores an empty substring, which keeps the "NA" default.
        setUserID(intEndString.substring(startPos + 1, endPos));
        // The first seven payload fields are read positionally. A non-numeric interaction, time or
        // size throws NumberFormatException out of the constructor, and too few fields throws
        // ArrayIndexOutOfBoundsException.
        requestorID = delimElements[i++];
        interaction = Integer.parseInt(delimElements[i++]);
        lastInput = delimElements[i++];
        wallTime = Double.parseDouble(delimElements[i++]);
        cpuTime = Double.parseDouble(delimElements[i++]);
        palData = delimElements[i++];
        requestorSize = Long.parseLong(delimElements[i++]);
        StringBuffer aString = new StringBuffer();
        // individual page data
        while (i < delimElements.length) {
            // Each pass consumes one thread, pages, size triple. For example, "T1,10,20,T2,5,20"
            // becomes "T1 10 20 T2 5 20". A remainder that is not a multiple of three throws
            // ArrayIndexOutOfBoundsException.
            aString.append(delimElements[i++]).append(" ").append(delimElements[i++]).append(" ").append(delimElements[i++])
                    .append(" ");
        }
        // With no page triples this leaves an empty string rather than the "na" default, which
        // getParsedPages treats differently.
        pages = aString.toString();
        pages = pages.trim(); // Remove trailing space
    }
    

    /**
     * Columns 1 to 10 follow the table order in generateCreate. On SQLException the fields already
     * read keep their values, the rest keep their defaults, and the object is still created.
     */
    public IntEndTrace(ResultSet rs) {
        try {
            logDate = rs.getTimestamp(1);
            requestorID = rs.getString(2);
            userID = rs.getString(3);
            interaction = rs.getInt(4);
            lastInput = rs.getString(5);
            wallTime = rs.getDouble(6);
            cpuTime = rs.getDouble(7);
            palData = rs.getString(8);
            requestorSize = rs.getLong(9);
            pages = rs.getString(10);
        }
        catch (SQLException e) {
            oLog.error("ERROR: Failed to create object from rs", e);
            DerbyAccess.printSQLException(e);
        }
    }


    /**
     * Each field goes on its own tab-indented line, starting with a newline, so the result suits
     * appending to a log message.
     */
    public String toString() {
        StringBuffer aString = new StringBuffer();
        aString.append("\n\tlogDate:\t").append(logDate);
        aString.append("\n\trequestorID:\t").append(requestorID);
        aString.append("\n\tuserID:\t").append(userID);
        aString.append("\n\tinteraction:\t").append(interaction);
        aString.append("\n\tlastInput:\t").append(lastInput);
        aString.append("\n\twallTime:\t").append(wallTime);
        aString.append("\n\tcpuTime:\t").append(cpuTime);
        aString.append("\n\tpalData:\t").append(palData);
        aString.append("\n\trequestorSize:\t").append(requestorSize);
        aString.append("\n\tpages:\t\t").append(pages);
        return aString.toString();
    }

    /**
     * Generates the SQL Create statement for the table
     * 
     * @return SQL create for the class, as a long string
     */
    public static String generateCreate() {
        // The primary key on LogDate, RequestorID and Interaction makes inserting the same trace
        // twice fail with the duplicate-key error that persistToDB only warns about.
        StringBuffer create = new StringBuffer();

        create.append("CREATE TABLE interaction_end (");
        create.append("LogDate TIMESTAMP, ");
        create.append("RequestorID VARCHAR (36),");
        create.append("UserID VARCHAR (128),");
        create.append("Interaction INTEGER,");
        create.append("LastInput VARCHAR (512),");
        create.append("WallTime DOUBLE,");
        create.append("CpuTime DOUBLE,");
        create.append("PALData VARCHAR (32672),");
        create.append("RequestorSize BIGINT,");
        create.append("Pages VARCHAR (32672),");
        create.append("CONSTRAINT interaction_end PRIMARY KEY (LogDate,RequestorID,Interaction))");

        return create.toString();
    }

    /**
     * Stores the object in the embedded database.
     * 
     */
    public void persistToDB() {
        // Requires logDate to be non-null. SQL errors are logged rather than thrown, so callers
        // cannot tell whether the row was stored.
        Connection conn = null;
        PreparedStatement psInsert = null;
        oLog.debug("Persist interaction end trace to db");
        try {
            conn = DerbyAccess.getInstance().getConnection();
            psInsert = conn.prepareStatement("insert into interaction_end values (?,?,?,?,?,?,?,?,?,?)");
            // Date is converted to java.sql.Timestamp to match the TIMESTAMP column.
            psInsert.setTimestamp(1, new Timestamp(logDate.getTime()));
            psInsert.setString(2, requestorID);
            psInsert.setString(3, userID);
            psInsert.setInt(4, interaction);
            psInsert.setString(5, lastInput);
            psInsert.setDouble(6, wallTime);
            psInsert.setDouble(7, cpuTime);
            psInsert.setString(8, palData);
            psInsert.setLong(9, requestorSize);
            psInsert.setString(10, pages);
            psInsert.executeUpdate();
            // The insert is committed explicitly before the connection goes back to DerbyAccess.
            conn.commit();
        }
        catch (SQLException sqle) {
            // duplicate key
            if (sqle.getErrorCode() == 20000 && "23505".equals(sqle.getSQLState())) {
                oLog.warn("Duplicate system information");
            }
            else {
                oLog.error("ERROR: Failed to persistToDB");
                DerbyAccess.printSQLException(sqle);
            }
        }
        finally {
            try {
                if (conn != null) {
                    // The connection is handed back before the statement is closed.
                    DerbyAccess.getInstance().releaseConnection(conn);
                }
                if (psInsert != null) {
                    psInsert.close();
                }
            }
            catch (SQLException sqle) {
                oLog.error("ERROR: Failed to close statement", sqle);
                DerbyAccess.printSQLException(sqle);
            }
        }
    }

    /**
     * Executes the query and returns an array of IntEndTrace objects that
     * satisfy.
     * 
     * @param whereClause once the WHERE keyword is stripped out
     * @param orderBy once the ORDER BY keyword is stripped out
     * @return WHERE clause results, or null in case of error
     */
    public static IntEndTrace[] executeQuery(String whereClause, String orderBy) {
        // Runs with no bind parameters and no paging.
        return executeQuery(whereClause, orderBy, null);
    }

    public static IntEndTrace[] executeQuery(String whereClause, String orderBy, List aParams) {
        return executeQuery(whereClause, orderBy, aParams, null);
    }

    /**
     * SELECT * returns the columns in table order, which is what the ResultSet constructor relies
     * on.
     */
    public static IntEndTrace[] executeQuery(String whereClause, String orderBy, List aParams, PageHelper aPageHelper) {
        String query = "SELECT * FROM interaction_end";
        return executeQueryFinal(query, whereClause, orderBy, aParams, aPageHelper);
    }


    /**
     * whereClause and orderBy are appended as raw SQL text, and only the values in aParams are
     * bound, in order, to the "?" placeholders. The method returns null if an SQLException occurs
     * before processResultSet finishes.
     */
    public static IntEndTrace[] executeQueryFinal(String query, String whereClause, String orderBy, List aParams, PageHelper aPageHelper) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        IntEndTrace[] aList = null;

        if (whereClause != null && !whereClause.equals("")) {
            query += " WHERE " + whereClause;
        }
        if (orderBy != null && !orderBy.equals("")) {
            query += " ORDER BY " + orderBy;
        }

        oLog.debug("Executing query: " + query);

        Connection conn = null;
        try {
            conn = DerbyAccess.getInstance().getConnection();
            ps = conn.prepareStatement(query);

            // add the criteria values to this prepared statement
            oLog.debug("criteria values: " + aParams);
            DerbyAccess.addParamsToPreparedStatement(aParams, ps);

            // Estimation of result set size, computed on the first page only
            // if total estimated rows == -1 then no estimate is used
            if (aPageHelper != null) {
                // The estimate is computed only on page 1. Later pages reuse the value stored in
                // the same PageHelper, so that helper must be passed on every page request.
                if (aPageHelper.getCurrentPage() == 1) {
                    int totalEstimatedRows = DerbyAccess.estimateResultSetSize("interaction_end",
                            (whereClause != null && !whereClause.equals("")) ? whereClause : null, aParams);

                    aPageHelper.setTotalEstimatedRows(totalEstimatedRows);
                }

                if (aPageHelper.getTotalEstimatedRows() > -1) {
                    // fetch only up to the last row of the current page
                    ps.setFetchSize(aPageHelper.getEndingPos() + 1);
                }
            }

            rs = ps.executeQuery();
            aList = processResultSet(rs, aPageHelper);

            // If there's an estimation for the total results, use that
            // Otherwise keep the one computed in processResultSet()
            if (aPageHelper != null && aPageHelper.getTotalEstimatedRows() > -1) {
                // The estimate replaces the exact count that processResultSet stored in the
                // helper.
                aPageHelper.setTotalResults(aPageHelper.getTotalEstimatedRows());
            }

            conn.commit();
        }
        catch (SQLException e) {
            oLog.error("Failed to execute query: " + query);
            DerbyAccess.printSQLException(e);
        }
        finally {
            try {
                if (conn != null) {
                    DerbyAccess.getInstance().releaseConnection(conn);
                }
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException sqle) {
                oLog.error("Failed to close statement");
                DerbyAccess.printSQLException(sqle);
            }
        }

        return aList;
    }

    /**
     * Read the entire ResultSet, or only part of it, depending on whether or
     * not a PageHelper exists.
     * 
     * @param rs the ResultSet
     * @param ph the PageHelper, or null
     * @throws SQLException
     */
    private static IntEndTrace[] processResultSet(ResultSet rs, PageHelper ph) throws SQLException {
        // With a PageHelper, the method skips start rows, builds objects for rows start through
        // end, then keeps calling next only to count the rest. For start=20 and end=39, the skip
        // loop leaves totalResults at 20, the do-while builds rows until totalResults reaches 40,
        // giving 20 objects, and the final loop adds the remaining rows to the total.
        int totalResults = 0;
        List list = new ArrayList(100);

        if (ph != null) {
            int start = ph.getStartingPos();
            int end = ph.getEndingPos();

            oLog.debug("cursor name: " + rs.getCursorName());

            // move the result set cursor to the first row to read in
            boolean bSuccessful = false;
            // The return value of next is not checked here, so rows are counted even past the end
            // of the result set.
            while (totalResults < start)
            {
                rs.next();
                totalResults++;
            }

            int objectsConstructed = 0;
            // read in only relevant rows
            do {
                bSuccessful = rs.next();
                if (bSuccessful) {
                    list.add(new IntEndTrace(rs));
                    totalResults++;
                    objectsConstructed++;
                }
            } while (bSuccessful && totalResults <= end);

            oLog.debug("Constructed " + objectsConstructed + " objects");

            // read through remaining rows to get total result count
            while (rs.next())
            {
                totalResults++;
            }

            ph.setTotalResults(totalResults);
        }
        else {
            // Without paging, every row becomes an object and no total is recorded.
            while (rs.next())
            {
                list.add(new IntEndTrace(rs));
            }
        }

        // The raw List is copied into a typed array, which is empty rather than null when no rows
        // match.
        int listsize = list.size();
        IntEndTrace[] results = new IntEndTrace[listsize];

        for (int i = 0; i < listsize; i++)
        {
            results[i] = (IntEndTrace) list.get(i);
        }

        return results;
    }

    /**
     * For an individual IntEndTrace.
     * 
     * @param requestorID the requestor ID
     * @param interaction the interaction within the requestor ID
     * @return a single IntEndTrace object, or null if not found
     */
    public static IntEndTrace getIntEndTrace(String requestorID, int interaction) {
        // Both values are bound through placeholders, so the clause text is fixed.
        String whereClause = "RequestorID = ? and Interaction = ?";
        List params = new ArrayList();
        params.add(requestorID);
        params.add(new Integer(interaction));
        IntEndTrace[] results = IntEndTrace.executeQuery(whereClause, null, params);
        // Returns null both when nothing matches and when executeQuery failed and returned null.
        if (results == null || results.length == 0) {
            return null;
        }
        else {
            // More than one match is reported; the first one is returned.
            if (results.length > 1) {
                oLog.error("ERROR: attempt to retrieve an individual int trace end resulted in " + results.length + " items.");
            }
            return results[0];
        }
    }

    
    /**
     * Splits inputString on delim and then each piece on delimID; both are regular expressions
     * under String.split. Each entry is a two-item list [id, info], and the parts after the first
     * are joined with no separator. For example, "a=1;b=2=3" gives [a,1] and [b,23]. When delimID
     * is null, info is "".
     */
    public List initParsedElement(String inputString, String delim, String delimID) {
        String[] delimElements = inputString.split(delim);
        ArrayList ourTraceElements = new ArrayList();
        for (int i = 0; i < delimElements.length; i++) {
            String s = delimElements[i];
            String id = "";
            String info = "";
            if (delimID != null) {
                String[] delimIDString = s.split(delimID);
                id = delimIDString[0];
                info = new String();
                for (int j = 1; j < delimIDString.length; j++) {
                    info = info.concat(delimIDString[j]);
                }
            }
            else {
                id = s;
            }
            ArrayList ele = new ArrayList();
            ele.add(id);
            ele.add(info);
            ourTraceElements.add(ele);
        }
        return ourTraceElements;
    }


    /**
     * With the default "no=data;" this yields the single entry [no, data], because split drops the
     * trailing empty piece.
     */
    public List getParsedPAL() {
        return initParsedElement(palData, ";", "=");
    }
    
    public List getParsedPALTime() {
        List partialList = new ArrayList();
        List fullList = initParsedElement(palData, ";", "=");
        for (int j = 0; j < fullList.size(); j++) {
            List ele = (List)fullList.get(j);
            String aStat = (String)ele.get(0);
            // The match is on the name only, so a name containing both "Time" and "CPU" appears in
            // both this list and the CPU list.
            if ( (aStat.indexOf("Time") > -1) || (aStat.indexOf("Elapsed") > -1) ) {
                partialList.add(ele);
            }
        }
        return partialList;
    }
    
    public List getParsedPALCPU() {
        List partialList = new ArrayList();
        List fullList = initParsedElement(palData, ";", "=");
        for (int j = 0; j < fullList.size(); j++) {
            List ele = (List)fullList.get(j);
            String aStat = (String)ele.get(0);
            if ( aStat.indexOf("CPU") > -1  ) {
                partialList.add(ele);
            }
        }
        return partialList;
    }

    
    public List getParsedPALCount() {
        List partialList = new ArrayList();
        List fullList = initParsedElement(palData, ";", "=");
        for (int j = 0; j < fullList.size(); j++) {
            List ele = (List)fullList.get(j);
            String aStat = (String)ele.get(0);
            // This keeps exactly the names excluded by both getParsedPALTime and getParsedPALCPU.
            if ( ( (aStat.indexOf("Time") == -1) && (aStat.indexOf("Elapsed") == -1) ) && (aStat.indexOf("CPU") == -1 ) ) {
                partialList.add(ele);
            }
        }
        return partialList;
    }

    public List getParsedPages() {
        // Only the "na" default yields null; the pages string from the parsing constructor never
        // equals it. A trace with no pages ("") gives an empty list.
        if (pages.equals("na")) {
            return null;
        }
        // The empty-string guard is needed because "".split(" ") returns one empty element, which
        // would make the triple loop below run past the end of the array.
        String[] delimElements = pages.length() == 0 ? new String[0] : pages.split(" ");
        ArrayList ourTraceElements = new ArrayList();
        int i = 0;
        while (i < delimElements.length) {
            String threadName = delimElements[i++];
            // This local variable shadows the pages field within the loop.
            String pages = delimElements[i++];
            String size = delimElements[i++];
            ArrayList ele = new ArrayList();
            ele.add(threadName);
            // The entry order is thread, size, pages, not the thread, pages, size order in which
            // they are stored.
            ele.add(size);
            ele.add(pages);
            ourTraceElements.add(ele);
        }
        return ourTraceElements;
    }

    // --------------------------------------------------------------------
    //
    // GETTERS AND SETTERS:
    //
    // --------------------------------------------------------------------

    public Date getLogDate() {
        return logDate;
    }

    public void setLogDate(Date aLogDate) {
        logDate = aLogDate;
    }

    public String getRequestorID() {
        return requestorID;
    }

    public void setRequestorID(String aRequestorID) {
        requestorID = aRequestorID;
    }

    public int getInteraction() {
        return interaction;
    }

    public void setInteraction(int aInteraction) {
        interaction = aInteraction;
    }

    public String getLastInput() {
        return lastInput;
    }

    public void setLastInput(String aLastInput) {
        lastInput = aLastInput;
    }

    public double getWallTime() {
        return wallTime;
    }

    public void setWallTime(double aWallTime) {
        wallTime = aWallTime;
    }

    public double getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(double aCpuTime) {
        cpuTime = aCpuTime;
    }

    public long getRequestorSize() {
        return requestorSize;
    }

    public void setRequestorSize(long aRequestorSize) {
        requestorSize = aRequestorSize;
    }

    public String getPalData() {
        return palData;
    }

    public void setPalData(String aPalData) {
        palData = aPalData;
    }

    public String getPages() {
        return pages;
    }

    public void setPages(String aPages) {
        pages = aPages;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String aUserID) {
        // Empty input is ignored so that a missing user ID keeps the previous value; a null
        // argument throws NullPointerException.
        if (!aUserID.equals("")) {
            userID = aUserID;
        }
    }
}
