/*
 * Feeds a log through SystemParser and checks the per-day statistics, grouped exceptions and
 * IntEnd traces it finds. parseandPersistSystemLog writes these to the database of the profile set
 * in setUp, while parse keeps them in lists instead. setUp and tearDown bracket each test with
 * that profile and delete its database afterwards, so each test begins without earlier rows.
 */
package com.lanritec.pla.util.system.systemparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.internal.Profile;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SystemParserTest {

  private static final String PROFILE = "SystemParserTest";

  // Two days; an exception with a cause in the middle and one still open when the log ends.
  static final String LOG = "2009-03-02 12:00:00,000 [main] INFO  Engine - System Start Date: Mon Mar 02 12:00:00 GMT 2009\n"
      + "2009-03-02 12:00:01,000 [main] INFO  Engine - PegaRULES engine successfully started\n"
      + "2009-03-02 12:00:02,000 [main] INFO  Monitor - Requestor Count: 1,234 active\n"
      + "2009-03-02 12:00:03,000 [http-1] ERROR Flow - Failed <flow>\n"
      + "java.lang.IllegalStateException: bad & state\n"
      + "\tat com.lanritec.Flow.run(Flow.java:10)\n"
      + "Caused by: java.io.IOException: gone\n"
      + "\tat java.io.File.open(File.java:1)\n"
      + "\t... 1 more\n"
      + "2009-03-02 12:00:04,000 [http-1] WARN  Alert - jdoe -IntEnd,HABC,3,Submit,1.5,0.25,ElapsedTime=1.2;CPUTime=0.2;Count=7,2048,main,4,100\n"
      + "2009-03-03 12:00:00,000 [http-2] DEBUG Flow - next day\n"
      + "2009-03-03 12:00:01,000 [http-2] ERROR Flow - again\n"
      + "java.lang.NullPointerException\n"
      + "\tat com.lanritec.Step.go(Step.java:5)\n";

  /**
   * getBytes and InputStreamReader both use the platform's default charset, which does no harm for
   * this ASCII log.
   */
  static InputStreamReader reader(String aLog) {
    return new InputStreamReader(new ByteArrayInputStream(aLog.getBytes()));
  }

  @Before
  public void setUp() {
    Profile.put(PROFILE);
  }

  @After
  public void tearDown() {
    DerbyAccess.getInstance().deleteDatabase(PROFILE);
    Profile.clear();
  }

  @Test
  public void storesStatsPerDayExceptionsAndIntEndTraces() {
    SystemParser parser = new SystemParser();
    parser.parseandPersistSystemLog(reader(LOG));
    // When persisting, the results go to the tables rather than to the lists.
    assertNull(parser.getSystemStatsList());
    assertNull(parser.getExceptionList());

    // Sorting by LogDate puts 2 March first.
    StdLogStats[] stats = StdLogStats.executeQuery(null, "LogDate");
    assertEquals(2, stats.length);
    // Every line counts, stack lines too: three INFO lines, the ERROR, five exception lines and
    // the WARN make 10.
    assertEquals(10, stats[0].getLineCount());
    assertEquals(3, stats[0].getInfoCount());
    assertEquals(1, stats[0].getErrorCount());
    assertEquals(1, stats[0].getWarnCount());
    assertEquals(1, stats[0].getExceptionCount());
    assertEquals(1, stats[0].getSuccesfulStart());
    // The grouping comma in 1,234 is read as 1234.
    assertEquals(1234, stats[0].getMaxRequestorCount());
    assertEquals("System Start Date: Mon Mar 02 12:00:00 GMT 2009", stats[0].getSystemSummaryList().get(0));
    // 86400000 ms is exactly one day between the two records.
    assertEquals(86400000L, stats[1].getLogDate().getTime() - stats[0].getLogDate().getTime());
    // The DEBUG and ERROR lines, plus the two lines of the NullPointerException.
    assertEquals(4, stats[1].getLineCount());
    assertEquals(1, stats[1].getDebugCount());
    assertEquals(1, stats[1].getExceptionCount());

    // Ordering by ExceptionCount puts the IllegalStateException, which has the lower count, first.
    Exceptions[] exceptions = Exceptions.executeQuery(null, "ExceptionCount");
    assertEquals(2, exceptions.length);
    assertEquals(1, exceptions[0].getExceptionCount());
    assertEquals("java.lang.IllegalStateException", exceptions[0].getExceptionClass());
    // Each line of the exception becomes an h3 with <, > and & escaped. The frame in com.lanritec
    // gets the pegaClass class while the java.io frame does not, and the record ends before the
    // WARN line.
    assertEquals("<h3>2009-03-02 12:00:03,000 [http-1] ERROR Flow - Failed &lt;flow&gt;</h3>"
        + "<h3>java.lang.IllegalStateException: bad &amp; state</h3>"
        + "<h3 class=\"pegaClass\">\tat com.lanritec.Flow.run(Flow.java:10)</h3>"
        + "<h3>Caused by: java.io.IOException: gone</h3>"
        + "<h3>\tat java.io.File.open(File.java:1)</h3><h3>\t... 1 more</h3>", exceptions[0].getExceptionData());
    assertEquals(2, exceptions[1].getExceptionCount());
    assertEquals("java.lang.NullPointerException", exceptions[1].getExceptionClass());

    // The user comes before " -IntEnd", then the requestor, interaction and PAL data come from the
    // comma fields. The three trailing fields are joined with spaces into the pages.
    IntEndTrace[] traces = IntEndTrace.executeQuery(null, null);
    assertEquals(1, traces.length);
    assertEquals("jdoe", traces[0].getUserID());
    assertEquals("HABC", traces[0].getRequestorID());
    assertEquals(3, traces[0].getInteraction());
    assertEquals("ElapsedTime=1.2;CPUTime=0.2;Count=7", traces[0].getPalData());
    assertEquals("main 4 100", traces[0].getPages());
    // Looking up requestor HABC, interaction 3 finds the same trace.
    assertEquals(traces[0].getLogDate().getTime(), IntEndTrace.getIntEndTrace("HABC", 3).getLogDate().getTime());
  }

  @Test
  public void keepsEverythingInListsWhenNotPersisting() {
    SystemParser parser = new SystemParser();
    parser.parse(reader(LOG));
    assertEquals(2, parser.getSystemStatsList().size());
    assertEquals(2, parser.getExceptionList().size());
    // Without persisting, the count stays 0, unlike the stored records above.
    assertEquals(0, ((Exceptions) parser.getExceptionList().get(0)).getExceptionCount());
    assertEquals(0, StdLogStats.executeQuery(null, null).length);

    IntEndTrace trace = (IntEndTrace) parser.getInteractionEndTraceList().get(0);
    // The PAL data splits on ';' and then '=' into name and value pairs. The time list here takes
    // the two Time pairs, and the CPU and count lists take one each.
    assertEquals("[[ElapsedTime, 1.2], [CPUTime, 0.2], [Count, 7]]", trace.getParsedPAL().toString());
    assertEquals("[[ElapsedTime, 1.2], [CPUTime, 0.2]]", trace.getParsedPALTime().toString());
    assertEquals("[[CPUTime, 0.2]]", trace.getParsedPALCPU().toString());
    assertEquals("[[Count, 7]]", trace.getParsedPALCount().toString());
    // thread, size, pages
    assertEquals("[[main, 100, 4]]", trace.getParsedPages().toString());
  }

  @Test
  public void skipsLinesBeforeTheFirstTimeStamp() {
    SystemParser parser = new SystemParser();
    // Lines before the first time stamp are dropped, so the "\tat" line starts no exception and
    // only the WARN line counts.
    parser.parse(reader("Log started\n\tat nowhere\n2009-03-02 12:00:00,000 [main] WARN  Engine - up\n"));
    List stats = parser.getSystemStatsList();
    assertEquals(1, stats.size());
    assertEquals(1, ((StdLogStats) stats.get(0)).getLineCount());
    assertEquals(1, ((StdLogStats) stats.get(0)).getWarnCount());
    assertNull(parser.getExceptionList());
  }

  @Test
  public void placesTimeOnlyLinesAfterTheStartDateAndPassesMidnight() {
    SystemParser parser = new SystemParser();
    // Time-only lines take their date from System Start Date, and going from 23:59 to 00:01 moves
    // to the next day, giving two records.
    parser.parse(reader("23:59:00,000 [main] INFO  Engine - System Start Date: Mon Mar 02 23:00:00 GMT 2009\n"
        + "00:01:00,000 [main] INFO  Engine - next\n"));
    assertEquals(2, parser.getSystemStatsList().size());
  }

  @Test
  public void datesTimeOnlyEntriesAndTracesOnUnstampedLines() throws Exception {
    SystemParser parser = new SystemParser();
    // A trace on an unstamped line takes the time of the last stamped line, so both traces get
    // 12:00:04 on 2 March.
    parser.parse(reader("12:00:00,000 [main] INFO  Engine - System Start Date: Mon Mar 02 12:00:00 GMT 2009\n"
        + "12:00:04,000 [http-1] WARN  Alert - jdoe -IntEnd,HABC,3,Submit,1.5,0.25,Count=7,2048\n"
        + "jdoe -IntEnd,HABC,4,Submit,1.5,0.25,Count=7,2048\n"));
    List traces = parser.getInteractionEndTraceList();
    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").parse("2009-03-02 12:00:04,000");
    assertEquals(date, ((IntEndTrace) traces.get(0)).getLogDate());
    assertEquals(date, ((IntEndTrace) traces.get(1)).getLogDate());
    // a trace with no pages
    assertEquals("[]", ((IntEndTrace) traces.get(0)).getParsedPages().toString());

    // Built directly from time-only text, an exception keeps just the time, on the date
    // SimpleDateFormat gives a time alone: 1 January 1970.
    Exceptions exception = new Exceptions("12:00:03,000 [http-1] ERROR Flow - Failed\n\tat com.lanritec.Flow.run(Flow.java:10)\n", false);
    assertEquals(new SimpleDateFormat("HH:mm:ss,SSS").parse("12:00:03,000"), exception.getExceptionTime());
  }

  @Test
  public void readsACountEndingItsLineAndEndsACauseAtTheNextEntry() {
    SystemParser parser = new SystemParser();
    // Here the count ends its line, and the cause's last frame is followed directly by the next
    // stamped entry, which must start a second exception.
    parser.parse(reader("2009-03-02 12:00:02,000 [main] INFO  Monitor - Requestor Count: 5\n"
        + "2009-03-02 12:00:03,000 [http-1] ERROR Flow - Failed\n"
        + "java.lang.IllegalStateException: bad\n"
        + "\tat com.lanritec.Flow.run(Flow.java:10)\n"
        + "Caused by: java.io.IOException: gone\n"
        + "\tat java.io.File.open(File.java:1)\n"
        + "2009-03-02 12:00:04,000 [http-2] ERROR Flow - again\n"
        + "java.lang.NullPointerException\n"
        + "\tat com.lanritec.Step.go(Step.java:5)\n"));
    StdLogStats stats = (StdLogStats) parser.getSystemStatsList().get(0);
    assertEquals(5, stats.getMaxRequestorCount());
    assertEquals(2, stats.getExceptionCount());
    assertEquals(2, parser.getExceptionList().size());
  }
}
