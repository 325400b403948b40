// Stands in for the host platform's class of this name.
package emds.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamHelper {
	/** Reads the stream to its end and leaves it open. */
	public static byte[] readContentLeaveInOpen(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
