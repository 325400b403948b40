/*
 * Supplies code completion for the filter editor with the same base class and imported types that
 * FileFilterCompiler uses for the compiled filter, without XPath and without extra imports.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.intellisense.ContextInfo;
import emds.epi.decl.intellisense.JavaVariableDeclaration;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.util.intellisense.JavaAnalyzer;
import emds.util.intellisense.JavaExpressionIntellisense;
import emds.util.io.OrchestraFileFilter;
import emds.util.type.Parameter;

import java.util.List;

/**
 * Intellisense fuer den File Pattern Editor
 */
public class FileFilterIntellisense extends JavaExpressionIntellisense
{
    private JavaAnalyzer analyzer;

    public FileFilterIntellisense( )
    {
        super( OrchestraFileFilter.class, FileFilterCompiler.defaultImportClasses );

        analyzer = new JavaAnalyzer();

        // Kein XPath
        setSupportXPath(false);

        // Keine zusaetzliche import-Deklaratioen
        super.setImports( null );
    }

    @Override
    public ContextInfo inferContext(String text, List<Parameter> targetMethodParameters)
    {
        // Local variables declared in the typed text are collected, and the accept parameter named
        // file is added by hand because the text is only the method body and never declares it.
        List<JavaVariableDeclaration> decls = analyzer.analyzeVariableDecls( null, text, getImports() );

        JavaVariableDeclaration fileParameter = new JavaVariableDeclaration( "file", OrchestraFile.class );
        decls.add( fileParameter );

        setLocalVars( decls );
        return super.inferContext(text, targetMethodParameters);
    }


}
