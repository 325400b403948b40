// Stands in for the host platform's class of this name.
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;

/**
 * The persistence service ("PersistenceService"): loads the scenario's elements by reference.
 */
public interface PersistenceService {
	<T> PersistenceProvider<T> getPersistenceProvider(Class<T> type) throws EpiBaseException;
}
