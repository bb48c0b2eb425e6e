/*
 * Records one garbage-collection event. setField is called once per named value, matches the field
 * name by substring against the SunGCData keys, and stores the timestamp, per-generation and
 * whole-heap sizes and durations, and the collection kind. The getters report these values and
 * fall back to the sum of the three generations when a whole-heap total is still 0. The kind
 * starts as minor, becomes major on a major timestamp and becomes a CMS phase from CMSTIME text;
 * getCollectionType names it through COLLECTION_TYPES. Event time is computed as an offset from a
 * JVM start date the caller supplies.
 */
package com.lanritec.pla.util.gc.gcparser.sunparser;

import com.lanritec.pla.util.gc.gcparser.GCDetail;

import java.util.Calendar;
import java.util.Date;

public class SunGCDetail extends GCDetail implements SunGCData
{
    public static final String COPYRIGHT = "Copyright (c) 2007  Example Corp.";
    public static final String VERSION   = "$Id: SunGCDetail.java,v 1.3 2009/07/13 10:11:56 devuser Exp $";

    /**
     * Each CT_ value is an index into COLLECTION_TYPES, so the two must stay in the same order:
     * CT_CMS_REMARK is 6 and names "cms_remark".
     */
    public static final int CT_MAJOR  = 0;
    public static final int CT_MINOR  = 1;
    public static final int CT_CMS_INITIAL_MARK = 2;
    public static final int CT_CMS_CONCURRENT_MARK = 3;
    public static final int CT_CMS_CONCURRENT_PRECLEAN = 4;
    public static final int CT_CMS_CONCURRENT_ABORTABLE_PRECLEAN = 5;
    public static final int CT_CMS_REMARK = 6;
    public static final int CT_CMS_CONCURRENT_SWEEP = 7;
    public static final int CT_CMS_CONCURRENT_RESET = 8;
    public static final int CT_CMS_ABORTED_PRECLEAN = 9;
    public static final int CT_CONCURRENT = 10;
    public static final String[] COLLECTION_TYPES = {"major", "minor","cms_initial_mark","cms_concurrent_mark","cms_concurrent_preclean", "cms_concurrent_abortable_preclean", "cms_remark", "cms_concurrent_sweep", "cms_concurrent_reset", "cms_aborted_preclean", "concurrent"};
    
    /**
     * Indexes into the three-element gen_ arrays and into GEN_DESC.
     */
    public static final int GEN_YOUNG  = 0;
    public static final int GEN_TENURED = 1;
    public static final int GEN_PERM   = 2;
    
    public static final String[] GEN_DESC = {"Young", "Tenured", "Perm"};
    
    /**
     * Offset from JVM start as read from the timestamp field; getEventTime treats it as seconds
     * and multiplies it by 1000 to get milliseconds.
     */
    private double startTime                = 0;
    private double totalDuration            = 0;
    /**
     * A zero whole-heap figure or totalDuration means unset; the matching getters then add up the
     * three generations instead.
     */
    private double totalInitHeap            = 0;
    private double totalFinalHeap           = 0;
    private double totalAvailableHeap       = 0;
    private double [] gen_duration          = new double[3];
    private double [] gen_initHeap          = new double[3];
    private double [] gen_finalHeap         = new double[3];
    private double [] gen_avaliableHeap     = new double[3];
    private double youngmininitialHeap      = -1;
    private double oldmininitialHeap        = -1;
    private double totalmininitialHeap      = -1;
    /**
     * An event counts as minor unless a major timestamp or a recognised CMS phase changes it.
     */
    private int collectionType = CT_MINOR;
    private String youngCollector;
    private String tenuredCollector;
    private boolean tenuredCollection = false;
    private double cmsInitialMarkTime, cmsMarkTime, cmsPrecleanTime, cmsRemarkTime, cmsSweepTime, cmsResetTime, cmsOtherTime;
    
