// Stands in for the host platform's class of this name.
package emds.epi.impl.landscapedirectory;

import java.io.IOException;

/**
 * A lock held on a file until it is released.
 */
public interface Lock {
	void release() throws IOException;
}
