// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.server.communicationengine.data.AdapterState;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A channel the process engine calls with arguments; it returns the result variables.
 */
public interface OutboundChannel {
	Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException;

	AdapterState getState();

	void init(Channel config) throws EpiBaseException;

	void reConfigure(Channel config) throws EpiBaseException;

	void start() throws EpiBaseException;

	void stop() throws EpiBaseException;

	QName getName();

	void setName(QName channelName);

	boolean supportsGlobalTransaction();

	void resetAdapterState();
}