    /**
     * Puts the totals, generation arrays, collection kind, collectors and CMS times back to their
     * starting values so the instance can hold another event; the arrays are zeroed in place, not
     * reallocated.
     */
    protected void cleanForReuse()
    {
        startTime = 0;
        totalDuration=0;
        totalInitHeap=0;
        totalFinalHeap=0;
        totalAvailableHeap=0;
        for (int i=0; i<3; i++)
        {
            gen_duration[i] = 0;
            gen_initHeap[i] = 0;
            gen_finalHeap[i] = 0;
            gen_avaliableHeap[i] = 0;
        }
        collectionType = CT_MINOR;
        youngCollector = tenuredCollector = null;
        tenuredCollection = false;
        cmsInitialMarkTime = cmsMarkTime = cmsPrecleanTime = 0.0;
        cmsRemarkTime = cmsSweepTime = cmsResetTime = cmsOtherTime = 0.0;
    }
    
    /*
    * (non-Javadoc)
    * @see com.lanritec.pla.util.gc.gcparser.GCDetail#setField(java.lang.String, java.lang.String)
    */
    public void setField( String aField, String aText ) throws NumberFormatException
    {
        // Keys are tried in order, and the first one contained in the field name wins; a field
        // matching none is ignored.
        if ( aField.indexOf( GCMINORTIMESTAMP ) > -1 )
        {
            this.startTime = Double.parseDouble( aText );
        }
        else if ( aField.indexOf( GCMAJORTIMESTAMP ) > -1 )
        {
            this.startTime = Double.parseDouble( aText );
            tenuredCollection = true;
            collectionType = CT_MAJOR;
        }
        else if ( aField.indexOf( YOUNGGENINITIALHEAP ) > -1 )
        {
            // Heap text goes through calcMemory, so unparseable text stores -1 rather than
            // throwing.
            gen_initHeap[GEN_YOUNG] = calcMemory(aText);
        }
        else if ( aField.indexOf( YOUNGGENFINALHEAP ) > -1 )
        {
            gen_finalHeap[GEN_YOUNG] = calcMemory(aText);
        }
        else if ( aField.indexOf( YOUNGGENAVAILABLEHEAP ) > -1 )
        {
            gen_avaliableHeap[GEN_YOUNG] = calcMemory(aText);
        }
        else if ( aField.indexOf( YOUNGGCDURATION ) > -1 )
        {
            // Durations are stored as read, with no scaling.
            gen_duration[GEN_YOUNG] = Double.parseDouble( aText );
        }
        else if ( aField.indexOf( OLDGENINITIALHEAP ) > -1 )
        {
            gen_initHeap[GEN_TENURED] = calcMemory(aText);
        }
        else if ( aField.indexOf( OLDGENFINALHEAP ) > -1 )
        {
            gen_finalHeap[GEN_TENURED] = calcMemory(aText);
        }
        else if ( aField.indexOf( OLDGENAVAILABLEHEAP ) > -1 )
        {
            gen_avaliableHeap[GEN_TENURED] = calcMemory(aText);
        }
        else if ( aField.indexOf( OLDGCDURATION ) > -1 )
        {
            gen_duration[GEN_TENURED] = Double.parseDouble( aText );
        }
        else if ( aField.indexOf( PERMGENINITIALHEAP ) > -1 )
        {
            gen_initHeap[GEN_PERM] = calcMemory(aText);
        }
        else if ( aField.indexOf( PERMGENFINALHEAP ) > -1 )
        {
            gen_finalHeap[GEN_PERM] = calcMemory(aText);
        }
        else if ( aField.indexOf( PERMGENAVAILABLEHEAP ) > -1 )
        {
            gen_avaliableHeap[GEN_PERM] = calcMemory(aText);
        }
        else if ( aField.indexOf( TOTALINITIALHEAP ) > -1 )
        {
            this.totalInitHeap = calcMemory(aText);
        }
        else if ( aField.indexOf( TOTALFINALHEAP ) > -1 )
        {
            this.totalFinalHeap = calcMemory(aText);
        }
        else if ( aField.indexOf( TOTALAVAILABLEHEAP ) > -1 )
        {
            this.totalAvailableHeap = calcMemory(aText);
        }
        else if ( aField.indexOf( TOTALGCDURATION ) > -1 )
        {
            this.totalDuration = Double.parseDouble( aText );
        }
        else if ( aField.indexOf ( CMSTIME ) > -1 ){
            // the second token names the CMS phase, e.g. "CMS-concurrent-sweep:"
            String[] cmsTokens = aText.split(" ");
            // Only these four phases change the kind, and any other CMS text leaves it as it was.
            // Text without a space has no second token, so cmsTokens[1] throws
            // ArrayIndexOutOfBoundsException.
            if ( cmsTokens[1].indexOf ("CMS-concurrent-mark") > -1 ){ // convert this into concurrent event
                this.collectionType = CT_CMS_CONCURRENT_MARK;
            }
            else if ( cmsTokens[1].indexOf ("CMS-concurrent-sweep") > -1 ){  // convert in to concurrent sweep
                this.collectionType = CT_CMS_CONCURRENT_SWEEP;
            }
            else if ( cmsTokens[1].indexOf ("CMS-concurrent-reset") > -1 ){  // convert in to concurrent reset
                this.collectionType = CT_CMS_CONCURRENT_RESET;
            }
            else if ( cmsTokens[1].indexOf ("CMS-concurrent-abortable-preclean") > -1 ){  // abortable preclean
                this.collectionType = CT_CMS_CONCURRENT_ABORTABLE_PRECLEAN;
            }
         }
    }
    
