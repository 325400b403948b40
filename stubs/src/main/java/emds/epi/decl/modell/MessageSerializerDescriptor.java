// Stands in for the host platform's class of this name.
package emds.epi.decl.modell;

/**
 * Describes a message (de)serializer type for the designer and the documentation.
 */
public class MessageSerializerDescriptor {
	private final String typeName;
	private final String displayName;

	public MessageSerializerDescriptor(String typeName, String displayName) {
		this.typeName = typeName;
		this.displayName = displayName;
	}

	/**
	 * The display name, or the type name when none is declared.
	 */
	public String getDisplayName() {
		return displayName != null ? displayName : typeName;
	}
}
