// Stands in for the host platform's class of this name.
package emds.epi.decl.server.processengine.dispatcher;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.modell.Reference;
import emds.epi.impl.processengine.LocalVars;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * An event a channel fires: its variables, and the response info the channel wants back in
 * onResponseMessage.
 */
public class FiredEvent {
	private final QName channelName;
	private final LocalVars eventProperties = new LocalVars();
	private Serializable responseInfo;

	/**
	 * Nothing here reads the quality of service or the channel reference, so they are not kept.
	 */
	public FiredEvent(QName channelName, QualityOfService qos, Reference<?> channelRef) {
		this.channelName = channelName;
	}

	public LocalVars getEventProperties() {
		return eventProperties;
	}

	/**
	 * Asks for a response: the info comes back to the channel. The stand-in runs on one node, so
	 * the node is not kept.
	 */
	public void aquireResponse(Serializable responseInfo, String nodeId) {
		this.responseInfo = responseInfo;
	}

	public QName getChannelName() {
		return channelName;
	}

	public Serializable getResponseInfo() {
		return responseInfo;
	}
}
