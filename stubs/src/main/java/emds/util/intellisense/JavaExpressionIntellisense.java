// Stands in for the host platform's class of this name.
package emds.util.intellisense;

import emds.epi.decl.intellisense.ContextInfo;
import emds.epi.decl.intellisense.JavaVariableDeclaration;
import emds.util.type.Parameter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Completion for a Java script body run in the context of a class (its public members are in
 * scope) with default import classes. inferContext answers for the end of the given text: after
 * "var." the public members of the local variable's type, otherwise the local variables, the
 * target method's parameters, the context class's public members and the import classes.
 */
public class JavaExpressionIntellisense {

	private static final Pattern MEMBER_ACCESS = Pattern.compile("([A-Za-z_$][\\w$]*)\\s*\\.\\s*[\\w$]*$");

	private final Class<?> contextClass;
	private final Class<?>[] importClasses;
	private String[] imports;
	private List<JavaVariableDeclaration> localVars = new ArrayList<JavaVariableDeclaration>();

	public JavaExpressionIntellisense(Class<?> contextClass, Class<?>[] importClasses) {
		this.contextClass = contextClass;
		this.importClasses = importClasses != null ? importClasses : new Class<?>[0];
	}

	/** The stand-in offers no XPath completion either way. */
	public void setSupportXPath(boolean supportXPath) {
	}

	public void setImports(String[] imports) {
		this.imports = imports;
	}

	public String[] getImports() {
		return imports;
	}

	public void setLocalVars(List<JavaVariableDeclaration> vars) {
		localVars = vars != null ? vars : new ArrayList<JavaVariableDeclaration>();
	}

	public ContextInfo inferContext(String text, List<Parameter> targetMethodParameters) {
		List<String> names = new ArrayList<String>();
		Matcher member = MEMBER_ACCESS.matcher(text != null ? text : "");
		if (member.find()) {
			for (JavaVariableDeclaration var : localVars) {
				if (var.getName().equals(member.group(1))) {
					names.addAll(publicMembers(var.getType()));
					return new ContextInfo(names);
				}
			}
		}
		for (JavaVariableDeclaration var : localVars)
			names.add(var.getName());
		if (targetMethodParameters != null) {
			for (Parameter parameter : targetMethodParameters)
				names.add(parameter.getName());
		}
		if (contextClass != null)
			names.addAll(publicMembers(contextClass));
		for (Class<?> importClass : importClasses)
			names.add(importClass.getSimpleName());
		return new ContextInfo(names);
	}

	private static Set<String> publicMembers(Class<?> type) {
		Set<String> members = new TreeSet<String>();
		for (Method method : type.getMethods()) {
			if (method.getDeclaringClass() != Object.class)
				members.add(method.getName());
		}
		for (Field field : type.getFields())
			members.add(field.getName());
		return members;
	}
}
