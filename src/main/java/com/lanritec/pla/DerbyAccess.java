/*
 * Keeps one process-wide instance that maps each profile key to its own ConnectionManager, plus
 * static helpers that borrow a connection for the current profile, run an export, query, update,
 * count or statement, and hand the connection back. Each helper that touches the database goes
 * through getInstance().getConnection() and later releaseConnection(), and both look the manager
 * up by Profile.get(), so the profile must not change in between for the connection to go back
 * where it came from. SQL errors are printed to standard error; the query helpers then return null
 * or -1, while the exports rethrow them as IOException. Profile databases are folders under ./DB/,
 * which getAvailProfiles lists and deleteDatabase removes after shutting the engine down.
 */
package com.lanritec.pla;

import com.lanritec.pla.helper.ArbitraryResultSet;
import com.lanritec.pla.internal.ConnectionManager;
import com.lanritec.pla.internal.Profile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains shared db access methods.
 * 
 */
public class DerbyAccess {

    /**
     * Written after every header and value, including the last column, so each exported line ends
     * with a backtick.
     */
    private static final String EXPORT_DELIMITER = "`";

    /**
     * The file name given to the file-based export is appended directly, so "t.txt" becomes
     * C:\WINDOWS\Temp\t.txt; the name needs no leading separator.
     */
    public static final String DEFAULT_FOLDER    = "C:\\WINDOWS\\Temp\\";

    /**
     * One shared list that getAvailProfiles clears and refills, so a list returned earlier changes
     * on the next call.
     */
    private static List         availProfiles    = new ArrayList();

    private static String       currentProfile   = "DEFAULT";

    private final static int    MAX_CONNECTIONS  = 20;

    private static DerbyAccess  gInstance        = null;

    private List                mConnections     = new ArrayList();

    private int                 mTotalConnections = 0;

    /**
     * Keyed by the value of Profile.get(); entries are created lazily in getConnection and are
     * never removed here, only cleared through their managers.
     */
    private Map                 mConnectionManagers = new HashMap();

    static boolean              DEBUG            = false;

    /**
     * Synchronized so that concurrent first callers all receive the same instance.
     */
    public static synchronized DerbyAccess getInstance() {

        if (gInstance == null)
            gInstance = new DerbyAccess();
        return gInstance;
    }

    private DerbyAccess() {
    }

    /**
     * Initialize the database -- a back-door method that opens and releases
     * a connection for the current profile.
     */
    public void initializeDB() {

        // getConnection creates the current profile's manager if it is absent, so this call leaves
        // that manager in place with the connection returned to it.
        releaseConnection(getConnection());
    }

    /**
     * @param aConn
     *            - the connection to be released.
     */
    public void releaseConnection(Connection aConn) {

        // If no manager exists for the current profile, nothing is done with the connection.
        ConnectionManager cm = (ConnectionManager)mConnectionManagers.get(Profile.get());
        if (cm != null) {
            cm.releaseConnection(aConn);
        }
    }

    public void clearAllConnections() {

        // Clears the managers of every profile, not just the current one; deleteDatabase relies on
        // this after the engine is shut down.
        Iterator it = mConnectionManagers.values().iterator();
        while (it.hasNext()) {
            ConnectionManager cm = (ConnectionManager)it.next();
            if (cm != null) {
                cm.clearConnections();
            }
        }
    }

    public void clearConnections() {

        ConnectionManager cm = (ConnectionManager)mConnectionManagers.get(Profile.get());
        if (cm != null) {
            cm.clearConnections();
        }
    }

    /**
     * @return - a connection from the connection manager of the current
     *         profile, creating that manager if needed.
     */
    public Connection getConnection() {

        ConnectionManager cm;
        // The lock makes the lookup and the put one step, so two threads on the same profile
        // cannot each create a manager; the connection itself is fetched after the lock is
        // released.
        synchronized (mConnectionManagers) {
            cm = (ConnectionManager)mConnectionManagers.get(Profile.get());
            if (cm == null) {
                cm = new ConnectionManager(Profile.get());
                mConnectionManagers.put(Profile.get(), cm);
            }
        }
        return cm.getConnection();

    }

