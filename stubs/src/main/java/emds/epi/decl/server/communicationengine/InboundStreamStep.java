// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.message.Message;

import java.io.InputStream;

/**
 * A filter step around an input stream. Implementations have a public no-argument constructor.
 */
public interface InboundStreamStep {
	void configure(StreamStepConfig stepConfig, ScenarioElement owner) throws EpiBaseException;

	InputStream getInputStream(InputStream in) throws EpiBaseException;

	void onPreProcessing(Message msg) throws EpiBaseException;

	void onPostProcessing(Message msg) throws EpiBaseException;

	void onError(Exception e);
}
