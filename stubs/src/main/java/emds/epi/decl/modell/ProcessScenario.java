// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process scenario: its elements by reference, each with its name, in the order they were added.
 * Every scenario is known by its id.
 */
public class ProcessScenario implements ProcessScenarioReader {
	private static final Map<String, ProcessScenario> scenarios = new ConcurrentHashMap<>();

	private final String id;
	private final Map<Reference<?>, Object> elements = new LinkedHashMap<>();
	private final Map<Reference<?>, String> names = new LinkedHashMap<>();

	public ProcessScenario(String id) {
		this.id = id;
		scenarios.put(id, this);
	}

	public static ProcessScenario byId(String id) {
		return id == null ? null : scenarios.get(id);
	}

	public String getId() {
		return id;
	}

	public synchronized <T> Reference<T> add(String elementId, String name, T element) {
		Reference<T> ref = new Reference<T>(id, elementId);
		elements.put(ref, element);
		names.put(ref, name);
		return ref;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T load(Reference<T> ref) {
		if (ref == null)
			return null;
		return (T) elements.get(ref);
	}

	public <T> T resolve(NamedReference<T> ref) {
		if (ref == null)
			return null;
		return load(ref.getTarget());
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<ScenarioElementInfo<T>> listElements(Class<T> type) {
		List<ScenarioElementInfo<T>> result = new ArrayList<>();
		for (Map.Entry<Reference<?>, Object> entry : elements.entrySet()) {
			if (type.isInstance(entry.getValue()))
				result.add(new ScenarioElementInfo<T>((Reference<T>) entry.getKey(), names.get(entry.getKey())));
		}
		return result;
	}
}
