// Stands in for the host platform's class of this name.
package emds.epi.graph;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * Form editor of a channel: one row per appended component (label column, component column),
 * titled separators between sections. The host calls open(...) to build and fill it and save()
 * on OK. setModified fires the bound property "modified".
 */
public class FormChannelEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	protected Channel channel;
	protected ProcessScenario scenario;

	private int row;
	private boolean modified;

	protected FormChannelEditor() {
		super(new GridBagLayout());
		setBorder(new EmptyBorder(8, 8, 8, 8));
	}

	public void open(Channel channel, ProcessScenario scenario, boolean onInit) {
		createComponents();
		layoutComponents();
		// a filler row keeps the rows at the top of the form
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.weighty = 1.0;
		add(Box.createVerticalGlue(), c);
		this.channel = channel;
		this.scenario = scenario;
		readChannelState(onInit);
	}

	public void save() throws EpiBaseException {
		writeChannelState();
	}

	protected void createComponents() {
	}

	protected void layoutComponents() {
	}

	protected void readChannelState(boolean onInit) {
	}

	protected void writeChannelState() throws EpiBaseException {
	}

	protected void appendComponent(String label, Component comp) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.gridx = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 0, 2, 8);
		add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 0);
		add(comp, c);
	}

	protected void appendSeparator(String title) {
		JPanel separator = new JPanel(new BorderLayout(6, 0));
		separator.add(new JLabel(title), BorderLayout.WEST);
		separator.add(new JSeparator(), BorderLayout.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 0, 4, 0);
		add(separator, c);
	}

	protected void setModified(boolean modified) {
		boolean old = this.modified;
		this.modified = modified;
		firePropertyChange("modified", old, modified);
	}
}
