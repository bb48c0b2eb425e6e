package com.lanritec.pla.util.gc.gcparser.test;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Copies the lines of a child process's stream to standard output until the stream ends.
 */
public class MyReader implements Runnable {
    private BufferedReader reader;

    public MyReader(BufferedReader aReader) {
        this.reader = aReader;
    }

    public void run() {
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
