// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.server.communicationengine.StreamSplitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The "line" splitter: one part per line (without its line break).
 */
public class LineStreamSplitter implements StreamSplitter {
	private InputStream in;

	@Override
	public void start(InputStream in) {
		this.in = in;
	}

	@Override
	public InputStream next() throws IOException {
		if (in == null)
			return null;
		int b = in.read();
		if (b < 0) {
			in = null;
			return null;
		}
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (b >= 0 && b != '\n') {
			line.write(b);
			b = in.read();
		}
		byte[] bytes = line.toByteArray();
		int length = bytes.length;
		if (length > 0 && bytes[length - 1] == '\r')
			length--;
		return new ByteArrayInputStream(bytes, 0, length);
	}
}
