/*
 * Reads grammar definition text into a process-wide PatternMap keyed by grammar type. buildGrammar
 * collects ';'-terminated statements, skipping '#' comment lines, and sends each one by its TOKEN,
 * HELPER or PATTERN prefix to a handler. The handler compiles the text between braces with a fresh
 * PegaRegularParser. Those parsers read this same static map while compiling, so a statement can
 * use only tokens and helpers defined above it. Results go into a per-grammar token map, helper
 * map and ordered pattern list, and a failure in a handler replaces the affected entry with null.
 */
package com.lanritec.pla.util.parser;

import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sjm.parse.Parser;

public class PatternBuilder {
	private static final Logger oLog = Logger.getLogger(PatternBuilder.class);
	/**
	 * Shared by all grammar types and returned as is by getGrammarPatternMap, so other classes see
	 * entries as soon as they are stored.
	 */
	private static PatternMap patternMap = new PatternMap();

	public static void buildGrammar(String grammarType,
			InputStream grammarStream) {
		try
		{
			if ( grammarStream == null )
				return;
			// A type whose pattern list is already present is not read again, so a type is built
			// once per process unless an IOException nulled its list.
			if ( patternMap.getPatternMap().get(grammarType) != null )
				return;
			BufferedReader br = null;
			String line = null;
			// All three per-type entries must exist before the first statement is handled, because
			// the helper and token handlers and PegaRegularParser fetch them by type and use them
			// with no null check.
			patternMap.getPatternMap().put(grammarType, new ArrayList());
			patternMap.getHelperMap().put(grammarType, new HashMap());
			patternMap.getTokenMap().put(grammarType, new HashMap());
			br = new BufferedReader(new InputStreamReader(grammarStream));
			// Dispatch is by case-sensitive prefix; a statement with none of the three prefixes is
			// read and skipped.
			while ((line = readPatternFromDefinitionFile(br)) != null) {
				if (line.startsWith("HELPER"))
				{
					processHelper(line, grammarType);
				}
				else if (line.startsWith("PATTERN"))
				{
					processPattern(line, grammarType);
				}
				else if (line.startsWith("TOKEN"))
				{
					processToken(line, grammarType);
				}
			}

		}
		catch (FileNotFoundException fe)
		{
			oLog.error("Grammar File not found", fe);
		}
		catch (IOException ie)
		{
			// The grammar read so far is incomplete, so it counts as not built.
			patternMap.getPatternMap().put(grammarType, null);
			oLog.error("IOException in processing grammar file", ie);
		}
		
	}
	
	
	
	/**
	 * Joins trimmed lines with no separator until a line's first ';' is not its first character,
	 * so a line break does not split tokens: "acceptword" followed by a line "number" gives
	 * "acceptwordnumber". The ';' and any text after it on that line stay in the result. End of
	 * stream returns null, dropping any partial statement collected so far.
	 */
	private static String readPatternFromDefinitionFile(BufferedReader br)
			throws IOException {
		StringBuffer result = new StringBuffer(1024);
		String line = null;

		while (true) {
			line = br.readLine();
			if (line == null)
				return null;
			// Only a '#' in the first column marks a comment; an indented '#' line is kept.
			if (line.startsWith("#")) // the line is a comment line
			{
				continue;
			}
			result.append(line.trim());
			if (line.indexOf(";") > 0)
				return result.toString();

		}

		
	}

	/**
	 * Example: "HELPER.digits : { number };" stores the parser for "number" under "digits", the
	 * name being the text after the first '.' and before the ':', trimmed.
	 */
	private static void processHelper(String helperInfo, String jvmType)
	{
		try
		{
			int pos = helperInfo.indexOf(":");
			String helperName = helperInfo.substring(0, pos);
			Parser helper = null;
			pos = helperInfo.indexOf("{");
			int endPos = helperInfo.indexOf("}");
			// The body runs from the first '{' to the first '}', so a raw '}' inside it ends the
			// body early; a missing ':' or brace throws and lands in the catch.
			String tokenString = helperInfo.substring(pos+1, endPos);
			PegaRegularParser parser = new PegaRegularParser(jvmType);
			helper = parser.parse(tokenString);
			helperName = helperName.substring(helperName.indexOf(".")+1, helperName.length());
			HashMap helperMap = (HashMap)patternMap.getHelperMap().get(jvmType);
			helperMap.put(helperName.trim(), helper);
			
		}
		catch(Exception e)
		{
			// One failed helper replaces this grammar's whole helper map with null, discarding the
			// helpers stored before it.
			patternMap.getHelperMap().put(jvmType, null);
			
			oLog.error("Exception in processing helper", e);
		}
	}
	
	private static void processPattern(String patternInfo, String jvmType)
	{
		try
		{
			int pos = patternInfo.indexOf(":");
			String patternName = patternInfo.substring(0, pos);
			Parser pattern = null;
			pos = patternInfo.indexOf("{");
			int endPos = patternInfo.indexOf("}");
			String tokenString = patternInfo.substring(pos+1, endPos);
			PegaRegularParser parser = new PegaRegularParser(jvmType);
			pattern = parser.parse(tokenString);
			patternName = patternName.substring(patternName.indexOf(".")+1, patternName.length());
			// Patterns are appended in file order; once a pattern has failed or an IOException
			// occurred the list is null, and later patterns are dropped.
			if ( patternMap.getPatternMap().get(jvmType) != null )
			{
				List patternList = (List)patternMap.getPatternMap().get(jvmType);
				patternList.add(pattern);
			}
			
		}
		catch(Exception e)
		{
			patternMap.getPatternMap().put(jvmType, null);
			oLog.error("Exception in processing pattern", e);
		}
	}
	
	/**
	 * Stores the compiled body under its name, and PegaRegularParser instances created afterwards
	 * for the same type offer that name as a terminal.
	 */
	private static void processToken(String tokenInfo, String jvmType)
	{
		try
		{
			int pos = tokenInfo.indexOf(":");
			String tokenName = tokenInfo.substring(0, pos);
			Parser token = null;
			pos = tokenInfo.indexOf("{");
			int endPos = tokenInfo.indexOf("}");
			PegaRegularParser parser = new PegaRegularParser(jvmType);
			String tokenString = tokenInfo.substring(pos+1, endPos);
			token = parser.parse(tokenString);
			tokenName = tokenName.substring(tokenName.indexOf(".")+1, tokenName.length());
			HashMap tokenMap = (HashMap)patternMap.getTokenMap().get(jvmType);
			tokenMap.put(tokenName.trim(), token);
			
		}
		catch(Exception e)
		{
			patternMap.getTokenMap().put(jvmType, null);
			oLog.error("Exception in processing Token", e);
		}
	}
	
	/**
	 * Returns the live shared instance, not a copy, so callers can add to or replace its maps.
	 */
	public static PatternMap getGrammarPatternMap()
	{
		return patternMap;
	}

}
