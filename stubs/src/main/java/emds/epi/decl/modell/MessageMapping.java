// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import emds.util.type.Parameter;
import emds.util.type.SimpleTypes;

import java.io.Serializable;
import java.util.List;

/**
 * A message mapping of the scenario. The stand-in mapping upper-cases the message's text and
 * gives its length as the output variable LENGTH; writeThrough lets it write straight to the
 * output stream.
 */
public class MessageMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean writeThrough;

	public MessageMapping(String name, boolean writeThrough) {
		this.name = name;
		this.writeThrough = writeThrough;
	}

	public List<Parameter> getProperties() {
		return List.of(new Parameter("LENGTH", SimpleTypes.STRING, Parameter.UsagePattern.OUTPUT, false,
				"length of the text mapped by " + name));
	}

	public boolean isWriteThrough() {
		return writeThrough;
	}
}
