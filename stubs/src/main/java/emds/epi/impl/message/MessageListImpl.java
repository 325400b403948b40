// Stands in for the host platform's class of this name.
package emds.epi.impl.message;

import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of messages with per-entry properties.
 */
public class MessageListImpl implements MessageList {
	private final List<Message> messages = new ArrayList<>();
	private final List<Map<String, String>> entryProperties = new ArrayList<>();

	@Override
	public void add(Message msg, Map<String, String> properties) {
		messages.add(msg);
		entryProperties.add(properties != null ? new LinkedHashMap<>(properties) : new LinkedHashMap<>());
	}

	@Override
	public int size() {
		return messages.size();
	}

	@Override
	public void addProperty(int index, String key, String value) {
		entryProperties.get(index).put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("MessageList of " + messages.size());
		for (int i = 0; i < messages.size(); i++)
			b.append("\n  [").append(i).append("] ").append(entryProperties.get(i)).append(" ").append(messages.get(i));
		return b.toString();
	}
}
