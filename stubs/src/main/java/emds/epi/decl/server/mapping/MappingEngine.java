// Stands in for the host platform's class of this name.
package emds.epi.decl.server.mapping;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageMapping;
import emds.epi.decl.modell.Reference;

/**
 * The mapping service ("MappingService"). A mapping handed out is exclusive to its caller until
 * released.
 */
public interface MappingEngine {
	ExecutableMapping getExclusiveMappingReference(Reference<MessageMapping> mappingRef, long timeoutMillis)
			throws EpiBaseException;

	void releaseMappingReference(ExecutableMapping mapping);
}
