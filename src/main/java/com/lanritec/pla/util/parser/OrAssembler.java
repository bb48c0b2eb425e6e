/*
 * Combines the two parsers on top of the stack into an Alternation, the result of an "a | b"
 * clause in a definition body.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Alternation;
import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.Parser;

public class OrAssembler extends Assembler {

	

	public void workOn(Assembly assem) {
		Object  top = assem.pop();
		Alternation or = new Alternation();
		
		// The left operand was pushed first and is popped second, so adding it first keeps the
		// written order.
		or.add((Parser) assem.pop());
		or.add((Parser) top);
		assem.push(or);

	}

}
