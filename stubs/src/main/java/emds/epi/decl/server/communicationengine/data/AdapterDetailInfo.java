// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine.data;

/**
 * One detail of a channel state: category, key and value.
 */
public class AdapterDetailInfo {
	private String kategory;
	private String key;
	private String value;

	public AdapterDetailInfo() {
	}

	public void setKategory(String kategory) {
		this.kategory = kategory;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return kategory + " / " + key + ": " + value;
	}
}
