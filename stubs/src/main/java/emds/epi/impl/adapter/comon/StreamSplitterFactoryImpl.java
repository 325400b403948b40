// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.server.communicationengine.StreamSplitter;
import emds.epi.decl.server.communicationengine.StreamSplitterFactory;

/**
 * Creates the stream splitters; "line" is the one type.
 */
public class StreamSplitterFactoryImpl implements StreamSplitterFactory {
	private static final StreamSplitterFactoryImpl INSTANCE = new StreamSplitterFactoryImpl();

	public static StreamSplitterFactoryImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public StreamSplitter createStreamSplitter(String scenarioId, StreamSplitterConfig config) throws EpiBaseException {
		String error = config.validate();
		if (error != null)
			throw new ConfigurationException(error);
		return new LineStreamSplitter();
	}
}
