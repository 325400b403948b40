// Stands in for the host platform's class of this name.
package emds.epi.decl.exceptions;

public class TechnicalException extends EpiBaseException {
	private static final long serialVersionUID = 1L;
	private final boolean retryable;

	public TechnicalException(String message, boolean retryable) {
		super(message);
		this.retryable = retryable;
	}

	public TechnicalException(String message, Throwable cause, boolean retryable) {
		super(message, cause);
		this.retryable = retryable;
	}

	public boolean isRetryable() {
		return retryable;
	}
}
