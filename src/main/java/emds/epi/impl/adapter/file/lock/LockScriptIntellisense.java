/*
 * Provides editor completion for lock scripts, resolving members of LockScriptContext and the
 * compiler's default import classes. Before each context lookup, it gathers the local variables
 * the script declares.
 */
package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.intellisense.ContextInfo;
import emds.epi.decl.intellisense.JavaVariableDeclaration;
import emds.util.intellisense.JavaAnalyzer;
import emds.util.intellisense.JavaExpressionIntellisense;
import emds.util.type.Parameter;

import java.util.List;

/**
 * The Intellisense for the lock script.
 * The defined local variables are added to the intellisense analysis.
 * @see LockScriptCompiler
 *
 */
public class LockScriptIntellisense extends JavaExpressionIntellisense {
		private JavaAnalyzer analyzer = new JavaAnalyzer();
		
		public LockScriptIntellisense() {
			super(LockScriptContext.class, LockScriptCompiler.defaultImportClasses);
			setSupportXPath(false);
			super.setImports(null);
		}
		
		@Override
		public ContextInfo inferContext(String text, @SuppressWarnings("rawtypes") List<Parameter> params) {
			// Each call parses the full script text for variable declarations and passes them to
			// the superclass, so the context inference that follows can resolve those names.
			List<JavaVariableDeclaration> decls =  analyzer.analyzeVariableDecls( null, text,getImports());
			
			setLocalVars(decls);

			return super.inferContext(text, params);
		}
	
}
