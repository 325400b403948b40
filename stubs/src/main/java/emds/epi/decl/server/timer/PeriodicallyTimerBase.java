// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import java.io.Serializable;

public abstract class PeriodicallyTimerBase implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public PeriodicallyTimerBase clone() throws CloneNotSupportedException {
		return (PeriodicallyTimerBase) super.clone();
	}

	/** The timing as text for people, e.g. "every 10 SECOND". */
	public abstract String getTimerText();
}
