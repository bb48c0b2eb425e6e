package com.lanritec.pla.util.gc.gcparser.ibmparser;

import com.lanritec.pla.util.gc.gcparser.GCDetail;

import java.util.Date;

/**
 * One af, sys or con event of an IBM 1.5 verbose GC log, as IBM150GCParser fills it. Memory is
 * reported in K, as for the other vendors, and durations in seconds.
 */
public class IBM150GCDetail extends GCDetail {

    // high-level event: af, sys or con
    public String hlEventType;
    public String hlSubType;
    public String hlId;
    public Date hlEventTime;
    public double hlIntervalMs;
    public double hlTotalTimeMs;
    public String conEvent;
    public long afAmount;
    public MemorySnapshot preCollection;
    public MemorySnapshot postCollection;

    // position of the event in the merged document
    public int lineNo;
    public int colNo;
    public int charOffset;

    // the gc element inside the event
    public String gcId;
    public String gcType;
    public String gcTotalId;
    public double gcIntervalMs;
    public String gcWarningDetails;
    public int gcClassUnloadedCount;
    public double gcClassUnloadedTimeMs;
    public long gcSoftRefs;
    public long gcWeakRefs;
    public long gcPhantomRefs;
    public long gcObjectsQueuedForFinalization;
    public long gcCompactionCount;
    public long gcCompactionBytes;
    public String gcCompactionReason;
    public double gcMarkTime;
    public double gcSweepTime;
    public double gcCompactTime;
    public double gcTotalTime;
    public MemorySnapshot postGc;
    public long gcFlippedObjectCount;
    public long gcFlippedBytes;
    public long gcTenuredObjectCount;
    public long gcTenuredBytes;
    public int gcScavengerTiltRatio;
    public String gcScavengerFailureType;
    public long gcScavengerFailureObjectCount;
    public long gcScavengerFailureBytes;

    /**
     * An af of type nursery is a minor collection, a con event a concurrent one, any other a major.
     */
    public String getCollectionType() {
        if ("af".equals(hlEventType) && "nursery".equals(hlSubType))
            return "minor";
        if ("con".equals(hlEventType))
            return "concurrent";
        return "major";
    }

    public String getVendor() {
        return "IBM";
    }

    public Date getEventTime(Date aJVMStart) {
        return hlEventTime;
    }

    public double getDuration() {
        return hlTotalTimeMs / 1000.0;
    }

    public double getMarkTime() {
        return gcMarkTime / 1000.0;
    }

    public double getSweepTime() {
        return gcSweepTime / 1000.0;
    }

    public double getCompactTime() {
        return gcCompactTime / 1000.0;
    }

    public double getGarbageAmount() {
        return getPreCollectionUsedMemory() - getPostCollectionUsedMemory();
    }

    /**
     * Bytes in use, total less free, in K. A missing snapshot counts as 0.
     */
    private static double usedK(MemorySnapshot aMem, boolean aNursery, boolean aTenured) {
        if (aMem == null)
            return 0;
        long used = 0;
        if (aNursery)
            used += aMem.nurseryTotalBytes - aMem.nurseryFreeBytes;
        if (aTenured)
            used += aMem.tenuredTotalBytes - aMem.tenuredFreeBytes;
        return used / 1024.0;
    }

    public double getPreCollectionUsedMemory() {
        return usedK(preCollection, true, true);
    }

    public double getPostCollectionUsedMemory() {
        return usedK(postCollection, true, true);
    }

    public double getYoungPreCollectionUsedMemory() {
        return usedK(preCollection, true, false);
    }

    public double getYoungPostCollectionUsedMemory() {
        return usedK(postCollection, true, false);
    }

    public double getOldPreCollectionUsedMemory() {
        return usedK(preCollection, false, true);
    }

    public double getOldPostCollectionUsedMemory() {
        return usedK(postCollection, false, true);
    }

    /**
     * The log has no permanent generation.
     */
    public double getPermPreCollectionUsedMemory() {
        return 0;
    }

    public double getPermPostCollectionUsedMemory() {
        return 0;
    }

    public double getYoungGCDuration() {
        return "minor".equals(getCollectionType()) ? getDuration() : 0;
    }

    public double getOldGCDuration() {
        return "major".equals(getCollectionType()) ? getDuration() : 0;
    }

    public double getPermGCDuration() {
        return 0;
    }

    /**
     * The parser sets the public fields directly, so there are no named fields to set.
     */
    public void setField(String aField, String aText) throws NumberFormatException {
    }
}
