// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape;

import emds.epi.decl.modell.EnvironmentEntry;

/**
 * Connects to one environment entry.
 */
public interface ConnectionFactory {
	EnvironmentEntry getEntry();
}
