// Stands in for the host platform's class of this name.
package emds.util.swing;

/**
 * Snapshot support: getCurrentState returns an opaque copy of the component's state,
 * setCurrentState restores one taken from the same component.
 */
public interface JStateRestoreSupport {

	Object getCurrentState();

	void setCurrentState(Object state);
}
