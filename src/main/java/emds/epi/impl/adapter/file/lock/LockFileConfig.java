package emds.epi.impl.adapter.file.lock;

/**
 * Configuration class for checkLockFile. Extends the superclass with a field for the pattern for which the method generates a name.
 * @see LockFileDialog
 * @see LockMethodConfig
 */
public class LockFileConfig extends LockMethodConfig {
	/**
	 * $(filename) is replaced with the full adapter filename, e.g. "data.csv" gives
	 * "data.csv.lck".
	 */
	private String lockFilePattern = "$(filename).lck";

	/**
	 * Returns the unique ID of this lock method.
	 * @see emds.epi.decl.modell.LockMethodInfo#getLockMethodId()
	 */
	@Override
	public String getLockMethodId() {
		return "checkLockFile";
	}

	/**
	 * Gets the lock file native file pattern.
	 * @return the existing pattern
	 */
	public String getLockFilePattern() {
		return lockFilePattern;
	}

	/**
	 * Sets the lock file pattern.
	 * @param lockFilePattern a pattern that generates a lock file name by replacing $(filename) with the adapter filename*
	 * @see LockFileDialog
	 * @see LockFileFactory.lockFile(OrchestraFile directory, String filename, LockMethodConfig lockMethodConfig)
	 */
	public void setLockFilePattern(String lockFilePattern) {
		this.lockFilePattern = lockFilePattern;
	}

	/**
	 * @return false, when a filename macro is recognized in the lock file name
	 * @see FileAdapterConfiguration.locksDirectory()
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#locksDirectory()
	 */
	@Override
	public boolean locksDirectory() {
		// Any "$(" counts as a per-file macro. A pattern without one names a single fixed file for
		// the whole directory, e.g. "dir.lck" returns true and "$(filename).lck" returns false.
		return !lockFilePattern.contains("$(");
	}
	
	/* (non-Javadoc)
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#validate()
	 */
	@Override
	public void validate(StringBuilder errorBuffer) {
		// The pattern is checked before the common fields, so its message comes first.
		validate(errorBuffer,lockFilePattern);
		super.validate(errorBuffer);
	}
	/**
	 * Validates the lock file pattern configuration in the GUI
	 */
	public static void validate(StringBuilder errorBuffer, String pattern) {
		// Blank patterns are rejected. Only the first "$(" macro is examined, and only the name
		// filename is accepted there.
		if (pattern == null || pattern.trim().length()==0) errorBuffer.append("missing lock file pattern");
		else {
			int idx1 = pattern.indexOf("$(");
			if (idx1 >=0) {
				// The search starts after "$(", so "$()" yields an empty name and is reported as
				// unknown.
				int idx2 = pattern.indexOf(')',idx1+2);
				if (idx2<0) errorBuffer.append("invalid lock file pattern");
				else {
					String varname = pattern.substring(idx1+2, idx2);
					if (!varname.equals("filename")) errorBuffer.append("Unknown pattern variable "+varname+". Expected $(filename)");
				}
			}
		}

	}

}
