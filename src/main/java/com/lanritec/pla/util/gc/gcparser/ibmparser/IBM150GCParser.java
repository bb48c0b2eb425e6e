/*
 * Reads a verbose GC log written as XML and turns it into a series of IBM150GCDetail events. A
 * constructor first has IBM150DocumentMerger rewrite the input into a merged file, then opens a
 * StAX stream reader over that file. getNextEvent pulls from the reader until it meets a
 * high-level af, sys or con element, which parseHighLevelEvent consumes down to its matching end
 * tag; nested gc elements go to parseGarbageCollection and heap sections go to
 * parseMemorySnapshot. These methods share one reader position, the current detail in gc and an
 * element-name stack that each start tag pushes and each end tag pops, so each helper must leave
 * the reader on the end tag it consumed. parseandPersistGCLog drives getNextEvent until it returns
 * null, and cleanup releases the stream and deletes the merged file afterwards.
 */
package com.lanritec.pla.util.gc.gcparser.ibmparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.util.gc.gcparser.GCDetail;
import com.lanritec.pla.util.gc.gcparser.GCParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Parser for verbose GC logs from IBM's Java 2 JDK version 1.5.0 These are
 * formatted as XML and use the XML Streaming API to parse.
 */
public class IBM150GCParser
        extends GCParser {

    public static final String COPYRIGHT = "Copyright (c) 2007  Example Corp.";
    public static final String VERSION = "$Id: IBM150GCParser.java,v 1.6 2009/08/31 13:27:58 jdoe Exp $";
    /**
     * Number of details created up front; the pool grows past this only through recycleGCEvent,
     * and an empty pool falls back to allocating.
     */
    private static final int DETAIL_POOL_SIZE = 10;

    private static final Logger oLog = Logger
            .getLogger(IBM150GCParser.class);

    /**
     * Single forward-only StAX reader shared by every parse method; each of them advances it, so
     * the order of calls decides what each one sees.
     */
    private XMLStreamReader mParser;
    /**
     * SimpleDateFormat keeps mutable state, so one parser instance must not be used from several
     * threads. Month and day names are read in English, as the log writes them.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
    /**
     * Fallback pattern for timestamps without the leading weekday name; parseDate tries it only
     * after the first pattern fails.
     */
    private SimpleDateFormat mDateFormat2 = new SimpleDateFormat(
            "MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

    /**
     * Detail being filled for the current high-level event; parseGarbageCollection writes into it,
     * so parseHighLevelEvent must set it first.
     */
    private IBM150GCDetail gc;
    /**
     * Names of the open elements inside the current high-level event; parseHighLevelEvent compares
     * its size with the depth at entry to find its own end tag.
     */
    private java.util.Stack mElementStack = new java.util.Stack();
    private java.util.List mDetailPool = new java.util.ArrayList(DETAIL_POOL_SIZE);
    /**
     * Path of the temporary merged document produced by IBM150DocumentMerger; this file, not the
     * raw log, is what gets parsed, and cleanup deletes it.
     */
    private String mMergedFileName;
    /**
     * The merged file as the reader reads it. Closing the reader leaves it open, so cleanup closes
     * it.
     */
    private FileInputStream mMergedInput;

    public IBM150GCParser(String aFileName)
            throws FileNotFoundException, XMLStreamException, IOException {
        // The raw log is rewritten into a merged file first; the returned name is kept for
        // reopening and for cleanup.
        IBM150DocumentMerger dm = new IBM150DocumentMerger(aFileName);
        this.mMergedFileName = dm.transform();
        // Saves a reference to the current class loader.
        ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
        // XMLInputFactory.newInstance looks up its implementation through the thread's context
        // class loader, so the lookup uses this class's loader; the finally block restores the
        // caller's loader even if the lookup throws.
        ClassLoader currentClassLoader = this.getClass().getClassLoader();
        // Reset the class loader.
        Thread.currentThread().setContextClassLoader(currentClassLoader);
        XMLInputFactory factory = null;
        try {
            factory = XMLInputFactory.newInstance();
        } finally {
            // Reset back to the save class loader.
            Thread.currentThread().setContextClassLoader(savedClassLoader);
        }
        // Turns off external entity resolution before the reader is created, because the property
        // only affects readers made afterwards.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        this.mMergedInput = new FileInputStream(this.mMergedFileName);
        this.mParser = factory.createXMLStreamReader(this.mMergedInput);
        this.initDetailPool();
    }

    public IBM150GCParser(InputStreamReader inputStreamReader)
            throws XMLStreamException, IOException {
        // Same setup as the file-name constructor, but the merger reads from the given reader; its
        // output still goes to a file that is reopened as a byte stream.
        IBM150DocumentMerger dm = new IBM150DocumentMerger(inputStreamReader);
        this.mMergedFileName = dm.transform();
        // Saves a reference to the current class loader.
        ClassLoader savedClassLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader currentClassLoader = this.getClass().getClassLoader();
        // Reset the class loader.
        Thread.currentThread().setContextClassLoader(currentClassLoader);
        XMLInputFactory factory = null;
        try {
            factory = XMLInputFactory.newInstance();
        } finally {
            // Reset back to the save class loader.
            Thread.currentThread().setContextClassLoader(savedClassLoader);
        }
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        this.mMergedInput = new FileInputStream(this.mMergedFileName);
        this.mParser = factory.createXMLStreamReader(this.mMergedInput);
        this.initDetailPool();
    }

    private void initDetailPool() {
        for (int i = 0; i < DETAIL_POOL_SIZE; i++) {
            this.mDetailPool.add(new IBM150GCDetail());
        }
    }

    /**
     * Takes from the front of the pool, and allocates a new detail when the pool is empty, so
     * callers always get a non-null object.
     */
    private IBM150GCDetail getDetailInstanceFromPool() {
        if (this.mDetailPool.size() > 0)
            return (IBM150GCDetail) this.mDetailPool.remove(0);
        else
            return new IBM150GCDetail();
    }

    // Use the following methods to convert to appropriate types without
    // throwing exceptions on NULL or empty strings.
    public static int parseInt(String s)
            throws NumberFormatException {
        // Any failure yields 0, including null, an empty string or an out-of-range value such as
        // 2147483648, so a missing attribute and a real zero look the same.
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String s)
            throws NumberFormatException {
        // Same fallback as parseInt: null, empty or malformed text gives 0.
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double parseDouble(String s)
            throws NumberFormatException {
        // Missing or malformed text gives 0.0, so absent timing attributes read as zero
        // milliseconds.
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0.0;
        }
    }

    private Date parseDate(String aDateText)
            throws ParseException {
        // Tries the pattern with the weekday first, then the one without; if both fail, or the
        // text is null, the result is null rather than an exception.
        try {
            return this.mDateFormat.parse(aDateText);
        } catch (Exception e) {
            try {
                return this.mDateFormat2.parse(aDateText);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    private boolean hasAttr(String aAttrName) {
        // Matches on the local name only, so any namespace prefix is ignored.
        int attrCount = this.mParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            if (this.mParser.getAttributeLocalName(i).equals(aAttrName))
                return true;
        }
        return false;
    }

    private String getAttrVal(String aAttrName) {
        // Returns the first attribute with that local name, or null when none exists, which the
        // numeric helpers then turn into 0.
        int attrCount = this.mParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            if (this.mParser.getAttributeLocalName(i).equals(aAttrName))
                return this.mParser.getAttributeValue(i);
        }
        return null;
    }

    private void startElement() {
        // Valid only while the reader sits on a start tag, because the StAX getLocalName call
        // throws on events such as text.
        this.mElementStack.push(this.mParser.getLocalName());
    }

    private void endElement() {
        // Pops without checking the name; the stack stays balanced only because every push in the
        // parse loops has a matching pop.
        this.mElementStack.pop();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanritec.pla.util.gc.gcparser.GCParser#cleanup()
     */
    public void cleanup() {
        try {
            // Closing the StAX reader leaves the underlying stream open, so the stream is closed
            // separately before the merged file is deleted; an exception in any step skips the
            // remaining steps and is only logged.
            this.mParser.close();
            this.mMergedInput.close();
            if (this.mMergedFileName != null) {
                File f = new File(this.mMergedFileName);
                f.delete();
            }
        } catch (Exception e) {
            oLog.warn("Encountered exception while closing XML stream.", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanritec.pla.util.gc.gcparser.GCParser#recycleGCEvent(com.lanritec.pla.util
     * .gc.gcparser.GCDetail)
     */
    public void recycleGCEvent(GCDetail aDetail) {
        // Other detail types are dropped rather than pooled, so the pool only ever holds
        // IBM150GCDetail objects. A new detail takes the recycled one's place, so no field of an
        // earlier event is left in one that lacks its element.
        if (!(aDetail instanceof IBM150GCDetail))
            return;

        // Each recycled detail grows the pool by one new object.
        this.mDetailPool.add(new IBM150GCDetail());
    }

    private MemorySnapshot parseMemorySnapshot()
            throws Exception {
        MemorySnapshot mem = new MemorySnapshot();
        // Entered on the start tag of the first heap element, which the caller has already pushed,
        // so the push and pop are skipped only at iteration 0. Starting at nursery: its end tag
        // pops the caller's push, tenured pushes, soa and loa each push and pop, and the tenured
        // end pops and returns, leaving the stack as it was before the caller's push.
        int iteration = 0;
        int nodeType = this.mParser.getEventType();
        // Reads until the tenured end tag; if the stream ends first, whatever was filled so far is
        // returned.
        while (this.mParser.hasNext()) {
            switch (nodeType) {
            case XMLStreamConstants.START_ELEMENT:
                if (iteration > 0)
                    this.startElement();

                String elemName = this.mParser.getLocalName();

                // Each heap section fills its own pair of fields, and a missing attribute leaves 0
                // through parseLong or parseInt.
                if (elemName.equals("nursery")) {
                    mem.nurseryFreeBytes = parseLong(getAttrVal("freebytes"));
                    mem.nurseryTotalBytes = parseLong(getAttrVal("totalbytes"));
                    mem.tenureAge = parseInt(getAttrVal("tenureage"));
                } else if (elemName.equals("tenured")) {
                    mem.tenuredFreeBytes = parseLong(getAttrVal("freebytes"));
                    mem.tenuredTotalBytes = parseLong(getAttrVal("totalbytes"));
                } else if (elemName.equals("soa")) {
                    mem.soaFreeBytes = parseLong(getAttrVal("freebytes"));
                    mem.soaTotalBytes = parseLong(getAttrVal("totalbytes"));
                } else if (elemName.equals("loa")) {
                    mem.loaFreeBytes = parseLong(getAttrVal("freebytes"));
                    mem.loaTotalBytes = parseLong(getAttrVal("totalbytes"));
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                if (iteration > 0)
                    this.endElement();

                elemName = this.mParser.getLocalName();
                // Returns with the reader on the tenured end tag, so the caller's next call to
                // next moves past it.
                if (elemName.equals("tenured"))
                    return mem;
                break;
            }
            ++iteration;
            nodeType = this.mParser.next();
        }
        return mem;
    }

    private void parseGarbageCollection()
            throws Exception {
        // Entered on the start tag of a gc element, already pushed by parseHighLevelEvent, so its
        // own attributes are read before the reader moves on.
        this.gc.gcId = this.getAttrVal("id");
        this.gc.gcType = this.getAttrVal("type");
        this.gc.gcTotalId = this.getAttrVal("totalid");
        this.gc.gcIntervalMs = parseDouble(this.getAttrVal("intervalms"));

        String elemName;

        while (this.mParser.hasNext()) {
            int nodeType = this.mParser.next();
            switch (nodeType) {
            case XMLStreamConstants.START_ELEMENT:

                this.startElement();
                // Names are matched by substring, so the first branch whose text appears in the
                // name wins and the order of the branches matters.
                elemName = this.mParser.getLocalName();

                if (elemName.equals("warning")) { // This is the first check for
                                                  // warning, so putting this in
                                                  // top
                    this.gc.gcWarningDetails = this.getAttrVal("details");
                } else if (elemName.indexOf("classesunloaded") > -1) {
                    this.gc.gcClassUnloadedCount = parseInt(this
                            .getAttrVal("count"));
                    this.gc.gcClassUnloadedTimeMs = parseDouble(this
                            .getAttrVal("timetakenms"));
                } else if (elemName.indexOf("refs_cleared") > -1) {
                    this.gc.gcSoftRefs = parseLong(this.getAttrVal("soft"));
                    this.gc.gcWeakRefs = parseLong(this.getAttrVal("weak"));
                    this.gc.gcPhantomRefs = parseLong(this.getAttrVal("phantom"));
                } else if (elemName.indexOf("finalization") > -1) {
                    this.gc.gcObjectsQueuedForFinalization = parseLong(this
                            .getAttrVal("objectsqueued"));
                } else if (elemName.indexOf("compaction") > -1) {
                    this.gc.gcCompactionCount = parseLong(this
                            .getAttrVal("movecount"));
                    this.gc.gcCompactionBytes = parseLong(this
                            .getAttrVal("movebytes"));
                    this.gc.gcCompactionReason = this.getAttrVal("reason");
                } else if (elemName.indexOf("timesms") > -1) {
                    // Checked before the plain time branch because timesms also contains time;
                    // both branches write gcTotalTime, from total here and from totalms below.
                    this.gc.gcMarkTime = parseDouble(this.getAttrVal("mark"));
                    this.gc.gcSweepTime = parseDouble(this.getAttrVal("sweep"));
                    this.gc.gcCompactTime = parseDouble(this
                            .getAttrVal("compact"));
                    this.gc.gcTotalTime = parseDouble(this.getAttrVal("total"));
                } else if (elemName.indexOf("time") > -1) {
                    this.gc.gcTotalTime = parseDouble(this
                            .getAttrVal("totalms"));
                } else if ((elemName.indexOf("tenured") > -1 || elemName.indexOf("nursery") > -1)
                        && hasAttr("freebytes")) {
                    // Consumes everything up to and including the tenured end tag, keeping the
                    // element stack balanced. A tenured child without free bytes carries the
                    // count of objects tenured, read further down.
                    this.gc.postGc = this.parseMemorySnapshot();
                } else if (elemName.indexOf("flipped") > -1) {
                    this.gc.gcFlippedObjectCount = parseLong(this
                            .getAttrVal("objectcount"));
                    this.gc.gcFlippedBytes = parseLong(this
                            .getAttrVal("bytes"));
                } else if (elemName.indexOf("tenured") > -1
                        || elemName.indexOf("nursery") > -1) {
                    // Reached only for tenured or nursery elements without freebytes, which are
                    // read as counts of objects and bytes.
                    this.gc.gcTenuredObjectCount = parseLong(this
                            .getAttrVal("objectcount"));
                    this.gc.gcTenuredBytes = parseLong(this
                            .getAttrVal("bytes"));
                } else if (elemName.indexOf("scavenger") > -1) {
                    this.gc.gcScavengerTiltRatio = parseInt(this
                            .getAttrVal("tiltratio"));
                } else if (elemName.indexOf("failed") > -1) {
                    this.gc.gcScavengerFailureType = this.getAttrVal("type");
                    this.gc.gcScavengerFailureObjectCount = parseLong(this
                            .getAttrVal("objectcount"));
                    this.gc.gcScavengerFailureBytes = parseLong(this
                            .getAttrVal("bytes"));
                } else {
                    if (oLog.isDebugEnabled())
                        oLog.debug("Unknown element type: " + elemName);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:

                this.endElement();
                elemName = this.mParser.getLocalName();
                // Any end tag whose name contains gc ends the collection, with the reader left on
                // it; the pop just above undoes the caller's push for the gc element.
                if (elemName.indexOf("gc") > -1)
                    return;

                break;
            }
        }
        return;
    }

    private IBM150GCDetail parseHighLevelEvent()
            throws Exception {
        // Depth before this element is pushed; the event ends when an end tag brings the stack
        // back to this depth.
        int entryDepth = this.mElementStack.size();

        this.startElement(); // include the parent element in the stack

        // Each event takes its own detail out of the pool, so the object returned to the caller is
        // not overwritten by later events.
        this.gc = this.getDetailInstanceFromPool();

        this.gc.hlEventType = this.mParser.getLocalName();
        this.gc.hlSubType = this.getAttrVal("type");
        this.gc.hlId = this.getAttrVal("id");
        // Null when the timestamp is missing or fits neither date pattern.
        this.gc.hlEventTime = this.parseDate(this.getAttrVal("timestamp"));
        this.gc.hlIntervalMs = parseDouble(this.getAttrVal("intervalms"));

        // Position of the reader just after the start tag, so it points into the merged file
        // rather than the original log.
        Location loc = this.mParser.getLocation();
        this.gc.lineNo = loc.getLineNumber();
        this.gc.colNo = loc.getColumnNumber();
        this.gc.charOffset = loc.getCharacterOffset();

        this.gc.conEvent = this.getAttrVal("event");

        String elemName;
        // Only separates the first heap snapshot from later ones; it never goes above 1.
        int tenuredCount = 0;
        while (this.mParser.hasNext()) {
            int nodeType = this.mParser.next();
            switch (nodeType) {
            case XMLStreamConstants.START_ELEMENT:

                this.startElement();

                elemName = this.mParser.getLocalName();

                if (elemName.indexOf("minimum") > -1) {
                    this.gc.afAmount = parseLong(this
                            .getAttrVal("requested_bytes"));
                } else if (elemName.indexOf("time") > -1) {
                    // If both attributes are present, exclusiveaccessms is assigned last and is
                    // the value kept.
                    if (hasAttr("totalms"))
                        this.gc.hlTotalTimeMs = parseDouble(this
                                .getAttrVal("totalms"));

                    if (hasAttr("exclusiveaccessms"))
                        this.gc.hlTotalTimeMs = parseDouble(this
                                .getAttrVal("exclusiveaccessms"));
                } else if (elemName.indexOf("tenured") > -1
                        || elemName.indexOf("nursery") > -1) {

                    // The first snapshot becomes preCollection and each later one overwrites
                    // postCollection, so with three snapshots the third is kept.
                    MemorySnapshot mem = this.parseMemorySnapshot();
                    if (tenuredCount == 0) {
                        ++tenuredCount;
                        this.gc.preCollection = mem;
                    } else {
                        this.gc.postCollection = mem;
                    }

                } else if (elemName.indexOf("con") > -1
                        || elemName.indexOf("stats") > -1
                        || elemName.indexOf("cards") > -1
                        || elemName.indexOf("traced") > -1) {
                    // ignoring these elements and moving forward
                    continue;
                } else if (elemName.indexOf("gc") > -1) {
                    // Returns with the reader on the gc end tag, which has already been popped.
                    this.parseGarbageCollection();
                } else {
                    if (oLog.isDebugEnabled())
                        oLog.debug("Unrecognized Element: " + elemName);
                }
                break;
            case XMLStreamConstants.END_ELEMENT:

                this.endElement();
                elemName = this.mParser.getLocalName();

                // The name check uses substring containment, and the depth check stops a nested
                // element whose name contains the event type from ending the event early.
                if (elemName.indexOf(this.gc.hlEventType) > -1
                        && this.mElementStack.size() == entryDepth) {
                    return this.gc;
                }
                break;
            }
        }
        // Reached only if the stream ends inside the event; the partly filled detail is still
        // returned.
        return this.gc;
    }

    private void parseVerboseGC() {
        if (oLog.isDebugEnabled())
            oLog.debug("Verbose GC version: " + this.getAttrVal("version"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanritec.pla.util.gc.gcparser.GCParser#getNextEvent()
     */
    public GCDetail getNextEvent() {
        // When no event is found, null is returned.
        this.gc = null;
        // Any exception from the reader or the parse helpers is logged and reported as null, the
        // same result as end of input, so parseandPersistGCLog stops there.
        try {
            while (this.mParser.hasNext()) {
                this.mParser.next();
                int nodeType = this.mParser.getEventType();

                switch (nodeType) {
                case XMLStreamConstants.START_ELEMENT:
                    String elemName = this.mParser.getLocalName();
                    // Top-level elements are chosen by substring: names containing af, sys or con
                    // start an event, and any other element is passed over without being pushed.
                    if (elemName.indexOf("af") > -1
                            || elemName.indexOf("sys") > -1
                            || elemName.indexOf("con") > -1) {
                        return this.parseHighLevelEvent();
                    } else if (elemName.indexOf("verbosegc") > -1) {
                        // Only logs the version, then scanning continues.
                        this.parseVerboseGC();
                    }
                }
            }
        } catch (Exception e) {
            oLog.warn("Encountered parse error.", e);
        }

        return null; // indicates EOF
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanritec.pla.util.gc.gcparser.GCParser#parseandPersistGCLog(boolean,
     * java.util.Date, java.util.Date, java.io.InputStream)
     */
    public int parseandPersistGCLog(boolean persisttoDB, java.util.Date startDate, java.util.Date endDate, java.io.InputStream grammarFileInputStream) {
        GCDetail gcDetail;
        // Counts every event read, including events outside the date window.
        int count = 0;
        while ((gcDetail = this.getNextEvent()) != null) {
            ++count;
            // The window applies only when both dates are given, and both bounds are exclusive, so
            // an event exactly at startDate or endDate is dropped; event times are computed
            // against the inherited jvmStartDate.
            if (null != startDate && null != endDate) {
                if (gcDetail.getEventTime(this.jvmStartDate).after(startDate) && gcDetail.getEventTime(this.jvmStartDate).before(endDate)) {
                    if (!persisttoDB) {
                        // Without persistence, events are collected in the inherited
                        // gcDetailTokenList.
                        this.gcDetailTokenList.add(gcDetail);
                    } else {
                        this.persistGCEvent(gcDetail);
                    }
                }
            } else {
                if (!persisttoDB) {
                    this.gcDetailTokenList.add(gcDetail);
                } else {
                    this.persistGCEvent(gcDetail);
                }
            }
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanritec.pla.util.gc.gcparser.GCParser#parse(java.io.InputStream)
     */
    public int parse(java.io.InputStream grammarFileInputStream) {
        // Collects every event into the list, with no date window.
        return this.parseandPersistGCLog(false, null, null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanritec.pla.util.gc.gcparser.GCParser#parse(java.util.Date,
     * java.util.Date, java.io.InputStream)
     */
    public int parse(java.util.Date aStartDate, java.util.Date aEndDate, java.io.InputStream grammarFileInputStream) {
        // Collects only events strictly between the two dates.
        return this.parseandPersistGCLog(false, aStartDate, aEndDate, null);
    }
}
