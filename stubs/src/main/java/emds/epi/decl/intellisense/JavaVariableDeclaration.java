// Stands in for the host platform's class of this name.
package emds.epi.decl.intellisense;

/**
 * A local variable known to the intellisense: its name and Java type.
 */
public class JavaVariableDeclaration {
	private final String name;
	private final Class<?> type;

	public JavaVariableDeclaration(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
