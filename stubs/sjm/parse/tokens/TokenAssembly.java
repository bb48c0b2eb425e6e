// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

import java.util.ArrayList;
import java.util.List;

import sjm.parse.Assembly;

/**
 * An assembly over the tokens of a text.
 */
public class TokenAssembly extends Assembly {

	private List tokens = new ArrayList();

	public TokenAssembly(String aText) {
		Tokenizer t = new Tokenizer(aText);
		for (Token token = t.nextToken(); token != Token.EOF; token = t.nextToken())
			tokens.add(token);
	}

	public int length() {
		return tokens.size();
	}

	public Object elementAt(int aIndex) {
		return tokens.get(aIndex);
	}
}
