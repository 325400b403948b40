// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import java.io.Serializable;

public interface TimerJob extends Serializable {
	void execute();

	String getIdentifier();
}
