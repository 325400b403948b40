// Stands in for the host platform's class of this name.
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Reference;

public interface PersistenceProvider<T> {
	T loadElementByID(Reference<T> ref) throws EpiBaseException;
}
