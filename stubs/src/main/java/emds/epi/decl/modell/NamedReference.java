// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * A reference under the name it is known by in the scenario (an alias).
 */
public final class NamedReference<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Reference<T> target;

	public NamedReference(String name, Reference<T> target) {
		this.name = name;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public Reference<T> getTarget() {
		return target;
	}
}
