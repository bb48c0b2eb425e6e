/*
 * Keeps the profile name in the HTTP session under "profile" and copies it into the calling
 * thread's Profile, storing "DEFAULT" in the session when none is set.
 */
package com.lanritec.pla.internal;

import javax.servlet.http.HttpSession;

public class ProfileManager {

  public static void initializeCurrentProfile(HttpSession aSession) {
    String profile = (String) aSession.getAttribute("profile");

    if (profile == null) {
      profile = "DEFAULT";
      aSession.setAttribute("profile", profile);
    }
    Profile.put(profile);
  }

  public static void changeCurrentProfile(HttpSession aSession, String aProfileName) {
    aSession.setAttribute("profile", aProfileName);
    // Going through initializeCurrentProfile also applies the default when aProfileName is null.
    initializeCurrentProfile(aSession);
  }
}
