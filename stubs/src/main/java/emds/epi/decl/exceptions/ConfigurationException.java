// Stands in for the host platform's class of this name.
package emds.epi.decl.exceptions;

public class ConfigurationException extends EpiBaseException {
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
