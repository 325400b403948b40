// Stands in for the host platform's class of this name.
package emds.epi.impl.processengine;

import emds.epi.decl.server.processengine.VariableContainer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local variables of a process step, by name.
 */
public class LocalVars implements VariableContainer {
	private final Map<String, Object> variables = new LinkedHashMap<>();

	public LocalVars() {
	}

	/**
	 * The variables themselves (not a copy).
	 */
	public Map<String, Object> getProperties() {
		return variables;
	}

	@Override
	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	public Object getVariable(String name) {
		return variables.get(name);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> e : variables.entrySet()) {
			if (b.length() > 0)
				b.append("\n");
			b.append(e.getKey()).append(" = ").append(e.getValue());
		}
		return b.toString();
	}
}
