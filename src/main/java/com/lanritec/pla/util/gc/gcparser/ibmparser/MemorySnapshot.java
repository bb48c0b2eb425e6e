package com.lanritec.pla.util.gc.gcparser.ibmparser;

/**
 * Abstraction for GC Snapshot of the Memory. Encapsulated the 4 segments of the Java Heap (nursery, tenured, soa, loa).
 * Generational Heap is nursery + tenured.
 * Sub-Allocation or Portable Heap is soa + loa.
 */
public class MemorySnapshot {
    public static final String COPYRIGHT = "Copyright (c) 2007  Example Corp.";
    public static final String VERSION = "$Id: MemorySnapshot.java,v 1.1 2009/05/11 13:47:00 asmith Exp $";

    /**
     * Byte counts are 0 when the log omits the attribute. tenureAge is set only from the nursery
     * element.
     */
    public long nurseryFreeBytes;
    public long nurseryTotalBytes;
    public int tenureAge;

    public long tenuredFreeBytes;
    public long tenuredTotalBytes;

    public long soaFreeBytes;
    public long soaTotalBytes;

    public long loaFreeBytes;
    public long loaTotalBytes;
}
