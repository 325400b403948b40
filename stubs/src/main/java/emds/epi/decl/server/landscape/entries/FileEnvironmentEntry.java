// Stands in for the host platform's class of this name.
package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

/**
 * A directory of the environment: its path and protocol ("LOCAL" or "SMB").
 */
public class FileEnvironmentEntry extends EnvironmentEntry {
	private static final long serialVersionUID = 1L;

	private final String filepath;
	private final String protocoll;

	public FileEnvironmentEntry(String filepath, String protocoll) {
		this.filepath = filepath;
		this.protocoll = protocoll;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getProtocoll() {
		return protocoll;
	}
}
