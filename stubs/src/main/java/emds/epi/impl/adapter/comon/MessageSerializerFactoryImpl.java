// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.impl.adapter.stream.XMLDeSerializerConfig;

/**
 * Creates the (de)serializers by type name: in.binary, in.csv, in.xml, out.xml, out.binary.
 */
public class MessageSerializerFactoryImpl implements MessageSerializerFactory {
	private static final MessageSerializerFactoryImpl INSTANCE = new MessageSerializerFactoryImpl();

	public static MessageSerializerFactoryImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public MessageDeSerializer createMessageDeSerializer(String scenarioId, MessageSerializationConfig config)
			throws EpiBaseException {
		String type = typeOf(config);
		switch (type) {
		case "in.binary":
			return new BinaryDeSerializer();
		case "in.csv":
			return new CSVDeSerializer();
		case "in.xml":
			return new XMLDeSerializer();
		default:
			throw new ConfigurationException("unknown deserializer type " + type);
		}
	}

	public MessageSerializer createMessageSerializer(String scenarioId, MessageSerializationConfig config)
			throws EpiBaseException {
		String type = typeOf(config);
		switch (type) {
		case "out.xml":
			return new XMLMessageSerializer();
		case "out.binary":
			return new BinaryMessageSerializer();
		default:
			throw new ConfigurationException("unknown serializer type " + type);
		}
	}

	/**
	 * @throws IllegalArgumentException for an unknown type
	 */
	@Override
	public MessageSerializationConfig createSerializationConfig(String serializerTypeName) {
		switch (String.valueOf(serializerTypeName)) {
		case "in.xml":
			return new XMLDeSerializerConfig();
		case "in.binary":
		case "in.csv":
		case "out.xml":
		case "out.binary":
			return new MessageSerializationConfig(serializerTypeName);
		default:
			throw new IllegalArgumentException("unknown serializer type " + serializerTypeName);
		}
	}

	private static String typeOf(MessageSerializationConfig config) throws ConfigurationException {
		if (config == null || config.getSerializerTypeName() == null)
			throw new ConfigurationException("no serializer configured");
		return config.getSerializerTypeName();
	}
}
