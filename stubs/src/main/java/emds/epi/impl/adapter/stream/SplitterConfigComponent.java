// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.stream;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.impl.adapter.comon.ConfigComponentPanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Chooses the stream splitter: none (null) or one by its type name.
 */
public class SplitterConfigComponent extends ConfigComponentPanel {
	private static final long serialVersionUID = 1L;

	private static final String NO_SPLITTER = "<no splitter>";

	private final JComboBox<String> typeBox = new JComboBox<String>(new String[] { NO_SPLITTER, "line" });
	private StreamSplitterConfig config;

	public SplitterConfigComponent() {
		setLayout(new BorderLayout());
		add(typeBox, BorderLayout.CENTER);
		typeBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				notifyChangeListeners();
		});
	}

	public void initialize(ProcessScenario scenario) {
		// the stand-in's splitter types are the same in every scenario
	}

	public void setConfig(StreamSplitterConfig config) {
		this.config = config;
		if (config == null) {
			typeBox.setSelectedIndex(0);
			return;
		}
		String typeName = config.getSplitterTypeName();
		if (((DefaultComboBoxModel<String>) typeBox.getModel()).getIndexOf(typeName) < 0)
			typeBox.addItem(typeName);
		typeBox.setSelectedItem(typeName);
	}

	/**
	 * The config given to setConfig while its type is still selected, else a new one of the
	 * selected type; null for no splitter.
	 */
	public StreamSplitterConfig getConfig() {
		if (typeBox.getSelectedIndex() <= 0)
			return null;
		String typeName = (String) typeBox.getSelectedItem();
		if (config != null && typeName.equals(config.getSplitterTypeName()))
			return config;
		return new StreamSplitterConfig(typeName);
	}
}
