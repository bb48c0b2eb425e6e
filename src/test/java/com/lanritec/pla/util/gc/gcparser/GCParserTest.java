/*
 * Feeds GC logs in Sun, JRockit and two IBM formats, given as strings, to
 * GCParser.getParserInstance, which picks the parser class from the content, then checks the
 * events stored in gc_event and the per-log figures GCEvent computes from them. Lines a parser
 * cannot read go to the file GCParser.UNRECOGNISED_FILE, which setup and teardown delete so every
 * test starts without one. Sun, JRockit and IBM 1.4 loads take a grammar resource from the class
 * path, and IBM 1.5 loads take none. Two tests call parse and getNextEvent directly, to check
 * filtering by time and the reuse of detail objects.
 */
package com.lanritec.pla.util.gc.gcparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.internal.Profile;
import com.lanritec.pla.util.gc.gcparser.ibmparser.IBM150GCDetail;
import com.lanritec.pla.util.gc.gcparser.ibmparser.IBM150GCParser;
import com.lanritec.pla.util.gc.gcparser.ibmparser.Ibm14GCParser;
import com.lanritec.pla.util.gc.gcparser.jrockitparser.JRockitGCParser;
import com.lanritec.pla.util.gc.gcparser.sunparser.SunGCParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each format's log loaded as TestGC loads it, then read back from gc_event.
 */
public class GCParserTest {

	private static final String PROFILE = "GCParserTest";
	private static final File UNRECOGNISED = new File(GCParser.UNRECOGNISED_FILE);

	/**
	 * One IBM 1.4 cycle: 52428800 free bytes are 51200 K of garbage, the 131072000-byte heap is
	 * the 128000 K expected as pre-collection usage, 128000 - 51200 = 76800 K is left after, and
	 * 45 ms is a duration of 0.045 s.
	 */
	private static final String IBM_CYCLE = "<GC(5): GC cycle started Mon Jan 12 10:20:30 2009\n"
			+ "<GC(5): freed 52428800 bytes, 40% free (52428800/131072000), in 45 ms>\n"
			+ "<GC(5): mark: 40 ms, sweep: 5 ms, compact: 0 ms>\n"
			+ "<GC(5): refs: soft 0 (age >= 32), weak 0, final 12, phantom 0>\n";

	/**
	 * The first line holds no collection and is written to the unrecognised file; "nursery GC" is
	 * read as minor and the plain "GC" as major, and the durations 11.234 ms and 150 ms sum to
	 * 0.161 s, shown as 0.16.
	 */
	private static final String JROCKIT = "[Mon Jan 12 10:20:28 2009][01234][memory ] GC mode: Garbage collection optimized for throughput\n"
			+ "[Mon Jan 12 10:20:30 2009][01234][memory ] 0.937-0.948: nursery GC 65536K->40960K (262144K), 11.234 ms\n"
			+ "[Mon Jan 12 10:20:35 2009][01234][memory ] 5.100-5.250: GC 131072K->40960K (262144K), 150.000 ms\n";

	/** An IBM 1.5 log of one allocation failure, whose scavenge tenures 12 objects. */
	private static final String IBM150 = "<?xml version=\"1.0\" ?>\n<verbosegc version=\"1\">\n"
			+ "<af type=\"nursery\" id=\"1\" timestamp=\"Jan 12 10:20:30 2009\" intervalms=\"0.000\">\n"
			+ "<minimum requested_bytes=\"32\" />\n"
			+ "<nursery freebytes=\"0\" totalbytes=\"8388608\" />\n<tenured freebytes=\"10485760\" totalbytes=\"20971520\" />\n"
			+ "<gc type=\"scavenger\" id=\"1\" totalid=\"1\" intervalms=\"0.000\">\n"
			+ "<flipped objectcount=\"1500\" bytes=\"120000\" />\n<tenured objectcount=\"12\" bytes=\"3456\" />\n"
			+ "<nursery freebytes=\"7340032\" totalbytes=\"8388608\" tenureage=\"14\" />\n"
			+ "<tenured freebytes=\"10481664\" totalbytes=\"20971520\"><soa freebytes=\"9433088\" totalbytes=\"19922944\" /></tenured>\n"
			+ "<time totalms=\"3.500\" />\n</gc>\n"
			+ "<nursery freebytes=\"7340032\" totalbytes=\"8388608\" />\n<tenured freebytes=\"10481664\" totalbytes=\"20971520\" />\n"
			+ "<time totalms=\"4.000\" />\n</af>\n";

