// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.mapping.ExecutableMapping;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.processengine.LocalVars;
import emds.mapping.ValidationType;
import emds.util.type.Parameter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps an output stream in the configured steps, in list order, and serializes messages into
 * it.
 */
public class OutboundStreamChain {
	private final StreamMessageSerializer serializer;
	private final List<OutboundStreamStep> steps = new ArrayList<>();

	public OutboundStreamChain(MessageSerializer serializer, List<StreamStepConfig> stepConfigs,
			ScenarioElement owner) throws EpiBaseException {
		if (!(serializer instanceof StreamMessageSerializer))
			throw new ConfigurationException("unsupported message serializer " + serializer);
		this.serializer = (StreamMessageSerializer) serializer;
		steps.addAll(InboundStreamChain.createSteps(stepConfigs, OutboundStreamStep.class));
		for (int i = 0; i < steps.size(); i++)
			steps.get(i).configure(stepConfigs.get(i), owner);
	}

	/**
	 * @param extension a file extension without its dot, or null for the serializer's own
	 * @return the file ending including its dot
	 */
	public String getFileEnding(String extension) {
		if (extension == null)
			return serializer.getFileEnding();
		return "." + extension;
	}

	public boolean supportsMapThrough() {
		return true;
	}

	/**
	 * Runs the mapping on msg (the variables are props plus MSG), writes its result through the
	 * chain to out and puts the mapping's output variables into mappingResult. out stays open.
	 */
	public void executeWriteThrougMapping(OutputStream out, Message msg, ExecutableMapping mapping,
			Map<String, Object> props, Object extra, Map<String, Object> mappingResult)
			throws EpiBaseException, IOException {
		LocalVars vars = new LocalVars();
		if (props != null)
			vars.getProperties().putAll(props);
		vars.setVariable("MSG", msg);
		Message result = mapping.processMapping(vars, false, ValidationType.NO);
		if (result != null) {
			// closing the chain finishes the steps but leaves the caller's stream open
			OutputStream chain = wrap(new FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					flush();
				}
			});
			serializer.writeMessage(result, chain);
			chain.close();
		}
		if (mapping.canSupportOutputVariables()) {
			for (Parameter parameter : mapping.getParameters()) {
				if (parameter.getUsagePattern() == Parameter.UsagePattern.OUTPUT
						|| parameter.getUsagePattern() == Parameter.UsagePattern.IN_OUT)
					mappingResult.put(parameter.getName(), vars.getVariable(parameter.getName()));
			}
		}
	}

	/**
	 * Writes the prefix separator, the message and the append separator through the chain.
	 * 
	 * @return the outermost stream of the chain, which the caller closes
	 */
	public OutputStream writeMessageToStream(OutputStream out, Message msg, Map<String, Object> props, Object extra,
			byte[] prefixSeparator, byte[] appendSeparator) throws EpiBaseException, IOException {
		OutputStream chain = wrap(out);
		if (prefixSeparator != null)
			chain.write(prefixSeparator);
		serializer.writeMessage(msg, chain);
		if (appendSeparator != null)
			chain.write(appendSeparator);
		return chain;
	}

	private OutputStream wrap(OutputStream out) throws IOException {
		for (OutboundStreamStep step : steps)
			out = step.getOutputStream(out);
		return out;
	}
}
