/*
 * Builds grammars from text with PatternBuilder, then matches token text against the pattern
 * stored under the grammar type. A grammar that fails leaves null under its type, and a later good
 * grammar under the same type is read again.
 */
package com.lanritec.pla.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

import sjm.parse.Assembly;
import sjm.parse.Parser;
import sjm.parse.tokens.TokenAssembly;

public class PatternBuilderTest {

	/**
	 * Returns whatever list buildGrammar stored under aGrammarType, or null.
	 */
	private static List build(String aGrammarType, String aGrammar) {
		PatternBuilder.buildGrammar(aGrammarType, new ByteArrayInputStream(aGrammar.getBytes()));
		return (List) PatternBuilder.getGrammarPatternMap().getPatternMap().get(aGrammarType);
	}

	/**
	 * completeMatch must consume every token, and the TokenMap is what the match leaves on top of
	 * the stack.
	 */
	private static TokenMap tokens(Parser aPattern, String aText) {
		Assembly result = aPattern.completeMatch(new TokenAssembly(aText));
		assertNotNull(aText, result);
		return (TokenMap) result.pop();
	}

	@Test
	public void grammarYieldsTheTokenValuesOfTheWayThatMatched() {
		// The # line and the two-line SECOND statement still build to a single pattern.
		List patterns = build("PBTEST",
				"# sizes such as 8192K\n"
				+ "HELPER.sep : {symbol[COLON] | symbol[COMMA]};\n"
				+ "TOKEN.NAME : {acceptword};\n"
				+ "TOKEN.FIRST : {acceptnumber, acceptword};\n"
				+ "TOKEN.SECOND : {acceptnumber,\n"
				+ "acceptword};\n"
				+ "PATTERN.p : {NAME, HELPER.sep, (FIRST, literal[a] | number, word, SECOND, literal[b]), (symbol[DOT], number)*};\n");
		assertEquals(1, patterns.size());
		Parser p = (Parser) patterns.get(0);

		TokenMap first = tokens(p, "heap: 8192K a");
		assertEquals("heap", first.getTokenMap().get("NAME"));
		// A number token keeps its double text, 8192.0, joined to the word K by a space.
		assertEquals("8192.0 K", first.getTokenMap().get("FIRST"));

		// FIRST also matches "1K" before failing on "2M", which must not show in the result
		TokenMap second = tokens(p, "heap, 1K 2M b . 3 . 4");
		assertEquals("heap", second.getTokenMap().get("NAME"));
		assertEquals("2.0 M", second.getTokenMap().get("SECOND"));
		assertFalse(second.getTokenMap().containsKey("FIRST"));

		// A semicolon is neither COLON nor COMMA, so no way matches.
		assertNull(p.completeMatch(new TokenAssembly("heap; 8192K a")));
	}

	@Test
	public void aStatementThatDoesNotParseLeavesThePatternListNullToBeReadAgain() {
		// Two commas with nothing between them.
		assertNull(build("PBBROKEN", "TOKEN.NAME : {acceptword};\nPATTERN.p : {NAME, , symbol[COLON]};\n"));
		// statements without their braces
		assertNull(build("PBBROKEN", "TOKEN.NAME : {acceptword};\nPATTERN.p : NAME;\n"));
		assertNull(build("PBBROKEN", "TOKEN.NAME : acceptword;\nPATTERN.p : {NAME};\n"));
		assertNull(build("PBBROKEN", "HELPER.sep : symbol[COLON];\nTOKEN.NAME : {acceptword};\nPATTERN.p : {NAME, HELPER.sep};\n"));
		// The same type, read again with a good grammar, now gives its one pattern.
		assertEquals(1, build("PBBROKEN", "TOKEN.NAME : {acceptword};\nPATTERN.p : {NAME};\n").size());
	}
}
