// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import javax.xml.namespace.QName;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.EpiBaseException;

public interface TimerFactory {
	TimerService lookupService(QualityOfService qos) throws EpiBaseException;

	void registerTiming(QName timingKey, PeriodicallyTimerBase timing) throws EpiBaseException;

	void removeTiming(QName channelQualifiedName) throws EpiBaseException;
}
