/*
 * Records one garbage-collection event from a JRockit log. setField is called once per named value
 * and routes it into the fields below by a substring match on the field name; the GCDetail getters
 * then read those fields back. Nursery values are also written into the whole-heap fields. A
 * TOTAL* value for the same quantity therefore replaces them if it comes later and is replaced by
 * them if it comes earlier, so the order of setField calls decides what getPreCollectionUsedMemory
 * and related getters report. Durations are divided by 1000 on entry, the date is parsed from the
 * log's own text, and cleanForReuse returns every field to zero or null.
 */
package com.lanritec.pla.util.gc.gcparser.jrockitparser;

import com.lanritec.pla.util.gc.gcparser.GCDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class JRockitGCDetail extends GCDetail implements JRockitGCData
{
    public static final String COPYRIGHT    = "Copyright (c) 2008  Example Corp.";
    public static final String VERSION      = "$Id: JRockitGCDetail.java,v 1.2 2009/05/22 09:38:11 devuser Exp $";
    /**
     * Holds "minor" or "major" once a NURSERYGC or MAJORGC field arrives; it is null until then
     * and after cleanForReuse.
     */
    private String             mCollectionType;
    
    private double             mDuration;
    
    private double             mEventStart;
    
    private double             mEventEnd;
    
    /**
     * Written by both NURSERYAVAILABLEHEAP and TOTALAVAILABLEHEAP; whichever setField call comes
     * last wins.
     */
    private double             mTotalMem;
    
    /**
     * Shared by the nursery and total initial-heap fields with the same last-write-wins rule;
     * mPostCollectionMem below follows that rule for the final heap.
     */
    private double             mPreCollectionMem;
    
    private double             mPostCollectionMem;
    
    /**
     * The nursery-only copies keep their values even when TOTAL* fields replace the shared ones,
     * so the young-generation getters still report nursery figures.
     */
    private double             mnurseryPreCollectionMem;

    private double             mnurseryPostCollectionMem;

    private double             mnurseryTotalMem;

    private double             mnurseryDuration;
    
    /**
     * Absolute time of the event, taken from the log's date text; stays null if no GCDATE field
     * arrives or its text fails to parse.
     */
    private Date               mEventTime;

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getCollectionType()
     */
    public String getCollectionType()
    {
        return mCollectionType;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getCompactTime()
     */
    public double getCompactTime()
    {
        // Compaction, mark and sweep phases are not split out for this format, so these phase
        // getters report 0.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getDuration()
     */
    public double getDuration()
    {
        return mDuration;
    }

    /* (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getEventTime(java.util.Date)
     */
    public Date getEventTime(Date aJVMStart)
    {
       // The JVM start argument is ignored because the log carries its own calendar date rather
       // than an offset.
       return mEventTime;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getGarbageAmount()
     */
    public double getGarbageAmount()
    {
        // Reads the shared fields, so pre 5000 and post 1200 give 3800, in whatever unit the log
        // gave; no unit conversion is applied.
        return mPreCollectionMem - mPostCollectionMem;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getMarkTime()
     */
    public double getMarkTime()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getSweepTime()
     */
    public double getSweepTime()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#getVendor()
     */
    public String getVendor()
    {
        return "BEA";
    }

    /**
     * Parses a logged date, dropping the fractional part of decimal tokens.
     * @param aDateText
     */
    public static Date parseDate(String aDateText) throws ParseException
    {
        String date = "";
        // Digits with an optional fractional part. The possessive ++ stops backtracking, and
        // matches() requires the whole token to fit.
        String regNum = "\\d++(\\.\\d+)?";
        StringTokenizer tokenizer = new StringTokenizer(aDateText);
        // The array is sized by countTokens before any token is consumed, so the loop below fills
        // it exactly.
        String[] dateTokens = new String[tokenizer.countTokens()];
        int tokenIndex = 0;
        while (tokenizer.hasMoreTokens())
        {
            dateTokens[tokenIndex] = tokenizer.nextToken();
            tokenIndex++;
        }
        for (int index = 0; index < dateTokens.length; index++)
        {
            int dotIndex = dateTokens[index].indexOf(".");
            // Only all-numeric tokens with a dot are cut. "30.125" becomes "30" and "7" stays "7",
            // while "30.5s" or "10:15" fails regNum and is kept whole.
            if(dateTokens[index].matches(regNum) && dotIndex > -1)
            {
                dateTokens[index] = dateTokens[index].substring(0,dotIndex);
            }
            
            // Tokens are rejoined with single spaces, which leaves a trailing space;
            // DateFormat.parse(String) stops at the end of the pattern and ignores the rest, so
            // that space does no harm.
            date += dateTokens[index] +" ";
        }
        
        // The colons are separate tokens in the log, hence the spaced pattern. Day and month names
        // are read in English, as the log writes them.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH : mm : ss yyyy", Locale.ENGLISH);
        // Throws ParseException when the text does not start with the expected layout; setField
        // swallows it.
        return sdf.parse(date);
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.lanritec.pla.util.gc.gcparser.GCDetail#setField(java.lang.String, java.lang.String)
     */
    public void setField( String field, String text ) throws NumberFormatException
    {
        // Branches are tried in order and match by substring, so a field containing several keys
        // takes the first match. NURSERYGCDURATION is therefore tested before NURSERYGC.
        if ( field.indexOf( GCDATE ) > -1 )
            {
            try 
            {
                mEventTime = parseDate(text);
            } catch (Exception e) {
                // an unparseable date leaves the event time unset
            }
            

        }
        else if ( field.indexOf( NURSERYINITIALHEAP ) > -1 )
        {
            
            // Non-numeric text makes Double.parseDouble throw NumberFormatException before
            // anything is assigned; that exception reaches the caller from every numeric branch.
            mnurseryPreCollectionMem = Double.parseDouble(text);
            mPreCollectionMem      = Double.parseDouble( text );
        }
        else if ( field.indexOf( NURSERYFINALHEAP ) > -1 )
        {
            
            mnurseryPostCollectionMem = Double.parseDouble(text);
            mPostCollectionMem = Double.parseDouble( text );
        }
        else if ( field.indexOf( NURSERYAVAILABLEHEAP ) > -1 )
        {
            mnurseryTotalMem = Double.parseDouble(text);
            
        	// this value can be reset by TOTALAVAILABLEHEAP; set here so it takes effect if that value is not present
            mTotalMem = Double.parseDouble( text );
        }
        else if ( field.indexOf( TOTALINITIALHEAP ) > -1 )
        {
            // If a nursery initial-heap field arrives after this one, it overwrites the value
            // again.
            mPreCollectionMem      = Double.parseDouble( text );
        }
        else if ( field.indexOf( TOTALFINALHEAP ) > -1 )
        {
            mPostCollectionMem = Double.parseDouble( text );
        }
        else if ( field.indexOf( TOTALAVAILABLEHEAP ) > -1 )
        {
            mTotalMem = Double.parseDouble( text );
        }
        else if ( field.indexOf( TOTALGCDURATION ) > -1 )
        {
            // Scaled down by 1000 on entry: text "250" stores 0.25.
            mDuration = Double.parseDouble( text )/1000.0;
        }
        else if ( field.indexOf( NURSERYGCDURATION ) > -1 )
        {
            // The nursery pause also stands for the overall one, as the nursery heap values do.
            mnurseryDuration = Double.parseDouble( text )/1000.0;
            mDuration = mnurseryDuration;
        }
        else if ( field.indexOf( NURSERYGC ) > -1 )
        {
            // These match the "minor" and "major" entries of SunGCDetail.COLLECTION_TYPES. A field
            // name containing none of the keys falls through every branch and is ignored.
            mCollectionType = "minor";
        }
        else if ( field.indexOf( MAJORGC ) > -1 )
        {
            mCollectionType = "major";
        }
    }

    public double getEventStart()
    {
        return mEventStart;
    }

    public double getEventEnd()
    {
        return mEventEnd;
    }
    
    public double getTotalMem()
    {
        return mTotalMem;
    }
    
    public double getPreCollectionUsedMemory()
    {
        return mPreCollectionMem;
    }
    
    public double getPostCollectionUsedMemory()
    {
        return mPostCollectionMem;
    }

    /**
     * Old and permanent generation figures are not recorded for this format, so these getters
     * report 0.
     */
    public double getOldPreCollectionUsedMemory()
    {
        return 0;
    }
    
    public double getOldPostCollectionUsedMemory()
    {
        return 0;
    }
    
    public double getPermPreCollectionUsedMemory()
    {
        return 0;
    }

    public double getPermPostCollectionUsedMemory()
    {
        return 0;
    }

    public double getYoungPreCollectionUsedMemory()
    {
        // The nursery is reported as the young generation.
        return mnurseryPreCollectionMem; 
    }

    public double getYoungPostCollectionUsedMemory()
    {
       return mnurseryPostCollectionMem; 
    }

    public double getOldGCDuration()
    {
        return 0;
    }

    public double getPermGCDuration()
    {
        return 0;
    }

    public double getYoungGCDuration()
    {
    // Zero unless a NURSERYGCDURATION field was seen; TOTALGCDURATION does not touch it.
    return mnurseryDuration;   
    }

    /**
     * Returns each of the twelve instance fields to the zero or null a new instance starts with,
     * so one object can record a fresh event.
     */
    protected void cleanForReuse()
    {
        mCollectionType = null;
        mDuration       = 0;
        mEventStart     = 0;
        mEventEnd       = 0;
        mTotalMem       = 0;
        mPreCollectionMem  = 0;
        mPostCollectionMem = 0;
        mnurseryPreCollectionMem  = 0;
        mnurseryPostCollectionMem = 0;
        mnurseryTotalMem          = 0;
        mnurseryDuration          = 0;
        mEventTime = null;
    }

   
}
