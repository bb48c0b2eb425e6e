/*
 * Turns one of the keywords number, word, acceptnumber or acceptword into a Num or Word parser;
 * only the accept forms give a parser whose match stays on the stack.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.tokens.Num;
import sjm.parse.tokens.Word;

public class NumOrAssembler extends Assembler {

	/**
	 * discard() marks these shared instances and they are pushed as they are, so all non-accepting
	 * word or number references in all grammars use these two parsers.
	 */
	private static Word discardWord = new Word();
	private static Num discardNum = new Num();
	
	public void workOn(Assembly assem) {
		Object top = assem.pop();
		String token = top.toString();
		if ( token.indexOf("accept") > -1 )
		{
			// These are substring tests: "acceptnumber" contains both "accept" and "number" and
			// yields a new Num, while plain "word" falls through to the discarded Word.
			if ( token.indexOf("number") > -1 )
				assem.push(new Num());
			else
				assem.push(new Word());
		}
		else
		{
			if ( token.indexOf("number") > -1 )
				assem.push(discardNum.discard());
			else
				assem.push(discardWord.discard());
		}

	}

}
