// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

public enum SerializerMode {
	INGOING, OUTGOING
}
