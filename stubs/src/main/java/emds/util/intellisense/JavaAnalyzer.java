// Stands in for the host platform's class of this name.
package emds.util.intellisense;

import emds.epi.decl.intellisense.JavaVariableDeclaration;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds simple local variable declarations ("Type name = ...;", "Type name;", "for (Type name :")
 * in a Java snippet by a regular expression and resolves their types through the primitive types,
 * qualified names and java.lang (the callers pass no imports).
 */
public class JavaAnalyzer {

	/** Type (qualified, generic, array) and name at the start of a statement or parameter. */
	private static final Pattern DECLARATION = Pattern.compile(
			"(?:^|[;{}(])\\s*(?:final\\s+)?([A-Za-z_$][\\w$.]*)\\s*(?:<[^;=(){}]*>)?((?:\\s*\\[\\s*\\])*)\\s+([A-Za-z_$][\\w$]*)\\s*(?=[=;:,)])");

	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("return", "new", "throw", "else",
			"case", "default", "do", "package", "import", "assert", "goto", "instanceof", "break", "continue", "yield"));

	private static final Map<String, Class<?>> PRIMITIVES = Map.of("boolean", boolean.class, "byte", byte.class,
			"char", char.class, "short", short.class, "int", int.class, "long", long.class, "float", float.class,
			"double", double.class);

	public JavaAnalyzer() {
	}

	/**
	 * @param scope not used by the stand-in (callers pass null)
	 * @param imports not used by the stand-in (callers pass none)
	 * @return a new mutable list, in text order
	 */
	public List<JavaVariableDeclaration> analyzeVariableDecls(Object scope, String text, String[] imports) {
		List<JavaVariableDeclaration> decls = new ArrayList<JavaVariableDeclaration>();
		if (text == null)
			return decls;
		Matcher m = DECLARATION.matcher(text);
		while (m.find()) {
			String typeName = m.group(1);
			if (KEYWORDS.contains(typeName) || KEYWORDS.contains(m.group(3)))
				continue;
			Class<?> type = resolve(typeName);
			// a type this analyzer cannot resolve is still a variable, known as Object
			if (type == null)
				type = Object.class;
			for (int dims = m.group(2).replaceAll("[^\\[]", "").length(); dims > 0; dims--)
				type = Array.newInstance(type, 0).getClass();
			decls.add(new JavaVariableDeclaration(m.group(3), type));
		}
		return decls;
	}

	private static Class<?> resolve(String typeName) {
		if (PRIMITIVES.containsKey(typeName))
			return PRIMITIVES.get(typeName);
		if (typeName.contains("."))
			return load(typeName);
		return load("java.lang." + typeName);
	}

	private static Class<?> load(String className) {
		try {
			return Class.forName(className, false, JavaAnalyzer.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
