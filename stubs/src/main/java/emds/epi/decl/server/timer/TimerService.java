// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import javax.xml.namespace.QName;

import emds.epi.decl.exceptions.EpiBaseException;

public interface TimerService {
	/** Runs the job at the timing's period; a null timing means the timing registered for timingKey. */
	void registerTimerJob(TimerJob job, QName ownerName, PeriodicallyTimerBase timing, QName timingKey) throws EpiBaseException;

	void unRegisterTimerEvent(String jobIdentifier) throws EpiBaseException;
}
