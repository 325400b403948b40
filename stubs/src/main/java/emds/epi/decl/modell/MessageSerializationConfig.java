// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

import java.io.Serializable;

/**
 * The configuration of a message (de)serializer, named by its type ("in.binary", "in.csv",
 * "in.xml", "out.xml", "out.binary").
 */
public class MessageSerializationConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String serializerTypeName;

	public MessageSerializationConfig(String serializerTypeName) {
		this.serializerTypeName = serializerTypeName;
	}

	public String getSerializerTypeName() {
		return serializerTypeName;
	}

	public void setSerializerTypeName(String serializerTypeName) {
		this.serializerTypeName = serializerTypeName;
	}

	/**
	 * The CSV deserializer reads one message per line, so it delivers a message list.
	 */
	public boolean returnsMessagelist() {
		return "in.csv".equals(serializerTypeName);
	}

	public String getDefaultContentType() {
		if (serializerTypeName == null)
			return null;
		switch (serializerTypeName) {
		case "in.binary":
		case "out.binary":
			return "application/octet-stream";
		case "in.csv":
			return "text/csv";
		case "in.xml":
		case "out.xml":
			return "text/xml";
		default:
			return null;
		}
	}

	@Override
	public MessageSerializationConfig clone() {
		try {
			return (MessageSerializationConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
