// Stands in for the host platform's class of this name.
package emds.util.swing;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ScenarioElementInfo;
import emds.util.EnvironmentPanelChangeListener;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Combo box of the scenario's environment entries of one type (ScenarioElementInfo items),
 * optionally after a String placeholder that stands for "none". Every change of the selection,
 * by the user or by the program, is told to the listeners.
 */
public class JEnvironmentPanel<T extends EnvironmentEntry> extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Class<T> entryType;
	private final JComboBox<Object> comboBox = new JComboBox<Object>();
	private final List<EnvironmentPanelChangeListener> listeners = new ArrayList<EnvironmentPanelChangeListener>();

	public JEnvironmentPanel(Class<T> entryType) {
		super(new BorderLayout());
		this.entryType = entryType;
		add(comboBox, BorderLayout.CENTER);
		comboBox.addItemListener(e -> {
			// a DESELECTED event is followed by a SELECTED one unless the selection is now empty
			if (e.getStateChange() == ItemEvent.SELECTED || comboBox.getSelectedItem() == null)
				firePanelStateChanged();
		});
	}

	public void initialize(ProcessScenario scenario) {
		initialize(scenario, null);
	}

	public void initialize(ProcessScenario scenario, String placeholderText) {
		comboBox.removeAllItems();
		if (placeholderText != null)
			comboBox.addItem(placeholderText);
		if (scenario != null) {
			for (ScenarioElementInfo<T> info : scenario.listElements(entryType))
				comboBox.addItem(info);
		}
	}

	public void selectByReference(Reference<T> ref) {
		if (ref != null) {
			for (int i = 0; i < comboBox.getItemCount(); i++) {
				Object item = comboBox.getItemAt(i);
				if (item instanceof ScenarioElementInfo && ref.equals(((ScenarioElementInfo<?>) item).getReference())) {
					comboBox.setSelectedIndex(i);
					return;
				}
			}
		}
		// none: the placeholder if there is one, else no selection
		boolean hasPlaceholder = comboBox.getItemCount() > 0 && comboBox.getItemAt(0) instanceof String;
		comboBox.setSelectedIndex(hasPlaceholder ? 0 : -1);
	}

	@SuppressWarnings("unchecked")
	public Reference<T> getSelectedReference() {
		Object item = comboBox.getSelectedItem();
		if (item instanceof ScenarioElementInfo)
			return ((ScenarioElementInfo<T>) item).getReference();
		return null;
	}

	public void addPanelStateListener(EnvironmentPanelChangeListener listener) {
		listeners.add(listener);
	}

	public JComboBox<Object> getComboBox() {
		return comboBox;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboBox.setEnabled(enabled);
	}

	private void firePanelStateChanged() {
		for (EnvironmentPanelChangeListener listener : new ArrayList<EnvironmentPanelChangeListener>(listeners))
			listener.panelStateChanged(this);
	}
}
