// Stands in for the host platform's class of this name.
package emds.epi.impl.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Closes resources quietly.
 */
public class ResourceHelper {
	private static final Logger logger = Logger.getLogger(ResourceHelper.class.getName());

	/**
	 * Closes the resource if it is not null; an error while closing is logged and swallowed.
	 */
	public static void close(AutoCloseable resource) {
		if (resource == null)
			return;
		try {
			resource.close();
		} catch (Exception e) {
			logger.log(Level.FINE, "failed to close " + resource, e);
		}
	}
}