    public String toString()
    {
        // Builds a multi-line summary: the event line, one line per generation in GEN_DESC order,
        // the collector names, then the CMS phase times.
        StringBuffer sb = new StringBuffer(256);
        sb.append("Collection Type: ");
        sb.append(getCollectionType());
        sb.append(", startTime: ").append(startTime);
        sb.append(" initial heap: ").append(totalInitHeap);
        sb.append(" final heap: ").append(totalFinalHeap);
        sb.append(" available heap: ").append(totalAvailableHeap);
        sb.append(" duration: ").append(totalDuration);
        sb.append("\nGenerational Info:\n");
        for (int i=0; i<3; i++)
        {
            sb.append("\t").append(GEN_DESC[i]).append(": initial size: ").append(gen_initHeap[i]).append(" final size: ").append(gen_finalHeap[i]);
            sb.append(" avaliable: ").append(gen_avaliableHeap[i]).append(" duration: ").append(gen_duration[i]).append("\n" );
        }
        sb.append("young collector: ");
        sb.append(youngCollector);
        sb.append("\ntenured collector: ");
        sb.append(tenuredCollector);
        sb.append("\n");
        sb.append("[CMS: initialMark:").append(this.cmsInitialMarkTime ).append(" mark:").append(this.cmsMarkTime );
        sb.append(" preclean:").append(this.cmsPrecleanTime ).append(" remark:").append(this.cmsRemarkTime );
        sb.append(" sweep:").append(this.cmsSweepTime ).append(" reset:").append(this.cmsResetTime ).append( " other:").append(this.cmsOtherTime ).append("]");
        sb.append("\n");

        return sb.toString();
    }
    
    public String getCollectionType()
    {
        // Maps the int kind to its name, for example CT_MINOR (1) to "minor".
        return COLLECTION_TYPES[collectionType];
    }
    
    public double getCompactTime()
    {
        return 0;
    }
    
    public double getDuration()
    {
        // Example: with no total duration and generation durations of 0.02 young, 0.15 tenured and
        // 0 perm, the result is 0.17.
        if (totalDuration == 0)
        {
            return gen_duration[GEN_PERM]+gen_duration[GEN_TENURED]+gen_duration[GEN_YOUNG];
        }
        return totalDuration;
    }
    
    public double getGarbageAmount()
    {
        // Uses the getters rather than the fields, so the generation-sum fallback applies here
        // too.
        return (getPreCollectionUsedMemory() - getPostCollectionUsedMemory());
    }
    
    public double getMarkTime()
    {
        return 0;
    }
    
    public double getSweepTime()
    {
        return 0;
    }
    
    public String getVendor()
    {
        // Returns the inherited jvmVendor field rather than a fixed name.
        return jvmVendor;
    }
    
