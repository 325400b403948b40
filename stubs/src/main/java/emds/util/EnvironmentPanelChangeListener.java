// Stands in for the host platform's class of this name.
package emds.util;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.util.swing.JEnvironmentPanel;

public interface EnvironmentPanelChangeListener {

	void panelStateChanged(JEnvironmentPanel<? extends EnvironmentEntry> eventSource);
}
