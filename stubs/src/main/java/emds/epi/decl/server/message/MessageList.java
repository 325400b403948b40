// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

import java.util.Map;

/**
 * A list of messages, each entry with its own properties.
 */
public interface MessageList {
	void add(Message msg, Map<String, String> properties);

	int size();

	void addProperty(int index, String key, String value);
}
