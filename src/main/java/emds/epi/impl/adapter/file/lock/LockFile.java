package emds.epi.impl.adapter.file.lock;

import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

public class LockFile implements Lock {
	private OrchestraFile lockedFile;


	public LockFile(OrchestraFile locked) {
		lockedFile = locked;
	}

	@Override
	public void release() throws IOException {
		// The lock lasts exactly as long as the lock file exists, so releasing it deletes that
		// file.
		lockedFile.delete();
	}

}
