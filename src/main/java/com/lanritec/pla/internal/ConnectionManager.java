/*
 * Pools JDBC connections to an embedded Derby database under ./DB named after one profile, and
 * creates that database and its tables the first time it is opened. Callers take a connection with
 * getConnection, then either hand it back with releaseConnection for reuse or close it with
 * closeConnection. The idle list also serves as the lock that guards both the list and the
 * open-connection count. Connections come back with auto-commit off, so each caller must commit
 * its own work.
 */
package com.lanritec.pla.internal;

import org.apache.log4j.Logger;
import com.lanritec.pla.MainData;
import com.lanritec.pla.util.alert.alertparser.AlertParser;
import com.lanritec.pla.util.gc.gcparser.GCData;
import com.lanritec.pla.util.gc.gcparser.GCEvent;
import com.lanritec.pla.util.system.systemparser.Exceptions;
import com.lanritec.pla.util.system.systemparser.IntEndTrace;
import com.lanritec.pla.util.system.systemparser.StdLogStats;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConnectionManager {

  private static final Logger oLog = Logger.getLogger(ConnectionManager.class);
  /**
   * This is only a threshold for an error log entry; getConnection still opens connections beyond
   * it.
   */
  private static final int MAX_CONNECTIONS = 20;
  /**
   * Idle connections, still open, waiting for reuse; they are taken from the front and returned to
   * the back.
   */
  private List mConnections = new ArrayList();
  /**
   * Counts connections opened and not yet closed through closeConnection, whether idle or in use;
   * releasing a connection leaves the count unchanged.
   */
  private int mTotalConnections = 0;
  private String mProfileName;

  public ConnectionManager(String aProfileName) {
    mProfileName = aProfileName;
  }

  /**
   * Returning a connection keeps it open and appends it to the idle list; a null argument is
   * ignored.
   */
  public void releaseConnection(Connection aConnection) {
    if (aConnection == null) return;
    synchronized (mConnections) {
      mConnections.add(aConnection);
    }
  }

  public Connection getConnection() {
    Connection conn = null;

    synchronized (mConnections) {
      // A pooled connection is reused as is, so driver loading, the auto-commit change and table
      // creation below are skipped.
      if (mConnections.size() > 0) {
        return (Connection) mConnections.remove(0);
      }
    }

    String protocol = "jdbc:derby:./DB/";
    loadDriver();
    oLog.debug("Connecting to database " + mProfileName);

    boolean createTables = false;

    try {
      try {
        conn = DriverManager.getConnection(protocol + mProfileName, null);
        synchronized (mConnections) { mTotalConnections++; }
      }
      catch (SQLException sqle) {
        // Database does not exist yet: create it and its tables
        if ((sqle.getErrorCode() == 40000) && ("XJ004".equals(sqle.getSQLState()))) {
          oLog.info("Creating database " + mProfileName);
          // Retrying with ;create=true makes Derby create the database, and createTables makes
          // this new connection build the schema below.
          conn = DriverManager.getConnection(protocol + mProfileName + ";create=true", null);
          synchronized (mConnections) { mTotalConnections++; }
          createTables = true;
        }
        else throw sqle;
      }
    }
    catch (SQLException sqle) {
      oLog.error("Failed to getConnection");
      printSQLException(sqle);
      // Any failure to connect ends in a null return, so callers must check for null before using
      // the result.
      return null;
    }

    if (conn == null) return null;

    oLog.info("Connected to database " + mProfileName + " (Connection Count: " + mTotalConnections + ")");
    if (mTotalConnections > MAX_CONNECTIONS) {
      oLog.error("Exceeded the maximum number of permitted database connections!");
    }

    try {
      // With auto-commit off, the table creation below and every caller's statements take effect
      // only on an explicit commit.
      conn.setAutoCommit(false);
    }
    catch (SQLException sqle) {
      oLog.error("Failed to set auto commit");
      printSQLException(sqle);
      return null;
    }

    if (createTables) {
      // Create the tables of the new database.
      Statement s = null;

      try {
        s = conn.createStatement();
        System.out.println("**********************************************creating**************************************");
        // All seven create statements run on one statement object and are committed together at
        // the end; if one fails, the rest are skipped, nothing is committed, and the connection is
        // still returned.
        s.execute(AlertParser.generateCreate());
        System.out.println("Created Alert table location");
        s.execute(Exceptions.generateCreate());
        System.out.println("Created Exception table location");
        s.execute(StdLogStats.generateCreate());
        System.out.println("Created System Log Summary table location");
        s.execute(GCEvent.generateCreate());
        System.out.println("Created GC Data table location");
        s.execute(GCData.generateGCCreate());
        s.execute(MainData.generateCreate());
        System.out.println("Created main data summary table location");
        s.execute(IntEndTrace.generateCreate());
        System.out.println("Created interaction end trace table location");
        conn.commit();
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        printSQLException(sqle);
      }
      finally {
        try {
          if (s != null) s.close();
        }
        catch (SQLException sqle) {
          printSQLException(sqle);
        }
      }
    }

    return conn;
  }

  public void closeConnection(Connection aConn) {
    try {
      if (aConn != null) {
        aConn.close();
        aConn = null;
        // Only closing lowers the count; a released connection stays counted because it remains
        // open.
        synchronized (mConnections) { mTotalConnections--; }
      }
    }
    catch (SQLException sqle) {
      printSQLException(sqle);
    }
  }

  public void clearConnections() {
    synchronized (mConnections) {
      // Each idle connection is closed and dropped; a failed close does not stop the loop.
      while (mConnections.size() > 0) {
        Connection conn = (Connection) mConnections.remove(0);
        try {
          conn.close();
        }
        catch (SQLException sqle) {
        }
      }
    }
  }

  public static void printSQLException(SQLException e) {
    // Walks the chain of SQLExceptions linked through getNextException until it ends.
    while (e != null) {
      e = e.getNextException();
    }
  }

  private static void loadDriver() {
    String driver = "org.apache.derby.jdbc.EmbeddedDriver";
    try {
      Class.forName(driver).newInstance();
    }
    catch (ClassNotFoundException cnfe) {
    }
    catch (InstantiationException ie) {
    }
    catch (IllegalAccessException iae) {
    }
  }
}
