// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Any one of its parsers, tried in the order they were added.
 */
public class Alternation extends Parser {

	protected List subparsers = new ArrayList();

	public Alternation add(Parser aParser) {
		subparsers.add(aParser);
		return this;
	}

	protected List match(Assembly aAssembly) {
		List out = new ArrayList();
		for (int i = 0; i < subparsers.size(); i++)
			out.addAll(((Parser) subparsers.get(i)).matchAndAssemble(aAssembly));
		return out;
	}

	protected String unvisitedString(Set aVisited) {
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < subparsers.size(); i++)
			sb.append(i > 0 ? " | " : "").append(((Parser) subparsers.get(i)).toString(aVisited));
		return sb.append(")").toString();
	}
}
