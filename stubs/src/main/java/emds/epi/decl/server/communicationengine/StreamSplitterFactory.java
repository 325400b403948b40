// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.StreamSplitterConfig;

public interface StreamSplitterFactory {
	StreamSplitter createStreamSplitter(String scenarioId, StreamSplitterConfig config) throws EpiBaseException;
}
