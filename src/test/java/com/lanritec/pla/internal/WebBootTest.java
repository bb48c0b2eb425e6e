/*
 * Runs the web application's context listener on a new profile and reads the user tables of the
 * resulting Derby database from the system catalog, expecting exactly seven by name; teardown
 * deletes that database and clears the profile.
 */
package com.lanritec.pla.internal;

import static org.junit.Assert.assertEquals;

import com.lanritec.pla.DerbyAccess;
import com.lanritec.pla.helper.ArbitraryResultSet;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContextEvent;

import net.sourceforge.stripes.mock.MockServletContext;

import org.junit.After;
import org.junit.Test;

public class WebBootTest {

  private static final String PROFILE = "WebBootTest";

  @After
  public void tearDown() {
    DerbyAccess.getInstance().deleteDatabase(PROFILE);
    Profile.clear();
  }

  /** Starting the web app on a new profile creates its database with every table. */
  @Test
  public void contextInitializedCreatesAllTables() {
    Profile.put(PROFILE);
    new WebBoot().contextInitialized(new ServletContextEvent(new MockServletContext("pla")));

    ArbitraryResultSet ars = DerbyAccess.executeCustomQuery(
        "select tablename as \"name\" from sys.systables where tabletype = ?", Collections.singletonList("T"));
    // TreeSet sorts the names, so the comparison does not depend on catalog order; Derby keeps
    // unquoted names in upper case.
    Set names = new TreeSet();
    for (int i = 0; i < ars.getResultCount(); i++) {
      names.add(ars.getResultValue(i, "name"));
    }
    assertEquals("[GC_EVENT, GC_FILES, INTERACTION_END, PEGAAM_ALERT, PEGAAM_EXCEPTIONS, PEGAAM_MAIN_DATA, PEGAAM_STDLOG_STATS]",
        names.toString());
  }
}
