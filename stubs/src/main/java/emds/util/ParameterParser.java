// Stands in for the host platform's class of this name.
package emds.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Placeholders in a text are written $(name). */
public class ParameterParser {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\(([^)]+)\\)");

	private final String pattern;

	public ParameterParser(String pattern) {
		this.pattern = pattern;
	}

	/** The placeholder names in the order they occur (a repeated name occurs again); empty for null. */
	public static List<String> parseParameters(String pattern) {
		List<String> names = new ArrayList<String>();
		if (pattern != null) {
			Matcher matcher = PLACEHOLDER.matcher(pattern);
			while (matcher.find()) {
				names.add(matcher.group(1));
			}
		}
		return names;
	}

	/** Substitutes each placeholder by its argument; a placeholder without a (non-null) argument stays as it is. */
	public String buildText(Map<String, Object> arguments) {
		if (pattern == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(pattern);
		StringBuilder text = new StringBuilder();
		while (matcher.find()) {
			Object value = arguments == null ? null : arguments.get(matcher.group(1));
			String replacement = value == null ? matcher.group() : value.toString();
			matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(text);
		return text.toString();
	}
}
