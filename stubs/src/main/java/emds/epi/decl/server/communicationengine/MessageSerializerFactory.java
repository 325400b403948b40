// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;

public interface MessageSerializerFactory {
	MessageDeSerializer createMessageDeSerializer(String scenarioId, MessageSerializationConfig config)
			throws EpiBaseException;

	/**
	 * The default configuration of a serializer type.
	 */
	MessageSerializationConfig createSerializationConfig(String serializerTypeName);
}
