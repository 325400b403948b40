// Stands in for the host platform's class of this name.
package emds.epi.decl.server.message;

import emds.epi.decl.exceptions.EpiBaseException;

import javax.xml.namespace.QName;

/**
 * Builds a message element by element; closed when done.
 */
public interface MessageConstructor extends AutoCloseable {
	void addSimpleElement(QName name, String value) throws EpiBaseException;

	Message getMessage() throws EpiBaseException;

	@Override
	void close();
}
