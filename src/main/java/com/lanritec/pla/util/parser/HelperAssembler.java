/*
 * Replaces a matched HELPER.name reference with the parser that an earlier HELPER statement stored
 * for this grammar type in PatternBuilder's shared static map.
 */
package com.lanritec.pla.util.parser;

import java.util.HashMap;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.Parser;

public class HelperAssembler extends Assembler {

	
	private String grammarType;

	public HelperAssembler(String grammarType) {
		super();
		this.grammarType = grammarType;
	}

	public void workOn(Assembly assem) {

		Object top = assem.pop();
		PatternMap patternMap = PatternBuilder.getGrammarPatternMap();
		HashMap helpersMap = patternMap.getHelperMap();
		HashMap helperMap = (HashMap) helpersMap.get(grammarType);
		
		// An unknown name pushes nothing, so the reference drops out of the result.
		Parser parser = (Parser)helperMap.get(top.toString());
		if ( parser != null )
			assem.push(parser);
	}
}
