// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * "out.binary": writes the content bytes.
 */
public class BinaryMessageSerializer extends StreamMessageSerializer {

	@Override
	public String getFileEnding() {
		return ".bin";
	}

	@Override
	public void writeMessage(Message msg, OutputStream out) throws EpiBaseException, IOException {
		out.write(content(msg).getContent());
	}
}
