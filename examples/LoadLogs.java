/*
 * Command-line example that stores a GC log, and optionally a system log, in the profile's
 * database and then prints figures read back from it. main needs at least one argument and always
 * handles the GC log before the system log. For the GC log, GCParser.getParserInstance picks the
 * parser from the file's head, the grammar resource that fits that parser is loaded through
 * PatternBuilder's class loader, and the figures come from static GCEvent queries keyed by the
 * file's base name. The system log goes through SystemParser, and StdLogStats and Exceptions are
 * then queried for display.
 */
import com.lanritec.pla.util.gc.gcparser.GCData;
import com.lanritec.pla.util.gc.gcparser.GCEvent;
import com.lanritec.pla.util.gc.gcparser.GCParser;
import com.lanritec.pla.util.gc.gcparser.ibmparser.Ibm14GCParser;
import com.lanritec.pla.util.gc.gcparser.jrockitparser.JRockitGCParser;
import com.lanritec.pla.util.gc.gcparser.sunparser.SunGCParser;
import com.lanritec.pla.util.parser.PatternBuilder;
import com.lanritec.pla.util.system.systemparser.Exceptions;
import com.lanritec.pla.util.system.systemparser.StdLogStats;
import com.lanritec.pla.util.system.systemparser.SystemParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads a GC log of any of the four formats, and optionally a system log, into the DEFAULT
 * profile (./DB/DEFAULT under the current folder) and prints their figures. From the project root:
 *
 *   mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp target/classes:$(cat target/cp.txt) examples/LoadLogs.java <gclog> [<systemlog>]
 */
public class LoadLogs {

  /**
   * Group name that both the parser and the GCData summary row file this log under.
   */
  private static final String GROUP = "sample";

  public static void main(String[] args) {
    if (args.length < 1) {
      System.out.println("usage: java -cp target/classes:<dependencies> examples/LoadLogs.java <gclog> [<systemlog>]");
      return;
    }
    loadGCLog(args[0]);
    if (args.length > 1) {
      loadSystemLog(args[1]);
    }
  }

  /**
   * Events are stored under the file's base name, not the full path, and every figure printed
   * below is looked up by that same name.
   */
  private static void loadGCLog(String aPath) {
    String logName = new File(aPath).getName();
    GCParser parser = null;
    try {
      // The stream is rewound after its head is read, so parsing starts at the top. A head with
      // none of the IBM or JRockit markers falls through to SunGCParser.
      parser = GCParser.getParserInstance(new FileInputStream(aPath), GROUP, logName);
    }
    catch (FileNotFoundException e) {
      System.out.println("GC log not found: " + aPath);
      return;
    }
    // The grammar of the log's format, as TestGC.processGCLog loads it; the IBM 1.5 parser needs none.
    ClassLoader loader = PatternBuilder.class.getClassLoader();
    InputStream grammar = null;
    if (parser instanceof SunGCParser) {
      grammar = loader.getResourceAsStream("sungcgrammar.txt");
    }
    else if (parser instanceof Ibm14GCParser) {
      grammar = loader.getResourceAsStream("ibmgcgrammar.txt");
    }
    else if (parser instanceof JRockitGCParser) {
      grammar = loader.getResourceAsStream("weblogicgcgrammar.txt");
    }
    // With true, each matched event is stored as a gc_event row instead of being kept in memory.
    // The two null dates turn off the time window, so no event is dropped because of its time. The
    // returned count goes into the summary row and the printout.
    int count = parser.parseandPersistGCLog(true, null, null, grammar);
    parser.cleanup();

    GCData data = new GCData();
    data.setLogName(logName);
    data.setGarbageCount(count);
    data.setGroupName(GROUP);
    // The VM name is the parser class's simple name, for example SunGCParser.
    data.setVmName(parser.getClass().getSimpleName());
    data.persistGCToDB();

    System.out.println(logName + " (" + parser.getClass().getSimpleName() + "): " + count + " events read");
    // A log with no stored events prints only the line above.
    if (GCEvent.getGCCount(logName) == 0) {
      return;
    }
    System.out.println("  GC count:        " + GCEvent.getGCCount(logName));
    System.out.println("  minor / major:   " + GCEvent.getMinorGCCount(logName) + " / " + GCEvent.getMajorGCCount(logName));
    System.out.println("  total GC time:   " + GCEvent.getTotalGCTime(logName) + " s");
    System.out.println("  throughput:      " + GCEvent.getThroughput(logName) + " %");
    System.out.println("  footprint:       " + GCEvent.getFootprint(logName) + " MB");
    System.out.println("  max heap used:   " + GCEvent.getMaxHeapUsed(logName) + " MB");
  }

  private static void loadSystemLog(String aPath) {
    InputStreamReader isr = null;
    try {
      isr = new InputStreamReader(new FileInputStream(aPath));
    }
    catch (FileNotFoundException e) {
      System.out.println("System log not found: " + aPath);
      return;
    }
    new SystemParser().parseandPersistSystemLog(isr);

    System.out.println(new File(aPath).getName() + ": statistics per day stored in the profile");
    StdLogStats[] stats = StdLogStats.executeQuery(null, "LogDate");
    // The stats != null test ends the loop at once when the query returns no array.
    for (int i = 0; stats != null && i < stats.length; i++) {
      StdLogStats day = stats[i];
      System.out.println("  " + day.getLogDate() + ": lines " + day.getLineCount() + ", info " + day.getInfoCount()
          + ", warn " + day.getWarnCount() + ", error " + day.getErrorCount() + ", debug " + day.getDebugCount()
          + ", exceptions " + day.getExceptionCount() + ", starts " + day.getSuccesfulStart() + " ok / "
          + day.getFailedStart() + " failed, max requestors " + day.getMaxRequestorCount());
    }
    Exceptions[] exceptions = Exceptions.executeQueryNoData(null, null, null, null);
    // A null result is printed as 0.
    System.out.println("  exceptions stored: " + (exceptions == null ? 0 : exceptions.length));
  }
}
