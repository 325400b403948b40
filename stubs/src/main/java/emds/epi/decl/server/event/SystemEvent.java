// Stands in for the host platform's class of this name.
package emds.epi.decl.server.event;

import java.io.Serializable;

public class SystemEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EventType type;
	private final EventSource source;
	private final EventAction action;
	private final String message;
	private final String scenarioContext;
	private final Throwable errorInfo;

	public SystemEvent(EventType type, EventSource source, EventAction action, String message, String scenarioContext,
			Throwable errorInfo) {
		this.type = type;
		this.source = source;
		this.action = action;
		this.message = message;
		this.scenarioContext = scenarioContext;
		this.errorInfo = errorInfo;
	}

	public String toString() {
		return type + " event from " + source + " (" + action + "): " + message + " [" + scenarioContext + "]"
				+ (errorInfo == null ? "" : " cause: " + errorInfo);
	}
}
