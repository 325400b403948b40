// Stands in for the host platform's class of this name.
package emds.epi.decl.server.processengine;

public interface VariableContainer {
	void setVariable(String name, Object value);
}
