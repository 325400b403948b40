// Stands in for the host platform's class of this name.
package emds.epi.decl.server.communicationengine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the details of a channel state.
 */
public class AdapterDetailList {
	private final List<AdapterDetailInfo> data = new ArrayList<>();

	public AdapterDetailList() {
	}

	public void addAdapterDetail(String kategory, String key, Object value) {
		AdapterDetailInfo info = new AdapterDetailInfo();
		info.setKategory(kategory);
		info.setKey(key);
		info.setValue(String.valueOf(value));
		data.add(info);
	}

	public List<AdapterDetailInfo> getData() {
		return data;
	}
}
