// Stands in for the host platform's class of this name.
package emds.util.swing;

/**
 * Marks a component whose state can be taken and restored; nothing calls it through this type.
 */
public interface JStateRestoreSupport {
}
