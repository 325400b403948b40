// Stands in for the host platform's class of this name.
package emds.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Collapsible settings group. The toggle button shows the description and, while collapsed, the
 * callback's one-line summary; expanded, the appended rows and separators show in call order.
 */
public class JInfoDetailSettingColl extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JToggleButton toggle = new JToggleButton();
	private final JPanel details = new JPanel(new GridBagLayout());
	private String description = "";
	private JInfoDetailCallback callback;
	private int row;

	public JInfoDetailSettingColl() {
		super(new BorderLayout());
		toggle.setHorizontalAlignment(SwingConstants.LEADING);
		toggle.addActionListener(e -> {
			details.setVisible(toggle.isSelected());
			updateSummary();
			revalidate();
		});
		details.setBorder(new EmptyBorder(4, 16, 4, 0));
		details.setVisible(false);
		add(toggle, BorderLayout.NORTH);
		add(details, BorderLayout.CENTER);
		updateSummary();
	}

	public void setDescription(String text) {
		description = text;
		updateSummary();
	}

	public void append(String label, Component comp) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 0, 2, 8);
		details.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 0);
		details.add(comp, c);
		followSelections(comp);
	}

	public void appendSeparator(String title) {
		JPanel separator = new JPanel(new BorderLayout(6, 0));
		separator.add(new JLabel(title), BorderLayout.WEST);
		separator.add(new JSeparator(), BorderLayout.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(8, 0, 4, 0);
		details.add(separator, c);
	}

	public void setCallback(JInfoDetailCallback cb) {
		callback = cb;
		updateSummary();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		updateSummary();
	}

	/**
	 * The summary reads the selections of the rows, so it is refreshed when one of them changes
	 * (later, after the row's own listeners have run).
	 */
	private void followSelections(Component comp) {
		if (comp instanceof ItemSelectable)
			((ItemSelectable) comp).addItemListener(e -> SwingUtilities.invokeLater(this::updateSummary));
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents())
				followSelections(child);
		}
	}

	private void updateSummary() {
		boolean expanded = toggle.isSelected();
		String text = (expanded ? "[-] " : "[+] ") + description;
		if (!expanded && callback != null)
			text += ": " + callback.getInfoMessage(this);
		toggle.setText(text);
	}
}
