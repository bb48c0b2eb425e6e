// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

import sjm.parse.Terminal;

public class Num extends Terminal {

	protected boolean qualifies(Object aElement) {
		return ((Token) aElement).ttype() == Token.TT_NUMBER;
	}
}
