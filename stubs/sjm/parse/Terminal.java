// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Matches one element. Unless discarded, a match pushes that element.
 */
public abstract class Terminal extends Parser {

	protected boolean discardFlag = false;

	/**
	 * Marks this very terminal, and returns it, so that its matches push nothing.
	 */
	public Terminal discard() {
		discardFlag = true;
		return this;
	}

	protected abstract boolean qualifies(Object aElement);

	protected List match(Assembly aAssembly) {
		List out = new ArrayList();
		Object next = aAssembly.peek();
		if (next != null && qualifies(next))
			out.add(aAssembly.consume(discardFlag ? null : next));
		return out;
	}

	protected String unvisitedString(Set aVisited) {
		return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
	}
}
