// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a channel reports: running (1) or stopped (0), the last error and details.
 */
public class AdapterState {
	private int adapterState;
	private String lastError;
	private List<AdapterDetailInfo> details = new ArrayList<>();

	public AdapterState() {
	}

	public void setAdapterState(int state) {
		this.adapterState = state;
	}

	public void setLastError(String error) {
		this.lastError = error;
	}

	public void setDetailInfo(List<AdapterDetailInfo> details) {
		this.details = details != null ? new ArrayList<>(details) : new ArrayList<>();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("state: ").append(adapterState == 1 ? "running" : "stopped").append(" (").append(adapterState).append(")");
		if (lastError != null)
			b.append("\nlast error: ").append(lastError);
		for (AdapterDetailInfo info : details)
			b.append("\n").append(info);
		return b.toString();
	}
}
