// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Its parsers one after another.
 */
public class Sequence extends CollectionParser {

	protected List match(Assembly aAssembly) {
		List out = new ArrayList();
		out.add(aAssembly);
		for (int i = 0; i < subparsers.size() && !out.isEmpty(); i++)
			out = ((Parser) subparsers.get(i)).matchAndAssemble(out);
		return out;
	}

	protected String unvisitedString(Set aVisited) {
		return toString(aVisited, "<", " ", ">");
	}
}
