// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the invocations of one channel: started, ok and err.
 */
public class KpiChannelManager {
	private final AtomicLong started = new AtomicLong();
	private final AtomicLong ok = new AtomicLong();
	private final AtomicLong err = new AtomicLong();

	KpiChannelManager() {
	}

	public void onResetChannel() {
		started.set(0);
		ok.set(0);
		err.set(0);
	}

	public void onInvocationStart() {
		started.incrementAndGet();
	}

	public void onInvocationOk() {
		ok.incrementAndGet();
	}

	public void onInvocationErr() {
		err.incrementAndGet();
	}
}
