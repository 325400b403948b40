// Stands in for the host platform's class of this name.
package emds.util.swing;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ScenarioElementInfo;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.CredentialType;

import javax.swing.JComboBox;

/**
 * Combo box of the scenario's credentials after a placeholder that stands for "none". The
 * stand-in's credentials are all of the one type, technical login.
 */
public class JSecurityComboBox extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	public JSecurityComboBox(CredentialType type) {
	}

	public void initialize(ProcessScenario scenario, String noneText) {
		removeAllItems();
		addItem(noneText);
		if (scenario != null) {
			for (ScenarioElementInfo<Credential> info : scenario.listElements(Credential.class))
				addItem(info);
		}
	}

	public void selectByReference(NamedReference<Credential> ref) {
		if (ref != null) {
			for (int i = 1; i < getItemCount(); i++) {
				ScenarioElementInfo<?> info = (ScenarioElementInfo<?>) getItemAt(i);
				if (info.getReference().equals(ref.getTarget())) {
					setSelectedIndex(i);
					return;
				}
			}
		}
		setSelectedIndex(getItemCount() > 0 ? 0 : -1);
	}

	@SuppressWarnings("unchecked")
	public NamedReference<Credential> getSelectedReference() {
		Object item = getSelectedItem();
		if (!(item instanceof ScenarioElementInfo))
			return null;
		ScenarioElementInfo<Credential> info = (ScenarioElementInfo<Credential>) item;
		return new NamedReference<Credential>(info.getName(), info.getReference());
	}
}
