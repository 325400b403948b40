package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract superclass of scripted file lock implementations.
 * @see LockScriptDialog
 */
public abstract class AbstractFileLockFactory extends LockScriptContext implements FileLockFactory {
	protected LockScriptConfig lockScriptConfig;
	
	/**
	 * Tries to lock the given filename and returns a Lock if successful. Return null when the
	 * file is already locked. Exceptions should occur for some special situations.
	 */
	@Override
	public Lock lockFile (OrchestraFile directory, String filename, LockMethodConfig lockMethodConfig) throws EpiBaseException, IOException {
		// The cast requires a LockScriptConfig. Both fields are set before the abstract lockFile
		// runs, because the script and the stream helpers read them.
		lockScriptConfig =(LockScriptConfig)lockMethodConfig;
		this.directory = directory;
		// The script's return value is passed through unchanged, so null still means the file is
		// already locked.
		return lockFile(filename);
	}

	/**
	 * Returns a Lock manager for the required configuration. 
	 */
	private LockManager getLockManager(LockMethodConfig lockConfig) throws EpiBaseException {
		// The manager is chosen by the directory's file system protocol together with the lock
		// method id.
		OrchestraModel model=OrchestraModelImpl.getInstance();
		String protocol = directory.getFsProtocol();
		return model.getLockManager(protocol, lockConfig.getLockMethodId());
	}
	/**
	 * Returns an output stream to the given filename of the directory previously set by lockFile. 
	 * @throws IOException 
	 * @throws EpiBaseException 
	 */
	protected OutputStream getLockedOutput(String filename, boolean append) throws EpiBaseException, IOException {
		// directory is null until lockFile(OrchestraFile, ...) has run, so calling this earlier
		// throws a NullPointerException.
		OrchestraFile file = directory.createEntry(filename);
		// A new default LockMethodConfig selects the manager, not the script's own
		// lockScriptConfig.
		LockMethodConfig lockConfig = new LockMethodConfig();
		return getLockManager(lockConfig).getLockedOutputStream(file, append, lockConfig);
	}
	/**
	 * Returns an input stream to the given filename of the directory previously set by lockFile. 
	 * @throws IOException 
	 * @throws EpiBaseException 
	 */
	protected InputStream getLockedInputStream(String filename) throws EpiBaseException, IOException {
		OrchestraFile file = directory.createEntry(filename);
		LockMethodConfig lockConfig = new LockMethodConfig();
		return getLockManager(lockConfig).getLockedInputStream(file, lockConfig);
	}
	
	/** Do the lock */
	protected abstract Lock lockFile(String filename) throws EpiBaseException, IOException;

}
