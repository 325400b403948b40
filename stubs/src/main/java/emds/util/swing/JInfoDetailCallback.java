// Stands in for the host platform's class of this name.
package emds.util.swing;

public interface JInfoDetailCallback {

	String getInfoMessage(Object owner);
}
