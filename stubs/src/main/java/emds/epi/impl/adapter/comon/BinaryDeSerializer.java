// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * "in.binary": the message content is the bytes read.
 */
public class BinaryDeSerializer implements MessageDeSerializer {

	@Override
	public Message createMessageFromStream(InputStream in, Map<String, String> messageProps,
			boolean optimizeForMassData) throws IOException {
		MessageImpl msg = new MessageImpl(new QName("Standard.Binary"), in.readAllBytes());
		if (messageProps != null)
			messageProps.forEach(msg.getProperties()::set);
		return msg;
	}
}
