/*
 * Reads a Sun-style collector log from the constructor's reader, joins each collection event into
 * one string and passes it to populateGCEvent with a new SunGCDetail, returning how many events it
 * accepted. A line opens an event when it contains "[GC", "[Full" or "[Inc". The event grows until
 * a stack of "[" markers is empty and the text holds a size transition such as
 * "1024K->512K(2048K)". The "SUN" grammar is rebuilt at the start of every parse, and both parse
 * overloads run with persistence off.
 */
package com.lanritec.pla.util.gc.gcparser.sunparser;

import org.apache.log4j.Logger;
import com.lanritec.pla.util.gc.gcparser.GCDetail;
import com.lanritec.pla.util.gc.gcparser.GCParser;
import com.lanritec.pla.util.parser.PatternBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sjm.parse.tokens.Token;
import sjm.parse.tokens.Tokenizer;

public class SunGCParser extends GCParser {

    private static final Logger oLog = Logger.getLogger(SunGCParser.class);
    private InputStreamReader isr;

    public int parseandPersistGCLog(boolean persisttoDB, Date startDate, Date endDate, InputStream grammarFileInputStream) {
        int count = 0;
        PatternBuilder.buildGrammar("SUN", grammarFileInputStream);
        try {
            Stack<String> squareSymbolStack = new Stack<String>();
            BufferedReader reader = new BufferedReader(isr);
            StringBuffer gcReader = new StringBuffer();
            String gcLine = reader.readLine();
            Tokenizer t = new Tokenizer();
            while (gcLine != null) {
                if (gcLine.indexOf("[GC") > -1 || gcLine.indexOf("[Full") > -1 || gcLine.indexOf("[Inc") > -1) {
                    t.setString(gcLine);
                    squareSymbolStack.push("[");
                    gcReader.append(gcLine);
                    Token token = t.nextToken();
                    // Skips past the "GC" word so that the bracket before it, already pushed for
                    // the event start, is not pushed again. For "[Full GC ...", the tokens "[",
                    // "Full" and "GC" are all passed here.
                    while (!token.sval().equals("GC")) {
                        if (token == Token.EOF) {
                            // No separate "GC" token, as in "[GC--": the brackets are counted
                            // from the start of the line instead.
                            squareSymbolStack.pop();
                            t.setString(gcLine);
                            break;
                        }
                        token = t.nextToken();
                    }
                    // The condition is re-checked after every token, so the event ends on the
                    // first token after which all brackets are closed and the joined text has a
                    // size transition.
                    do {
                        token = t.nextToken();
                        if (token == Token.EOF) {
                            // When the line runs out with the event still open, the next line is
                            // appended after a space and scanned, so one event may span several
                            // lines. At end of input the partial event is still handed on.
                            gcLine = reader.readLine();
                            if (gcLine == null) {
                                break;
                            } else {
                                gcReader.append(" ").append(gcLine);
                                t.setString(gcLine);
                            }
                        } else if (token.sval().equals("[")) {
                            // A "[" counts as nested only when a word follows it, or a number
                            // followed by a token without "x". The peeked tokens are consumed, so
                            // scanning resumes after them.
                            token = t.nextToken();
                            if (token.ttype() == Token.TT_NUMBER) {
                                Token token1 = t.nextToken();
                                if (token1.sval().indexOf("x") > -1) {
                                    // a token containing "x" after the number does not open a nested bracket
                                } else {
                                    squareSymbolStack.push("[");
                                }
                            } else if (token.ttype() == Token.TT_WORD) {
                                squareSymbolStack.push("[");
                            }
                        } else if (token.sval().equals("]")) {
                            squareSymbolStack.pop();
                        }
                    } while (checkEndOfGC(squareSymbolStack, gcReader.toString()));

                    GCDetail gcDetail = new SunGCDetail();
                    boolean gcevent = populateGCEvent(gcReader.toString(), "SUN", gcDetail, persisttoDB, startDate, endDate);
                    if (gcevent) {
                        count++;
                    }
                    gcReader.delete(0, gcReader.length());
                }
                gcLine = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            oLog.error("File Not Found", e);
        } catch (Exception e) {
            oLog.error("Excpetion in parsing sun gc log", e);
        }
        return count;

    }

    public int parse(InputStream grammarFileInputStream) {
        return this.parseandPersistGCLog(false, null, null, grammarFileInputStream);
    }

    public int parse(Date startDate, Date endDate, InputStream grammarFileInputStream) {
        return this.parseandPersistGCLog(false, startDate, endDate, grammarFileInputStream);
    }

    /**
     * Returns true while reading must go on. [K[M]] is a class union matching K or M, so "[GC
     * 1024K->512K(2048K), 0.01 secs]" matches, and once the final "]" empties the stack the result
     * is false.
     */
    private boolean checkEndOfGC(Stack squareSymbolStack, String gcInfo) {
        String regEx = ".*((\\d)*[K[M]]->(\\d)*[K[M]]\\((\\d)*[K[M]]\\)).*";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(gcInfo);
        if (!squareSymbolStack.isEmpty() || !matcher.find()) {
            return true;
        }
        return false;
    }

    public SunGCParser(InputStreamReader aIsr) {
        super();
        this.isr = aIsr;

    }
}
