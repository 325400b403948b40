// Stands in for the host platform's class of this name.
package emds.epi.impl.timer;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.timer.TimerJob;

/** Runs the wrapped job under a lock, so an execution never overlaps another one of the same job. */
public class SynchronizedTimerJob implements TimerJob {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SynchronizedTimerJob.class.getName());

	private final TimerJob job;
	private final Reference<?> channelRef;
	private final ReentrantLock lock = new ReentrantLock();

	public SynchronizedTimerJob(TimerJob job, Reference<?> channelRef) {
		this.job = job;
		this.channelRef = channelRef;
	}

	public void execute() {
		if (!lock.tryLock()) {
			logger.fine("Timer job " + job.getIdentifier() + " of " + channelRef + " waits for its running execution");
			lock.lock();
		}
		try {
			job.execute();
		} finally {
			lock.unlock();
		}
	}

	public String getIdentifier() {
		return job.getIdentifier();
	}
}
