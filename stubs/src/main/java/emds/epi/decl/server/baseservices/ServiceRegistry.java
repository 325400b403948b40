// Stands in for the host platform's class of this name.
package emds.epi.decl.server.baseservices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {
	private static final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	/** Returns the service registered under the name, or null when none is. */
	public static <T> T getServiceInstance(String serviceName, Class<T> type) {
		Object instance = services.get(serviceName);
		return instance == null ? null : type.cast(instance);
	}

	/** Registers the instance under the name; a null instance removes the name. */
	public static void registerService(String name, Object instance) {
		if (instance == null) {
			services.remove(name);
		} else {
			services.put(name, instance);
		}
	}
}
