// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream step that can also wrap an output stream. Implementations have a public no-argument
 * constructor.
 */
public interface OutboundStreamStep {
	void configure(StreamStepConfig stepConfig, ScenarioElement owner) throws EpiBaseException;

	OutputStream getOutputStream(OutputStream out) throws IOException;
}
