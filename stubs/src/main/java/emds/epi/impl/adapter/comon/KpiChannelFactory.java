// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.Reference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One KpiChannelManager per channel, by the channel's reference.
 */
public class KpiChannelFactory {
	private static final Map<Reference<?>, KpiChannelManager> managers = new ConcurrentHashMap<>();

	public static KpiChannelManager getOrInit(Channel channel) {
		return managers.computeIfAbsent(channel.getReference(), ref -> new KpiChannelManager());
	}
}
