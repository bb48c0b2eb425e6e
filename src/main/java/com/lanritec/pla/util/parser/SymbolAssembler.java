/*
 * Turns a matched "symbol[NAME]" or "acceptsymbol[NAME]" into a Symbol parser for the text that
 * NAME maps to, using two name tables kept in step. The accepting form gets a new Symbol whose
 * match stays on the stack. The plain form gets a shared static Symbol marked to discard its
 * match. For example, "symbol[COMMA]" yields a parser that consumes ',' and leaves nothing, while
 * "acceptsymbol[COMMA]" keeps the ',' token.
 */
package com.lanritec.pla.util.parser;

import sjm.parse.Assembler;
import sjm.parse.Assembly;
import sjm.parse.tokens.Symbol;

public class SymbolAssembler extends Assembler {
	
	/**
	 * One shared instance per supported name, returned by getSymbol. They are only pushed after
	 * discard(), so marking them again leaves them unchanged, and the same objects end up in every
	 * grammar that uses them.
	 */
	private static Symbol colon = new Symbol(":"); 
	private static Symbol lsqrbrace = new Symbol("["); 
	private static Symbol rsqrbrace = new Symbol("]"); 
	private static Symbol eq = new Symbol("="); 
	private static Symbol comma = new Symbol(","); 
	private static Symbol lparen = new Symbol("("); 
	private static Symbol rparen = new Symbol(")"); 
	private static Symbol percent = new Symbol("%"); 
	private static Symbol rflwrbrace = new Symbol("}"); 
	private static Symbol lflwrbrace = new Symbol("{"); 
	private static Symbol minus = new Symbol("-"); 
	private static Symbol plus = new Symbol("+"); 
	private static Symbol dot = new Symbol("."); 
	private static Symbol slash = new Symbol("/"); 
	private static Symbol arrow = new Symbol(">"); 
	private static Symbol larrow = new Symbol("<"); 
	private static Symbol underscore = new Symbol("_"); 
	private static Symbol greatereq = new Symbol(">="); 
	private static Symbol lessereq = new Symbol("<="); 
	private static Symbol dollar = new Symbol("$"); 
	private static Symbol star = new Symbol("*"); 
	private static Symbol and = new Symbol("&"); 
	private static Symbol question = new Symbol("?"); 
	private static Symbol bslash = new Symbol("\\"); 
	private static Symbol negation = new Symbol("!"); 
	private static Symbol at = new Symbol("@"); 
	private static Symbol hash = new Symbol("#"); 
	private static Symbol cap = new Symbol("^"); 
	private static Symbol tilde = new Symbol("~"); 
	private static Symbol singlequote = new Symbol("'"); 
	private static Symbol doublequote = new Symbol("\""); 
	private static Symbol or = new Symbol("|"); 
	private static Symbol semicolon = new Symbol(";"); 
	

	public void workOn(Assembly assem) {
		// NAME is on top and the type keyword below it because both brackets were discarded; the
		// type is tested by substring, so "acceptsymbol" takes the first branch.
		String token = assem.pop().toString();
		String tokenType = assem.pop().toString();
		if ( tokenType.indexOf("accept") > -1 )
			assem.push(new Symbol(getSymbolChar(token)));
		else
		{
			Symbol sym = getSymbol(token);
			assem.push(sym.discard());
		}
	}

