// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

/**
 * A number, a word or a symbol read by a Tokenizer, or EOF at the end of its text.
 */
public class Token {

	public static final Object TT_EOF = "eof";
	public static final Object TT_NUMBER = "number";
	public static final Object TT_WORD = "word";
	public static final Object TT_SYMBOL = "symbol";

	public static final Token EOF = new Token(TT_EOF, "", 0);

	private Object ttype;
	private String sval;
	private double nval;

	public Token(Object aType, String aText, double aValue) {
		ttype = aType;
		sval = aText;
		nval = aValue;
	}

	public Object ttype() {
		return ttype;
	}

	/**
	 * The text of a word or a symbol; empty for a number and for EOF.
	 */
	public String sval() {
		return sval;
	}

	public double nval() {
		return nval;
	}

	/**
	 * A number as its double, such as 12.0, anything else as its text.
	 */
	public String toString() {
		return ttype == TT_NUMBER ? String.valueOf(nval) : sval;
	}
}
