/*
 * JUnit tests of DerbyAccess against a throwaway profile database. Each test runs with PROFILE
 * made current by setUp. tearDown deletes the databases of both profiles and clears the profile
 * setting, so every test starts empty. The tests cover committed updates, parameterised queries,
 * row counts and export, the failure results -1 and null, and listing and deleting profiles.
 */
package com.lanritec.pla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanritec.pla.helper.ArbitraryResultSet;
import com.lanritec.pla.internal.Profile;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DerbyAccessTest {

  private static final String PROFILE = "DerbyAccessTest";
  private static final String OTHER_PROFILE = "DerbyAccessTestOther";
  /**
   * Milliseconds in one day, used to make dates that fall on consecutive days after the epoch.
   */
  private static final long DAY = 86400000L;

  @Before
  public void setUp() {
    Profile.put(PROFILE);
  }

  @After
  public void tearDown() {
    DerbyAccess.getInstance().deleteDatabase(PROFILE);
    DerbyAccess.getInstance().deleteDatabase(OTHER_PROFILE);
    Profile.clear();
  }

  /**
   * Fills only LogDate, LineCount and SystemSummary and returns the update count; the other
   * columns stay null.
   */
  private static int insertStats(Date aDay, int aLineCount) {
    return DerbyAccess.executeUpdate("insert into pegaam_stdlog_stats (LogDate, LineCount, SystemSummary) values (?, ?, ?)",
        new ArrayList(Arrays.asList(new Object[] { aDay, new Integer(aLineCount), "sum" })));
  }

  @Test
  public void updatesQueriesCountsAndExports() throws Exception {
    // The three rows are day 0 with 5 lines, day 1 with 7 lines and day 2 with 9 lines.
    assertEquals(1, insertStats(new Date(0), 5));
    assertEquals(1, insertStats(new Date(DAY), 7));
    assertEquals(1, insertStats(new Date(2 * DAY), 9));
    List params = new ArrayList();
    params.add(new Integer(6));
    // Only the rows with 7 and 9 lines exceed 6, so 2 rows change.
    assertEquals(2, DerbyAccess.executeUpdate("update pegaam_stdlog_stats set ErrorCount = 1 where LineCount > ?", params));
    // the changes are committed: rolling back the pooled connection keeps them
    Connection conn = DerbyAccess.getInstance().getConnection();
    conn.rollback();
    DerbyAccess.getInstance().releaseConnection(conn);

    // The quoted aliases keep the result keys lowercase, as the lookups below use them.
    ArbitraryResultSet ars = DerbyAccess.executeCustomQuery(
        "select LogDate as \"day\", LineCount as \"lines\" from pegaam_stdlog_stats where ErrorCount = ? order by LogDate",
        Arrays.asList(new Object[] { new Integer(1) }));
    assertEquals(2, ars.getResultCount());
    // Ordered by LogDate, the first match is day 1 with 7 lines. getResultValue gives text, while
    // getResultValueAsObject gives the Date.
    assertEquals("7", ars.getResultValue(0, "lines"));
    assertEquals(new Date(DAY), ars.getResultValueAsObject(0, "day"));
    assertEquals(2, DerbyAccess.estimateResultSetSize("pegaam_stdlog_stats", "ErrorCount = ?", Arrays.asList(new Object[] { new Integer(1) })));
    // A null where clause counts every row: 3.
    assertEquals(3, DerbyAccess.estimateResultSetSize("pegaam_stdlog_stats", null, null));

    StringWriter out = new StringWriter();
    // The range from DAY up to, but not including, 3 * DAY selects days 1 and 2, which with the
    // header makes 3 lines.
    DerbyAccess.exportTable("pegaam_stdlog_stats", "LogDate >= ? and LogDate < ?", new PrintWriter(out), new Date(DAY), new Date(3 * DAY));
    String[] lines = out.toString().split("\r?\n");
    assertEquals(3, lines.length);
    // The header lists uppercase column names, each followed by a backquote.
    assertTrue(lines[0].startsWith("LOGDATE`LINECOUNT`EXCEPTIONCOUNT`"));
    assertTrue(lines[0].endsWith("`SYSTEMSUMMARY`"));
    // The day-1 row shows 7 lines and ErrorCount 1, with columns that were never set printed as
    // null.
    assertTrue(lines[1], lines[1].endsWith("`7`null`null`null`1`null`null`null`null`sum`"));
  }

  @Test
  public void reportsFailedStatementsAndEmptyTables() {
    // A statement naming an unknown column returns null rather than throwing.
    assertNull(DerbyAccess.executeCustomQuery("select nothing from pegaam_stdlog_stats"));
    // A failed update or count reports -1.
    assertEquals(-1, DerbyAccess.executeUpdate("delete from no_such_table", null));
    assertEquals(-1, DerbyAccess.estimateResultSetSize("no_such_table", null, null));
    // An existing but empty table counts 0.
    assertEquals(0, DerbyAccess.estimateResultSetSize("pegaam_exceptions", null, null));
    assertEquals(0, DerbyAccess.executeCustomQuery("select * from gc_event").getResultCount());
    try {
      // A null writer makes the export throw IOException.
      DerbyAccess.exportTable("gc_event", null, null, new Date(), new Date());
      fail("no writer");
    } catch (IOException expected) {
    }
  }

  @Test
  public void listsAndDeletesProfiles() {
    // initializeDB runs once under each profile, so both databases exist before they are listed.
    DerbyAccess.getInstance().initializeDB();
    Profile.put(OTHER_PROFILE);
    DerbyAccess.getInstance().initializeDB();
    List profiles = DerbyAccess.getAvailProfiles();
    assertTrue(profiles.contains(PROFILE));
    assertTrue(profiles.contains(OTHER_PROFILE));

    // the second delete finds the engine already shut down by the first
    DerbyAccess.getInstance().deleteDatabase(PROFILE);
    DerbyAccess.getInstance().deleteDatabase(OTHER_PROFILE);
    // Deleting a profile removes its folder under DB.
    assertFalse(new File("DB/" + PROFILE).exists());
    assertFalse(new File("DB/" + OTHER_PROFILE).exists());
    assertFalse(DerbyAccess.getAvailProfiles().contains(OTHER_PROFILE));

    // a deleted profile is created anew on its next use
    assertEquals(0, DerbyAccess.estimateResultSetSize("gc_files", null, null));
  }
}
