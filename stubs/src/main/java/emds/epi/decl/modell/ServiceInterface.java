// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import emds.util.type.Parameter;

import java.io.Serializable;
import java.util.List;

/**
 * An operation a channel offers: its name, exchange pattern and parameters.
 */
public class ServiceInterface implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final ServiceExchangePattern pattern;
	private List<Parameter> parameters;

	public ServiceInterface(String name, ServiceExchangePattern pattern, List<Parameter> parameters) {
		this.name = name;
		this.pattern = pattern;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public ServiceExchangePattern getPattern() {
		return pattern;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return name + " (" + pattern + ") " + parameters;
	}
}
