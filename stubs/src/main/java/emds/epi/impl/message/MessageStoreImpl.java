// Stands in for the host platform's class of this name.
package emds.epi.impl.message;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.MessageListFactory;
import emds.epi.decl.server.message.MessageStore;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The message store: makes message lists and message builders.
 */
public class MessageStoreImpl implements MessageStore {

	public MessageStoreImpl() {
	}

	@Override
	public MessageListFactory getMessageListFactory() {
		return MessageListImpl::new;
	}

	@Override
	public <T> T getMessageBuilder(QName messageType, Map<String, String> properties, Class<T> builderType,
			boolean optimizeForMassData) throws EpiBaseException {
		if (!builderType.isAssignableFrom(MessageConstructorImpl.class))
			throw new ConfigurationException("no message builder of type " + builderType.getName());
		return builderType.cast(new MessageConstructorImpl(messageType, properties));
	}
}
