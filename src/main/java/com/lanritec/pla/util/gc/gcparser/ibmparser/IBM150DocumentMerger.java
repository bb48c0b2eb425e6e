package com.lanritec.pla.util.gc.gcparser.ibmparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an IBM 1.5 verbose GC log into one well-formed document. A JVM appends a new verbosegc
 * run to the same file at every start, and a JVM that is stopped leaves its run unclosed, so the
 * runs are put under one root and every element left open is closed.
 */
public class IBM150DocumentMerger {

    private static final String ROOT = "mergedlogs";

    /**
     * A tag, its closing slash, its name and its self-closing slash. Declarations, comments and
     * processing instructions do not match.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z_][\\w.:-]*)[^<>]*?(/?)>");

    private BufferedReader mReader;

    public IBM150DocumentMerger(String aFileName) throws FileNotFoundException {
        this(new InputStreamReader(new FileInputStream(aFileName)));
    }

    public IBM150DocumentMerger(InputStreamReader aReader) {
        mReader = new BufferedReader(aReader);
    }

    /**
     * Writes the merged document to a temporary file and returns its path.
     */
    public String transform() throws IOException {
        File merged = File.createTempFile("verbosegc", ".xml");
        Writer out = new OutputStreamWriter(new FileOutputStream(merged), "UTF-8");
        Stack open = new Stack();
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + ROOT + ">\n");
            String line;
            while ((line = mReader.readLine()) != null) {
                // XML declarations may only stand at the top of the merged file.
                line = line.replaceAll("<\\?xml[^>]*\\?>", "");
                // A line cut off inside a tag loses the unfinished tag.
                if (line.lastIndexOf('<') > line.lastIndexOf('>')) {
                    line = line.substring(0, line.lastIndexOf('<'));
                }
                Matcher m = TAG.matcher(line);
                while (m.find()) {
                    String name = m.group(2);
                    if (m.group(1).length() > 0) {
                        if (!open.isEmpty())
                            open.pop();
                    } else if (m.group(3).length() == 0) {
                        if (name.equals("verbosegc")) {
                            // a new run starts: close what the run before it left open
                            closeAll(out, open);
                        }
                        open.push(name);
                    }
                }
                out.write(line);
                out.write("\n");
            }
            closeAll(out, open);
            out.write("</" + ROOT + ">\n");
        } finally {
            out.close();
            mReader.close();
        }
        return merged.getPath();
    }

    private static void closeAll(Writer aOut, Stack aOpen) throws IOException {
        while (!aOpen.isEmpty()) {
            aOut.write("</" + aOpen.pop() + ">\n");
        }
    }
}
