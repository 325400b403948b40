/*
 * Opens an input or output stream on a file under a configured lock method, trying again with
 * growing waits until a lock is won or the tries run out. init must run before the try methods: it
 * picks either a lock manager, which hands out already-locked streams, or a lock factory, which
 * places a separate lock before a plain stream is opened. The try methods can first rename the
 * file to a work name and rename it back on failure. They keep the work file and any file lock in
 * fields until release is called, and main drives one try from the command line.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.FileLockMethodDescriptor;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.server.landscape.FileLockFactory;
import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.adapter.file.lock.LockScriptCompiler;
import emds.epi.impl.adapter.file.lock.LockScriptConfig;
import emds.epi.impl.landscapedirectory.FileSystemFactory;
import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.LocalizedStringRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileLocker {

	private final static Logger logger = Logger.getLogger("emds.runtime.file");

	/**
	 * Cap in milliseconds on the doubled wait between tries; from the default start of 100 the
	 * waits go 100, 200, ..., 51200, then stay at 60000.
	 */
	private static final int WAIT_LIMIT = 60000;

	private final LockMethodConfig lockMethodConfig;
	/**
	 * True for a LockScriptConfig, whose lock factory is compiled from the script in init instead
	 * of being looked up in the model.
	 */
	private final boolean isScript;
	private final int lockTryCount;
	private final int lockTryWaitMillis;
	/**
	 * Directory handed to the lock factory together with the file name; init does nothing when
	 * called again with an equal directory.
	 */
	private OrchestraFile baseDir;
	private LockManager lockManager;
	private FileLockFactory lockFactory;
	private Lock fileLock; // if this is set... need to call release
	/**
	 * File the current stream is open on, under the work name or the original one; null when no
	 * try is holding a file.
	 */
	private OrchestraFile workFile;

	/**
	 * A null config means no lock method: init then sets up neither manager nor factory, so the
	 * try methods just open the file, still with 4 tries and 100 ms as the first wait.
	 */
	public FileLocker( LockMethodConfig config ) {
		lockMethodConfig = config;
		if ( lockMethodConfig != null ) {
			isScript = lockMethodConfig instanceof LockScriptConfig;
			lockTryCount = lockMethodConfig.getLockTryCount();
			lockTryWaitMillis = lockMethodConfig.getWaitMillis();
		} else {
			isScript = false;
			lockTryCount = 4;
			lockTryWaitMillis = 100;
		}
	}

	/**
	 * to test a lock method. prints usage help, if invoked with fewer than two arguments.
	 */
	public static final void main( String[] args ) {
		if ( args.length < 2 ) {
			System.out.println( "exptected arguments [lockOutput|lockInput] {lockFile|lockDirStatFile|checkLockFile} <filepath>" );
			System.out.println( "e.g. lockOutput lockFile smb://fileserver.example/Transfer/Link/test2.xml" );
			return;
		}
		String action = "lockOutput";
		int firstIdx = 0;
		// With exactly three arguments the first names the action; with any other count of two or
		// more, lockOutput is taken and the first two arguments are the method and path.
		if ( args.length == 3 ) {
			action = args[0];
			firstIdx = 1;
		}
		String lockMethodId = args[firstIdx];
		String filePath = args[firstIdx + 1];
		String protocol = "LOCAL";
		int idx = filePath.indexOf( "://" );
		if ( idx > 0 ) {
			protocol = filePath.substring( 0, idx ).toUpperCase();
		}
		OrchestraModel modell = OrchestraModelImpl.getInstance();
		FileLockMethodDescriptor methodDescriptor = modell.lookupFileLockMethod( lockMethodId );
		if ( methodDescriptor == null ) {
			System.out.println( "Unknown lock method " + lockMethodId );
			return;
		}
		String configClassName = methodDescriptor.getConfigClassName();

		try {
			@SuppressWarnings("unchecked")
			Class<? extends LockMethodConfig> lockMethodClass = (Class<? extends LockMethodConfig>)ClassLoader.getSystemClassLoader().loadClass( configClassName );
			if ( lockMethodClass == LockScriptConfig.class ) {
				System.out.println( "Cannot initialize abstract lock method " + lockMethodId );
				return;
			}
			FileSystemFactory fileSystemFactory = modell.getFileSystemFactory( protocol );
			OrchestraFile file = fileSystemFactory.createFile( filePath, null );

			String origName = file.getName();

			final LockMethodConfig lockMethodConfig = lockMethodClass.newInstance();
			// A single try, so a held lock is reported at once instead of being waited for.
			lockMethodConfig.setLockTryCount( 1 );
			FileLocker locker = new FileLocker( lockMethodConfig );
			locker.init( file.getParentDirectory() );
			if ( "lockOutput".equals( action ) ) {
				// Passing the current name as work name means no rename, and append keeps the
				// existing content from being truncated.
				OutputStream output = locker.tryLockedOutputStream( file, origName, true );
				if ( output == null ) {
					System.out.println( "file " + file + " is locked" );
					return;
				}
				byte[] inbuffer = new byte[4];
				System.out.print( "locked. unlock?" );
				// Blocks on console input so the lock stays held until the user types something.
				System.in.read( inbuffer );
				output.close();
			} else if ( "lockInput".equals( action ) ) {
				InputStream input = locker.tryLockedInputStream( file, origName );
				if ( input == null ) {
					System.out.println( "file " + file + " is locked" );
					return;
				}
				byte[] inbuffer = new byte[4];
				System.out.print( "locked. unlock?" );
				System.in.read( inbuffer );
				input.close();
			}
			locker.release();
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	/**
	 * A method that supports content locking gets a lock manager; otherwise one that supports file
	 * locking gets a factory; one that supports neither leaves both null, which the try methods
	 * treat as no locking. An equal baseDir returns early, and a compiled script factory is kept
	 * when the directory changes.
	 */
	public void init( OrchestraFile baseDir ) throws ConfigurationException {
		if ( baseDir.equals( this.baseDir ) ) {
			return;
		}
		this.baseDir = baseDir;
		if ( lockMethodConfig == null ) {
			return;
		}

		if ( isScript && ( lockFactory != null ) ) {
			return;
		}

		String protocol = baseDir.getFsProtocol();
		OrchestraModel model = OrchestraModelImpl.getInstance();
		String lockMethodId = lockMethodConfig.getLockMethodId();

		FileLockMethodDescriptor lockMethodDescriptor = model.lookupFileLockMethod( lockMethodId );
		if ( lockMethodDescriptor.supportsContentLocking() ) {
			lockManager = model.getLockManager( protocol, lockMethodId );
		} else if ( lockMethodDescriptor.supportsFileLocking() ) {
			if ( isScript ) {
				LockScriptConfig lockScriptConfig = (LockScriptConfig)lockMethodConfig;
				lockFactory = LockScriptCompiler.createInstance( lockScriptConfig );
			} else {
				lockFactory = model.getLockFactory( protocol, lockMethodId );
			}
		}
	}

	/**
	 * Releases the file lock if one is held and always forgets the work file; a failing release is
	 * logged, not thrown, and leaves fileLock set.
	 */
	public void release() {
		if ( fileLock != null ) {
			String workFileName = workFile == null ? "work file" : workFile.getName();
			try {
				logger.fine( "release lock on " + workFileName );
				fileLock.release();
				fileLock = null;
			} catch ( IOException e ) {
				logger.log( Level.SEVERE, "failed to release file lock on " + workFileName, e );
			}
		}
		workFile = null;
	}

	public OrchestraFile getWorkFile() {
		return workFile;
	}

	/**
	 * Returns the renamed file, or null when renameFile reports no rename; an IOException from the
	 * rename reaches the caller.
	 */
	public OrchestraFile rename( OrchestraFile fileInProcess, String workFileName ) throws IOException {
		OrchestraFile workFile = fileInProcess.renameFile( workFileName );
		if ( workFile != null ) {
			logger.fine( "renamed to: " + workFileName );
		} else {
			logger.fine( "couldn't rename file to: " + workFileName );
		}
		return workFile;
	}

	/**
	 * Works on the workFile field, so that must be non-null, and replaces it with the file under
	 * the original name. Both failure paths leave workFile null and throw a TechnicalException,
	 * which, thrown from the try methods' finally blocks, takes the place of any exception already
	 * under way.
	 */
	private void renameBack( String origFileName  ) throws TechnicalException {
		String workFileName = workFile.getName();
		try {
			workFile = workFile.renameFile( origFileName );
		} catch ( IOException e ) {
			workFile = null;
			throw new TechnicalException(LocalizedStringRepository.get("exception.temporary_file_{0}_not_renamed_back_to_{1}",
					new Object[]{workFileName, origFileName}), e, false);
		}
		if ( workFile == null ) {
			throw new TechnicalException(LocalizedStringRepository.get("exception.temporary_file_{0}_not_renamed_back_to_{1}",
					new Object[]{workFileName, origFileName}), false);
		}
		logger.fine( "renamed back to " + origFileName );
	}

	/**
	 * A work file name equal to the current name means no rename. Returns null after lockTryCount
	 * failed attempts, at once if the count is 0 or less, or when a wait between them is
	 * interrupted; on success the lock is held until release.
	 */
	public InputStream tryLockedInputStream( OrchestraFile fileInProcess, String workFileName ) throws IOException, EpiBaseException {
		String origFileName = fileInProcess.getName();
		// When the names differ, each try renames the file to the work name and renames it back if
		// no stream could be opened.
		boolean useWorkFile = !origFileName.equals( workFileName );
		workFile = null;
		InputStream fileInStream = null;
		int millis = lockTryWaitMillis;
		for ( int i = 0; i < lockTryCount; i++ ) {
			// Lock manager path: rename first, then ask the manager for a locked stream on the
			// work file; fileLock is never set on this path.
			if ( lockManager != null ) {
				workFile = useWorkFile
						? rename( fileInProcess, workFileName )
						:  fileInProcess;
				try {
					if ( workFile != null ) {
						logger.fine( "lock input stream on " + workFileName );
						fileInStream = lockManager.getLockedInputStream( workFile, lockMethodConfig );
					}
				} finally {
					// Runs whether the manager returned null or threw, undoing the rename so the
					// next try starts from the original name.
					if ( fileInStream == null ) {
						if ( useWorkFile && workFile != null ) {
							renameBack( origFileName );
						}
						workFile = null;
					}
				}
			} else {
				// Factory path: the lock is taken on the original name in baseDir before any
				// rename, and a null lock leaves workFile null so this try fails. Without a
				// factory the file is opened with no lock.
				if ( lockFactory != null ) {
					logger.fine( "lock file " + origFileName );
					fileLock  = lockFactory.lockFile( baseDir, origFileName, lockMethodConfig );
					if ( fileLock != null ) {
						workFile = fileInProcess;
					}
				} else {
					workFile = fileInProcess;
				}
				try {
					if ( useWorkFile && workFile != null ) {
						workFile = rename( fileInProcess, workFileName );
					}
					if ( workFile != null ) {
						fileInStream = workFile.getInputStream();
					}
				} finally {
					// On failure the rename is undone and the lock released; the inner finally
					// makes release run even if renameBack throws.
					if ( fileInStream == null ) {
						try {
							if ( useWorkFile && workFile != null ) {
								renameBack( origFileName );
							}
						} finally {
							release();
						}
						workFile = null;
					}
				}
			}
			if ( fileInStream != null ) {
				return fileInStream;
			}
			// Sleeps after every failed try, the last included, so with 4 tries from 100 ms a
			// caller waits 100+200+400+800 = 1500 ms before getting null.
			logger.log( Level.FINE , "file {0} is in use" , origFileName );
			try {
				Thread.sleep( millis );
			} catch ( InterruptedException e ) {
				// Keeps the interrupt for the caller and gives up, as after the last attempt.
				Thread.currentThread().interrupt();
				return null;
			}
			// double the wait time for the next attempt, capped at WAIT_LIMIT
			millis *= 2;
			if ( millis > WAIT_LIMIT ) {
				millis = WAIT_LIMIT;
			}
		}
		return null; // Datei konnte nicht gelockt werden
	}

	/**
	 * Same protocol as tryLockedInputStream; append selects an append stream instead of a
	 * truncating one.
	 */
	public OutputStream tryLockedOutputStream( OrchestraFile file, String workFileName, boolean append ) throws IOException, EpiBaseException {
		String origFileName = file.getName();
		boolean useWorkFile = !origFileName.equals( workFileName );
		workFile = null;
		OutputStream fileOutStream = null;
		int millis = lockTryWaitMillis;
		for ( int i = 0; i < lockTryCount; i++ ) {
			if ( lockManager != null ) {
				workFile = useWorkFile
						? rename( file, workFileName )
						:  file;
				try {
					if ( workFile != null ) {
						logger.fine( "lock output stream on " + workFileName );
						fileOutStream  = lockManager.getLockedOutputStream( workFile, append, lockMethodConfig );
					}
				} finally {
					// Undoes the rename whenever no stream came back, whether by null or by an
					// exception, so the file is left under its original name.
					if ( fileOutStream == null ) {
						if ( useWorkFile && workFile != null ) {
							renameBack( origFileName );
						}
						workFile = null;
					}
				}
			} else {
				if ( lockFactory != null ) {
					logger.fine( "lock file " + origFileName );
					fileLock  = lockFactory.lockFile( baseDir, origFileName, lockMethodConfig );
					if ( fileLock != null ) {
						workFile = file;
					}
				} else {
					workFile = file;
				}
				try {
					if ( useWorkFile && workFile != null ) {
						workFile = rename( file, workFileName );
					}
					if ( workFile != null ) {
						// The append flag only chooses the stream kind here; locking and renaming
						// match the input path.
						if ( append ) {
							fileOutStream = workFile.getOrchestraAppendStream();
						} else {
							fileOutStream = workFile.getOutputStream();
						}
					}
				} finally {
					// As in the input path, the rename is undone first and the lock released even
					// if that throws.
					if ( fileOutStream == null ) {
						try {
							if ( useWorkFile && workFile != null ) {
								renameBack( origFileName );
							}
						} finally {
							release();
						}
						workFile = null;
					}
				}
			}
			if ( fileOutStream != null ) {
				return fileOutStream;
			}
			logger.log( Level.FINE , "file {0} is in use" , origFileName );
			try {
				Thread.sleep( millis );
			} catch ( InterruptedException e ) {
				// Keeps the interrupt for the caller and gives up, as after the last attempt.
				Thread.currentThread().interrupt();
				return null;
			}
			// double the wait time for the next attempt, capped at WAIT_LIMIT
			millis *= 2;
			if ( millis > WAIT_LIMIT ) {
				millis = WAIT_LIMIT;
			}
		}
		return null; // Datei konnte nicht gelockt werden
	}
}
