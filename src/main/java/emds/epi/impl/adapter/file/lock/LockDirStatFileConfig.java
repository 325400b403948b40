package emds.epi.impl.adapter.file.lock;

/**
 * Configuration class for lockDirStatFile. Extends the superclass with a field for the stat file name.
 * @see StatusLockFileDialog
 * @see LockMethodConfig
 */
public class LockDirStatFileConfig extends LockMethodConfig {
	/**
	 * This is the default relative name, used until setStatFileName is called.
	 */
	private String statFileName = "SS_STAT.dat";

	/**
	 * Returns the unique ID of this lock method.
	 * @see emds.epi.decl.modell.LockMethodInfo#getLockMethodId()
	 */
	@Override
	public String getLockMethodId() {
		return "lockDirStatFile";
	}

	/**
	 * Returns the stat file name.
	 * @return a relative local or absolute file path.
	 */
	public String getStatFileName() {
		return statFileName;
	}

	/**
	 * Sets the stat file name. Leading and trailing blanks are trimmed away.
	 * @param statFileName a relative local or absolute file path.
	 */
	public void setStatFileName(String statFileName) {
		// The name is trimmed on every set; a null argument throws a NullPointerException.
		this.statFileName = statFileName.trim();
	}

	/* (non-Javadoc)
	 * @see emds.epi.impl.adapter.file.lock.LockMethodConfig#validate(java.lang.StringBuilder)
	 */
	@Override
	public void validate(StringBuilder errorBuffer) {
		// The stat file check is appended before the common field checks, so its message comes
		// first.
		if (statFileName == null || statFileName.length()==0) errorBuffer.append("missing status file name");
		super.validate(errorBuffer);
	}

}
