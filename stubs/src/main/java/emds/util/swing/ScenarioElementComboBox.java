// Stands in for the host platform's class of this name.
package emds.util.swing;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ScenarioElementInfo;

import javax.swing.JComboBox;

/**
 * Combo box of the scenario's elements of one class after a placeholder that stands for "none".
 */
public class ScenarioElementComboBox<T> extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	private final Class<T> elementType;

	public ScenarioElementComboBox(Class<T> elementType) {
		this.elementType = elementType;
	}

	public void initialize(ProcessScenario scenario, String noneText) {
		removeAllItems();
		addItem(noneText);
		if (scenario != null) {
			for (ScenarioElementInfo<T> info : scenario.listElements(elementType))
				addItem(info);
		}
	}

	public void selectByReference(Reference<T> ref) {
		if (ref != null) {
			for (int i = 1; i < getItemCount(); i++) {
				if (ref.equals(((ScenarioElementInfo<?>) getItemAt(i)).getReference())) {
					setSelectedIndex(i);
					return;
				}
			}
		}
		setSelectedIndex(getItemCount() > 0 ? 0 : -1);
	}

	@SuppressWarnings("unchecked")
	public Reference<T> getSelectedReference() {
		Object item = getSelectedItem();
		if (item instanceof ScenarioElementInfo)
			return ((ScenarioElementInfo<T>) item).getReference();
		return null;
	}
}
