// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of a message (FILENAME, FILENAMEFULL, ORIGINATOR, ...).
 */
public class MessageProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> values = new LinkedHashMap<>();

	public Object get(String key) {
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
