/*
 * Compiles a user-written filter condition into a subclass of OrchestraFileFilter: the body is
 * wrapped into an accept(OrchestraFile file) method and cooked by Janino, and the class, not an
 * instance, is returned. The default imports let the body use OrchestraFile, EpiBaseException,
 * IOException and Date by simple name, and FileFilterIntellisense reuses the same class list.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.util.io.OrchestraFileFilter;
import emds.util.programming.JavaNameHandler;

import java.io.IOException;
import java.util.Date;

import org.codehaus.janino.ClassBodyEvaluator;

public class FileFilterCompiler
{
    static Class<?>[] defaultImportClasses =
    {
        OrchestraFile.class,
        EpiBaseException.class,
        IOException.class,
        Date.class
    };

    static String[] defaultImports = new String[ defaultImportClasses.length ];
    static
    {
        for ( int idx = 0; idx < defaultImportClasses.length; idx++ )
        {
            Class<?> c = defaultImportClasses[ idx ];
            defaultImports[ idx ] = c.getCanonicalName();
        }
    }

    public static final Class<? extends OrchestraFileFilter> compile(  String channelName, String body ) throws Exception
    {
        // The generated class is named after the channel, converted by JavaNameHandler, and placed
        // in a fixed package, so each channel's filter gets its own class name.
        String simpleClassName = JavaNameHandler.makeJavaName( channelName );
        String fullClassName = "ixvarex.filefilter.generated." + simpleClassName;

        StringBuilder builder = new StringBuilder( 500 );
        builder.append( "public boolean accept(OrchestraFile file) throws EpiBaseException, IOException {\n" );
        builder.append( body );
        builder.append( "}" );

        String wrappedScript = builder.toString();

        ClassBodyEvaluator se = new ClassBodyEvaluator();

        se.setExtendedType( OrchestraFileFilter.class );
        se.setDefaultImports( defaultImports );
        se.setClassName( fullClassName );


        se.cook( wrappedScript );

        return se.getClazz();
    }
}
