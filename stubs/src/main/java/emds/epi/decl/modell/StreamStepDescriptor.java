// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * Describes a stream step type: its name and the class that runs it.
 */
public class StreamStepDescriptor {
	private final String name;
	private final String runtimeClassName;

	public StreamStepDescriptor(String name, String runtimeClassName) {
		this.name = name;
		this.runtimeClassName = runtimeClassName;
	}

	public String getRuntimeClassName() {
		return runtimeClassName;
	}
}
