/*
 * Checks how GCEvent ranks the logs of one group by throughput, pause, footprint and memory freed,
 * and one log's young and perm footprints, against a Derby database kept for each test. Each log
 * gets two minor collections 100 s apart with the same figures, so each expected value follows
 * from one event's numbers.
 */
package com.lanritec.pla.util.gc.gcparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.helper.PageHelper;
import com.lanritec.pla.internal.Profile;
import com.lanritec.pla.stripes.view.GCRank;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class GCEventRankTest
{
	private static final String PROFILE = "GCEventRankTest";

	@After
	public void tearDown()
	{
		DerbyAccess.getInstance().deleteDatabase(PROFILE);
		Profile.clear();
	}

	/** Two collections 100 s apart, each with the given pause (s), heap before/after and garbage (K). */
	private static void log(long aFirstId, String aLog, String aGroup, double aPause, double aPre, double aPost, double aGarbage)
	{
		// Ids aFirstId and aFirstId + 1, so callers space first ids by two.
		for (int i = 0; i < 2; i++)
		{
			// The pause is also the young duration, and pre and post usage are repeated as young
			// pre and post usage.
			GCEvent e = new GCEvent(aFirstId + i, new Date(1236160800000L + i * 100000L), aPre, aPost, aPause, aGarbage, "minor", "sun",
					aPre, aPost, 0, 0, 0, 0, aPause, 0, 0, aLog, aGroup, 0, 0, 0);
			assertTrue(e.persistToDB());
		}
	}

	private static String order(List aRanks)
	{
		List names = new ArrayList();
		for (int i = 0; i < aRanks.size(); i++)
		{
			GCRank r = (GCRank) aRanks.get(i);
			names.add(r.getLogName() + "=" + r.getValue());
		}
		return names.toString();
	}

	/** Each ranking lists the group's logs by its own figure, smallest first. */
	@Test
	public void ranksTheLogsOfAGroupByEachFigure()
	{
		Profile.put(PROFILE);
		log(1, "a.log", "grp", 1, 300000, 100000, 200000);
		log(3, "b.log", "grp", 5, 100000, 80000, 20000);
		log(5, "c.log", "grp", 3, 500000, 300000, 50000);
		// In another group, so no ranking of grp includes it, though its figures are the most
		// extreme.
		log(7, "other.log", "other", 0.5, 900000, 100000, 800000);

		// a.log pauses 1 s twice in the 100 s between its events, so 100 - 2 = 98; b.log's 5 s
		// pauses give 90.
		assertEquals("[b.log=90.0, c.log=94.0, a.log=98.0]", order(GCEvent.getRankedFiles("grp", "RANK_THROUGHPUT")));
		assertEquals("[a.log=2.0, c.log=6.0, b.log=10.0]", order(GCEvent.getRankedFiles("grp", "RANK_GCPAUSE")));
		// Footprint is the mean of pre and post usage in thousands: (300000 + 100000) / 2 = 200000
		// K gives 200.0 for a.log.
		assertEquals("[b.log=90.0, a.log=200.0, c.log=400.0]", order(GCEvent.getRankedFiles("grp", "RANK_FOOTPRINT")));
		// Memory freed is both events' garbage in thousands: 2 × 200000 K gives 400.0 for a.log.
		assertEquals("[b.log=40.0, c.log=100.0, a.log=400.0]", order(GCEvent.getRankedFiles("grp", "RANK_MEMORYFREED")));
	}

	/** One log's footprints and page count: young from its minor collections, perm from events that log it. */
	@Test
	public void footprintsAndPageCountOfALog()
	{
		Profile.put(PROFILE);
		log(1, "a.log", "grp", 1, 300000, 100000, 200000);
		log(3, "b.log", "grp", 5, 100000, 80000, 20000);
		// A major event whose young figures are 100000 and 0 but which logs perm usage of 2048 K
		// and 1024 K.
		assertTrue(new GCEvent(5, new Date(1236161000000L), 0, 0, 0, 0, "major", "sun", 100000, 0, 0, 0, 2048, 1024, 0, 0, 0,
				"a.log", "grp", 0, 0, 0).persistToDB());
		// 200.0 is the minor events' young mean alone, so the major event's young figures take no
		// part.
		assertEquals(200.0, GCEvent.getYoungFootPrint("a.log"), 0);
		// The only perm figures, 2048 and 1024, average 1536 K, which is 1.54 in thousands to two
		// places.
		assertEquals(1.54, GCEvent.getPermFootPrint("a.log"), 0);

		PageHelper page = new PageHelper();
		page.setResultsPerPage(1);
		assertEquals(1, GCEvent.executeQuery(null, "ID", null, page, "a.log").length);
		// a.log now has three events, one to a page.
		assertEquals(3, page.getTotalResults());
	}
}
