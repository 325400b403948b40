// Stands in for the host platform's class of this name.
package emds.epi.decl.exceptions;

public class TechnicalException extends EpiBaseException {
	private static final long serialVersionUID = 1L;

	// retryable: whether the failed call may be tried again; nothing in the stand-in host reads it
	public TechnicalException(String message, boolean retryable) {
		super(message);
	}

	public TechnicalException(String message, Throwable cause, boolean retryable) {
		super(message, cause);
	}
}
