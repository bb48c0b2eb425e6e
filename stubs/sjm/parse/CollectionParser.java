// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A parser made of other parsers, in the order they were added.
 */
public abstract class CollectionParser extends Parser {

	protected List subparsers = new ArrayList();

	public CollectionParser add(Parser aParser) {
		subparsers.add(aParser);
		return this;
	}

	protected String toString(Set aVisited, String aOpen, String aSeparator, String aClose) {
		StringBuffer sb = new StringBuffer(aOpen);
		for (int i = 0; i < subparsers.size(); i++)
			sb.append(i > 0 ? aSeparator : "").append(((Parser) subparsers.get(i)).toString(aVisited));
		return sb.append(aClose).toString();
	}
}
