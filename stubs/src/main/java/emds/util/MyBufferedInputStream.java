// Stands in for the host platform's class of this name.
package emds.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class MyBufferedInputStream extends BufferedInputStream {
	public MyBufferedInputStream(InputStream in) {
		super(in);
	}
}
