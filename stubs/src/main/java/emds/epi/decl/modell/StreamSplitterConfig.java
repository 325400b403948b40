// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * The configuration of a stream splitter; "line" is the one splitter type.
 */
public class StreamSplitterConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final String splitterTypeName;

	public StreamSplitterConfig(String splitterTypeName) {
		this.splitterTypeName = splitterTypeName;
	}

	public String getSplitterTypeName() {
		return splitterTypeName;
	}

	/**
	 * @return null when valid, otherwise the error message
	 */
	public String validate() {
		if ("line".equals(splitterTypeName))
			return null;
		return "unknown stream splitter type: " + splitterTypeName;
	}

	@Override
	public StreamSplitterConfig clone() {
		try {
			return (StreamSplitterConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
