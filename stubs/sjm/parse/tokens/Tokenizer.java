// Stand-in for the sjm.parse parser-combinator library, which no package registry serves:
// a small working replacement written from this project's callers.
package sjm.parse.tokens;

/**
 * Splits text into numbers (digits with an optional fraction), words (a letter, then letters,
 * digits, '-' and '_') and symbols (any other character, or ">=" and "<="). White space only
 * separates.
 */
public class Tokenizer {

	private String text = "";
	private int pos = 0;

	public Tokenizer() {
	}

	public Tokenizer(String aText) {
		setString(aText);
	}

	public void setString(String aText) {
		text = aText;
		pos = 0;
	}

	public Token nextToken() {
		int len = text.length();
		while (pos < len && Character.isWhitespace(text.charAt(pos)))
			pos++;
		if (pos >= len)
			return Token.EOF;
		int start = pos;
		char c = text.charAt(pos++);
		if (Character.isDigit(c)) {
			skipDigits();
			if (pos + 1 < len && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1))) {
				pos++;
				skipDigits();
			}
			return new Token(Token.TT_NUMBER, "", Double.parseDouble(text.substring(start, pos)));
		}
		if (Character.isLetter(c)) {
			while (pos < len && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '-' || text.charAt(pos) == '_'))
				pos++;
			return new Token(Token.TT_WORD, text.substring(start, pos), 0);
		}
		if ((c == '>' || c == '<') && pos < len && text.charAt(pos) == '=')
			pos++;
		return new Token(Token.TT_SYMBOL, text.substring(start, pos), 0);
	}

	private void skipDigits() {
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
	}
}
