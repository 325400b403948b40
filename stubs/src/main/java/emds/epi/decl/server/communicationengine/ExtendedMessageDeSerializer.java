// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A deserializer that reads several messages from one stream, wrapping the stream in the filter
 * steps itself.
 */
public interface ExtendedMessageDeSerializer extends MessageDeSerializer {
	List<Message> readMessagesFromStream(InputStream in, List<InboundStreamStep> filterSteps,
			Map<String, String> messageProps, boolean optimizeForMassData) throws EpiBaseException, IOException;
}
