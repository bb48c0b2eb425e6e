// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches assemblies in every way it can. An assembly that a parser matches comes back as one
 * assembly for each way of matching, in the order in which they were found.
 */
public abstract class Parser {

	protected Assembler assembler;

	public Parser setAssembler(Assembler aAssembler) {
		assembler = aAssembler;
		return this;
	}

	/**
	 * Every way in which this parser matches from where aAssembly stands.
	 */
	protected abstract List match(Assembly aAssembly);

	public List matchAndAssemble(Assembly aAssembly) {
		List out = match(aAssembly);
		if (assembler != null) {
			for (int i = 0; i < out.size(); i++)
				out.set(i, ((Assembly) out.get(i)).record(assembler));
		}
		return out;
	}

	public List matchAndAssemble(List aAssemblies) {
		List out = new ArrayList();
		for (int i = 0; i < aAssemblies.size(); i++)
			out.addAll(matchAndAssemble((Assembly) aAssemblies.get(i)));
		return out;
	}

	/**
	 * The first way of matching that consumes every element, worked on a copy of aAssembly, or
	 * null when there is none.
	 */
	public Assembly completeMatch(Assembly aAssembly) {
		List out = matchAndAssemble(aAssembly.startRecord());
		for (int i = 0; i < out.size(); i++) {
			Assembly a = (Assembly) out.get(i);
			if (!a.hasMoreElements())
				return a.replayOn(aAssembly);
		}
		return null;
	}

	public String toString() {
		return toString(new HashSet());
	}

	/**
	 * A parser met again inside itself is written as "...".
	 */
	protected String toString(Set aVisited) {
		if (!aVisited.add(this))
			return "...";
		String text = unvisitedString(aVisited);
		aVisited.remove(this);
		return text;
	}

	protected abstract String unvisitedString(Set aVisited);
}
