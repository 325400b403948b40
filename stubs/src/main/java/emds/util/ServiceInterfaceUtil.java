// Stands in for the host platform's class of this name.
package emds.util;

import java.util.List;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.ServiceInterface;
import emds.util.type.Parameter;

public class ServiceInterfaceUtil {
	/** The stand-in needs nothing from the scenario. */
	public ServiceInterfaceUtil(ProcessScenario scenario) {
	}

	/** Gives the channel a default operation with the name, pattern and parameters. */
	public void createDefaultServiceInterface(Channel channel, ServiceExchangePattern pattern, String interfaceName, boolean flag,
			List<Parameter> parameters) {
		channel.setDefaultOperation(new ServiceInterface(interfaceName, pattern, parameters));
	}

	/** Sets the operation's parameters, when there is an operation. */
	public void prepareInterface(ServiceInterface defaultOperation, List<Parameter> parameters) {
		if (defaultOperation != null) {
			defaultOperation.setParameters(parameters);
		}
	}
}
