// Stands in for the host platform's class of this name.
package emds.util.swing;

import javax.swing.JComboBox;

/**
 * Combo box of fixed strings; index 1 stands for true.
 */
public class JStringComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public JStringComboBox(String[] items) {
		super(items);
	}

	public boolean getBooleanVal() {
		return getSelectedIndex() == 1;
	}

	public void selectByBoolean(boolean value) {
		setSelectedIndex(value ? 1 : 0);
	}
}
