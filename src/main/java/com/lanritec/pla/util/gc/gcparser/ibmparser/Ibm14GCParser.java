/*
 * Reads an IBM 1.4.2 verbose GC text log line by line and turns each block, running from a line
 * that fully matches the grammar's start parser through the first line that fully matches its end
 * parser, into an IBM142GCDetail handed to populateGCEvent. The grammar is rebuilt from the given
 * stream on each parseandPersistGCLog call, and the first call reads the constructor's reader to
 * its end.
 */
package com.lanritec.pla.util.gc.gcparser.ibmparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.util.gc.gcparser.GCDetail;
import com.lanritec.pla.util.gc.gcparser.GCParser;
import com.lanritec.pla.util.parser.PatternBuilder;
import com.lanritec.pla.util.parser.PatternMap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;

import sjm.parse.Parser;
import sjm.parse.tokens.TokenAssembly;

/**
 * Parser for IBM 1.4.2 Verbose GC logs. Only GC type of events are handled
 * for 1.4.2. CON/AF/SYS type of events will not handled.
 * 
 */
public class Ibm14GCParser
        extends GCParser {

    private static final Logger oLog = Logger
            .getLogger(Ibm14GCParser.class);
    /**
     * Reader supplied by the caller; parseandPersistGCLog wraps it in a BufferedReader and does
     * not close it.
     */
    private InputStreamReader isr = null;

    /**
     * Custom constructor
     * 
     * @param aIsr
     *            InputStream from the Logfile.
     */
    public Ibm14GCParser(InputStreamReader aIsr) {
        this.isr = aIsr;
    }

    public int parseandPersistGCLog(boolean persisttoDB, Date startDate, Date endDate, java.io.InputStream grammarFileInputStream) {
        int count = 0;
        // Forcefully calling buildGrammar.
        PatternBuilder.buildGrammar("IBM", grammarFileInputStream);
        try {
            BufferedReader reader = new BufferedReader(this.isr);
            StringBuffer gcReader = new StringBuffer();
            boolean gcevent = false;
            String gcLine = reader.readLine();
            // IBM 1.4.2 parsing is restricted to GC type of events.
            PatternMap patternMap = PatternBuilder.getGrammarPatternMap();
            HashMap helperMap = patternMap.getHelperMap();
            HashMap helper = (HashMap) helperMap.get("IBM");
            Parser gcstartParser = (Parser) helper.get("ibmgcStart");
            Parser gcendParser = (Parser) helper.get("ibmgcEnd");
            while (gcLine != null) {
                // A line starts a block only if the start parser matches it entirely; lines
                // outside blocks are skipped.
                if (null != gcstartParser.completeMatch(new TokenAssembly(gcLine))) {
                    gcReader.append(gcLine);
                    // Lines are joined with no separator up to and including the first one that
                    // fully matches the end parser; if the start line itself matches, the block is
                    // that one line, and at end of input the partial block is still handed on.
                    while (null != gcLine && null == gcendParser.completeMatch(new TokenAssembly(gcLine))) {
                        gcLine = reader.readLine();
                        if (null != gcLine)
                            gcReader.append(gcLine);
                    }

                    IBM142GCDetail gcDetail = new IBM142GCDetail();
                    // Only events for which populateGCEvent returns true are counted; the dates
                    // and the persistence flag are passed on to it.
                    gcevent = this.populateGCEvent(gcReader.toString(), "IBM", gcDetail, persisttoDB, startDate, endDate);
                    if (gcevent)
                        count++;
                    // Clears the buffer so the next block starts empty.
                    gcReader.delete(0, gcReader.length());
                }
                gcLine = reader.readLine();
            }
        } catch (Exception e) {
            // Any exception ends parsing, and the count reached so far is returned.
            oLog.error("Excpetion in parsing IBM 1.4 logs", e);
        }
        return count;
    }


    @Override
    public GCDetail getNextGCEvent(int aIndex) {
        // Always returns null; events are handed to populateGCEvent as they are read instead.
        return null;
    }

    public int parse(InputStream grammarFileInputStream) {
        return this.parseandPersistGCLog(false, null, null, grammarFileInputStream);
    }

    public int parse(java.util.Date aStartDate, java.util.Date aEndDate, InputStream grammarFileInputStream) {
        return this.parseandPersistGCLog(false, aStartDate, aEndDate, grammarFileInputStream);
    }

}
