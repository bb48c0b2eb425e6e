package com.lanritec.pla.util.gc.gcparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.util.gc.gcparser.ibmparser.IBM150GCParser;
import com.lanritec.pla.util.gc.gcparser.ibmparser.Ibm14GCParser;
import com.lanritec.pla.util.gc.gcparser.jrockitparser.JRockitGCParser;
import com.lanritec.pla.util.gc.gcparser.sunparser.SunGCParser;
import com.lanritec.pla.util.parser.PatternBuilder;
import com.lanritec.pla.util.parser.TokenMap;

import java.io.BufferedInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sjm.parse.Assembly;
import sjm.parse.Parser;
import sjm.parse.tokens.TokenAssembly;

/**
 * Base of the parsers of one GC log each. getParserInstance picks the parser for the log's format;
 * the grammar based parsers hand each event's text to populateGCEvent.
 */
public abstract class GCParser {
  private static final Logger oLog = Logger.getLogger(GCParser.class);

  /**
   * How much of the start of a log is read to tell its format.
   */
  private static final int HEAD_SIZE = 8192;

  public static final String UNRECOGNISED_FILE = "unrecognisedpattern.txt";

  /**
   * What the offsets of a Sun log (seconds since the JVM started) are added to. The log holds no
   * start date, so it is the moment the parser was made.
   */
  protected Date jvmStartDate = new Date();

  /**
   * The details that parse(...) keeps when nothing is stored.
   */
  protected List gcDetailTokenList = new ArrayList();

  private String mGroupName;
  private String mLogName;

  /**
   * Reads the start of the log and returns the parser for its format, over the same stream. Null
   * when the log cannot be read.
   */
  public static GCParser getParserInstance(InputStream aLog, String aGroupName, String aLogName) {
    GCParser parser = null;
    try {
      BufferedInputStream in = new BufferedInputStream(aLog, HEAD_SIZE);
      in.mark(HEAD_SIZE);
      byte[] head = new byte[HEAD_SIZE];
      int length = 0;
      int read = 0;
      while (length < HEAD_SIZE && (read = in.read(head, length, HEAD_SIZE - length)) > 0) {
        length += read;
      }
      in.reset();
      String start = new String(head, 0, length);
      InputStreamReader isr = new InputStreamReader(in);
      if (start.indexOf("<verbosegc") > -1 || start.indexOf("<?xml") > -1) {
        parser = new IBM150GCParser(isr);
      }
      else if (start.indexOf("<AF[") > -1 || start.indexOf("<GC(") > -1) {
        parser = new Ibm14GCParser(isr);
      }
      else if (start.indexOf("[memory") > -1) {
        parser = new JRockitGCParser(isr);
      }
      else {
        parser = new SunGCParser(isr);
      }
      parser.mGroupName = aGroupName;
      parser.mLogName = aLogName;
    }
    catch (Exception e) {
      oLog.error("Unable to read GC log " + aLogName, e);
    }
    return parser;
  }

  public abstract int parseandPersistGCLog(boolean aPersisttoDB, Date aStartDate, Date aEndDate, InputStream aGrammarFileInputStream);

  public abstract int parse(InputStream aGrammarFileInputStream);

  public abstract int parse(Date aStartDate, Date aEndDate, InputStream aGrammarFileInputStream);

  /**
   * Tries the grammar's patterns in file order. The first that matches the whole text sets its
   * TOKEN values on aDetail, which is then kept or stored when no dates are given or its time lies
   * between them. Text that no pattern matches is appended to unrecognisedpattern.txt.
   */
  protected boolean populateGCEvent(String aText, String aGrammarType, GCDetail aDetail, boolean aPersist, Date aStartDate, Date aEndDate) {
    List patterns = (List) PatternBuilder.getGrammarPatternMap().getPatternMap().get(aGrammarType);
    Assembly result = null;
    for (int i = 0; patterns != null && result == null && i < patterns.size(); i++) {
      result = ((Parser) patterns.get(i)).completeMatch(new TokenAssembly(aText));
    }
    if (result == null) {
      writeUnrecognised(aText);
      return false;
    }
    Iterator stackIter = result.getStack().iterator();
    while (stackIter.hasNext()) {
      Object item = stackIter.next();
      if (item instanceof TokenMap) {
        Iterator fieldIter = ((TokenMap) item).getTokenMap().entrySet().iterator();
        while (fieldIter.hasNext()) {
          Map.Entry field = (Map.Entry) fieldIter.next();
          if (field.getValue() != null) {
            aDetail.setField(field.getKey().toString(), field.getValue().toString());
          }
        }
      }
    }
    aDetail.jvmVendor = aGrammarType;
    Date eventTime = aDetail.getEventTime(jvmStartDate);
    if (aStartDate == null || aEndDate == null || (eventTime.after(aStartDate) && eventTime.before(aEndDate))) {
      if (aPersist) {
        persistGCEvent(aDetail);
      }
      else {
        gcDetailTokenList.add(aDetail);
      }
    }
    return true;
  }

  private void writeUnrecognised(String aText) {
    FileWriter writer = null;
    try {
      writer = new FileWriter(UNRECOGNISED_FILE, true);
      writer.write(aText + System.getProperty("line.separator"));
    }
    catch (IOException e) {
      oLog.error("Unable to write " + UNRECOGNISED_FILE, e);
    }
    finally {
      try {
        if (writer != null) writer.close();
      }
      catch (IOException e) {
        oLog.error("Unable to close " + UNRECOGNISED_FILE, e);
      }
    }
  }

  /**
   * Stores one gc_event row for aDetail under this parser's log and group name.
   */
  protected void persistGCEvent(GCDetail aDetail) {
    aDetail.setGcLogName(mLogName);
    GCEvent event = new GCEvent(GCEvent.getNextID() + 1, aDetail.getEventTime(jvmStartDate),
        aDetail.getPreCollectionUsedMemory(), aDetail.getPostCollectionUsedMemory(),
        aDetail.getDuration(), aDetail.getGarbageAmount(), aDetail.getCollectionType(), aDetail.getVendor(),
        aDetail.getYoungPreCollectionUsedMemory(), aDetail.getYoungPostCollectionUsedMemory(),
        aDetail.getOldPreCollectionUsedMemory(), aDetail.getOldPostCollectionUsedMemory(),
        aDetail.getPermPreCollectionUsedMemory(), aDetail.getPermPostCollectionUsedMemory(),
        aDetail.getYoungGCDuration(), aDetail.getOldGCDuration(), aDetail.getPermGCDuration(),
        mLogName, mGroupName, aDetail.getYoungSlope(), aDetail.getOldSlope(), aDetail.getTotalSlope());
    event.persistToDB();
  }

  /**
   * The kept detail at aIndex, or null.
   */
  public GCDetail getNextGCEvent(int aIndex) {
    if (aIndex < 0 || aIndex >= gcDetailTokenList.size()) {
      return null;
    }
    return (GCDetail) gcDetailTokenList.get(aIndex);
  }

  /**
   * For parsers that read one event at a time; null when there is none.
   */
  public GCDetail getNextEvent() {
    return null;
  }

  /**
   * Releases what the parser holds once the log is read.
   */
  public void cleanup() {
  }

  /**
   * Hands back a detail that the caller no longer needs.
   */
  public void recycleGCEvent(GCDetail aDetail) {
  }
}
