// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A file of the local file system.
 */
public class LocalOrchestraFile extends OrchestraFile {
	private final File file;

	public LocalOrchestraFile(File file) {
		this.file = file.getAbsoluteFile();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	@Override
	public String getFsProtocol() {
		return "LOCAL";
	}

	@Override
	public OrchestraFile createEntry(String name) {
		return new LocalOrchestraFile(new File(file, name));
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public void delete() throws IOException {
		Files.deleteIfExists(file.toPath());
	}

	@Override
	public boolean createNewFile() throws IOException {
		return file.createNewFile();
	}

	/**
	 * Fails (null) when the target name exists.
	 */
	@Override
	public OrchestraFile renameFile(String newName) {
		File target = new File(file.getParentFile(), newName);
		try {
			Files.move(file.toPath(), target.toPath());
			return new LocalOrchestraFile(target);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public OrchestraFile[] listFiles() {
		return wrap(file.listFiles());
	}

	@Override
	public OrchestraFile[] listFiles(FilenameFilter filter) {
		return wrap(file.listFiles(filter));
	}

	@Override
	public List<OrchestraFile> listFiles(Pattern namePattern, int searchDepth) {
		List<OrchestraFile> result = new ArrayList<>();
		collect(file, namePattern, searchDepth, result);
		return result;
	}

	private static void collect(File dir, Pattern namePattern, int depth, List<OrchestraFile> result) {
		File[] entries = dir.listFiles();
		if (entries == null)
			return;
		for (File entry : entries) {
			if (entry.isDirectory()) {
				if (depth != 0)
					collect(entry, namePattern, depth - 1, result);
			} else if (namePattern.matcher(entry.getName()).matches()) {
				result.add(new LocalOrchestraFile(entry));
			}
		}
	}

	private static OrchestraFile[] wrap(File[] files) {
		if (files == null)
			return new OrchestraFile[0];
		OrchestraFile[] result = new OrchestraFile[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = new LocalOrchestraFile(files[i]);
		return result;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public void mkdirs() throws IOException {
		Files.createDirectories(file.toPath());
	}

	@Override
	public void moveTo(OrchestraFile target) throws IOException, EpiBaseException {
		if (target instanceof LocalOrchestraFile)
			Files.move(file.toPath(), ((LocalOrchestraFile) target).file.toPath());
		else
			super.moveTo(target);
	}

	@Override
	public OrchestraFile getParentDirectory() {
		File parent = file.getParentFile();
		return parent == null ? null : new LocalOrchestraFile(parent);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	/**
	 * Appends to the file (creating it when missing); resetAndClose truncates it back to the size
	 * it had here.
	 */
	@Override
	public OrchestraOutputStream getOrchestraAppendStream() throws IOException {
		FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE, StandardOpenOption.CREATE);
		channel.position(channel.size());
		return appendStream(channel);
	}

	/**
	 * A stream writing to the channel at its position; resetAndClose truncates the file back to
	 * the size it had here.
	 */
	static OrchestraOutputStream appendStream(FileChannel channel) throws IOException {
		long startSize = channel.size();
		return new OrchestraOutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
				while (buffer.hasRemaining())
					channel.write(buffer);
			}

			@Override
			public void close() throws IOException {
				channel.close();
			}

			@Override
			public void resetAndClose() throws IOException {
				try {
					channel.truncate(startSize);
				} finally {
					channel.close();
				}
			}
		};
	}

	@Override
	public long getLastModified() {
		return file.lastModified();
	}

	@Override
	public long getSize() {
		return file.length();
	}
}
