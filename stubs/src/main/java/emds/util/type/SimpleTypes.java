// Stands in for the host platform's class of this name.
package emds.util.type;

public class SimpleTypes {
	public static final String STRING = "string";
}