    /**
     * @param aConn
     *            - connection to be closed by the connection manager
     */
    public void closeConnection(Connection aConn) {

        // As with release, a profile with no manager yet leaves the connection untouched.
        ConnectionManager cm = (ConnectionManager)mConnectionManagers.get(Profile.get());
        if (cm != null) {
            cm.closeConnection(aConn);
        }
    }

    public static void printSQLException(SQLException e) {

        // Follows the getNextException chain so every chained error is printed, not only the
        // first.
        while (e != null) {
            e.printStackTrace(System.err);
            e = e.getNextException();
        }
    }

    /**
     * Dumps the table specified by aTableName to a delimited file in
     * DEFAULT_FOLDER.
     */
    public static void exportTable(String aTableName, String whereClause, String aFileName) throws IOException {

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        // The table name and clause are pasted into the SQL as given; for "LOG" and "ID > 5" the
        // query is select * from LOG WHERE ID > 5, and a null or empty clause exports the whole
        // table.
        String query = new StringBuffer("select * from ").append(aTableName).toString();
        if (whereClause != null && !whereClause.equals("")) {
            query = new StringBuffer(query).append(" WHERE ").append(whereClause).toString();
        }
        PrintWriter pw = null;
        try {
            aFileName = new StringBuffer(DEFAULT_FOLDER).append(aFileName).toString();
            FileWriter fw = new FileWriter(aFileName);
            pw = new PrintWriter(fw);
            conn = DerbyAccess.getInstance().getConnection();
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            int colCount = metadata.getColumnCount();
            StringBuffer sb = new StringBuffer(2048);
            // JDBC columns are numbered from 1, hence i + 1.
            for (int i = 0; i < colCount; i++) {
                sb.append(metadata.getColumnName(i + 1)).append(EXPORT_DELIMITER);
            }
            pw.println(sb.toString());
            while (rs.next()) {
                sb.setLength(0);
                for (int i = 0; i < colCount; i++) {
                    // A SQL NULL comes back from getString as null, which StringBuffer writes as
                    // the text "null".
                    sb.append(rs.getString(i + 1)).append(EXPORT_DELIMITER);
                }
                pw.println(sb.toString());
            }
        } catch (SQLException e) {
            DerbyAccess.printSQLException(e);
            // The SQL error is kept as the cause so callers handle a single IOException type.
            throw new IOException("Unable to export " + aTableName, e);
        } finally {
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
                // Flushing and closing here writes out whatever was produced, including a header
                // line when reading rows failed part way.
                if (pw != null) {
                    pw.flush();
                    pw.close();
                }
            } catch (SQLException sqle) {
                DerbyAccess.printSQLException(sqle);
            }
        }
    }

    /**
     * Dumps the rows of the table specified by aTableName to the given
     * PrintWriter in delimited form. The where clause is expected to take
     * the start and end timestamps as its two parameters.
     */
    public static void exportTable(String aTableName, String whereClause, PrintWriter pw, Date start, Date end)
            throws IOException {

        // The writer belongs to the caller: this method prints to it but never flushes or closes
        // it.
        if (pw == null) {
            throw new IOException("PrintWriter instance cannot be null!");
        }
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = new StringBuffer("select * from ").append(aTableName).toString();
        if (whereClause != null && !whereClause.equals("")) {
            query = new StringBuffer(query).append(" WHERE ").append(whereClause).toString();
        }
        try {
            conn = DerbyAccess.getInstance().getConnection();
            ps = conn.prepareStatement(query);
            // The clause must hold exactly two placeholders in this order, such as "TS >= ? AND TS
            // < ?"; both dates must be non-null, since getTime is called on them.
            ps.setTimestamp(1, new Timestamp(start.getTime()));
            ps.setTimestamp(2, new Timestamp(end.getTime()));
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            int colCount = metadata.getColumnCount();
            StringBuffer sb = new StringBuffer(2048);
            for (int i = 0; i < colCount; i++) {
                sb.append(metadata.getColumnName(i + 1)).append(EXPORT_DELIMITER);
            }
            pw.println(sb.toString());
            while (rs.next()) {
                sb.setLength(0);
                for (int i = 0; i < colCount; i++) {
                    sb.append(rs.getString(i + 1)).append(EXPORT_DELIMITER);
                }
                pw.println(sb.toString());
            }
        } catch (SQLException e) {
            DerbyAccess.printSQLException(e);
            throw new IOException("Unable to export " + aTableName, e);
        } finally {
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
            } catch (SQLException sqle) {
                DerbyAccess.printSQLException(sqle);
            }
        }

    }

    public static void addParamsToPreparedStatement(List aParams, PreparedStatement aPreparedStatement)
            throws SQLException {

        // A null or empty list binds nothing, which suits queries without placeholders.
        if (aParams == null || aParams.size() == 0) {
            return;
        }

        int count = aParams.size();

        // List index i fills placeholder i + 1, so ["abc", 5] calls setString(1, "abc") then
        // setInt(2, 5); a null or any type other than String, Date, Integer or Double is skipped
        // and its placeholder left unbound.
        for (int i = 0; i < count; i++) {
            Object o = aParams.get(i);
            if (o instanceof String) {
                aPreparedStatement.setString((i + 1), (String)o);
            } else if (o instanceof Date) {
                // Any Date subclass, java.sql.Timestamp included, is bound as a Timestamp carrying
                // the same milliseconds.
                aPreparedStatement.setTimestamp((i + 1), new Timestamp(((Date)o).getTime()));
            } else if (o instanceof Integer) {
                aPreparedStatement.setInt((i + 1), ((Integer)o).intValue());
            } else if (o instanceof Double) {
                aPreparedStatement.setDouble((i + 1), ((Double)o).doubleValue());
            }
        }

    }

    /**
     * 
     * @return ResultSet with query run against passed in parameter.
     */
    public static ArbitraryResultSet executeCustomQuery(String aQuery) {

        // Runs the query with no bound parameters.
        return executeCustomQuery(aQuery, null);
    }

    /**
     * 
     * @return ResultSet with query run against passed in parameter, or null
     *         if the query failed.
     */
    public static ArbitraryResultSet executeCustomQuery(String aQuery, List aParams) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        ArbitraryResultSet result = null;
        Connection conn = null;
        try {
            conn = DerbyAccess.getInstance().getConnection();
            ps = conn.prepareStatement(aQuery);
            DerbyAccess.addParamsToPreparedStatement(aParams, ps);
            rs = ps.executeQuery();
            // The rows are handed to ArbitraryResultSet before the finally block releases the
            // connection and closes the statement and result set.
            result = ArbitraryResultSet.consume(rs);
        } catch (SQLException e) {
            // On failure result stays null, which is what the caller sees.
            DerbyAccess.printSQLException(e);
        } finally {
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
            } catch (SQLException e) {
                DerbyAccess.printSQLException(e);
            }
        }
        return result;
    }

    public static int executeUpdate(String aQuery, List aParams) {

        PreparedStatement ps = null;
        int rowCount = 0;
        Connection conn = null;
        try {
            conn = DerbyAccess.getInstance().getConnection();
            ps = conn.prepareStatement(aQuery);
            DerbyAccess.addParamsToPreparedStatement(aParams, ps);
            rowCount = ps.executeUpdate();
            // Commit runs on the same connection right after the update; if either step fails the
            // method returns -1 instead of a row count.
            conn.commit();
        } catch (SQLException e) {
            DerbyAccess.printSQLException(e);
            rowCount = -1;
        } finally {
            try {
                if (conn != null) {
                    DerbyAccess.getInstance().releaseConnection(conn);
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                DerbyAccess.printSQLException(e);
            }
        }
        return rowCount;
    }

    public static int estimateResultSetSize(String tableName, String aWhereClause, List aParams) {

        StringBuffer sb = new StringBuffer(128);
        // The alias is quoted so it stays lower case and can be read back with the key "count";
        // for "EVENTS", "TYPE = ?" and ["X"] the query is select count(*) as "count" from EVENTS
        // where TYPE = ?.
        sb.append("select count(*) as \"count\" from ").append(tableName);
        if (aWhereClause != null) {
            sb.append(" where ");
            sb.append(aWhereClause);
        }
        ArbitraryResultSet ars = executeCustomQuery(sb.toString(), aParams);
        // a failed query yields no result set; report -1 in that case
        String sCount = ars != null ? ars.getResultValue(0, "count") : null;
        // Integer.parseInt(null) throws NumberFormatException too, so a failed query and an
        // unreadable count both leave -1.
        int count = -1;
        try {
            count = Integer.parseInt(sCount);
        } catch (NumberFormatException e) {
            // ignore
        }
        return count;
    }

    /**
     * @param statement
     *            - statement to execute
     */
    public static void executeStatement(String statement) {

        // Uses a plain Statement with no parameters; errors are printed and swallowed, so callers
        // get no signal of failure.
        Statement s = null;
        Connection conn = null;
        try {
            conn = DerbyAccess.getInstance().getConnection();
            s = conn.createStatement();
            s.execute(statement);
            conn.commit();
        } catch (SQLException e) {
            DerbyAccess.printSQLException(e);
        } finally {
            try {
                if (conn != null) {
                    DerbyAccess.getInstance().releaseConnection(conn);
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException sqle) {
                DerbyAccess.printSQLException(sqle);
            }
        }
    }

    /**
     * @return the availProfiles, rebuilt on each call from the entries of the
     *         ./DB/ folder, or the default profile if that folder cannot be
     *         listed
     */
    public static List getAvailProfiles() {

        availProfiles.clear();

        File dir = new File("./DB/");
        // File.list returns null when ./DB/ is not a listable directory; only then is the single
        // default profile offered, otherwise every entry of the folder is listed.
        if (dir.list() != null) {
            String[] dirList = dir.list();

            for (int i = 0; i < dirList.length; i++) {
                availProfiles.add(dirList[i]);
            }
        } else {
            availProfiles.add(DerbyAccess.currentProfile);
        }
        return availProfiles;
    }

    /**
     * Shut down Derby and delete the database folder ./DB/ with the given
     * name.
     */
    public void deleteDatabase(String aProfileName) {

        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true"); // shut
                                                                      // down
                                                                      // DERBY!
        } catch (SQLException sqle) {
            // shutting down the database raises exception so we just want to
            // verify that
            // we didn't actually get an exception!
            // 08001: no driver is registered because the engine is already
            // down, e.g. after an earlier delete
            if ((sqle.getErrorCode() == 50000 && "XJ015".equals(sqle.getSQLState())) || "08001".equals(sqle.getSQLState()))
                {
                } // ignore
            else {
                // Any other shutdown error stops here, before connections are cleared or the
                // folder is touched.
                sqle.printStackTrace();
                printSQLException(sqle);
                return;
            }
        }

        // clear all the connections
        clearAllConnections();

        // The relative path resolves against the working directory, the same base that
        // getAvailProfiles lists.
        File dir = new File("./DB/" + aProfileName);
        try {
            // A false result from deleteDir is not checked; only thrown exceptions are printed.
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; it stops at the
     * first entry that cannot be deleted and returns false, leaving entries already removed gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // For a plain file or an emptied directory the result of delete is returned; a path that
        // does not exist gives false.
        return dir.delete();
    }

}
// ** EOF com/lanritec/pla/DerbyAccess.java **
