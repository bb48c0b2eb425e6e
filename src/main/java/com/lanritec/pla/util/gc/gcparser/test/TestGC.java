/*
 * Drives an end-to-end run of the log parsers. It compiles HeapTest with javac in the working
 * directory, then runs it once per option line of vmoptions.txt, with -Xloggc writing
 * gclogs/gcoutputvmoptionN.log. Each log is parsed right after its run. Each child JVM must exit
 * and its output threads be joined before its log is parsed. Parsing asks
 * GCParser.getParserInstance for a parser, loads the grammar resource matching its type and
 * persists the events.
 */
package com.lanritec.pla.util.gc.gcparser.test;

import com.lanritec.pla.util.gc.gcparser.GCParser;
import com.lanritec.pla.util.gc.gcparser.ibmparser.Ibm14GCParser;
import com.lanritec.pla.util.gc.gcparser.jrockitparser.JRockitGCParser;
import com.lanritec.pla.util.gc.gcparser.sunparser.SunGCParser;
import com.lanritec.pla.util.parser.PatternBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TestGC {
    public static void main(String[] args) {
        try {
            System.out.println(System.getProperty("user.dir"));
            // Builds "javac src/main/java/com/lanritec/pla/util/gc/gcparser/test/HeapTest.java". The
            // class file lands beside the source, where the later "-classpath src/main/java/" finds it.
            String command = new StringBuffer("javac src").append(File.separator).append("main").append(File.separator)
                    .append("java").append(File.separator).append("com").append(File.separator)
                    .append("lanritec").append(File.separator).append("pla").append(File.separator).append("util").append(
                            File.separator).append("gc").append(File.separator).append("gcparser").append(
                                    File.separator).append("test").append(File.separator).append("HeapTest.java")
                    .toString();
            System.out.println(command);
            Process process = Runtime.getRuntime().exec(command, null, new File(System.getProperty("user.dir")));
            // Waits for javac so that HeapTest's class file exists before the first run.
            process.waitFor();
            TestGC testgc = new TestGC();
            System.out.println("GC logs Created in Project Work Space Directory");
            System.out.println(
                    "If parser fails to detect a gc pattern it will output them in a file unrecognisedpattern.txt in project Workspace directory");
            testgc.testVMOption();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void testVMOption() {
        FileInputStream filein = null;
        try {
            // Resolved against the working directory; if the file is missing, the exception is
            // printed and no run takes place.
            filein = new FileInputStream(new File("vmoptions.txt"));
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(filein));
            String line = null;
            int count = 0;
            while ((line = buffreader.readLine()) != null) {
                // Only lines starting with "#" are skipped. A blank line still advances count and
                // runs HeapTest with no extra option, since exec drops the empty word.
                if (line.startsWith("#")) {
                    continue;
                }
                String vmoption = line;
                // count numbers the logs from 1 in the order of non-comment lines, and the same
                // number names the file handed to processGCLog.
                count++;
                // For count 2 and option "-Xmx64m" this gives "java
                // -Xloggc:gclogs/gcoutputvmoption2.log -Xmx64m -classpath src/main/java/
                // com.lanritec.pla.util.gc.gcparser.test.HeapTest 5000". exec splits on spaces, so
                // each word becomes a separate argument.
                String command = new StringBuffer("java -Xloggc:gclogs").append(File.separator).append(
                        "gcoutputvmoption").append(count).append(".log ").append(vmoption).append(
                                " -classpath ").append("src/main/java/ ").append(
                                        "com.lanritec.pla.util.gc.gcparser.test.HeapTest 5000").toString();
                // The trailing 5000 is parsed by HeapTest.main as a decimal chunkSize, so its
                // three threads use 2500, 5000 and 7500 elements.
                System.out.println(command);
                Process process = Runtime.getRuntime().exec(command, null,
                        new File(System.getProperty("user.dir")));
                BufferedReader inputStreamReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                BufferedReader errStreamReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));
                // Stdout and stderr go to MyReader runnables on their own threads, started before
                // waitFor. The joins after it ensure both have finished before the log is parsed.
                MyReader readerinput = new MyReader(inputStreamReader);
                MyReader error = new MyReader(errStreamReader);

                Thread read = new Thread(readerinput);
                read.start();

                Thread errorthread = new Thread(error);
                errorthread.start();
                process.waitFor();
                read.join();
                errorthread.join();

                processGCLog(new StringBuffer("gcoutputvmoption").append(count).append(".log").toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (filein != null) filein.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void processGCLog(String gcLog) {
        try {
            // Opens gclogs/<name> and lets GCParser.getParserInstance choose the parser type;
            // "sample" and the log name are passed through.
            GCParser gcparser = GCParser.getParserInstance(new FileInputStream(new File(new StringBuffer(
                    "gclogs").append(File.separator).append(gcLog).toString())), "sample", gcLog);
            InputStream isGrammar = null;
            // Grammars are looked up as class-path resources through PatternBuilder's class
            // loader. If the parser is none of the three types, or the resource is missing, a null
            // stream is passed on.
            ClassLoader patternBuilderClassLoader = PatternBuilder.class.getClassLoader();
            if (gcparser instanceof SunGCParser) {
                isGrammar = patternBuilderClassLoader.getResourceAsStream("sungcgrammar.txt");
            } else if (gcparser instanceof Ibm14GCParser) {
                isGrammar = patternBuilderClassLoader.getResourceAsStream("ibmgcgrammar.txt");
            } else if (gcparser instanceof JRockitGCParser) {
                isGrammar = patternBuilderClassLoader.getResourceAsStream("weblogicgcgrammar.txt");
            }

            // Persists every parsed event, with no start or end date.
            gcparser.parseandPersistGCLog(true, null, null, isGrammar);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
