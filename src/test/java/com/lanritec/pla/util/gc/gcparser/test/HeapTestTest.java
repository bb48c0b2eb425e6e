/*
 * Runs HeapTest.main with a hexadecimal chunk size and checks the lines it prints.
 */
package com.lanritec.pla.util.gc.gcparser.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HeapTestTest {

	@Test
	public void hexChunkSizeSetsTheThreadsAndTimingsArePrinted() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// 0x100 is 256, and the printout gives it in both forms.
			HeapTest.main(new String[] { "0x100" });
		} finally {
			System.setOut(saved);
		}
		String text = out.toString();
		assertTrue(text, text.contains("ChunkSize will be 0x100/256"));
		// T1 gets half the chunk size, 128, and T3 one and a half times it, 384.
		assertTrue(text, text.contains("T1 will use 128 chunkSize") && text.contains("T3 will use 384 chunkSize"));
		assertTrue(text, text.contains("1000000 T2 Loops, chunkSize: 256") && text.contains("Complete test took"));
	}
}
