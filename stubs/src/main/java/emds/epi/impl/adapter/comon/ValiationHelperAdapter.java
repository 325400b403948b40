// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;

/**
 * Validation of the stream settings of a channel.
 */
public class ValiationHelperAdapter {

	/**
	 * Records an error when the channel cannot create its serializer (for its OUTGOING config) or
	 * deserializer (otherwise) of the configured type. A null config is left to the caller.
	 */
	public static void checkSerializer(StreamChannel channel, MessageSerializationConfig serializerConfig,
			ValidationResult result) {
		if (serializerConfig == null)
			return;
		MessageSerializerFactoryImpl factory = MessageSerializerFactoryImpl.getInstance();
		try {
			if (serializerConfig == channel.getSerializationConfig(SerializerMode.OUTGOING))
				factory.createMessageSerializer(channel.getProcessScenarioID(), serializerConfig);
			else
				factory.createMessageDeSerializer(channel.getProcessScenarioID(), serializerConfig);
		} catch (EpiBaseException e) {
			result.addResult(ValidationType.ERROR, channel.getReference(), null, channel.getName(), e.getMessage());
		}
	}
}
