// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * An element of a process scenario.
 */
public interface ScenarioElement {
	String getProcessScenarioID();
}
