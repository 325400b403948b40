/*
 * Locks a file by creating a marker file named from the configured pattern, and returns null
 * instead of a lock when createNewFile reports false.
 */
package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

public class LockFileFactory implements FileLockFactory {

	@Override
	public Lock lockFile(OrchestraFile directory, String filename, LockMethodConfig lockMethodConfig)
			throws EpiBaseException, IOException {
		LockFileConfig config = (LockFileConfig)lockMethodConfig;
		String lockFilePattern = config.getLockFilePattern();
		String basename = filename;
		int ptIdx = filename.lastIndexOf('.');
		// For "data.csv" with the pattern "$(basename).lck", basename is "data" and the lock name
		// is "data.lck". A name with no dot, or only a leading dot, keeps its whole name.
		if (ptIdx>0) basename = filename.substring(0, ptIdx);
		
		String lockFileName = lockFilePattern.replace("$(filename)",filename);
		lockFileName = lockFileName.replace("$(basename)", basename);

		OrchestraFile lockfile = directory.createEntry(lockFileName);
		if (!lockfile.createNewFile()) return null;
		else return new LockFile(lockfile);

	}

}
