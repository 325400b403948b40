// Stands in for the host platform's class of this name.
package emds.epi.decl.server.baseservices;

public interface EnvironmentSettingsService {
	String getParameterValue(String key);

	/** Parses value, or defaultValue when value is null or blank, in the form "amount,UNIT". */
	long getMilliseconds(String key, String value, String defaultValue);
}
