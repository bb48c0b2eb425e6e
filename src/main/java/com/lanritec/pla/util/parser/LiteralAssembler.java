/*
 * Turns a matched "literal[w]" or "acceptliteral[w]" into a Literal parser for w; only the accept
 * form keeps that match on the stack.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.tokens.Literal;

public class LiteralAssembler extends Assembler {

	

	public void workOn(Assembly assem) {
		String token = assem.pop().toString();
		// The type keyword sits below the word because the brackets were discarded, e.g.
		// "acceptliteral [ kg ]" leaves "acceptliteral", "kg".
		String tokenType = assem.pop().toString();
		if ( tokenType.indexOf("accept") > -1 )
			assem.push(new Literal(token));
		else
			assem.push(new Literal(token).discard());
	}

}
