// Stands in for the host platform's class of this name.
package emds.epi.impl.event;

import java.util.logging.Level;
import java.util.logging.Logger;

import emds.epi.decl.server.event.EventClient;
import emds.epi.decl.server.event.EventService;

/** Publishing an event logs it. */
public class EventServiceImpl implements EventService {
	private static final Logger logger = Logger.getLogger(EventServiceImpl.class.getName());

	private final EventClient client = event -> logger.log(Level.SEVERE, "System event: " + event);

	public EventServiceImpl() {
	}

	public EventClient getEventClient() {
		return client;
	}
}
