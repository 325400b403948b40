/*
 * Supplies the inbound file listener with a new XML deserializer config of type "in.xml" on each
 * call.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.impl.adapter.stream.XMLDeSerializerConfig;

public class FileXMLInboundListener extends FileInboundListener
{
	@Override
	public MessageSerializationConfig getDeserializerConfig()
	{
		XMLDeSerializerConfig result = new XMLDeSerializerConfig();
		result.setSerializerTypeName("in.xml");
		return result;
	}
}
