// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Any one of its parsers, tried in the order they were added.
 */
public class Alternation extends CollectionParser {

	protected List match(Assembly aAssembly) {
		List out = new ArrayList();
		for (int i = 0; i < subparsers.size(); i++)
			out.addAll(((Parser) subparsers.get(i)).matchAndAssemble(aAssembly));
		return out;
	}

	protected String unvisitedString(Set aVisited) {
		return toString(aVisited, "(", " | ", ")");
	}
}
