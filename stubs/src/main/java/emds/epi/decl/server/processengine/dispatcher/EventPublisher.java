// Stands in for the host platform's class of this name.
package emds.epi.decl.server.processengine.dispatcher;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;

/**
 * Passes the events of an inbound channel on to the process engine.
 */
public interface EventPublisher {
	void publishEvent(FiredEvent event, ChannelQOSLevel requiredQOS) throws EpiBaseException;
}
