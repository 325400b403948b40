// Stands in for the host platform's class of this name.
package emds.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;

public class EventHelper {
	private static final Logger logger = Logger.getLogger(EventHelper.class.getName());

	public static void logException(EventType type, EventSource source, EventAction action, String message,
			String scenarioContext, Throwable errorInfo) {
		logger.log(Level.SEVERE, type + " event from " + source + " (" + action + "): " + message + " [" + scenarioContext + "]",
				errorInfo);
	}

	/** The context as text: scenario, element, action and the extra information, each when given. */
	public static String createScenarioContext(String action, String processScenarioId, String elementContext, Object extra) {
		StringBuilder context = new StringBuilder("scenario ").append(processScenarioId);
		if (elementContext != null) {
			context.append(", ").append(elementContext);
		}
		if (action != null) {
			context.append(", action: ").append(action);
		}
		if (extra != null) {
			context.append(", ").append(extra);
		}
		return context.toString();
	}

	public static String createElementContext(Reference<?> ref) {
		return "element " + ref;
	}

	/** The error information is the throwable itself; the action is part of the scenario context. */
	public static Throwable createFromThrowable(String action, Throwable t) {
		return t;
	}
}
