// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * Describes a lock method of the file adapter: its id, display name, configuration and editor
 * classes, and whether it locks the content (through a LockManager) or a file (through a
 * FileLockFactory).
 */
public class FileLockMethodDescriptor {
	private final String ident;
	private final String displayName;
	private final String configClassName;
	private final String editorClassName;
	private final boolean contentLocking;
	private final boolean fileLocking;

	public FileLockMethodDescriptor(String ident, String displayName, String configClassName, String editorClassName,
			boolean contentLocking, boolean fileLocking) {
		this.ident = ident;
		this.displayName = displayName;
		this.configClassName = configClassName;
		this.editorClassName = editorClassName;
		this.contentLocking = contentLocking;
		this.fileLocking = fileLocking;
	}

	public String getIdent() {
		return ident;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getConfigClassName() {
		return configClassName;
	}

	public String getEditorClassName() {
		return editorClassName;
	}

	public boolean supportsContentLocking() {
		return contentLocking;
	}

	public boolean supportsFileLocking() {
		return fileLocking;
	}
}
