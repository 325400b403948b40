// Stands in for the host platform's class of this name.
package emds.mapping;

/**
 * How a mapping validates its result; NO means no validation.
 */
public enum ValidationType {
	NO
}
