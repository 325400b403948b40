// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.comon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the configuration sub-panels: tells its change listeners when its configuration
 * changes. Subclasses build their own components.
 */
public class ConfigComponentPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public ConfigComponentPanel() {
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	protected void notifyChangeListeners() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners))
			listener.stateChanged(event);
	}
}
