/*
 * Turns a user-written method body into a compiled comparator. createScript wraps the body into a
 * compare method over two OrchestraFile parameters named filea and fileb, and compile feeds that
 * class body to Janino so that the resulting class implements OrchestraCompareFunction.
 * createInstance then instantiates it through its no-argument constructor. The body must therefore
 * return a long and may use the simple names OrchestraFile and IOException, which are imported by
 * default.
 */
package emds.epi.impl.adapter.file;

import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;
import java.util.logging.Logger;

import org.codehaus.janino.ClassBodyEvaluator;
import org.codehaus.janino.Parser;
import org.codehaus.janino.Scanner;

public class CompareFunctionFactory
{
    private static Logger logger = Logger.getLogger( "emds.runtime" );


    public static String createScript( String body )
    {
        StringBuilder functionBody = new StringBuilder();
        functionBody.append( "public long compare( OrchestraFile filea, OrchestraFile fileb ) throws IOException {" );
        functionBody.append( body );
        functionBody.append( "}" );
        return functionBody.toString();
    }


    public static OrchestraCompareFunction createInstance( String script  ) throws Exception, Parser.ParseException, Scanner.ScanException
    {
        Class<OrchestraCompareFunction> functionClass = compile( script );
        return functionClass.newInstance();
    }


    @SuppressWarnings( "unchecked" )
    public static Class<OrchestraCompareFunction> compile( String script  ) throws Exception, Parser.ParseException, Scanner.ScanException
    {
        String wrappedScript = createScript( script );
        // The full generated source is logged at info level on every compilation.
        logger.info( "Compiling and creating script:" + wrappedScript );

        ClassBodyEvaluator se = new ClassBodyEvaluator();

        se.setDefaultImports( new String[] { OrchestraFile.class.getCanonicalName(), IOException.class.getCanonicalName() } );
        se.setImplementedTypes( new Class[] { OrchestraCompareFunction.class } );

        se.cook(wrappedScript);


        return se.getClazz();
    }

}
