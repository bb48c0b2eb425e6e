/*
 * Base for one parsed GC log event: subclasses supply the vendor-specific timings and memory
 * figures through the abstract getters, and setField fills them from parsed text. The concrete
 * slope methods combine those figures with the first collection time and initial memory that
 * GCEvent reports for the log name set by setGcLogName. mFieldsMapped is a running tally that
 * callers raise through incrementFieldsMapped.
 */
package com.lanritec.pla.util.gc.gcparser;

import java.util.Date;

public abstract class GCDetail {
  public static final String COPYRIGHT = "Copyright (c) 2007  Example Corp.";
  public static final String VERSION = "$Id: GCDetail.java,v 1.2 2009/07/13 10:11:31 devuser Exp $";

  protected int mFieldsMapped;

  public String pattern;
  public String jvmVendor;
  private String gcLogName;

  public void incrementFieldsMapped(int i) {
    mFieldsMapped += i;
  }

  public int getFieldsMapped() {
    return mFieldsMapped;
  }

  public abstract double getGarbageAmount();

  public abstract String getCollectionType();

  public abstract String getVendor();

  public abstract double getDuration();

  public abstract double getMarkTime();

  public abstract double getSweepTime();

  public abstract double getCompactTime();

  public abstract Date getEventTime(Date gcLogDate);

  public abstract double getPreCollectionUsedMemory();

  public abstract double getPostCollectionUsedMemory();

  public abstract double getYoungPreCollectionUsedMemory();

  public abstract double getYoungPostCollectionUsedMemory();

  public abstract double getOldPreCollectionUsedMemory();

  public abstract double getOldPostCollectionUsedMemory();

  public abstract double getPermPreCollectionUsedMemory();

  public abstract double getPermPostCollectionUsedMemory();

  public abstract double getYoungGCDuration();

  public abstract double getOldGCDuration();

  public abstract double getPermGCDuration();


  /**
   * Adds two angles, each the atan of memory change over time elapsed since the first young
   * collection, one before this event and one after it. Example: with initial 100, pre 200 at time
   * 1000, and post 50 with duration 10, the result is atan(0.1) + atan(-50/1010), about 0.0997 -
   * 0.0495 = 0.0502.
   */
  public double getYoungSlope() {
    try {
      double preSlope, postSlope;

      double youngInitialMem = GCEvent.getInitialYoungMemoryUsed(gcLogName);
      Date firstGCDate = GCEvent.getFirstYoungGCTime(gcLogName);
      long firstGCTime = firstGCDate.getTime();

      // When the initial-memory lookup gives -1, the result falls back to the young memory change
      // divided by the collection duration rather than an angle.
      if (youngInitialMem != -1) {
        // The time difference is a long; for the first collection itself it is zero, so the
        // quotient is infinite or NaN, and atan then gives plus or minus pi/2 or NaN rather than
        // throwing.
        preSlope = Math.atan((this.getYoungPreCollectionUsedMemory() - youngInitialMem) / (this.getEventTime(firstGCDate).getTime() - firstGCTime));
        double postGCTime = this.getEventTime(firstGCDate).getTime() + this.getYoungGCDuration();
        postSlope = Math.atan((this.getYoungPostCollectionUsedMemory() - youngInitialMem) / (postGCTime - firstGCTime));
        return (preSlope + postSlope);
      }
      else {
        return ((this.getYoungPostCollectionUsedMemory() - this.getYoungPreCollectionUsedMemory()) / this.getYoungGCDuration());
      }
    }
    catch (Exception e) {
      // Any exception, such as a null first-collection date, becomes -1.
      return -1; //-1 indicates a dummy result
    }
  }

  /**
   * Same calculation as getYoungSlope, but using the old-generation figures and the first old
   * collection.
   */
  public double getOldSlope() {
    try {
      double preSlope, postSlope;

      double oldInitialMem = GCEvent.getInitialOldMemoryUsed(gcLogName);
      Date firstGCDate = GCEvent.getFirstOldGCTime(gcLogName);
      long firstGCTime = firstGCDate.getTime();

      if (oldInitialMem != -1) {
        preSlope = Math.atan((this.getOldPreCollectionUsedMemory() - oldInitialMem) / (this.getEventTime(firstGCDate).getTime() - firstGCTime));
        double postGCTime = this.getEventTime(firstGCDate).getTime() + this.getOldGCDuration();
        postSlope = Math.atan((this.getOldPostCollectionUsedMemory() - oldInitialMem) / (postGCTime - firstGCTime));
        return (preSlope + postSlope);
      }
      else {
        return ((this.getOldPostCollectionUsedMemory() - this.getOldPreCollectionUsedMemory()) / this.getOldGCDuration());
      }
    }
    catch (Exception e) {
      return -1; //-1 indicates a dummy result
    }
  }

  /**
   * Same calculation over the total heap figures, the first collection of any kind, and the full
   * event duration.
   */
  public double getTotalSlope() {
    try {
      double preSlope, postSlope;

      double totalInitialMem = GCEvent.getInitialTotalMemoryUsed(gcLogName);
      Date firstGCDate = GCEvent.getFirstGCTime(gcLogName);
      long firstGCTime = firstGCDate.getTime();

      if (totalInitialMem != -1) {
        preSlope = Math.atan((this.getPreCollectionUsedMemory() - totalInitialMem) / (this.getEventTime(firstGCDate).getTime() - firstGCTime));
        double postGCTime = this.getEventTime(firstGCDate).getTime() + this.getDuration();
        postSlope = Math.atan((this.getPostCollectionUsedMemory() - totalInitialMem) / (postGCTime - firstGCTime));
        return (preSlope + postSlope);
      }
      else {
        return ((this.getPostCollectionUsedMemory() - this.getPreCollectionUsedMemory()) / this.getDuration());
      }
    }
    catch (Exception e) {
      return -1; //-1 indicates a dummy result
    }
  }

  public abstract void setField(String aField, String aText) throws NumberFormatException;

  public String getPattern() {
    return pattern;
  }

  /**
   * @return the gcLogName
   */
  public String getGcLogName() {
    return gcLogName;
  }

  /**
   * @param aGcLogName the gcLogName to set
   */
  public void setGcLogName(String aGcLogName) {
    this.gcLogName = aGcLogName;
  }
}
