// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.InboundStreamStep;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The "gzip" stream step: uncompresses input and compresses output.
 */
public class GzipStreamStep implements InboundStreamStep, OutboundStreamStep {
	private static final Logger logger = Logger.getLogger(GzipStreamStep.class.getName());

	private String name = "gzip";

	public GzipStreamStep() {
	}

	@Override
	public void configure(StreamStepConfig stepConfig, ScenarioElement owner) {
		if (stepConfig.getName() != null)
			name = stepConfig.getName();
	}

	@Override
	public InputStream getInputStream(InputStream in) throws EpiBaseException {
		try {
			return new GZIPInputStream(in);
		} catch (IOException e) {
			throw new TechnicalException("stream step " + name + ": the input is not gzip data", e, false);
		}
	}

	@Override
	public OutputStream getOutputStream(OutputStream out) throws IOException {
		return new GZIPOutputStream(out);
	}

	@Override
	public void onPreProcessing(Message msg) {
		logger.fine("stream step " + name + ": reading gzip data");
	}

	@Override
	public void onPostProcessing(Message msg) {
		logger.fine("stream step " + name + ": gzip data read");
	}

	@Override
	public void onError(Exception e) {
		logger.log(Level.FINE, "stream step " + name + ": reading failed", e);
	}
}
