/*
 * Checked exception with a no-argument constructor and one that takes a message.
 */
package com.lanritec.pla.util.parser;

public class RegularExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public RegularExpressionException() {
		super();
	}

	public RegularExpressionException(String s) {
		super(s);
	}

}