	@Before
	public void setUp() {
		Profile.put(PROFILE);
		// File.delete just returns false when the file is absent.
		UNRECOGNISED.delete();
	}

	@After
	public void tearDown() {
		DerbyAccess.getInstance().deleteDatabase(PROFILE);
		Profile.clear();
		UNRECOGNISED.delete();
	}

	private static GCParser parser(String aLog, String aLogName) {
		// All logs here are ASCII, so the default charset of getBytes does not change them; every
		// log is filed under "group".
		return GCParser.getParserInstance(new ByteArrayInputStream(aLog.getBytes()), "group", aLogName);
	}

	/**
	 * Returns the number of events stored; with no grammar name a null stream is passed, as the
	 * IBM 1.5 loads do.
	 */
	private static int load(GCParser aParser, String aGrammar) {
		return aParser.parseandPersistGCLog(true, null, null,
				aGrammar == null ? null : GCParser.class.getClassLoader().getResourceAsStream(aGrammar));
	}

	private static Date date(String aText) throws Exception {
		// Parsed in the default time zone, the zone the assertions expect parsed log times in.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(aText);
	}

	@Test
	public void sunLogIsStored() throws Exception {
		String log = "0.500: [GC 0.500: [DefNew: 8192K->1024K(9216K), 0.0120000 secs] 8192K->2048K(29696K), 0.0123456 secs]\n"
				+ "some other output\n"
				+ "1.500: [GC [PSYoungGen: 8192K->1024K(9216K)] 9216K->3072K(29696K), 0.0200000 secs] [Times: user=0.01 sys=0.00, real=0.01 secs]\n"
				+ "5.500: [Full GC 5.500: [Tenured: 10240K->5120K(20480K), 0.1000000 secs] 15360K->5120K(29696K), [Perm : 2048K->1024K(12288K)], 0.1234567 secs]\n"
				+ "6.000: [GC 0.5: [Unknown 1K->2K(3K)], 0.1 secs]\n";
		GCParser parser = parser(log, "sun.log");
		assertTrue(parser instanceof SunGCParser);
		assertEquals(3, load(parser, "sungcgrammar.txt"));

		GCEvent[] events = GCEvent.executeQuery(null, "ID", "sun.log");
		assertEquals(3, events.length);
		assertEquals("minor", events[0].getCollectionType());
		assertEquals(8192, events[0].getPreCollectionUsage(), 0);
		assertEquals(2048, events[0].getPostCollectionUsage(), 0);
		assertEquals(1024, events[0].getYoungPostCollectionUsage(), 0);
		assertEquals(0.012, events[0].getYoungGCDuration(), 1e-6);
		assertEquals("major", events[2].getCollectionType());
		assertEquals(10240, events[2].getOldPreCollectionUsage(), 0);
		assertEquals(1024, events[2].getPermPostCollectionUsage(), 0);
		// The uptimes 0.5 s and 5.5 s put the major event 5000 ms after the first one.
		assertEquals(5000, events[2].getEventTime().getTime() - events[0].getEventTime().getTime());

		assertEquals(3, GCEvent.getGCCount("sun.log"));
		assertEquals(2, GCEvent.getMinorGCCount("sun.log"));
		assertEquals(1, GCEvent.getMajorGCCount("sun.log"));
		// 0.0123456 + 0.02 + 0.1234567 s is about 0.156 s, shown as 0.16.
		assertEquals(0.16, GCEvent.getTotalGCTime("sun.log"), 0);
		assertEquals(96.8, GCEvent.getThroughput("sun.log"), 0);
		// The largest pre-collection usage, the full collection's 15360 K, in thousands.
		assertEquals(15.36, GCEvent.getMaxHeapUsed("sun.log"), 0);
		// The mean of the six pre and post usages, 43008 K / 6 = 7168 K, in thousands to two
		// places.
		assertEquals(7.17, GCEvent.getFootprint("sun.log"), 0);
		assertTrue(new String(Files.readAllBytes(UNRECOGNISED.toPath())).contains("Unknown 1K->2K"));
	}

