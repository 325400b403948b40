// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;

import java.io.Serializable;

/**
 * A channel that brings data in and publishes it as events to the process engine.
 */
public interface InboundChannel {
	void init(Channel config) throws EpiBaseException;

	void reConfigure(Channel config) throws EpiBaseException;

	void start() throws EpiBaseException;

	void stop() throws EpiBaseException;

	AdapterState getState();

	void resetAdapterState();

	void assignEventPublisher(EventPublisher publisher);

	void onResponseMessage(ProcessSignal signalType, VariableContainer data, Serializable infoObjectFromChannel);
}
