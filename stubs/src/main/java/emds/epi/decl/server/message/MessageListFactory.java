// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

public interface MessageListFactory {
	MessageList createAnonymousMessageList();
}
