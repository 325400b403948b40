// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

/**
 * A message: its type, properties and content.
 */
public interface Message {
	MessageProperties getProperties();
}
