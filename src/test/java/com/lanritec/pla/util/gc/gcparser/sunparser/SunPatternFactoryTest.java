/*
 * Checks that the young-generation pattern turns one collection line into its numbers, and that
 * main prints the pattern's text.
 */
package com.lanritec.pla.util.gc.gcparser.sunparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sjm.parse.Assembly;
import sjm.parse.tokens.TokenAssembly;

public class SunPatternFactoryTest {

	@Test
	public void youngGenLeavesItsFiveNumbersInOrder() {
		Assembly result = SunPatternFactory.getYoungGen().completeMatch(
				new TokenAssembly("12.345: [GC 8192K->1024K(9216K), 0.0123456 secs]"));
		assertNotNull(result);
		// Only the numbers stay on the stack, left to right, each printed as a double, so 8192K
		// leaves 8192.0.
		assertEquals("[12.345, 8192.0, 1024.0, 9216.0, 0.0123456]", result.getStack().toString());
	}

	@Test
	public void mainPrintsTheFragment() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer, and the finally puts the saved stream back even if main throws.
		System.setOut(new PrintStream(out));
		try {
			SunPatternFactory.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		String text = out.toString().trim();
		assertTrue(text, text.startsWith("HeapSeq") && text.contains("Num") && text.contains(">"));
	}
}
