// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * Describes a stream step type by the class that runs it; nothing reads its name, so it is not kept.
 */
public class StreamStepDescriptor {
	private final String runtimeClassName;

	public StreamStepDescriptor(String name, String runtimeClassName) {
		this.runtimeClassName = runtimeClassName;
	}

	public String getRuntimeClassName() {
		return runtimeClassName;
	}
}
