// Stands in for the host platform's class of this name.
package emds.util.type;

public class PropertyTypes {
	public static final String STRING = "String";
	public static final String MESSAGE = "Message";
	public static final String MESSAGELIST = "MessageList";
}
