// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

/**
 * Writes messages to a stream.
 */
public interface MessageSerializer {
	/**
	 * @param createdNew false when the record is appended to an existing file, so no header
	 *            (e.g. an XML declaration) is written
	 */
	void setTargetIsCreatedNew(boolean createdNew);
}
