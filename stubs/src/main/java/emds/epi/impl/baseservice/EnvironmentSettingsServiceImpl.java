// Stands in for the host platform's class of this name.
package emds.epi.impl.baseservice;

import java.util.Locale;
import java.util.logging.Logger;

import emds.epi.decl.server.baseservices.EnvironmentSettingsService;
import emds.util.Duration;
import emds.util.TimeUnit;

/** Settings are the JVM's system properties. */
public class EnvironmentSettingsServiceImpl implements EnvironmentSettingsService {
	private static final Logger logger = Logger.getLogger(EnvironmentSettingsServiceImpl.class.getName());

	public EnvironmentSettingsServiceImpl() {
	}

	public String getParameterValue(String key) {
		return System.getProperty(key);
	}

	/** An invalid value is logged and the default used; an invalid default throws IllegalArgumentException. */
	public long getMilliseconds(String key, String value, String defaultValue) {
		if (value == null || value.isBlank()) {
			return toMillis(defaultValue);
		}
		try {
			return toMillis(value);
		} catch (IllegalArgumentException e) {
			logger.warning("Setting " + key + ": " + e.getMessage() + "; using " + defaultValue);
			return toMillis(defaultValue);
		}
	}

	private static long toMillis(String text) {
		String[] parts = text.split(",");
		if (parts.length != 2) {
			throw new IllegalArgumentException("'" + text + "' is not in the form amount,UNIT");
		}
		long amount = Long.parseLong(parts[0].trim());
		TimeUnit unit = TimeUnit.valueOf(parts[1].trim().toUpperCase(Locale.ROOT));
		return new Duration(amount, unit).getMillis();
	}
}
