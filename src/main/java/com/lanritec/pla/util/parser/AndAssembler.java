package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.Parser;
import sjm.parse.Sequence;

public class AndAssembler extends Assembler {

	/**
	 * The later factor is popped first and added second, so the sequence keeps the written order.
	 */
	public void workOn(Assembly assem) {
		Object top = assem.pop();
		Sequence and = new Sequence();

		and.add((Parser) assem.pop());
		and.add((Parser) top);
		assem.push(and);

	}

}
