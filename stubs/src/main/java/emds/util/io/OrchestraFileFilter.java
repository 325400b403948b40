// Stands in for the host platform's class of this name.
package emds.util.io;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

/**
 * Filters files; the base filter accepts every file. Scripted filters override accept.
 */
public class OrchestraFileFilter {
	public boolean accept(OrchestraFile file) throws EpiBaseException, IOException {
		return true;
	}
}
