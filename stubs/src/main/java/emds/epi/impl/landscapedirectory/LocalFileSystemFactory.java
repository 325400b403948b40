// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;

import java.io.File;

/**
 * Opens local files: "/abs/path", "file:/abs/path" or "///abs/path" (credentials are not used).
 */
public class LocalFileSystemFactory implements FileSystemFactory {
	@Override
	public OrchestraFile createFile(String path, NamedReference<Credential> credentials) {
		if (path.startsWith("file:"))
			path = path.substring("file:".length());
		return new LocalOrchestraFile(new File(path));
	}
}
