// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jcifs.CIFSContext;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * A file of an SMB share (jcifs-ng). Its absolute path is its smb:// URL; a directory's URL ends
 * with '/'. The streams are opened with the sharing mode set by setSharing (default: share all).
 */
public class SMBOrchestraFile extends OrchestraFile {
	private final SmbFile file;
	private int sharing = SmbFile.DEFAULT_SHARING;

	public SMBOrchestraFile(SmbFile file) {
		this.file = file;
	}

	/**
	 * The context (with the credentials) the file was opened with.
	 */
	public CIFSContext impersonateContext() {
		return file.getContext();
	}

	public void setSharing(int sharing) {
		this.sharing = sharing;
	}

	@Override
	public String getName() {
		String name = file.getName();
		return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
	}

	@Override
	public String getAbsolutePath() {
		return file.getPath();
	}

	@Override
	public String getFsProtocol() {
		return "SMB";
	}

	/**
	 * A new handle of the file: an SmbFile keeps the attributes it read (existence, size, time)
	 * for a few seconds, which would hide what other handles or holders changed meanwhile.
	 */
	private SmbFile current() throws IOException {
		return new SmbFile(file.getPath(), file.getContext());
	}

	private String directoryUrl() {
		String url = file.getPath();
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * The file as a directory: jcifs builds the URLs of the listed entries under a URL that ends
	 * with '/' only (a handle made by createEntry has none).
	 */
	private SmbFile directory() throws IOException {
		return new SmbFile(directoryUrl(), file.getContext());
	}

	@Override
	public OrchestraFile createEntry(String name) throws IOException {
		return new SMBOrchestraFile(new SmbFile(directoryUrl() + name, file.getContext()));
	}

	@Override
	public boolean exists() throws IOException {
		return current().exists();
	}

	@Override
	public void delete() throws IOException {
		SmbFile current = current();
		if (current.exists())
			current.delete();
	}

	/**
	 * Creates the file exclusively (O_EXCL); false when the server reports that it exists.
	 */
	@Override
	public boolean createNewFile() throws IOException {
		try {
			file.openOutputStream(false, SmbFile.O_CREAT | SmbFile.O_EXCL | SmbFile.O_WRONLY, SmbFile.FILE_WRITE_DATA,
					sharing).close();
			return true;
		} catch (SmbException e) {
			if (e.getNtStatus() == SmbException.NT_STATUS_OBJECT_NAME_COLLISION)
				return false;
			throw e;
		}
	}

	/**
	 * Fails (null) when the server refuses the rename, e.g. because the target exists or the file
	 * is in use.
	 */
	@Override
	public OrchestraFile renameFile(String newName) throws IOException {
		SmbFile target = new SmbFile(file.getParent() + newName, file.getContext());
		try {
			current().renameTo(target);
			return new SMBOrchestraFile(target);
		} catch (SmbException e) {
			return null;
		}
	}

	@Override
	public OrchestraFile[] listFiles() throws IOException {
		SmbFile[] files = directory().listFiles();
		OrchestraFile[] result = new OrchestraFile[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = new SMBOrchestraFile(files[i]);
		return result;
	}

	/**
	 * Calls the filter with a null directory and the entry's name.
	 */
	@Override
	public OrchestraFile[] listFiles(FilenameFilter filter) throws IOException {
		List<OrchestraFile> result = new ArrayList<>();
		for (OrchestraFile entry : listFiles()) {
			if (filter.accept(null, entry.getName()))
				result.add(entry);
		}
		return result.toArray(new OrchestraFile[0]);
	}

	@Override
	public List<OrchestraFile> listFiles(Pattern namePattern, int searchDepth) throws IOException {
		List<OrchestraFile> result = new ArrayList<>();
		for (SmbFile entry : directory().listFiles()) {
			if (entry.isDirectory()) {
				if (searchDepth != 0)
					result.addAll(new SMBOrchestraFile(entry).listFiles(namePattern, searchDepth - 1));
			} else {
				SMBOrchestraFile smbEntry = new SMBOrchestraFile(entry);
				if (namePattern.matcher(smbEntry.getName()).matches())
					result.add(smbEntry);
			}
		}
		return result;
	}

	@Override
	public boolean isDirectory() throws IOException {
		return current().isDirectory();
	}

	@Override
	public void mkdirs() throws IOException {
		SmbFile current = current();
		if (!current.exists())
			current.mkdirs();
	}

	@Override
	public void moveTo(OrchestraFile target) throws IOException, EpiBaseException {
		if (target instanceof SMBOrchestraFile)
			current().renameTo(((SMBOrchestraFile) target).current());
		else
			super.moveTo(target);
	}

	@Override
	public OrchestraFile getParentDirectory() throws IOException {
		return new SMBOrchestraFile(new SmbFile(file.getParent(), file.getContext()));
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return file.openInputStream(sharing);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return file.openOutputStream(false, sharing);
	}

	/**
	 * Appends with the sharing mode of setSharing; a sharing violation's SmbException propagates.
	 * resetAndClose closes the stream and then truncates the file back to its size before the
	 * append (the file cannot be opened a second time while this stream may hold it unshared).
	 */
	@Override
	public OrchestraOutputStream getOrchestraAppendStream() throws IOException {
		SmbFile current = current();
		long startSize = current.exists() ? current.length() : 0;
		OutputStream out = current.openOutputStream(true, sharing);
		return new OrchestraOutputStream() {
			@Override
			public void write(int b) throws IOException {
				out.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				out.flush();
			}

			@Override
			public void close() throws IOException {
				out.close();
			}

			@Override
			public void resetAndClose() throws IOException {
				out.close();
				try (SmbRandomAccessFile access = current.openRandomAccess("rw", sharing)) {
					access.setLength(startSize);
				}
			}
		};
	}

	@Override
	public long getLastModified() throws IOException {
		return current().lastModified();
	}

	@Override
	public long getSize() throws IOException {
		return current().length();
	}
}
