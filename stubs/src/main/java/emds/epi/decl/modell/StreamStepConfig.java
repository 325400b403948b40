// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * One configured stream step (a filter around the file stream), naming its step descriptor.
 */
public class StreamStepConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final String stepDescriptorName;
	private final String name;

	public StreamStepConfig(String stepDescriptorName, String name) {
		this.stepDescriptorName = stepDescriptorName;
		this.name = name;
	}

	public String getStepDescriptorName() {
		return stepDescriptorName;
	}

	public String getName() {
		return name;
	}

	@Override
	public StreamStepConfig clone() {
		try {
			return (StreamStepConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
