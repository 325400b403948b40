// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;

/**
 * Opens connections to the scenario's environment entries.
 */
public interface LandscapeDirectory {
	<T extends ConnectionFactory> T getConnectionFactory(Reference<? extends EnvironmentEntry> entry, Class<T> factoryType)
			throws EpiBaseException;
}
