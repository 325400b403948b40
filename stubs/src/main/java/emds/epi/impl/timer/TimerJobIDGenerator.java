// Stands in for the host platform's class of this name.
package emds.epi.impl.timer;

import java.util.UUID;

public class TimerJobIDGenerator {
	/** A unique id that starts with prefix. */
	public static String generateID(String prefix) {
		return prefix + UUID.randomUUID();
	}
}
