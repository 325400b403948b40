package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.landscapedirectory.Lock;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.util.LocalizedStringRepository;

import java.io.IOException;

import org.codehaus.janino.ClassBodyEvaluator;

/**
 * Compiles the lock script defined in the configuration dialog. The model is not connected, it is
 * assumed to be the file factory implementation.
 * @see AdapterConfiguration#getLockManager()
 */

public abstract class LockScriptCompiler {

	/**
	 *  General classes for use in the compilation of the lock selection script.
	 */

	static Class<?>[] defaultImportClasses =
	{	OrchestraFile.class,
		EpiBaseException.class,
		IOException.class,
		LockFile.class,
		Lock.class,
	};


	/**
	 * The classes are imported by canonical name so the script can use their simple names.
	 * LockScriptIntellisense uses the same class array, so the editor and the compiler see the
	 * same types.
	 */
	static String[] defaultImports = new String[defaultImportClasses.length];
	static {
		for (int idx = 0; idx < defaultImportClasses.length; idx ++)
			defaultImports[idx] = defaultImportClasses[idx].getCanonicalName();
	}

	

	/**
	 * Validate the fragment as a complete class definition.
	 * @see LockScriptIntellisense
	 */
	public static Class<? extends AbstractFileLockFactory> validate(String className, String body) throws Exception {
		StringBuilder builder = new StringBuilder(500);
		// the script body becomes the implementation of the abstract lockFile method
		builder.append("protected Lock lockFile (String filename) throws EpiBaseException, IOException {\n");
		// The body is inserted as is, so it must be statements that return a Lock or null.
		builder.append(body);
		builder.append("}");
		String wrappedScript= builder.toString();		
		
		ClassBodyEvaluator se= new ClassBodyEvaluator ();
		// Extending AbstractFileLockFactory gives the script directory, exists, delete and the
		// locked stream helpers, and the body implements the abstract lockFile.
		se.setExtendedType(AbstractFileLockFactory.class);
		se.setDefaultImports(defaultImports);
		// The name is used as given. LockScriptConfig.validate passes the short name, while
		// createInstance passes the package-qualified one.
		se.setClassName(className);
		// This throws on compile errors, and the exception message is what the dialogs display.
		se.cook(wrappedScript);
		
		@SuppressWarnings("unchecked")
		Class<? extends AbstractFileLockFactory> cls = (Class<? extends AbstractFileLockFactory>) se.getClazz()  ;
		return cls;
	}

	/**
	 * Create an instance of the class defined in the script body.
	 * @param config the script configuration carrying the class definition.
	 * @return the class instance.
	 * @throws ConfigurationException
	 */
	public static AbstractFileLockFactory createInstance(LockScriptConfig config) throws ConfigurationException  {
		try {
			Class<? extends AbstractFileLockFactory> cls = validate(config.getFullClassName(), config.getClassBody());
			// This needs a no-argument constructor. The generated class declares none, so it gets
			// the default one.
			return cls.newInstance();
		} catch (Exception e) {
			throw new ConfigurationException(LocalizedStringRepository.get("exception.couldn't_create_filelockfactory_class_{0}", new Object[] {config.getClassName() }), e );
		}
	}
	
}
