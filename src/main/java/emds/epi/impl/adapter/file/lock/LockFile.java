/*
 * Represents a held lock as a marker file, and releasing the lock deletes that file so it can be
 * created again.
 */
package emds.epi.impl.adapter.file.lock;

import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

public class LockFile implements Lock {
	private OrchestraFile lockFile;


	public LockFile(OrchestraFile lockFile) {
		this.lockFile = lockFile;
	}

	@Override
	public void release() throws IOException {
		lockFile.delete();
	}

}