    public Date getEventTime(Date aJVMStart)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(aJVMStart);
        // The offset is cut to whole milliseconds: startTime 12.3456 adds 12345 ms. A null
        // aJVMStart makes setTime throw NullPointerException.
        c.setTimeInMillis(c.getTimeInMillis() + (long)(startTime*1000));
        return c.getTime();
    }
    
    public double getStartTimeOffset()
    {
        return startTime;
    }
    
    public double getTotalInitialHeap()
    {
        return totalInitHeap;
    }
    
    public double getTotalFinalHeap()
    {
        return totalFinalHeap;
    }
    
    public double getTotalAvailableHeap()
    {
        return totalAvailableHeap;
    }
    
    /**
     * aGeneration must be one of the GEN_ constants, 0 to 2; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public double getGenerationInitialHeap(int aGeneration)
    {
        return gen_initHeap[aGeneration];
    }
    
    public double getGenerationFinalHeap(int aGeneration)
    {
        return gen_finalHeap[aGeneration];
    }
    
    public double getGenerationAvailableHeap(int aGeneration)
    {
        return gen_avaliableHeap[aGeneration];
    }
    
    public double getGenerationDuration(int aGeneration)
    {
        return gen_duration[aGeneration];
    }
    
    public int getType()
    {
        return collectionType;
    }
    
    public boolean isConcurrentEvent()
    {
        // Kinds 2 through 10, which cover every CMS phase and the generic concurrent kind, count
        // as concurrent; major and minor do not.
        if (collectionType >= CT_CMS_INITIAL_MARK && collectionType <= CT_CONCURRENT)
        {
            return true;
        }
        return false;
    }
    
    public double getRawTime()
    {
        // Returns the same value as getStartTimeOffset.
        return startTime;
    }
    
    public double getPostCollectionUsedMemory()
    {
		if (totalFinalHeap == 0)
        {
            // Example: with no total final heap set, tenured 3000, perm 500 and young 200 give
            // 3700.
            return gen_finalHeap[GEN_TENURED]+gen_finalHeap[GEN_PERM]+gen_finalHeap[GEN_YOUNG];
        }
        return totalFinalHeap;
    }
    
    public double getPreCollectionUsedMemory()
    {
        if (totalInitHeap == 0)
        {
            // Same fallback as getPostCollectionUsedMemory, applied to the initial sizes.
            return gen_initHeap[GEN_TENURED]+gen_initHeap[GEN_PERM]+gen_initHeap[GEN_YOUNG];
        }
        return totalInitHeap;
    }
    

    public double getOldPostCollectionUsedMemory()
    {
        // The old generation is the tenured slot.
        return gen_finalHeap[GEN_TENURED];
    }
    
    public double getOldPreCollectionUsedMemory()
    {
        return gen_initHeap[GEN_TENURED];
    }
    
    public double getPermPostCollectionUsedMemory()
    {
        return gen_finalHeap[GEN_PERM];
    }
    
    public double getPermPreCollectionUsedMemory()
    {
        return gen_initHeap[GEN_PERM];
    }
    
    public double getYoungPostCollectionUsedMemory()
    {
        return gen_finalHeap[GEN_YOUNG]; 
    }
    
    public double getYoungPreCollectionUsedMemory()
    {
     return gen_initHeap[GEN_YOUNG];   
    }
    
    public double getOldGCDuration()
    {
        return gen_duration[GEN_TENURED];
    }
   
    public double getPermGCDuration()
    {
        return gen_duration[GEN_PERM];
    }
  
    public double getYoungGCDuration()
    {
        return gen_duration[GEN_YOUNG];
    }
    
    // reads "<amount> <unit>", scaling megabyte values by 1000; -1 if unparseable
    private double calcMemory(String aText)
    {
        try
        {
            String[] memTokens = aText.split(" ");
            // Any unit token containing M counts: "64 M" gives 64000, while "512 K" stays 512. A
            // text with no space has no unit token and falls to the catch.
            if (memTokens[1].indexOf("M")>-1)
            {
                return Double.parseDouble(memTokens[0])*1000;
            }
            return Double.parseDouble(memTokens[0]);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

     
}
