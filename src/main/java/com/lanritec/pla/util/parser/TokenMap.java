/*
 * Holds the value recorded for each token name, in the order the names were first recorded.
 */
package com.lanritec.pla.util.parser;

import java.util.LinkedHashMap;

public class TokenMap {

	private LinkedHashMap tokenMap = new LinkedHashMap();

	public LinkedHashMap getTokenMap() {
		return tokenMap;
	}

	public void setTokenMap(LinkedHashMap tokenMap) {
		this.tokenMap = tokenMap;
	}
	
	
}
