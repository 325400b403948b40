// Stands in for the host platform's class of this name.
package emds.epi.decl.server.timer;

import javax.xml.namespace.QName;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;

public class TimerHelper {
	/** The timing key of a channel: its qualified name. */
	public static QName createFromChannel(Channel channel) throws EpiBaseException {
		return channel.getQualifiedName();
	}
}
