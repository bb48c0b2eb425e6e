/*
 * Reads a JRockit GC log line by line from the reader supplied to the constructor. Each line is
 * turned into a fresh JRockitGCDetail by the inherited populateGCEvent, and the lines for which it
 * returns true are counted. The grammar stream is loaded with PatternBuilder.buildGrammar under
 * vendor key "BEA" before any line is processed. Both parse overloads go through
 * parseandPersistGCLog with persistence off.
 */
package com.lanritec.pla.util.gc.gcparser.jrockitparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.util.gc.gcparser.GCDetail;
import com.lanritec.pla.util.gc.gcparser.GCParser;
import com.lanritec.pla.util.parser.PatternBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class JRockitGCParser extends GCParser
{
    private static final Logger oLog =Logger.getLogger(JRockitGCParser.class);


    /**
     * Wrapped in a new BufferedReader on each parse call and never closed here.
     */
    private InputStreamReader isr ;

    public int parseandPersistGCLog(boolean aPersisttoDB,Date startDate,Date endDate, InputStream grammarFileInputStream)
    { int count=0;
       try
        {
            boolean gcevent;
            BufferedReader reader = new BufferedReader(isr);
            String gcLine          = reader.readLine();

            PatternBuilder.buildGrammar("BEA", grammarFileInputStream);
            while (gcLine != null)
            {
                // A new detail per line, so nothing from one line carries into the next.
                GCDetail gcDetail = new JRockitGCDetail();
                gcevent=populateGCEvent(gcLine, "BEA", gcDetail,aPersisttoDB,startDate,endDate); 
                if(gcevent)
                    {
                    count++;
                   
                    }
                gcLine = reader.readLine();
            }
        } catch (Exception e)
        {
            // Any exception ends the loop, and the count reached so far is still returned.
            oLog.error("Excpetion in parsing Jrockit logs", e);
        }
        return count;
    }

    public JRockitGCParser (InputStreamReader aIsr){
        this.isr =aIsr;
    }
    
    public int parse (InputStream grammarFileInputStream)
    {
        return parseandPersistGCLog(false,null,null, grammarFileInputStream);
    }

    public int parse(Date aStartDate, Date aEndDate, InputStream grammarFileInputStream)
    {
        return parseandPersistGCLog(false, aStartDate, aEndDate, grammarFileInputStream);
    }
   
    
    
}
