/*
 * Checks that an AlertFilter turns its fields into a where clause with positional parameters, and
 * into an order-by clause, that select the matching rows of pegaam_alert in a Derby database kept
 * for each test. Setup puts the test's profile, and teardown deletes that profile's database and
 * clears it, so rows inserted by one test never reach another. The first test inserts four alerts
 * of which exactly one matches every field; the second shows which inputs are left out of the
 * clauses.
 */
package com.lanritec.pla.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.internal.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.sourceforge.stripes.action.Resolution;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlertFilterTest {

  private static final String PROFILE = "AlertFilterTest";
  // 2009-03-02 10:00:00 GMT
  private static final long TEN = 1235988000000L;
  /**
   * Alert times are TEN plus whole minutes, so 30 * MINUTE falls inside the one-hour window the
   * filter sets and 90 * MINUTE falls after it.
   */
  private static final long MINUTE = 60000L;

  /**
   * Concrete subclass whose refresh returns null; these tests call only the setters and the clause
   * builders.
   */
  static class Filter extends AlertFilter {
    public Resolution refresh() {
      return null;
    }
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

  private static void insertAlert(long aTime, String aUserID, int aInteraction) {
    // Fills all six columns by position; category, application and requestor are fixed, so only
    // time, user and interaction tell the rows apart.
    DerbyAccess.executeUpdate("insert into pegaam_alert values (?, ?, ?, ?, ?, ?)", new ArrayList(Arrays.asList(new Object[] {
        new Date(aTime), "PEGA0001", "App:01", aUserID, "O'Hara", new Integer(aInteraction) })));
  }

  /**
   * Every field is set, so each one adds a condition; the times carry milliseconds and a zone, the
   * form the second test shows is needed for parsing.
   */
  private static Filter filter() {
    Filter filter = new Filter();
    filter.setUserID("jdoe");
    filter.setRequestorID("O'Hara");
    filter.setCategory("PEGA0001");
    filter.setStartTimeAsString("2009-03-02 10:00:00.000 GMT");
    filter.setEndTimeAsString("2009-03-02 11:00:00.000 GMT");
    filter.setInteraction(3);
    return filter;
  }

  @Test
  public void selectsTheAlertsOfItsFields() {
    insertAlert(TEN + 30 * MINUTE, "jdoe", 3);
    insertAlert(TEN + 90 * MINUTE, "jdoe", 3);
    insertAlert(TEN + 30 * MINUTE, "other", 3);
    insertAlert(TEN + 40 * MINUTE, "jdoe", 4);
    Filter filter = filter();

    // Element 0 is the clause and the rest are its parameters in clause order, so removing element
    // 0 leaves a list fit to pass as parameters.
    List params = filter.constructWhereClauseAndParams();
    String where = (String) params.remove(0);
    assertEquals("UserID = ? and RequestorID = ? and Category = ? and GeneratedDateTime >= ? and GeneratedDateTime <= ? and Interaction = ?", where);
    assertEquals(Arrays.asList(new Object[] { "jdoe", "O'Hara", "PEGA0001", new Date(TEN), new Date(TEN + 60 * MINUTE), new Integer(3) }), params);
    // Only the first alert matches: the second is outside the hour, the third has another user and
    // the fourth has interaction 4.
    assertEquals(1, DerbyAccess.estimateResultSetSize("pegaam_alert", where, params));
    // This clause carries its values inline, the requestor's apostrophe included, and takes no
    // parameters, yet it selects the same single row.
    assertEquals(1, DerbyAccess.estimateResultSetSize("pegaam_alert", filter.constructWhereClauseOnly(), null));

    // Interaction 0 removes that condition, so the fourth alert matches as well; sorted by time
    // descending, its 40-minute stamp comes before the 30-minute one, giving "4" in row 0.
    filter.setInteraction(0);
    filter.setOrderBy("GeneratedDateTime");
    filter.setSortDirection("desc");
    params = filter.constructWhereClauseAndParams();
    ArbitraryResultSet ars = DerbyAccess.executeCustomQuery("select Interaction as \"i\" from pegaam_alert where "
        + params.remove(0) + " order by " + filter.constructOrderByClause(), params);
    assertEquals(2, ars.getResultCount());
    // Result values come back as strings, so the integer column is compared as "4".
    assertEquals("4", ars.getResultValue(0, "i"));
  }

  @Test
  public void leavesOutEmptyFieldsAndUnparsedTimes() {
    Filter filter = new Filter();
    // A start time without seconds, milliseconds and zone does not parse and leaves the start
    // unset.
    filter.setStartTimeAsString("2009-03-02 10:00");
    filter.setEndDateTime(new Date(TEN));
    // An unparsable end string leaves the end date set just before it unchanged.
    filter.setEndTimeAsString("yesterday");
    filter.setUserID("");
    filter.setSortDirection("desc");
    assertNull(filter.getStartDateTime());
    assertEquals(new Date(TEN), filter.getEndDateTime());
    // Only the end time remains, so the clause holds one condition and one parameter.
    assertEquals(Arrays.asList(new Object[] { "GeneratedDateTime <= ?", new Date(TEN) }), filter.constructWhereClauseAndParams());
    assertEquals("", filter.constructOrderByClause());
    // A column name containing a space yields no order-by clause.
    filter.setOrderBy("Generated Date");
    assertEquals("", filter.constructOrderByClause());
    filter.setOrderBy("UserID");
    // A direction other than "desc" is dropped, leaving the column alone.
    filter.setSortDirection("descending");
    assertEquals("UserID", filter.constructOrderByClause());

    filter.setEndDateTime(null);
    // With no condition left the list holds only an empty clause.
    assertEquals(Arrays.asList(new Object[] { "" }), filter.constructWhereClauseAndParams());
    assertEquals("", filter.constructWhereClauseOnly());
  }
}
