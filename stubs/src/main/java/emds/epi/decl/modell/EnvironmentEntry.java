// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * An entry of the scenario's environment (a directory, a server, ...).
 */
public abstract class EnvironmentEntry implements Serializable {
	private static final long serialVersionUID = 1L;
}