	/**
	 * Maps a NAME to the text for a fresh Symbol. For example, "ARROW" gives ">", "LARROW" gives
	 * "<", and "GREATEREQ" gives the two-character ">=", which matches input only if the tokenizer
	 * reads ">=" as one symbol token. Names match case-sensitively, and an unlisted name returns
	 * null. A name added here needs a matching field and branch in getSymbol so that both forms
	 * accept it.
	 */
	private String getSymbolChar(String symbol)
	{
		if ( symbol.equals("COLON") )
			return ":";
		else if ( symbol.equals("LSQRBRACE") )
			return "[";
		else if ( symbol.equals("RSQRBRACE") )
			return "]";
		else if ( symbol.equals("EQ") )
			return "=";
		else if ( symbol.equals("COMMA") )
			return ",";
		else if ( symbol.equals("LPAREN") )
			return "(";
		else if ( symbol.equals("RPAREN") )
			return ")";
		else if ( symbol.equals("PERCENT") )
			return "%";
		else if ( symbol.equals("RFLWRBRACE") )
			return "}";
		else if ( symbol.equals("LFLWRBRACE") )
			return "{";
		else if ( symbol.equals("MINUS") )
			return "-";
		else if ( symbol.equals("PLUS") )
			return "+";
		else if ( symbol.equals("DOT") )
			return ".";
		else if ( symbol.equals("ARROW") )
			return ">";
		else if ( symbol.equals("SLASH") )
			return "/";
		else if ( symbol.equals("LARROW") )
			return "<";
		else if ( symbol.equals("UNDERSCORE") )
			return "_";
		else if ( symbol.equals("GREATEREQ") )
			return ">=";
		else if ( symbol.equals("LESSEREQ") )
			return "<=";
		else if ( symbol.equals("DOLLAR") )
			return "$";
		else if ( symbol.equals("STAR") )
			return "*";
		else if ( symbol.equals("AND") )
			return "&";
		else if ( symbol.equals("QUESTION") )
			return "?";
		else if ( symbol.equals("BACKSLASH") )
			return "\\";
		else if ( symbol.equals("NEGATION") )
			return "!";
		else if ( symbol.equals("AT") )
			return "@";
		else if ( symbol.equals("HASH") )
			return "#";
		else if ( symbol.equals("CAP") )
			return "^";
		else if ( symbol.equals("TILDE") )
			return "~";
		else if ( symbol.equals("SINGLEQUOTE") )
			return "'";
		else if ( symbol.equals("DOUBLEQUOTE") )
			return "\"";
		else if ( symbol.equals("OR") )
			return "|";
		else if ( symbol.equals("SEMICOLON") )
			return ";";
		else
			return null;
	}

	/**
	 * Uses the same name list as getSymbolChar but returns the shared static instance, so
	 * "symbol[DOT]" in two patterns gives one object; an unlisted name returns null.
	 */
	private Symbol getSymbol(String symbol)
	{
		if ( symbol.equals("COLON") )
			return colon;
		else if ( symbol.equals("LSQRBRACE") )
			return lsqrbrace;
		else if ( symbol.equals("RSQRBRACE") )
			return rsqrbrace;
		else if ( symbol.equals("EQ") )
			return eq;
		else if ( symbol.equals("COMMA") )
			return comma;
		else if ( symbol.equals("LPAREN") )
			return lparen;
		else if ( symbol.equals("RPAREN") )
			return rparen;
		else if ( symbol.equals("PERCENT") )
			return percent;
		else if ( symbol.equals("RFLWRBRACE") )
			return rflwrbrace;
		else if ( symbol.equals("LFLWRBRACE") )
			return lflwrbrace;
		else if ( symbol.equals("MINUS") )
			return minus;
		else if ( symbol.equals("PLUS") )
			return plus;
		else if ( symbol.equals("DOT") )
			return dot;
		else if ( symbol.equals("ARROW") )
			return arrow;
		else if ( symbol.equals("SLASH") )
			return slash;
		else if ( symbol.equals("LARROW") )
			return larrow;
		else if ( symbol.equals("UNDERSCORE") )
			return underscore;
		else if ( symbol.equals("GREATEREQ") )
			return greatereq;
		else if ( symbol.equals("LESSEREQ") )
			return lessereq;
		else if ( symbol.equals("DOLLAR") )
			return dollar;
		else if ( symbol.equals("STAR") )
			return star;
		else if ( symbol.equals("AND") )
			return and;
		else if ( symbol.equals("QUESTION") )
			return question;
		else if ( symbol.equals("BACKSLASH") )
			return bslash;
		else if ( symbol.equals("NEGATION") )
			return negation;
		else if ( symbol.equals("AT") )
			return at;
		else if ( symbol.equals("HASH") )
			return hash;
		else if ( symbol.equals("CAP") )
			return cap;
		else if ( symbol.equals("TILDE") )
			return tilde;
		else if ( symbol.equals("SINGLEQUOTE") )
			return singlequote;
		else if ( symbol.equals("DOUBLEQUOTE") )
			return doublequote;
		else if ( symbol.equals("OR") )
			return or;
		else if ( symbol.equals("SEMICOLON") )
			return semicolon;
		else
			return null;
	}
}
