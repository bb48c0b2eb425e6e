// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

import java.util.Set;

import sjm.parse.Terminal;

/**
 * A symbol token with the given text.
 */
public class Symbol extends Terminal {

	protected String symbol;

	public Symbol(char aSymbol) {
		this(String.valueOf(aSymbol));
	}

	public Symbol(String aSymbol) {
		symbol = aSymbol;
	}

	protected boolean qualifies(Object aElement) {
		Token t = (Token) aElement;
		return t.ttype() == Token.TT_SYMBOL && t.sval().equals(symbol);
	}

	protected String unvisitedString(Set aVisited) {
		return symbol;
	}
}
