// Stands in for the host platform's class of this name.
package emds.epi.impl.validation;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;

public class ValidationHelper {
	/** Records an error when value is null or empty. */
	public static void checkNullString(Channel element, String value, String message, ValidationResult result) {
		if (value == null || value.isEmpty()) {
			addResult(element, message, result);
		}
	}

	/** Records an error when value is null. */
	public static void checkNullObject(Channel element, Object value, String message, ValidationResult result) {
		if (value == null) {
			addResult(element, message, result);
		}
	}

	/** Records an error. */
	public static void addResult(Channel element, String message, ValidationResult result) {
		result.addResult(ValidationType.ERROR, element.getReference(), null, element.getName(), message);
	}

	/** Records a result of the given type when value is null or empty. */
	public static void checkMissingValue(ValidationType type, Channel element, String value, String message, ValidationResult result) {
		if (value == null || value.isEmpty()) {
			result.addResult(type, element.getReference(), null, element.getName(), message);
		}
	}
}
