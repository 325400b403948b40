/*
 * Wraps an OrchestraCompareFunction as a Comparator, applies the sort direction, clamps the result
 * to -1, 0 or 1, and rethrows IOException unchecked.
 */
package emds.epi.impl.adapter.file;

import emds.epi.impl.landscapedirectory.OrchestraFile;

import java.io.IOException;
import java.util.Comparator;

class OrchestraComparator implements Comparator<OrchestraFile> {

	private OrchestraCompareFunction compareFunc;
	private int sortOrder;

	public OrchestraComparator(OrchestraCompareFunction compareFunc, int sortOrder) {
		this.compareFunc = compareFunc;
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(OrchestraFile o1, OrchestraFile o2) {
		try {
			// A sortOrder of -1 reverses the order. For example, a raw 500 becomes -500, so
			// compare returns -1.
			long result = sortOrder * compareFunc.compare(o1, o2);
			if ( result > 0 ) {
				return 1;
			} else if ( result >= 0 ) {
				return 0;
			} else {
				return -1;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
