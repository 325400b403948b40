package emds.epi.impl.adapter.file.lock;

import java.io.Serializable;

import emds.epi.decl.modell.FileLockMethodDescriptor;
import emds.epi.impl.modell.OrchestraModelImpl;

/**
 * Configuration of the content lock method "lockFile", and the base of the configurations of the
 * other lock methods: how often a lock is tried and how long to wait before the first retry.
 * @see LockFileConfig
 * @see LockDirStatFileConfig
 * @see LockScriptConfig
 */
public class LockMethodConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private int lockTryCount = 4;
	private int waitMillis = 100;

	/**
	 * Returns the unique ID of this lock method, as declared for the adapter.
	 */
	public String getLockMethodId() {
		return "lockFile";
	}

	/**
	 * @return the declared display name of this lock method, or its id when none is declared
	 */
	public String getDisplayName() {
		FileLockMethodDescriptor descriptor = OrchestraModelImpl.getInstance().lookupFileLockMethod(getLockMethodId());
		return descriptor == null ? getLockMethodId() : descriptor.getDisplayName();
	}

	public int getLockTryCount() {
		return lockTryCount;
	}

	public void setLockTryCount(int lockTryCount) {
		this.lockTryCount = lockTryCount;
	}

	public int getWaitMillis() {
		return waitMillis;
	}

	public void setWaitMillis(int waitMillis) {
		this.waitMillis = waitMillis;
	}

	/**
	 * @return true when one lock holds the whole directory instead of a single file
	 */
	public boolean locksDirectory() {
		return false;
	}

	/**
	 * Appends the errors of this configuration to the buffer. Subclasses append their own errors
	 * and call this method.
	 */
	public void validate(StringBuilder errorBuffer) {
		validate(errorBuffer, lockTryCount, waitMillis);
	}

	/**
	 * Validates the common fields, as entered in the GUI. Negative values are errors; 0 passes.
	 */
	public static void validate(StringBuilder errorBuffer, int lockTryCount, int waitMillis) {
		if (lockTryCount < 0) {
			append(errorBuffer, "the number of lock tries must not be negative");
		}
		if (waitMillis < 0) {
			append(errorBuffer, "the retry duration must not be negative");
		}
	}

	private static void append(StringBuilder errorBuffer, String message) {
		if (errorBuffer.length() > 0) {
			errorBuffer.append("\n");
		}
		errorBuffer.append(message);
	}

	/**
	 * @return null when the configuration is valid, else the collected error text
	 */
	public String validate() {
		StringBuilder errorBuffer = new StringBuilder();
		validate(errorBuffer);
		return errorBuffer.length() == 0 ? null : errorBuffer.toString();
	}

	/**
	 * @return a copy of the same runtime class, with the fields of the subclasses
	 */
	@Override
	public LockMethodConfig clone() {
		try {
			return (LockMethodConfig)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
