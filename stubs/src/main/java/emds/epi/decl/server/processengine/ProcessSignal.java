// Stands in for the host platform's class of this name.
package emds.epi.decl.server.processengine;

public enum ProcessSignal {
	SUCCESS, ERROR
}
