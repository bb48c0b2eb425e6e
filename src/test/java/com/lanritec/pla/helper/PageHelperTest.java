/*
 * Checks that PageHelper pages the query results of GCEvent, Exceptions, IntEndTrace and
 * StdLogStats at two rows a page, against a Derby database kept for each test. A query fills one
 * page of rows and records the total number of matching rows in the helper, and turning the same
 * helper to a later page keeps that total; a new helper that starts past page 1 counts the rows
 * itself.
 */
package com.lanritec.pla.helper;

import static org.junit.Assert.assertEquals;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.internal.Profile;
import com.lanritec.pla.util.gc.gcparser.GCEvent;
import com.lanritec.pla.util.system.systemparser.Exceptions;
import com.lanritec.pla.util.system.systemparser.IntEndTrace;
import com.lanritec.pla.util.system.systemparser.StdLogStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PageHelperTest {

  private static final String PROFILE = "PageHelperTest";
  private static final long DAY = 86400000L;

  @Before
  public void setUp() {
    Profile.put(PROFILE);
  }

  @After
  public void tearDown() {
    DerbyAccess.getInstance().deleteDatabase(PROFILE);
    Profile.clear();
  }

  /**
   * Pages are numbered from 1; with two results a page, page n holds rows 2n - 1 and 2n of the
   * ordered result.
   */
  private static PageHelper page(int aPage) {
    PageHelper ph = new PageHelper();
    ph.setResultsPerPage(2);
    ph.setCurrentPage(aPage);
    return ph;
  }

  private static void persistEvent(long aId, String aLogName) {
    // The id is also the event time in seconds, so ordering by ID is time order; the log name
    // decides which log's query sees the row.
    new GCEvent(aId, new Date(aId * 1000), 100, 50, 0.1, 50, "minor", "SUN", 80, 30, 20, 20, 0, 0, 0.1, 0, 0,
        aLogName, "group", 0, 0, 0).persistToDB();
  }

  @Test
  public void pagesGCEventsOfOneLog() {
    for (int i = 1; i <= 5; i++) {
      persistEvent(i, "a.log");
    }
    // Two rows of another log that the a.log queries must leave out.
    persistEvent(6, "b.log");
    persistEvent(7, "b.log");

    List params = new ArrayList();
    params.add(new Integer(1));
    PageHelper ph = page(1);
    // ID > 1 leaves ids 2 to 5 of a.log, four rows, of which page 1 holds 2 and 3.
    GCEvent[] events = GCEvent.executeQuery("ID > ?", "ID", params, ph, "a.log");
    assertEquals(2, events.length);
    assertEquals(2, events[0].getId());
    assertEquals(4, ph.getTotalResults());

    ph.setCurrentPage(2);
    events = GCEvent.executeQuery("ID > ?", "ID", params, ph, "a.log");
    assertEquals(4, events[0].getId());
    assertEquals(5, events[1].getId());
    assertEquals(4, ph.getTotalResults());

    // without an estimate from page 1 the rows are counted
    ph = page(3);
    // A null clause and null parameters select all five a.log rows; page 3 holds only id 5.
    events = GCEvent.executeQuery(null, "ID", null, ph, "a.log");
    assertEquals(1, events.length);
    assertEquals(5, events[0].getId());
    assertEquals(5, ph.getTotalResults());
  }

  @Test
  public void pagesExceptionsTracesAndStats() {
    for (int i = 1; i <= 3; i++) {
      // The first argument is read back as the exception count, so ordering by ExceptionCount
      // leaves count 3 alone on page 2.
      new Exceptions(i, new Date(i * 1000L), "java.lang.Error", "boom;").persistToDB();
      // The requestor R1 to R3 comes from the trace line, so ordering by Interaction leaves R3
      // alone on page 2.
      new IntEndTrace(i * 1000L, "x -IntEnd,R" + i + "," + i + ",in,1.0,0.5,a=1,10").persistToDB();
      // One stats row per day, i days after the epoch.
      new StdLogStats(i * DAY).persistToDB();
    }

    PageHelper ph = page(1);
    assertEquals(2, Exceptions.executeQuery(null, "ExceptionCount", null, ph).length);
    assertEquals(3, ph.getTotalResults());
    ph.setCurrentPage(2);
    Exceptions[] exceptions = Exceptions.executeQueryNoData(null, "ExceptionCount", null, ph);
    assertEquals(1, exceptions.length);
    assertEquals(3, exceptions[0].getExceptionCount());

    ph = page(2);
    IntEndTrace[] traces = IntEndTrace.executeQuery(null, "Interaction", null, ph);
    assertEquals(1, traces.length);
    assertEquals("R3", traces[0].getRequestorID());
    assertEquals(3, ph.getTotalResults());

    ph = page(1);
    List params = new ArrayList();
    params.add(new Date(2 * DAY));
    // LogDate >= day 2 keeps the rows of days 2 and 3, two rows that fit on page 1.
    StdLogStats[] stats = StdLogStats.executeQuery("LogDate >= ?", "LogDate", params, ph);
    assertEquals(2, stats.length);
    assertEquals(2, ph.getTotalResults());

    // a page past the end is empty
    ph = page(3);
    // Three rows fill only pages 1 and 2; a null clause and a null ordering are accepted.
    assertEquals(0, StdLogStats.executeQuery(null, null, null, ph).length);
  }
}
