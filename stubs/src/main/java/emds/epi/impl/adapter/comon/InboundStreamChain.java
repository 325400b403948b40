// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.modell.StreamStepDescriptor;
import emds.epi.decl.server.communicationengine.InboundStreamStep;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.modell.OrchestraModelImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps an input stream in the configured steps, in list order, and deserializes the result.
 */
public class InboundStreamChain {
	private final MessageDeSerializer deserializer;
	private final List<InboundStreamStep> steps = new ArrayList<>();

	public InboundStreamChain(MessageDeSerializer deserializer, List<StreamStepConfig> stepConfigs,
			ScenarioElement owner) throws EpiBaseException {
		this.deserializer = deserializer;
		steps.addAll(createSteps(stepConfigs, InboundStreamStep.class));
		for (int i = 0; i < steps.size(); i++)
			steps.get(i).configure(stepConfigs.get(i), owner);
	}

	/**
	 * Creates the steps of the configurations through their declared runtime classes, each of
	 * which must be of the given kind.
	 */
	static <S> List<S> createSteps(List<StreamStepConfig> stepConfigs, Class<S> kind) throws ConfigurationException {
		List<S> result = new ArrayList<>();
		if (stepConfigs == null)
			return result;
		for (StreamStepConfig stepConfig : stepConfigs) {
			String name = stepConfig.getStepDescriptorName();
			StreamStepDescriptor descriptor = OrchestraModelImpl.getInstance().lookupStreamStepDescriptor(name);
			if (descriptor == null)
				throw new ConfigurationException("unknown stream step " + name);
			Object step;
			try {
				step = Class.forName(descriptor.getRuntimeClassName()).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new ConfigurationException("cannot create stream step " + name, e);
			}
			if (!kind.isInstance(step))
				throw new ConfigurationException("stream step " + name + " cannot be used in this direction");
			result.add(kind.cast(step));
		}
		return result;
	}

	/**
	 * Wraps the stream in the steps, in list order, and then tells each step that processing starts.
	 */
	static InputStream wrap(InputStream in, List<InboundStreamStep> steps) throws EpiBaseException {
		for (InboundStreamStep step : steps)
			in = step.getInputStream(in);
		for (InboundStreamStep step : steps)
			step.onPreProcessing(null);
		return in;
	}

	/**
	 * Reads one message. On an IOException or EpiBaseException every step gets onError and the
	 * exception is rethrown.
	 */
	public Message readMessageFromStream(InputStream in, Map<String, String> props, boolean optimizeForMassData,
			Object extra) throws EpiBaseException, IOException {
		try {
			Message msg = deserializer.createMessageFromStream(wrap(in, steps), props, optimizeForMassData);
			for (InboundStreamStep step : steps)
				step.onPostProcessing(msg);
			return msg;
		} catch (IOException | EpiBaseException e) {
			for (InboundStreamStep step : steps)
				step.onError(e);
			throw e;
		}
	}
}