	@Test
	public void jrockitLogIsStoredAndFilteredByDate() throws Exception {
		GCParser parser = parser(JROCKIT, "jrockit.log");
		assertTrue(parser instanceof JRockitGCParser);
		assertEquals(2, load(parser, "weblogicgcgrammar.txt"));

		GCEvent[] events = GCEvent.executeQuery(null, "ID", "jrockit.log");
		assertEquals(2, events.length);
		assertEquals("minor", events[0].getCollectionType());
		assertEquals(date("2009-01-12 10:20:30"), events[0].getEventTime());
		assertEquals(65536, events[0].getYoungPreCollectionUsage(), 0);
		assertEquals(40960, events[0].getYoungPostCollectionUsage(), 0);
		assertEquals(40960, events[0].getPostCollectionUsage(), 0);
		assertEquals(0.011234, events[0].getYoungGCDuration(), 1e-6);
		assertEquals(0.011234, events[0].getDuration(), 1e-6);
		assertEquals("major", events[1].getCollectionType());
		assertEquals(131072, events[1].getPreCollectionUsage(), 0);
		assertEquals(0.15, events[1].getDuration(), 1e-6);
		assertEquals(0.16, GCEvent.getTotalGCTime("jrockit.log"), 0);
		assertTrue(UNRECOGNISED.exists());

		// kept, not stored: only the event between the dates
		GCParser kept = parser(JROCKIT, "jrockit2.log");
		// parse keeps events in memory without storing them; only the major collection at 10:20:35
		// lies between the two times, so it is event 0, there is no event 1 and jrockit2.log has
		// nothing stored.
		assertEquals(2, kept.parse(date("2009-01-12 10:20:33"), date("2009-01-12 10:20:40"), null));
		assertEquals("major", kept.getNextGCEvent(0).getCollectionType());
		assertNull(kept.getNextGCEvent(1));
		assertEquals(0, GCEvent.getGCCount("jrockit2.log"));
	}

	@Test
	public void ibm142LogIsStored() throws Exception {
		// One allocation failure line followed by two cycles a minute apart; both are stored as
		// major collections.
		GCParser parser = parser("<AF[1]: Allocation Failure.\n" + IBM_CYCLE + IBM_CYCLE.replace("10:20:30", "10:21:30"), "ibm14.log");
		assertTrue(parser instanceof Ibm14GCParser);
		assertEquals(2, load(parser, "ibmgcgrammar.txt"));

		GCEvent[] events = GCEvent.executeQuery(null, "ID", "ibm14.log");
		assertEquals(2, events.length);
		assertEquals("major", events[0].getCollectionType());
		assertEquals(date("2009-01-12 10:20:30"), events[0].getEventTime());
		assertEquals(128000, events[0].getPreCollectionUsage(), 0);
		assertEquals(76800, events[0].getPostCollectionUsage(), 0);
		assertEquals(51200, events[0].getGarbage(), 0);
		assertEquals(0.045, events[0].getDuration(), 1e-6);
		assertEquals(2, GCEvent.getMajorGCCount("ibm14.log"));
		// Two 45 ms pauses within the 60 s between the cycles are 0.15 % of it, leaving 99.85.
		assertEquals(99.85, GCEvent.getThroughput("ibm14.log"), 0);
	}

