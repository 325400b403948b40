// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;
import java.util.Objects;

/**
 * Refers to an element of a process scenario by the scenario's id and the element's id.
 */
public final class Reference<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String processScenarioID;
	private final String elementId;

	public Reference(String processScenarioID, String elementId) {
		this.processScenarioID = processScenarioID;
		this.elementId = elementId;
	}

	public String getProcessScenarioID() {
		return processScenarioID;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Reference))
			return false;
		Reference<?> other = (Reference<?>) obj;
		return Objects.equals(processScenarioID, other.processScenarioID) && Objects.equals(elementId, other.elementId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(processScenarioID, elementId);
	}

	@Override
	public String toString() {
		return processScenarioID + "_" + elementId;
	}
}
