// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

import java.util.Stack;

/**
 * Elements to be matched, how many are consumed, and a stack for the values that matches leave.
 * While a parser looks for every way to match, nothing touches the stack: each way only records
 * its pushes and assemblers, and completeMatch replays the record of the way it returns.
 */
public abstract class Assembly implements Cloneable {

	protected Stack stack = new Stack();
	protected int index = 0;
	private Step steps;

	/**
	 * One recorded push (assembler null) or assembler run, linked to the step before it.
	 */
	private static class Step {
		Object value;
		Assembler assembler;
		Step previous;

		Step(Object aValue, Assembler aAssembler, Step aPrevious) {
			value = aValue;
			assembler = aAssembler;
			previous = aPrevious;
		}
	}

	public abstract int length();

	public abstract Object elementAt(int aIndex);

	public boolean hasMoreElements() {
		return index < length();
	}

	public Object peek() {
		return hasMoreElements() ? elementAt(index) : null;
	}

	public Stack getStack() {
		return stack;
	}

	public void push(Object aObject) {
		stack.push(aObject);
	}

	public Object pop() {
		return stack.pop();
	}

	public Object clone() {
		try {
			Assembly a = (Assembly) super.clone();
			a.stack = (Stack) stack.clone();
			return a;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * A way of matching that has consumed the next element and pushes aValue, unless it is null.
	 */
	Assembly consume(Object aValue) {
		Assembly a = copy(aValue == null ? steps : new Step(aValue, null, steps));
		a.index++;
		return a;
	}

	Assembly record(Assembler aAssembler) {
		return copy(new Step(null, aAssembler, steps));
	}

	Assembly startRecord() {
		return copy(null);
	}

	private Assembly copy(Step aSteps) {
		try {
			Assembly a = (Assembly) super.clone();
			a.steps = aSteps;
			return a;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * This way of matching carried out on a copy of aStart: its pushes and assemblers, in order.
	 */
	Assembly replayOn(Assembly aStart) {
		Assembly result = (Assembly) aStart.clone();
		result.index = index;
		result.steps = null;
		Stack order = new Stack();
		for (Step s = steps; s != null; s = s.previous)
			order.push(s);
		while (!order.isEmpty()) {
			Step s = (Step) order.pop();
			if (s.assembler == null)
				result.push(s.value);
			else
				s.assembler.workOn(result);
		}
		return result;
	}
}
