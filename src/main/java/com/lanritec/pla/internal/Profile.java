/*
 * Holds the current profile name per thread, so each request thread sees only the profile it set;
 * a thread with none set, or one that has called clear, reads "DEFAULT".
 */
package com.lanritec.pla.internal;

import org.apache.log4j.Logger;

public class Profile {
  private static final Logger oLog = Logger.getLogger(Profile.class);
  private static ThreadLocal mProfileName = new ThreadLocal();

  public static final String get() {
    String profile = (String) mProfileName.get();

    if (profile == null) {
      profile = "DEFAULT";
    }

    return profile;
  }

  public static final void put(String aProfileName) {
    oLog.info("Setting profile to " + aProfileName);
    if (mProfileName != null) {
      mProfileName.set(aProfileName);
    }
  }

  public static final void clear() {
    if (mProfileName != null) {
      mProfileName.set(null);
    }
  }

}
