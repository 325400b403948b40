// Stands in for the host platform's class of this name.
package emds.epi.impl.util;

import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * File name helpers.
 */
public class FileUtils {
	/**
	 * A filter accepting the names that match the whole regular expression. The expression is
	 * compiled at once, so an invalid one throws PatternSyntaxException here.
	 */
	public static FilenameFilter getRegExFileNameFilter(String regex) {
		Pattern pattern = Pattern.compile(regex);
		return (dir, name) -> name != null && pattern.matcher(name).matches();
	}

	/**
	 * Returns fileName when the directory has no entry of that name, otherwise the name with a
	 * counter before the extension ("a.csv" gives "a_1.csv", "a_2.csv", ...) that it does not have.
	 */
	public static String makeUniqueFilename(OrchestraFile directory, String fileName) throws IOException {
		if (!directory.createEntry(fileName).exists())
			return fileName;
		int dot = fileName.lastIndexOf('.');
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String extension = dot > 0 ? fileName.substring(dot) : "";
		for (int counter = 1;; counter++) {
			String candidate = base + "_" + counter + extension;
			if (!directory.createEntry(candidate).exists())
				return candidate;
		}
	}

	/**
	 * Strips the last extension: "a.csv" gives "a"; a name without one is returned unchanged.
	 */
	public static String getFilenameWithoutSuffix(String fileName) {
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