	@Test
	public void ibm150LogOfTwoRunsIsStored() throws Exception {
		// Before the collection the nursery is 8192 K, all used, and the tenured area has 10240 K
		// of 20480 K used, 18432 K in all; 7340032 free bytes after leave 1024 K young, and the
		// af's 4 ms give 0.004 s.
		String af = "<af type=\"nursery\" id=\"1\" timestamp=\"Jan 12 10:20:30 2009\" intervalms=\"0.000\">\n"
				+ "<time exclusiveaccessms=\"0.018\" />\n"
				+ "<nursery freebytes=\"0\" totalbytes=\"8388608\" />\n"
				+ "<tenured freebytes=\"10485760\" totalbytes=\"20971520\" />\n"
				+ "<gc type=\"scavenger\" id=\"1\" totalid=\"1\" intervalms=\"0.000\"><time totalms=\"3.5\" /></gc>\n"
				+ "<nursery freebytes=\"7340032\" totalbytes=\"8388608\" />\n"
				+ "<tenured freebytes=\"10485760\" totalbytes=\"20971520\" />\n"
				+ "<time totalms=\"4.000\" />\n"
				+ "</af>\n";
		// The same af as a tenured collection ten seconds later, whose tenured free bytes rise to
		// 15728640, leaving 5120 K old after, and whose time becomes 26 ms, 0.026 s.
		String tenured = af.replace("nursery\" id", "tenured\" id").replace("10:20:30", "10:20:40")
				.replace("\"10485760\" totalbytes=\"20971520\" />\n<time totalms=\"4", "\"15728640\" totalbytes=\"20971520\" />\n<time totalms=\"26");
		// A second run starts with its own XML header and copies the nursery af at 11:00:00, then
		// ends inside a further af; that gives three minor events and one major.
		String log = "<?xml version=\"1.0\" ?>\n<verbosegc version=\"1\">\n" + af + tenured + "</verbosegc>\n"
				+ "<?xml version=\"1.0\" ?>\n<verbosegc version=\"1\">\n" + af.replace("10:20:30", "11:00:00")
				+ "<af type=\"nursery\" id=\"2\" timestamp=\"Jan 12 11:00:10 2009\">\n<nursery freebytes=\"0\"";
		GCParser parser = parser(log, "ibm15.log");
		assertTrue(parser instanceof IBM150GCParser);
		// the run that was cut off is read as far as it goes
		assertEquals(4, load(parser, null));
		// Every test that parses IBM 1.5 calls cleanup once its events are read.
		parser.cleanup();

		GCEvent[] events = GCEvent.executeQuery(null, "ID", "ibm15.log");
		assertEquals(4, events.length);
		assertEquals("minor", events[0].getCollectionType());
		assertEquals(date("2009-01-12 10:20:30"), events[0].getEventTime());
		assertEquals(18432, events[0].getPreCollectionUsage(), 0);
		assertEquals(8192, events[0].getYoungPreCollectionUsage(), 0);
		assertEquals(1024, events[0].getYoungPostCollectionUsage(), 0);
		assertEquals(10240, events[0].getOldPreCollectionUsage(), 0);
		assertEquals(0.004, events[0].getDuration(), 1e-6);
		assertEquals("major", events[1].getCollectionType());
		assertEquals(5120, events[1].getOldPostCollectionUsage(), 0);
		assertEquals(0.026, events[1].getOldGCDuration(), 1e-6);
		assertEquals(date("2009-01-12 11:00:00"), events[2].getEventTime());
		assertEquals(date("2009-01-12 11:00:10"), events[3].getEventTime());
		assertEquals(3, GCEvent.getMinorGCCount("ibm15.log"));
	}

