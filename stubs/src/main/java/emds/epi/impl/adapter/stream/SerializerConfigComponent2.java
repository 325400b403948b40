// Stands in for the host platform's class of this name.
package emds.epi.impl.adapter.stream;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.impl.adapter.comon.ConfigComponentPanel;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.util.swing.JErrorDialog;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Chooses the (de)serializer of one direction by its type name and the gzip stream step. Picking
 * another type creates its default config through the serializer factory; every change is told
 * to the change listeners.
 */
public class SerializerConfigComponent2 extends ConfigComponentPanel {
	private static final long serialVersionUID = 1L;

	private static final String GZIP = "gzip";

	private final JComboBox<String> typeBox;
	private final JCheckBox gzipBox = new JCheckBox(GZIP);
	private MessageSerializationConfig config;
	private List<StreamStepConfig> otherSteps = new ArrayList<StreamStepConfig>();
	private StreamStepConfig gzipStep;
	private boolean updating;

	/**
	 * @param extra not used by the stand-in (always null)
	 */
	public SerializerConfigComponent2(SerializerMode mode, Object extra) {
		typeBox = new JComboBox<String>(mode == SerializerMode.INGOING
				? new String[] { "in.binary", "in.csv", "in.xml" }
				: new String[] { "out.xml", "out.binary" });
		typeBox.setSelectedIndex(-1);
		typeBox.addItemListener(e -> {
			if (!updating && e.getStateChange() == ItemEvent.SELECTED)
				typeSelected((String) e.getItem());
		});
		gzipBox.addItemListener(e -> {
			if (!updating)
				notifyChangeListeners();
		});
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		add(typeBox);
		add(Box.createHorizontalStrut(4));
		add(gzipBox);
	}

	public void initialize(ProcessScenario scenario) {
		// the stand-in's serializer types are the same in every scenario
	}

	public void setConfig(MessageSerializationConfig config, List<StreamStepConfig> steps) {
		this.config = config;
		otherSteps = new ArrayList<StreamStepConfig>();
		gzipStep = null;
		if (steps != null) {
			for (StreamStepConfig step : steps) {
				if (GZIP.equals(step.getStepDescriptorName()))
					gzipStep = step;
				else
					otherSteps.add(step);
			}
		}
		updating = true;
		try {
			selectType(config);
			gzipBox.setSelected(gzipStep != null);
		} finally {
			updating = false;
		}
	}

	public MessageSerializationConfig getConfig() {
		return config;
	}

	public List<StreamStepConfig> getFilterSteps() {
		List<StreamStepConfig> steps = new ArrayList<StreamStepConfig>(otherSteps);
		if (gzipBox.isSelected())
			steps.add(gzipStep != null ? gzipStep : new StreamStepConfig(GZIP, GZIP));
		return steps;
	}

	private void typeSelected(String typeName) {
		try {
			config = MessageSerializerFactoryImpl.getInstance().createSerializationConfig(typeName);
		} catch (Exception e) {
			// EpiBaseException, or a runtime exception for a type the factory does not know
			JErrorDialog.showErrorDialog("Serializer", "Cannot create the serializer " + typeName, e);
			// back to the type of the config kept
			updating = true;
			try {
				selectType(config);
			} finally {
				updating = false;
			}
			return;
		}
		notifyChangeListeners();
	}

	private void selectType(MessageSerializationConfig current) {
		if (current == null) {
			typeBox.setSelectedIndex(-1);
			return;
		}
		String typeName = current.getSerializerTypeName();
		if (((DefaultComboBoxModel<String>) typeBox.getModel()).getIndexOf(typeName) < 0)
			typeBox.addItem(typeName);
		typeBox.setSelectedItem(typeName);
	}
}
