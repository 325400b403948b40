// Stands in for the host platform's class of this name.
package emds.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogHelper {
	private static final Logger logger = Logger.getLogger(LogHelper.class.getName());

	public static void logError(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
