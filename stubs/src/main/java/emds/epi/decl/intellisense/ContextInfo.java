// Stands in for the host platform's class of this name.
package emds.epi.decl.intellisense;

import java.util.List;

/**
 * The completion context: the names that can be written at the caret.
 */
public class ContextInfo {
	private final List<String> names;

	public ContextInfo(List<String> names) {
		this.names = names;
	}

	public List<String> getNames() {
		return names;
	}
}
