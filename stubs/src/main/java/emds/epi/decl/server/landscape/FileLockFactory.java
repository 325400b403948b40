// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

/**
 * File locking: locks a file of a directory by some other means than its content.
 */
public interface FileLockFactory {
	/**
	 * @return the lock, or null when the file is already locked
	 */
	Lock lockFile(OrchestraFile directory, String filename, LockMethodConfig lockMethodConfig)
			throws EpiBaseException, IOException;
}
