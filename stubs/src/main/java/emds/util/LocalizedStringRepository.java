// Stands in for the host platform's class of this name.
package emds.util;

import java.text.MessageFormat;

/**
 * The text of a key is the key itself: the prefix up to the first dot is dropped, '_' becomes a
 * space, "lt;" and "gt;" become '<' and '>'; arguments fill {0}, {1}, ... .
 */
public class LocalizedStringRepository {
	public static String get(String key) {
		int dot = key.indexOf('.');
		String text = dot >= 0 ? key.substring(dot + 1) : key;
		return text.replace('_', ' ').replace("lt;", "<").replace("gt;", ">");
	}

	public static String get(String key, Object... args) {
		String text = get(key);
		if (args == null || args.length == 0) {
			return text;
		}
		// Quotes are doubled so that MessageFormat keeps them, as in "doesn't".
		return MessageFormat.format(text.replace("'", "''"), args);
	}
}
