// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

import emds.epi.decl.exceptions.EpiBaseException;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The message store service ("MessageStore").
 */
public interface MessageStore {
	MessageListFactory getMessageListFactory();

	/**
	 * A builder for a message of the given type carrying the given properties.
	 */
	<T> T getMessageBuilder(QName messageType, Map<String, String> properties, Class<T> builderType,
			boolean optimizeForMassData) throws EpiBaseException;
}
