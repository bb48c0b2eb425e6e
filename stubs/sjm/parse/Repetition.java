// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Its parser zero or more times, fewer times first. A repeat that consumes nothing ends there.
 */
public class Repetition extends Parser {

	protected Parser subparser;

	public Repetition(Parser aParser) {
		subparser = aParser;
	}

	protected List match(Assembly aAssembly) {
		List out = new ArrayList();
		List level = new ArrayList();
		out.add(aAssembly);
		level.add(aAssembly);
		while (!level.isEmpty()) {
			List next = new ArrayList();
			for (int i = 0; i < level.size(); i++) {
				Assembly before = (Assembly) level.get(i);
				List after = subparser.matchAndAssemble(before);
				for (int j = 0; j < after.size(); j++) {
					if (((Assembly) after.get(j)).index > before.index)
						next.add(after.get(j));
				}
			}
			out.addAll(next);
			level = next;
		}
		return out;
	}

	protected String unvisitedString(Set aVisited) {
		return subparser.toString(aVisited) + "*";
	}
}
