// Stands in for the host platform's class of this name.
package emds.epi.impl.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.timer.PeriodicallyTimer;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.epi.decl.server.timer.TimerFactory;
import emds.epi.decl.server.timer.TimerJob;
import emds.epi.decl.server.timer.TimerService;
import emds.epi.impl.context.RuntimeContext;

/**
 * Runs each registered job on a scheduler, first at once and then with its timing's period
 * between the end of one run and the start of the next, until it is unregistered. Each run
 * gets a fresh runtime context.
 */
public class TimerFactoryImpl implements TimerFactory {
	private static final Logger logger = Logger.getLogger(TimerFactoryImpl.class.getName());

	private final Map<QName, PeriodicallyTimerBase> timings = new ConcurrentHashMap<QName, PeriodicallyTimerBase>();
	private final Map<String, ScheduledFuture<?>> jobs = new ConcurrentHashMap<String, ScheduledFuture<?>>();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "TimerService");
		thread.setDaemon(true);
		return thread;
	});
	private final TimerService service = new Service();

	public TimerFactoryImpl() {
	}

	/** One service for every quality of service. */
	public TimerService lookupService(QualityOfService qos) {
		return service;
	}

	/** A null timing removes the key's timing. */
	public void registerTiming(QName timingKey, PeriodicallyTimerBase timing) {
		if (timing == null) {
			timings.remove(timingKey);
		} else {
			timings.put(timingKey, timing);
		}
	}

	public void removeTiming(QName channelQualifiedName) {
		timings.remove(channelQualifiedName);
	}

	public void shutdown() {
		scheduler.shutdownNow();
		jobs.clear();
	}

	private class Service implements TimerService {
		public void registerTimerJob(TimerJob job, QName ownerName, PeriodicallyTimerBase timing, QName timingKey)
				throws EpiBaseException {
			PeriodicallyTimerBase effective = timing != null ? timing : timingKey == null ? null : timings.get(timingKey);
			if (!(effective instanceof PeriodicallyTimer) || ((PeriodicallyTimer) effective).getPeriod() == null) {
				throw new ConfigurationException("No periodical timing for timer job " + job.getIdentifier() + " of " + ownerName);
			}
			long period = ((PeriodicallyTimer) effective).getPeriod().getMillis();
			if (period <= 0) {
				throw new ConfigurationException("Timer period of " + ownerName + " must be positive: " + effective.getTimerText());
			}
			ScheduledFuture<?> future;
			try {
				future = scheduler.scheduleWithFixedDelay(() -> RuntimeContext.executeWithoutException(job::execute), 0,
						period, TimeUnit.MILLISECONDS);
			} catch (RejectedExecutionException e) {
				throw new TechnicalException("The timer service is shut down", e, false);
			}
			ScheduledFuture<?> previous = jobs.put(job.getIdentifier(), future);
			if (previous != null) {
				previous.cancel(false);
			}
			logger.info("Timer job " + job.getIdentifier() + " of " + ownerName + " runs " + effective.getTimerText());
		}

		public void unRegisterTimerEvent(String jobIdentifier) {
			ScheduledFuture<?> future = jobs.remove(jobIdentifier);
			if (future != null) {
				future.cancel(false);
				logger.info("Timer job " + jobIdentifier + " unregistered");
			}
		}
	}
}
