// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.message.MessageImpl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the serializers the stream chains drive.
 */
public abstract class StreamMessageSerializer implements MessageSerializer {
	protected boolean targetIsCreatedNew = true;

	@Override
	public void setTargetIsCreatedNew(boolean createdNew) {
		this.targetIsCreatedNew = createdNew;
	}

	/**
	 * @return the ending of the files written, including its dot
	 */
	public abstract String getFileEnding();

	public abstract void writeMessage(Message msg, OutputStream out) throws EpiBaseException, IOException;

	protected static MessageImpl content(Message msg) throws EpiBaseException {
		if (!(msg instanceof MessageImpl))
			throw new TechnicalException("cannot serialize " + msg, false);
		return (MessageImpl) msg;
	}
}
