// Stands in for the host platform's class of this name.
package emds.epi.decl.exceptions;

public class SyntaxException extends EpiBaseException {
	private static final long serialVersionUID = 1L;

	public SyntaxException(String message) {
		super(message);
	}
}
