// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;

/**
 * Opens files of one file system protocol.
 */
public interface FileSystemFactory {
	/**
	 * @param path the path, without the "&lt;scheme&gt;:" of the protocol (or with it)
	 * @param credentials the login, or null for none
	 */
	OrchestraFile createFile(String path, NamedReference<Credential> credentials) throws EpiBaseException;
}
