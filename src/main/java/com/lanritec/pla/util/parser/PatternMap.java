/*
 * Holds three tables keyed by grammar type, mapping each type to a list of pattern parsers, a
 * helper name-to-parser map or a token name-to-parser map. A null value for a type marks a failed
 * build step. The setters replace a whole table rather than one type's entry.
 */
package com.lanritec.pla.util.parser;

import java.util.HashMap;

public class PatternMap {

	private HashMap patternMap = new HashMap();
	private HashMap helperMap = new HashMap();
	private HashMap tokenMap = new HashMap();

	public HashMap getPatternMap() {
		return patternMap;
	}

	public void setPatternMap(HashMap patternMap) {
		this.patternMap = patternMap;
	}

	public HashMap getHelperMap() {
		return helperMap;
	}

	public void setHelperMap(HashMap helperMap) {
		this.helperMap = helperMap;
	}

	public HashMap getTokenMap() {
		return tokenMap;
	}

	public void setTokenMap(HashMap tokenMap) {
		this.tokenMap = tokenMap;
	}
	
	
}
