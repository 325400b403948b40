// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape;

import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content locking: streams that hold a lock on the file while they are open.
 */
public interface LockManager {
	/**
	 * @return the locked stream, or null when the file is in use
	 */
	InputStream getLockedInputStream(OrchestraFile file, LockMethodConfig lockInfo) throws IOException;

	/**
	 * @return the locked stream (appending when append is set), or null when the file is in use
	 */
	OutputStream getLockedOutputStream(OrchestraFile file, boolean append, LockMethodConfig lockInfo) throws IOException;
}
