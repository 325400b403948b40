// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import emds.util.Duration;

public class PeriodicallyTimer extends PeriodicallyTimerBase {
	private static final long serialVersionUID = 1L;

	private final Duration period;

	/** Nothing reads the name or the id, so they are not kept. */
	public PeriodicallyTimer(String name, int id, Duration period) {
		this.period = period;
	}

	public Duration getPeriod() {
		return period;
	}

	public String getTimerText() {
		return period == null ? "" : "every " + period.getAmount() + " " + period.getUnit();
	}
}
