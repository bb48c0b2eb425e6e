/*
 * Holds one cycle's values as the grammar parser sets them by name through setField, and derives
 * the memory and time figures that GCParser.persistGCEvent stores. Byte counts stay raw until a
 * getter divides them by 1024. Millisecond times become seconds as they are set. Only the old
 * generation and total getters report memory.
 */
package com.lanritec.pla.util.gc.gcparser.ibmparser;

import com.lanritec.pla.util.gc.gcparser.GCDetail;
import com.lanritec.pla.util.gc.gcparser.jrockitparser.JRockitGCDetail;

import java.util.Date;

/**
 * One GC cycle of an IBM 1.4.2 verbose GC log. The heap is not generational, so every cycle is a
 * major collection of the whole heap, reported as the tenured generation. Sizes are in K and
 * durations in seconds.
 */
public class IBM142GCDetail extends GCDetail {

    public static final String GCDATE = "GCDATE";
    public static final String FREEDBYTES = "FREEDBYTES";
    public static final String FREEBYTES = "FREEBYTES";
    public static final String TOTALBYTES = "TOTALBYTES";
    public static final String GCTIME = "GCTIME";
    public static final String MARKTIME = "MARKTIME";
    public static final String SWEEPTIME = "SWEEPTIME";
    public static final String COMPACTTIME = "COMPACTTIME";

    private Date mEventTime;
    private double mFreedBytes;
    private double mFreeBytes;
    private double mTotalBytes;
    private double mDuration;
    private double mMarkTime;
    private double mSweepTime;
    private double mCompactTime;

    /**
     * A field name that matches none of the constants is ignored. A number that will not parse
     * throws NumberFormatException to the caller, while a bad date is swallowed.
     */
    public void setField(String aField, String aText) throws NumberFormatException {
        if (aField.equals(GCDATE)) {
            try {
                mEventTime = JRockitGCDetail.parseDate(aText);
            } catch (Exception e) {
                // an unparseable date leaves the event time unset
            }
        } else if (aField.equals(FREEDBYTES)) {
            mFreedBytes = Double.parseDouble(aText);
        } else if (aField.equals(FREEBYTES)) {
            mFreeBytes = Double.parseDouble(aText);
        } else if (aField.equals(TOTALBYTES)) {
            mTotalBytes = Double.parseDouble(aText);
        } else if (aField.equals(GCTIME)) {
            // Milliseconds to seconds: a GCTIME of 250 is stored as 0.25.
            mDuration = Double.parseDouble(aText) / 1000.0;
        } else if (aField.equals(MARKTIME)) {
            mMarkTime = Double.parseDouble(aText) / 1000.0;
        } else if (aField.equals(SWEEPTIME)) {
            mSweepTime = Double.parseDouble(aText) / 1000.0;
        } else if (aField.equals(COMPACTTIME)) {
            mCompactTime = Double.parseDouble(aText) / 1000.0;
        }
    }

    public String getCollectionType() {
        return "major";
    }

    public String getVendor() {
        return "IBM";
    }

    /**
     * aJVMStart is not used because the log holds absolute dates. The result is null when GCDATE
     * was never set or could not be parsed.
     */
    public Date getEventTime(Date aJVMStart) {
        return mEventTime;
    }

    public double getDuration() {
        return mDuration;
    }

    public double getMarkTime() {
        return mMarkTime;
    }

    public double getSweepTime() {
        return mSweepTime;
    }

    public double getCompactTime() {
        return mCompactTime;
    }

    public double getGarbageAmount() {
        // Freed bytes in K: 262144 bytes gives 256.
        return mFreedBytes / 1024;
    }

    /**
     * What was free after the cycle, less what it freed, was free before it.
     */
    public double getPreCollectionUsedMemory() {
        // Example: total 1048576, free 524288, freed 262144 gives (1048576 - 262144) / 1024 = 768
        // K before the cycle, against 512 K after it.
        return (mTotalBytes - (mFreeBytes - mFreedBytes)) / 1024;
    }

    public double getPostCollectionUsedMemory() {
        return (mTotalBytes - mFreeBytes) / 1024;
    }

    /**
     * The old generation figures are the whole-heap figures.
     */
    public double getOldPreCollectionUsedMemory() {
        return getPreCollectionUsedMemory();
    }

    public double getOldPostCollectionUsedMemory() {
        return getPostCollectionUsedMemory();
    }

    public double getOldGCDuration() {
        return mDuration;
    }

    /**
     * With no young or perm generation, these getters report zero.
     */
    public double getYoungPreCollectionUsedMemory() {
        return 0;
    }

    public double getYoungPostCollectionUsedMemory() {
        return 0;
    }

    public double getPermPreCollectionUsedMemory() {
        return 0;
    }

    public double getPermPostCollectionUsedMemory() {
        return 0;
    }

    public double getYoungGCDuration() {
        return 0;
    }

    public double getPermGCDuration() {
        return 0;
    }
}
