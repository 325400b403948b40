// Stands in for the host platform's class of this name.
package emds.util.type;

import java.io.Serializable;

public class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum UsagePattern {
		INPUT, OUTPUT, IN_OUT
	}

	private final String name;
	private final String type;
	private final UsagePattern usage;
	private final boolean required;
	private final String description;

	public Parameter(String name, String type, UsagePattern usage, boolean required, String description) {
		this.name = name;
		this.type = type;
		this.usage = usage;
		this.required = required;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public UsagePattern getUsagePattern() {
		return usage;
	}

	public boolean isRequired() {
		return required;
	}

	public String toString() {
		return name + " : " + type + " (" + usage + (required ? ", required" : "") + ") " + description;
	}
}
