// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A channel that reads or writes a stream: per mode a serializer configuration and stream steps.
 */
public class StreamChannel extends Channel {
	private static final long serialVersionUID = 1L;

	private final Map<SerializerMode, MessageSerializationConfig> serializationConfigs = new EnumMap<>(SerializerMode.class);
	private final Map<SerializerMode, List<StreamStepConfig>> streamSteps = new EnumMap<>(SerializerMode.class);

	public StreamChannel(String processScenarioID, long id) {
		super(processScenarioID, id);
	}

	public MessageSerializationConfig getSerializationConfig(SerializerMode mode) {
		return serializationConfigs.get(mode);
	}

	public void setSerializationConfig(MessageSerializationConfig config, SerializerMode mode) {
		serializationConfigs.put(mode, config);
	}

	public List<StreamStepConfig> getStreamSteps(SerializerMode mode) {
		return streamSteps.computeIfAbsent(mode, m -> new ArrayList<>());
	}

	public void setStreamSteps(List<StreamStepConfig> steps, SerializerMode mode) {
		streamSteps.put(mode, steps == null ? new ArrayList<>() : new ArrayList<>(steps));
	}

	/**
	 * Copies the serializer configurations and stream steps (cloned) of each mode.
	 */
	@Override
	public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
		super.copyState(scenario, target);
		StreamChannel targetConfig = (StreamChannel) target;
		for (Map.Entry<SerializerMode, MessageSerializationConfig> entry : serializationConfigs.entrySet())
			targetConfig.serializationConfigs.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
		for (Map.Entry<SerializerMode, List<StreamStepConfig>> entry : streamSteps.entrySet()) {
			List<StreamStepConfig> steps = new ArrayList<>();
			for (StreamStepConfig step : entry.getValue())
				steps.add(step.clone());
			targetConfig.streamSteps.put(entry.getKey(), steps);
		}
	}
}
