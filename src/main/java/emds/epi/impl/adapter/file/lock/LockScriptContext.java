package emds.epi.impl.adapter.file.lock;

import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

/**
 * Abstract class as the base for lock scripts. Used for the script compiler in LockScriptCompiler and for Intellisense.
 * 
 * @see LockScriptCompiler
 * @see LockScriptIntellisense
 */
public abstract  class LockScriptContext  {

	/**
	 * Directory to be locked. Set during execution by <code>AbstractFileLockFactory</code>.
	 * @see AbstractFileLockFactory
	 */
	public OrchestraFile directory;
	
	/**
	 * @return true when the file exists in the directory.
	 * @throws IOException 
	 */
	public boolean exists (String filename) throws IOException {
		// Names resolve relative to directory, which stays null until AbstractFileLockFactory sets
		// it.
		OrchestraFile file = directory.createEntry(filename);
		return file.exists();
	}
	
	/**
	 * Deletes the file in the directory.
	 * @throws IOException 
	 */
	public void delete (String filename) throws IOException {
		OrchestraFile file = directory.createEntry(filename);
		file.delete();
	}

}
