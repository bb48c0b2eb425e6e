/*
 * Row object for the gc_files table, one record per GC log holding its collection count, group
 * name and VM name. It supplies the table's create statement, inserts itself, and reads all rows
 * back, taking connections from DerbyAccess and returning them when done. Column order matters
 * throughout: the create statement, the positional insert and the row constructor all use logName,
 * count, group, vmName in that order.
 */
package com.lanritec.pla.util.gc.gcparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GCData {
  private static final Logger oLog = Logger.getLogger(GCData.class);

  private String logName;
  private int garbageCount;
  private String groupName;
  private String vmName;

  public GCData() {
  }


  /**
   * Reads columns 1 to 4 by position, so it relies on SELECT * returning the columns in the order
   * they were created.
   */
  private GCData(ResultSet rs) throws SQLException {
    int i = 1;
    logName = rs.getString(i++);
    garbageCount = rs.getInt(i++);
    groupName = rs.getString(i++);
    vmName = rs.getString(i++);
  }


  public static String generateGCCreate() {
    StringBuffer sb = new StringBuffer(2048);

    sb.append("create table gc_files (");
    sb.append("logName varchar(64),");
    // The column is stored as DECIMAL(18) but is written and read as an int.
    sb.append("gcCount DECIMAL(18),");
    sb.append("groupName varchar(64),");
    sb.append("vmName varchar(64),");
    // logName is the primary key, so a second row for the same log name is rejected on insert.
    sb.append("CONSTRAINT gcfile_data_PK PRIMARY KEY (logName))");

    return sb.toString();
  }

  public void persistGCToDB() {
    PreparedStatement psInsert = null;
    Connection conn = null;

    try {
      conn = DerbyAccess.getInstance().getConnection();
      psInsert = conn.prepareStatement("insert into gc_files values (?,?,?,?)");

      int i = 1;
      psInsert.setString(i++, logName);
      psInsert.setInt(i++, garbageCount);
      psInsert.setString(i++, groupName);
      psInsert.setString(i++, vmName);

      psInsert.executeUpdate();
      // Committing here keeps the insert even when the connection runs with auto-commit off.
      conn.commit();
    }
    catch (SQLException sqle) {
      // SQLState 23505 marks a unique-key violation, here a logName already in the table; it only
      // gets a warning, while any other failure is logged as an error.
      if ((sqle.getErrorCode() == 20000) && ("23505".equals(sqle.getSQLState()))) {
        oLog.warn("Duplicate gcFile item [" + logName + "]");
      }
      else {
        oLog.error("ERROR: GCData: Failed to persistToDB");
        DerbyAccess.printSQLException(sqle);
      }
    }
    finally {
      try {
        if (conn != null) {
          // The connection goes back to the pool even if the insert failed; the statement is
          // closed after that.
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

  public String getLogName() {
    return logName;
  }

  public void setLogName(String fileName) {
    this.logName = fileName;
  }

  /**
   * Loads every gc_files row into a list of GCData; if the query fails, it logs and returns
   * whatever rows were read so far, possibly an empty list.
   */
  public static List executeQuery() {
    ResultSet rs = null;
    PreparedStatement ps = null;
    Connection conn = null;
    String query = "SELECT * FROM gc_files";

    ArrayList results = new ArrayList();

    try {
      conn = DerbyAccess.getInstance().getConnection();
      ps = conn.prepareStatement(query);
      rs = ps.executeQuery();
      while (rs.next()) {
        results.add(new GCData(rs));
      }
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

    return results;
  }

  /**
   * @return the garbageCount
   */
  public int getGarbageCount() {
    return garbageCount;
  }

  /**
   * @param garbageCount the garbageCount to set
   */
  public void setGarbageCount(int garbageCount) {
    this.garbageCount = garbageCount;
  }

  /**
   * @return the groupName
   */
  public String getGroupName() {
    return groupName;
  }

  /**
   * @param groupName the groupName to set
   */
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  /**
   * @return the vmName
   */
  public String getVmName() {
    return vmName;
  }

  /**
   * @param vmName the vmName to set
   */
  public void setVmName(String vmName) {
    this.vmName = vmName;
  }

}
