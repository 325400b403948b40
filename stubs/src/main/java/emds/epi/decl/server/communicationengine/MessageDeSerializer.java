// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Creates a message from a stream; the properties become the message's properties.
 */
public interface MessageDeSerializer {
	Message createMessageFromStream(InputStream in, Map<String, String> messageProps, boolean optimizeForMassData)
			throws EpiBaseException, IOException;
}
