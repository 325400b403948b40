// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * Read access to a process scenario.
 */
public interface ProcessScenarioReader {
}
