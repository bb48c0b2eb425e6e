// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

import java.util.Set;

import sjm.parse.Terminal;

/**
 * A word with exactly the given text.
 */
public class Literal extends Terminal {

	protected String literal;

	public Literal(String aText) {
		literal = aText;
	}

	protected boolean qualifies(Object aElement) {
		Token t = (Token) aElement;
		return t.ttype() == Token.TT_WORD && t.sval().equals(literal);
	}

	protected String unvisitedString(Set aVisited) {
		return literal;
	}
}
