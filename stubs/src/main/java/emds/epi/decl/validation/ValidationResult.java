// Stands in for the host platform's class of this name.
package emds.epi.decl.validation;

import java.util.ArrayList;
import java.util.List;

import emds.epi.decl.modell.Reference;

public class ValidationResult {
	private final List<String> lines = new ArrayList<String>();

	public ValidationResult() {
	}

	/** Records one result; detail is not kept. */
	public void addResult(ValidationType type, Reference<?> elementRef, Object detail, String elementName, String message) {
		lines.add(type + " " + elementName + ": " + message);
	}

	public String toString() {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append(System.lineSeparator());
		}
		return text.toString();
	}
}
