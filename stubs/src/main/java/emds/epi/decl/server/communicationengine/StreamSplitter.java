// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits one input stream into parts.
 */
public interface StreamSplitter {
	void start(InputStream in) throws IOException;

	/**
	 * @return the next part, or null when the input is exhausted
	 */
	InputStream next() throws IOException;
}
