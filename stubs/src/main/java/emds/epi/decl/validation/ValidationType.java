// Stands in for the host platform's class of this name.
package emds.epi.decl.validation;

public enum ValidationType {
	ERROR, WARNING
}
