// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.stream;

import emds.epi.decl.modell.MessageSerializationConfig;

/**
 * The configuration of the XML deserializer ("in.xml").
 */
public class XMLDeSerializerConfig extends MessageSerializationConfig {
	private static final long serialVersionUID = 1L;

	public XMLDeSerializerConfig() {
		super("in.xml");
	}
}
