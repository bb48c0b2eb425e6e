/*
 * Stores, parses and reads back log exception records in the pegaam_exceptions table. A raw log
 * entry goes into the string constructor, which pulls out a timestamp, an exception class and a
 * newline-free body; persistToDB then inserts that record. The executeQuery overloads all end in
 * executeQueryFinal, which runs the SQL and hands the rows to processResultSet, which builds one
 * Exceptions per row and can page through the results. getExceptionData turns the stored
 * ';'-separated body back into escaped HTML lines. The two date formats are static and shared by
 * every instance.
 */
package com.lanritec.pla.util.system.systemparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.helper.ArbitraryResultSet;
import com.lanritec.pla.helper.PageHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Exceptions {
      
   private static final Logger oLog = Logger.getLogger(Exceptions.class);
   /**
    * Cap on the stored body length, kept below the 32672 width that generateCreate declares for
    * ExceptionData.
    */
   private static final int MAX_VARCHAR = 32600;

   private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
   private static SimpleDateFormat sdfTimeOnly = new SimpleDateFormat("HH:mm:ss,SSS");

   private int exceptionCount;
   private Date exceptionTime;
   private String exceptionClass;
   private String exceptionData;

   /**
    * Returns the largest ExceptionCount stored. On an empty table max() yields no number, so
    * parseInt throws and the result is 0, which makes the first new record get ID 1.
    */
   public static int getNextExceptionID() {
      ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select max(exceptioncount) as \"id\" from pegaam_exceptions");
      String sID = ars.getResultValue(0, "id");
      int id = -1;
      try {
         id = Integer.parseInt(sID);
      }
      catch (NumberFormatException nfe) {
         id = 0;
      }
      return id;
   }

   public Exceptions(int exCount, Date exTime, String exClass, String exData) {
      this.exceptionCount = exCount;
      this.exceptionTime = exTime;
      this.exceptionClass = exClass;
      this.exceptionData = exData;
   }
   /**
    * With persistoDB false, exceptionCount is left at 0. The ID is read from the table as max+1,
    * so two entries built before either is persisted get the same ID.
    */
   public Exceptions(String aException, boolean persistoDB) {
      if(persistoDB) {
         this.exceptionCount = Exceptions.getNextExceptionID()+1;
      }
      exceptionTime = null;
      int pos = aException.indexOf(" ");
      // A space at index 12 selects the time-only form, parsed from the first 13 characters (the
      // space included). The date part of the result defaults to the epoch day.
      if(pos == 12) {
         try {
            exceptionTime = sdfTimeOnly.parse(aException.substring(0,13));
         }
         catch(ParseException pe) {}
      } else if(pos == 10) {
         // A space at 10 suggests the full form "yyyy-MM-dd HH:mm:ss,SSS", which is 23 characters
         // long. The next space must then sit at 23 before the prefix is parsed.
         pos = aException.indexOf(" ",11);
         if(pos == 23) {
            try {
               exceptionTime = sdf.parse(aException.substring(0,23));
            }
            catch(ParseException pe) {}
         }
      }
      // Entries with no parsable timestamp get the epoch, so the TIMESTAMP column and the primary
      // key never receive null.
      if(exceptionTime == null) {
         exceptionTime = new Date(0L);
      }
      Calendar aCal = Calendar.getInstance();
      aCal.setTime(exceptionTime);
      aCal.setTimeZone(TimeZone.getTimeZone("GMT"));
      exceptionTime = aCal.getTime();
      oLog.debug("Exception time: "+exceptionTime);
      // Quick parse of class
      exceptionClass = "UNKNOWN";
      // Look with a quick parse to extract the exception class and message
      int prevIndex = 0;
      // Scans line by line and keeps the last class-looking line seen before the first stack
      // frame. For example, in "2010-01-01 10:00:00,123 ERROR x\njava.lang.NullPointerException:
      // msg\n\tat ..." the first line is rejected because its first space (10) comes before its
      // colon (13). The second line gives "java.lang.NullPointerException", and "\tat " then ends
      // the scan.
      do {
         int index = aException.indexOf('\n', prevIndex);
         // The scan stops at the first line with no trailing '\n', so a final unterminated line is
         // never examined.
         if(index > 0) {
            oLog.debug("Exception found new line "+index);
            String line = aException.substring(prevIndex, index);
            if(line.startsWith("\tat ")) {
               prevIndex = -1;
            } else if(line.startsWith("From:") || line.startsWith("<p>") || line.startsWith("</p>") || line.startsWith("----------")) {
               prevIndex = index +1;
            } else {
            if(line.indexOf(':') > 0) {
               // A colon only marks a class name when no space or tab comes before it, which rules
               // out prose such as "Caused by: ...".
               if(line.indexOf(' ') == -1 || line.indexOf(':') < line.indexOf(' ')) {
                  if(line.indexOf('\t') == -1 || line.indexOf(':') < line.indexOf('\t')) {
                     exceptionClass = line.substring(0,line.indexOf(':'));
                  }
               }
            } else {
               // A single word without a colon is taken as the class name
               if(line.indexOf(' ') == -1 && line.length() > 0) {
                  exceptionClass = line;
               }
            }
            prevIndex = index + 1;
            }
         } else {
            prevIndex = -1;
         }
      } while(prevIndex > 0);
      // Existing semicolons are removed first because ';' becomes the line separator below, which
      // getExceptionData splits on.
      if(aException.indexOf(";") > -1) {
         aException = aException.replaceAll(";","");
      }
      exceptionData = aException.replaceAll("\n",";");
      if(exceptionData.length() > MAX_VARCHAR) {
         oLog.info("Truncated Exception from length: "+exceptionData.length());
         exceptionData = exceptionData.substring(0, MAX_VARCHAR);
      }
   }

   /**
    * Reads the current row by column position: ID, time, class, and the body only when the query
    * returned a fourth column. executeQueryNoData selects three columns, so its objects keep a
    * null body.
    */
   public Exceptions(ResultSet rs) {
      try {
         ResultSetMetaData metadata = rs.getMetaData();
         this.exceptionCount = rs.getInt(1);
         this.exceptionTime = rs.getTimestamp(2);
         this.exceptionClass = rs.getString(3);
         if(metadata.getColumnCount() == 4) {
            this.exceptionData = rs.getString(4);   
         }
      }
      catch(SQLException sqle) {
         oLog.error("ERROR: Failed to create Exceptions object from result set", sqle);
         DerbyAccess.printSQLException(sqle);
      }
   }

   /**
    * Appends raw text with '\n' rather than ';'. getExceptionData splits only on ';', so appended
    * lines are not split into separate lines.
    */
   public void addToException(String exception) {
      this.exceptionData += exception + "\n";
   }

   public void persistToDB() {
      PreparedStatement psInsert = null;
      Connection conn = null;
      try {
         conn = DerbyAccess.getInstance().getConnection();
         psInsert = conn.prepareStatement("insert into pegaam_exceptions values (?,?,?,?)");

         psInsert.setInt(1, exceptionCount);
         psInsert.setTimestamp(2, new Timestamp(exceptionTime.getTime()));
         psInsert.setString(3, exceptionClass);
         psInsert.setString(4, exceptionData);
         psInsert.executeUpdate();         
         conn.commit();
      }
      catch(SQLException sqle) {
         // SQLState 23505 is the standard unique-constraint violation. Here it means a record with
         // the same count, time and class is already stored, so re-importing the same log entry is
         // not treated as an error.
         if (sqle.getErrorCode() == 20000 && "23505".equals(sqle.getSQLState())) {
            // Duplicate rows are only logged as a warning
            oLog.warn("Duplicate exception ["+exceptionCount+"] ["+exceptionTime +"] ["+exceptionClass+"]");
         } else {
            oLog.error("ERROR: Exceptions: Failed to persistToDB");
            DerbyAccess.printSQLException(sqle);
         }
      }
      finally {
         try {
            if(conn != null) {
               DerbyAccess.getInstance().releaseConnection(conn);
            }
            if (psInsert != null)
              psInsert.close();
         }
         catch(SQLException sqle) {
            oLog.error("ERROR: Failed to close statement", sqle);
            DerbyAccess.printSQLException(sqle);
         }
      }
   }

   /**
    * With a PageHelper, the method skips start rows, builds objects until the row count passes
    * end, then keeps counting the remaining rows to get the total. For start=20 and end=29, it
    * skips 20 rows and builds 10 objects (totalResults going 21 to 30), then counts the rest.
    */
   private static Exceptions[] processResultSet(ResultSet rs, PageHelper ph) throws SQLException {
      int totalResults = 0;
      List list = new ArrayList(100);

      if (ph != null) {
         int start = ph.getStartingPos();
         int end = ph.getEndingPos();
         oLog.debug("cursor name: " + rs.getCursorName());

         // Skip to starting position
         boolean bSuccessful = false;

         // The return value of next() is ignored here, so a start beyond the data only moves an
         // exhausted cursor.
         while (totalResults < start) {
            rs.next();
            totalResults++;
         }

         // Create Exceptions objects
         int exceptionsConstructed = 0;
         do {
            bSuccessful = rs.next();
            if (bSuccessful) {
               list.add(new Exceptions(rs));
               totalResults++;
               exceptionsConstructed++;
            }
         } while (bSuccessful && totalResults <= end);
         oLog.debug("Constructed " + exceptionsConstructed + " exception objects");

         while (rs.next()) {
            totalResults++;
         }

         // executeQueryFinal may later overwrite this exact count with the estimate.
         ph.setTotalResults(totalResults);
      }
      else {
         while (rs.next()) {
            list.add(new Exceptions(rs));
         }
      }

      // convert list to an array
      int listsize = list.size();
      Exceptions[] results = new Exceptions[listsize];
      for (int i = 0; i < listsize; i++) {
         results[i] = (Exceptions) list.get(i);
      }

      return results;
   }

   // Generic execute query routines

   public static Exceptions[] executeQuery(String whereClause, String orderBy) {
      return executeQuery(whereClause, orderBy, null);
   }

   public static Exceptions[] executeQuery(String whereClause, String orderBy, List aParams) {
      return executeQuery(whereClause, orderBy, aParams, null);
   }
   
   /**
    * Leaves out the ExceptionData column for listings, so the objects returned have a null body.
    */
   public static Exceptions[] executeQueryNoData(String whereClause, String orderBy, List aParams, PageHelper aPageHelper) {
     String query = "SELECT ExceptionCount, ExceptionTime, ExceptionClass FROM pegaam_exceptions";
     return executeQueryFinal(query, whereClause, orderBy, aParams, aPageHelper);
   }

   public static Exceptions[] executeQuery(String whereClause, String orderBy, List aParams, PageHelper aPageHelper) {
     String query = "SELECT * FROM pegaam_exceptions";
     return executeQueryFinal(query, whereClause, orderBy, aParams, aPageHelper);
   }

   // Generic execute query routines
   public static Exceptions[] executeQueryFinal(String query, String whereClause, String orderBy, List aParams, PageHelper aPageHelper) {
      ResultSet rs = null;
      PreparedStatement ps = null;
      Exceptions[] aList = null;

      // Append where clause and sort clause if supplied
      if ((whereClause != null) && !whereClause.equals("")) {
         query += " WHERE " + whereClause;
      }
      if ((orderBy != null) && !orderBy.equals("")) {
         query += " ORDER BY " + orderBy;
      }

      oLog.debug("Executing query: " + query);

      Connection conn = null;
      try {
         conn = DerbyAccess.getInstance().getConnection();
         // Prepare the query and add the params
         ps = conn.prepareStatement(query);
         oLog.debug("criteria values: " + aParams);
         DerbyAccess.addParamsToPreparedStatement(aParams, ps);

         if (aPageHelper != null) {
            // The row-count estimate is computed only on the first page and reused on later pages
            // from the PageHelper.
            if (aPageHelper.getCurrentPage() == 1) {
               int totalEstimatedRows = DerbyAccess.estimateResultSetSize("pegaam_exceptions", ((whereClause == null) || whereClause.equals("")) ? null : whereClause, aParams);
               aPageHelper.setTotalEstimatedRows(totalEstimatedRows);
            }
            if (aPageHelper.getTotalEstimatedRows() > -1) {
               // Fetches just enough rows to reach the end of the requested page in one round
               // trip.
               ps.setFetchSize(aPageHelper.getEndingPos() + 1);
            }
         }

         rs = ps.executeQuery();

         aList = processResultSet(rs, aPageHelper);
         // When an estimate exists, it replaces the exact count that processResultSet stored.
         if ((aPageHelper != null) && (aPageHelper.getTotalEstimatedRows() > -1)) {
            aPageHelper.setTotalResults(aPageHelper.getTotalEstimatedRows());
         }
         conn.commit();
      } // end-try
      catch (SQLException e) {
         oLog.error("Failed to execute query: " + query);
         DerbyAccess.printSQLException(e);
      } // end-catch
      finally {
         try {
            if(conn != null) {
               DerbyAccess.getInstance().releaseConnection(conn);
            }
            if (ps != null) {
               ps.close();
            }
            if (rs != null) {
               rs.close();
            }
         } // end-try
         catch(SQLException sqle) {
            oLog.error("Failed to close statement");
            DerbyAccess.printSQLException(sqle);
         } // end-catch
      } // end finally

      return aList;
   }

   // Get routines

   public static Exceptions getExceptions(int aExceptionCount) {
      String whereClause = "ExceptionCount = ?";
      List params = new ArrayList();
      params.add(new Integer(aExceptionCount));   
       
      // Looks up by ExceptionCount alone, which is only part of the primary key, so several rows
      // can match. In that case the error is logged and the first row is still returned.
      Exceptions[] results = executeQuery(whereClause, null, params);
      if((results == null) || (results.length == 0)) {
         return null;
      }
      else if(results.length > 1) {
         oLog.error("ERROR: attempt to retrieve an individual exception resulted in " + results.length + " items.");
      }
      return results[0];
   }

   public String toString() {
      StringBuffer aString = new StringBuffer();
      aString.append("\n\texceptionCount:\t").append(exceptionCount);
      aString.append("\n\texceptionTime:\t").append(exceptionTime);
      aString.append("\n\texceptionClass:\t").append(exceptionClass);
      aString.append("\n\texceptionData:\n").append(exceptionData);
      return aString.toString();
   }

   public static String generateCreate() {
      StringBuffer create = new StringBuffer();
      create.append("CREATE TABLE pegaam_exceptions (");
      create.append("ExceptionCount INT,");
      create.append("ExceptionTime TIMESTAMP,");
      create.append("ExceptionClass VARCHAR (32672),");
      create.append("ExceptionData VARCHAR (32672),");
      // The key also includes time and class, so equal counts with different times or classes can
      // both be stored.
      create.append("CONSTRAINT pegaam_exceptions_PK PRIMARY KEY (ExceptionCount,ExceptionTime,ExceptionClass))");
      return create.toString();
   }

   public Date getExceptionTime() {
      return exceptionTime;
   }

   /**
    * Formats in GMT with a zone suffix, so the text does not depend on the server's default time
    * zone.
    */
   public String getExceptionTimeAsString() {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
      return df.format(exceptionTime);
   }

   public void setExceptionTime(Date aExceptionTime) {
      exceptionTime = aExceptionTime;
   }

   public String getExceptionClass() {
      return exceptionClass;
   }

   public void setExceptionClass(String aExceptionClass) {
      exceptionClass = aExceptionClass;
   }

   /**
    * Each segment that ends in ';' becomes one <h3> element. Text after the last ';' and an empty
    * first segment are not emitted. The loop ends when indexOf returns -1, which sets prevIndex to
    * 0.
    */
   public String getExceptionData() {
      int prevIndex = 0;
      StringBuffer aExceptionData = new StringBuffer(exceptionData.length() * 2);
      prevIndex = 0;
      do {
         int index = exceptionData.indexOf(';', prevIndex);
         if(index > 0) {
            String line = exceptionData.substring(prevIndex, index);
            // Frames starting "\tat com.lanritec" get the pegaClass style so they can be told apart
            // from other frames.
            if(line.startsWith("\tat com.lanritec")) {
               aExceptionData.append("<h3 class=\"pegaClass\">").append(escapeHtml(line)).append("</h3>");
            } else {
               aExceptionData.append("<h3>").append(escapeHtml(line)).append("</h3>");
            }
         }
         prevIndex = index + 1;
      } while(prevIndex > 0);

      return aExceptionData.toString();
   }
   
   /**
    * Escapes the five HTML-significant characters so that log text cannot inject markup into the
    * page.
    */
   private static String escapeHtml(String text) {
      StringBuffer out = new StringBuffer(text.length() + 16);
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }

   public void setExceptionData(String aExceptionData) {
      exceptionData = aExceptionData;
   }

   public int getExceptionCount() {
      return exceptionCount;
   }

}
