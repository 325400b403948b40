// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * An element of a scenario as the designer lists it: its reference and name.
 */
public class ScenarioElementInfo<T> {
	private final Reference<T> reference;
	private final String name;

	public ScenarioElementInfo(Reference<T> reference, String name) {
		this.reference = reference;
		this.name = name;
	}

	public Reference<T> getReference() {
		return reference;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
