// Stands in for the host platform's class of this name.
package emds.epi.decl.server.mapping;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.processengine.LocalVars;
import emds.mapping.ValidationType;
import emds.util.type.Parameter;

import java.util.List;

/**
 * A loaded mapping, ready to run.
 */
public interface ExecutableMapping {
	boolean supportsWriteThrough();

	/**
	 * Maps the message in the variable MSG and sets the output variables in vars.
	 * 
	 * @return the mapped message, or null when there is nothing to serialize
	 */
	Message processMapping(LocalVars vars, boolean optimizeForMassData, ValidationType validation)
			throws EpiBaseException;

	boolean canSupportOutputVariables();

	List<Parameter> getParameters();
}
