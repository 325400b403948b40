// Stands in for the host platform's class of this name.
package emds.util.programming;

import javax.lang.model.SourceVersion;

public class JavaNameHandler {
	/**
	 * A Java simple name made from name: characters other than ASCII letters, digits and '_'
	 * become '_', a leading digit gets a '_' in front, a keyword gets a '_' behind.
	 */
	public static String makeJavaName(String name) {
		StringBuilder javaName = new StringBuilder();
		if (name != null) {
			for (char c : name.toCharArray()) {
				boolean valid = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
				javaName.append(valid ? c : '_');
			}
		}
		if (javaName.length() == 0 || Character.isDigit(javaName.charAt(0))) {
			javaName.insert(0, '_');
		}
		if (SourceVersion.isKeyword(javaName)) {
			javaName.append('_');
		}
		return javaName.toString();
	}
}