	@Test
	public void ibm150GcChildrenAreReadIntoTheirOwnDetail() throws Exception {
		StringBuffer log = new StringBuffer(IBM150);
		for (int i = 0; i < 10; i++) {
			log.append("<sys id=\"1\" timestamp=\"Jan 12 10:20:40 2009\">\n<time totalms=\"23.000\" />\n</sys>\n");
		}
		GCParser parser = parser(log.toString(), "ibm15.log");
		// getNextEvent returns the detail of one af before any storing; the tenured figures of its
		// gc child and the free bytes that follow the gc are read into the af's own fields.
		IBM150GCDetail af = (IBM150GCDetail) parser.getNextEvent();
		assertEquals(12, af.gcTenuredObjectCount);
		assertEquals(3456, af.gcTenuredBytes);
		assertEquals(7340032, af.postGc.nurseryFreeBytes);
		assertEquals(10481664, af.postGc.tenuredFreeBytes);

		// each event recycled once read: the tenth sys event takes the pool's place the af gave back
		IBM150GCDetail sys = af;
		// Reads and recycles until getNextEvent returns null, keeping the last event read; its
		// zeroed counts and null postGc show none of the af's values survive in a reused object.
		for (GCDetail next = af; next != null; next = parser.getNextEvent()) {
			parser.recycleGCEvent(next);
			sys = (IBM150GCDetail) next;
		}
		parser.cleanup();
		assertEquals("sys", sys.hlEventType);
		assertEquals(0, sys.afAmount);
		assertEquals(0, sys.gcTenuredObjectCount);
		assertNull(sys.postGc);
	}

	@Test
	public void englishDayAndMonthNamesAreReadUnderAnotherDefaultLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The logs use English day and month names; the previous default is restored in finally so
		// later tests keep it.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(2, load(parser(JROCKIT, "jrockit.log"), "weblogicgcgrammar.txt"));
			assertEquals(1, load(parser("<AF[1]: Allocation Failure.\n" + IBM_CYCLE, "ibm14.log"), "ibmgcgrammar.txt"));
			GCParser ibm150 = parser(IBM150, "ibm15.log");
			assertEquals(1, load(ibm150, null));
			ibm150.cleanup();
		} finally {
			Locale.setDefault(locale);
		}
		// Read after the locale is restored, each format gives the same time for its first event.
		assertEquals(date("2009-01-12 10:20:30"), GCEvent.executeQuery(null, "ID", "jrockit.log")[0].getEventTime());
		assertEquals(date("2009-01-12 10:20:30"), GCEvent.executeQuery(null, "ID", "ibm14.log")[0].getEventTime());
		assertEquals(date("2009-01-12 10:20:30"), GCEvent.executeQuery(null, "ID", "ibm15.log")[0].getEventTime());
	}

	@Test(timeout = 20000)
	public void sunLogGoesPastALineWithoutASeparateGCTokenAndKeepsLongUptimes() throws Exception {
		Profile.put(PROFILE); // the timeout runs the test on a thread of its own
		// The GC-- line is written to the unrecognised file, and the third line's uptime of
		// 2200000.5 s puts it 2200000000 ms after the first, more than an int can hold.
		String log = "0.500: [GC 8192K->2048K(29696K), 0.0123456 secs]\n"
				+ "1.500: [GC-- [PSYoungGen: 8192K->8192K(9216K)] 16384K->20480K(29696K), 0.0500000 secs]\n"
				+ "2200000.500: [GC 8192K->2048K(29696K), 0.0123456 secs]\n";
		assertEquals(2, load(parser(log, "sunlong.log"), "sungcgrammar.txt"));
		GCEvent[] events = GCEvent.executeQuery(null, "ID", "sunlong.log");
		assertEquals(2200000000L, events[1].getEventTime().getTime() - events[0].getEventTime().getTime());
		assertTrue(new String(Files.readAllBytes(UNRECOGNISED.toPath())).contains("[GC-- "));
	}
}
