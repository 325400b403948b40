package emds.epi.impl.adapter.file.lock;

/**
 * Configuration for a lock script. 
 *
 */
public class LockScriptConfig extends LockMethodConfig  {
	final static String packagename = "emds.filelock.generated";

	/**
	 * The default script locks one fixed file, "xy.lck", in the directory, which matches
	 * directoryLocking defaulting to true.
	 */
	private static String defaultScript = " OrchestraFile lockFile = directory.createEntry(\"xy.lck\");\n if (!lockFile.createNewFile())\n     return null;\n return new LockFile(lockFile);\n";

	private String className="lockScript";
	private boolean directoryLocking = true;
	private String classBody = LockScriptConfig.defaultScript;
	
	/**
	 * Returns the unique ID of this lock method.
	 * @see emds.epi.decl.modell.LockMethodInfo#getLockMethodId()
	 */
	@Override
	public String getLockMethodId() {
		return "genericLockFile";
	}
	
	/**
	 * @return true when the underlying lock script locks the whole directory
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#locksDirectory()
	 */
	@Override
	public boolean locksDirectory() {
		// This value is the user's setting and is not derived from the script.
		return directoryLocking ;
	}
	
	@Override
	public String getDisplayName() {
		return className;
	}

	/**
	 * @return the normalized class name
	 */
	public String getClassName() {
		return className;
	}
	/**
	 * @return the name of the lock implementation class
	 */
	public String getFullClassName() {
		// For example, this gives "emds.filelock.generated.lockScript".
		return packagename +'.'+className;
		
	}
	public void setClassName(String className) {
		this.className = className;
	}
	/**
	 * Returns whether the lock method claims to lock the directory (true) or only a single file (false).
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#locksDirectory()
	 */
	public boolean isDirectoryLocking() {
		return directoryLocking;
	}
	/**
	 * Sets whether the lock method claims to lock the directory (true) or only a single file (false).
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#locksDirectory()
	 */
	public void setDirectoryLocking(boolean directoryLocking) {
		this.directoryLocking = directoryLocking;
	}
	
	/**
	 * @return the lock method as a Java source fragment.
	 */
	public String getClassBody() {
		return classBody;
	}
	/**
	 * Sets the lock method as a Java source fragment.
	 * @param classBody the method code
	 * @see LockScriptContext 
	 * @see LockScriptDialog 
	 */
	public void setClassBody(String classBody) {
		this.classBody = classBody;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#validate()
	 */
	@Override
	public void validate(StringBuilder errorBuffer) {
		try {
			// The stored body is compiled, and compile errors become a message in the buffer
			// instead of an exception.
			LockScriptCompiler.validate(className, classBody);
		}
		catch (Exception e) {
			// The script error is appended before the common field checks.
			errorBuffer.append("Invalid lock script "+ e.getLocalizedMessage());
		}
		super.validate(errorBuffer);
	}
}
