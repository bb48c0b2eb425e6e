// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse;

/**
 * Work done on an assembly after the parser it belongs to has matched.
 */
public abstract class Assembler {

	public abstract void workOn(Assembly aAssembly);
}
