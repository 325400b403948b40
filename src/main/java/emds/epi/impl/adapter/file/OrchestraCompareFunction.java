/*
 * Compares two OrchestraFiles as a long and may throw IOException.
 */
package emds.epi.impl.adapter.file;

import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;

public interface OrchestraCompareFunction {
	public long compare(OrchestraFile o1, OrchestraFile o2) throws IOException;
}
