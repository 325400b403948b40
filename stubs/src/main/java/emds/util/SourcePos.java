// Stands in for the host platform's class of this name.
package emds.util;

import emds.epi.decl.exceptions.SyntaxException;

/** A position in a source text, from which tokens are read. */
public class SourcePos {
	private final String text;

	/** Nothing reads the line, so it is not kept. */
	public SourcePos(String text, int line) {
		this.text = text;
	}

	/**
	 * Reads the quoted literal at the start of the text (after optional whitespace) and returns
	 * its value. Escapes: \n \r \t \b \f \\ \" \' and \\uXXXX. Anything else throws
	 * SyntaxException(errorMessage); text after the closing quote is not read.
	 */
	public String readString(char quote, String errorMessage) throws SyntaxException {
		int n = text == null ? 0 : text.length();
		int i = 0;
		while (i < n && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		if (i >= n || text.charAt(i) != quote) {
			throw new SyntaxException(errorMessage);
		}
		i++;
		StringBuilder value = new StringBuilder();
		while (i < n) {
			char c = text.charAt(i++);
			if (c == quote) {
				return value.toString();
			}
			if (c == '\n' || c == '\r') {
				break;
			}
			if (c != '\\') {
				value.append(c);
				continue;
			}
			if (i >= n) {
				break;
			}
			char escape = text.charAt(i++);
			switch (escape) {
			case 'n':
				value.append('\n');
				break;
			case 'r':
				value.append('\r');
				break;
			case 't':
				value.append('\t');
				break;
			case 'b':
				value.append('\b');
				break;
			case 'f':
				value.append('\f');
				break;
			case '\\':
			case '"':
			case '\'':
				value.append(escape);
				break;
			case 'u':
				if (i + 4 > n) {
					throw new SyntaxException(errorMessage);
				}
				int code = 0;
				for (int k = 0; k < 4; k++) {
					int digit = Character.digit(text.charAt(i++), 16);
					if (digit < 0) {
						throw new SyntaxException(errorMessage);
					}
					code = code * 16 + digit;
				}
				value.append((char) code);
				break;
			default:
				throw new SyntaxException(errorMessage);
			}
		}
		// no closing quote on the line
		throw new SyntaxException(errorMessage);
	}
}
