package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.Parser;
import sjm.parse.Repetition;

public class StarAssembler extends Assembler {

	/**
	 * Converts phrase* by wrapping the parser on top of the stack in a Repetition.
	 */
	public void workOn(Assembly assem) {
		// Repetition also matches zero occurrences, so phrase* may match nothing.
		assem.push(new Repetition((Parser) assem.pop()));
	}

}
