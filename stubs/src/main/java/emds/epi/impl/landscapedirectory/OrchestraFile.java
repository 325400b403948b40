// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A file or directory of some file system. Two files are equal when their absolute paths are.
 */
public abstract class OrchestraFile {
	public abstract String getName();

	public abstract String getAbsolutePath();

	/**
	 * The upper-case protocol key, e.g. "LOCAL" or "SMB".
	 */
	public abstract String getFsProtocol();

	/**
	 * A handle of the entry with the given relative name (which may contain '/'); nothing is
	 * created.
	 */
	public abstract OrchestraFile createEntry(String name) throws IOException;

	public abstract boolean exists() throws IOException;

	/**
	 * Deletes the file; a missing file is no error.
	 */
	public abstract void delete() throws IOException;

	/**
	 * Creates the file atomically; false when it exists.
	 */
	public abstract boolean createNewFile() throws IOException;

	/**
	 * Renames the file within its directory.
	 *
	 * @return the renamed file, or null when the rename failed
	 */
	public abstract OrchestraFile renameFile(String newName) throws IOException;

	/**
	 * The entries of this directory (an empty array when there are none).
	 */
	public abstract OrchestraFile[] listFiles() throws IOException;

	public abstract OrchestraFile[] listFiles(FilenameFilter filter) throws IOException;

	/**
	 * The files whose names match the pattern, in this directory and its subdirectories down to
	 * searchDepth levels (0: this directory only, -1: all).
	 */
	public abstract List<OrchestraFile> listFiles(Pattern namePattern, int searchDepth) throws IOException;

	public abstract boolean isDirectory() throws IOException;

	public abstract void mkdirs() throws IOException;

	/**
	 * Moves this file to the target by copying its content and deleting it; file systems
	 * override this to move within themselves.
	 */
	public void moveTo(OrchestraFile target) throws IOException, EpiBaseException {
		try (InputStream in = getInputStream(); OutputStream out = target.getOutputStream()) {
			in.transferTo(out);
		}
		delete();
	}

	public abstract OrchestraFile getParentDirectory() throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract OrchestraOutputStream getOrchestraAppendStream() throws IOException;

	public abstract long getLastModified() throws IOException;

	public abstract long getSize() throws IOException;

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OrchestraFile && getAbsolutePath().equals(((OrchestraFile) obj).getAbsolutePath());
	}

	@Override
	public int hashCode() {
		return getAbsolutePath().hashCode();
	}

	@Override
	public String toString() {
		return getAbsolutePath();
	}
}
