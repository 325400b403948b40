// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.common.QualityOfService;

import java.io.Serializable;

/**
 * The quality of service a channel is required to deliver with. Requirements are combined:
 * persistent wins over volatile, and mass data optimisation is on when any requirement asks.
 */
public class ChannelQOSLevel implements Serializable {
	private static final long serialVersionUID = 1L;

	private QualityOfService qos = QualityOfService.VOLATILE;
	private boolean optimizeForMassdata = false;

	public ChannelQOSLevel() {
	}

	public void combine(ChannelQOSLevel other) {
		if (other == null)
			return;
		if (other.qos == QualityOfService.PERSISTENT)
			qos = QualityOfService.PERSISTENT;
		optimizeForMassdata |= other.optimizeForMassdata;
	}

	public QualityOfService getQos() {
		return qos;
	}

	public boolean isOptimizeForMassdata() {
		return optimizeForMassdata;
	}
}
