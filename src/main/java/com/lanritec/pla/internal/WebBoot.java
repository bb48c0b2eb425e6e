/*
 * Servlet lifecycle listener: at startup it takes one connection from DerbyAccess and hands it
 * straight back, so connection setup runs before the first request; at shutdown it closes the
 * pooled connections.
 */
package com.lanritec.pla.internal;

import com.lanritec.pla.DerbyAccess;

import java.sql.Connection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WebBoot implements ServletContextListener {

  public WebBoot() {
  }

  public void contextDestroyed(ServletContextEvent aEvent) {
    DerbyAccess.getInstance().clearConnections();
    System.out.println("contextDestroyed");
  }

  public void contextInitialized(ServletContextEvent aEvent) {
    System.out.println("contextInitialized");
    Connection conn = DerbyAccess.getInstance().getConnection();
    DerbyAccess.getInstance().releaseConnection(conn);
  }
}
