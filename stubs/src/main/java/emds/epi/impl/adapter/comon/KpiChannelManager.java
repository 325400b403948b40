// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

/**
 * The host's statistics of one channel's invocations. Nothing here reads them, so the stand-in
 * keeps none.
 */
public class KpiChannelManager {
	KpiChannelManager() {
	}

	public void onResetChannel() {
	}

	public void onInvocationStart() {
	}

	public void onInvocationOk() {
	}

	public void onInvocationErr() {
	}
}
