// Stands in for the host platform's class of this name.
package emds.epi.impl.baseservice;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class BaseNodeData {
	private static volatile String nodeId;

	/** This node's id: the system property "node.id", else the host name, else "node1". */
	public static String getNodeId() {
		String id = nodeId;
		if (id == null) {
			id = System.getProperty("node.id");
			if (id == null || id.isBlank()) {
				try {
					id = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e) {
					id = "node1";
				}
			}
			nodeId = id;
		}
		return id;
	}
}
