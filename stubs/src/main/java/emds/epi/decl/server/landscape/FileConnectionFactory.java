// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.impl.landscapedirectory.OrchestraFile;

/**
 * Connects to a directory entry.
 */
public interface FileConnectionFactory extends ConnectionFactory {
	/**
	 * The entry's directory, opened with the given credentials (null: no authentication).
	 */
	OrchestraFile getFile(NamedReference<Credential> credentials) throws EpiBaseException;
}
