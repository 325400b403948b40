// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An append stream that can undo its append.
 */
public abstract class OrchestraOutputStream extends OutputStream {
	/**
	 * Truncates the file back to the size it had when the stream was opened, then closes the
	 * stream.
	 */
	public abstract void resetAndClose() throws IOException;
}
