// Stands in for the host platform's class of this name.
package emds.util.swing;

import emds.epi.decl.server.timer.PeriodicallyTimer;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.util.Duration;
import emds.util.JTimingPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Edits a polling schedule as its period in seconds; an empty field means no timing (null).
 */
public class JPeriodicallyTiming extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTimingPanel periodPanel = new JTimingPanel();

	public JPeriodicallyTiming() {
		super(new BorderLayout());
		add(periodPanel, BorderLayout.CENTER);
	}

	public void setPeriodicallyTiming(PeriodicallyTimerBase timing) {
		periodPanel.setDuration(timing instanceof PeriodicallyTimer ? ((PeriodicallyTimer) timing).getPeriod() : null);
	}

	public PeriodicallyTimerBase getPeriodicallyTiming() {
		Duration period = periodPanel.getDuration();
		if (period == null)
			return null;
		return new PeriodicallyTimer("PeriodicallyTiming", -1, period);
	}
}
