// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.server.landscape.LockManager;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Content locking of local files with FileChannel.tryLock: a shared lock while reading, an
 * exclusive one while writing, held until the stream is closed. The locks are the operating
 * system's, so they also hold against other processes.
 */
public class LocalFileLockManager implements LockManager {
	/**
	 * @return the stream, or null while another holder locks the file
	 */
	@Override
	public InputStream getLockedInputStream(OrchestraFile file, LockMethodConfig lockInfo) throws IOException {
		FileChannel channel = FileChannel.open(Paths.get(file.getAbsolutePath()), StandardOpenOption.READ);
		if (tryLock(channel, true) == null)
			return null;
		return Channels.newInputStream(channel);
	}

	/**
	 * @return the stream (appending when append is set, else from the start of the emptied file),
	 *         or null while another holder locks the file
	 */
	@Override
	public OutputStream getLockedOutputStream(OrchestraFile file, boolean append, LockMethodConfig lockInfo)
			throws IOException {
		Path path = Paths.get(file.getAbsolutePath());
		FileChannel channel = FileChannel.open(path, StandardOpenOption.WRITE, StandardOpenOption.CREATE);
		if (tryLock(channel, false) == null)
			return null;
		try {
			if (append)
				channel.position(channel.size());
			else
				channel.truncate(0);
		} catch (IOException e) {
			channel.close();
			throw e;
		}
		return LocalOrchestraFile.appendStream(channel);
	}

	/**
	 * Locks the whole file; closes the channel and returns null when another holder has it.
	 */
	private static FileLock tryLock(FileChannel channel, boolean shared) throws IOException {
		FileLock lock = null;
		try {
			lock = channel.tryLock(0, Long.MAX_VALUE, shared);
		} catch (OverlappingFileLockException e) {
			// held by this virtual machine
		} finally {
			if (lock == null)
				channel.close();
		}
		return lock;
	}
}
