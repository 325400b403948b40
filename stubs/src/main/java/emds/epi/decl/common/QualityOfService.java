// Stands in for the host platform's class of this name.
package emds.epi.decl.common;

public enum QualityOfService {
	VOLATILE, PERSISTENT
}
