/*
 * Adds a name-pattern field and two check boxes to the file loader channel form and binds them to
 * a MultiFileLoaderConfig. createComponents builds the widgets, and layoutComponents puts them in
 * one horizontal row under a localized label. readChannelState copies the config into the widgets,
 * and writeChannelState copies them back. Each override calls the superclass first, so the
 * inherited widgets are built, placed and synchronized before these.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.util.LocalizedStringRepository;
import emds.util.ServiceInterfaceUtil;
import emds.util.type.Parameter;

import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class MultiFileLoaderGui extends FileLoaderChannelGui {
	private JTextField namePattern;
	private JCheckBox simplePatternCheckBox;
	private JCheckBox searchSubdirsCheckBox;

	@Override
	protected void createComponents() {
		super.createComponents();
		namePattern = new JTextField(10);
		namePattern.setToolTipText(LocalizedStringRepository.get("description.Possibility_to_declare_Input_Parameters_by_varName"));
		simplePatternCheckBox = new JCheckBox(LocalizedStringRepository.get("container.simple_pattern"));
		searchSubdirsCheckBox = new JCheckBox(LocalizedStringRepository.get("container.search_subdirectories"));
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		Box patternBox = Box.createHorizontalBox();
		patternBox.add(namePattern);
		patternBox.add(Box.createHorizontalStrut(2));
		patternBox.add(simplePatternCheckBox);
		patternBox.add(Box.createHorizontalStrut(2));
		patternBox.add(searchSubdirsCheckBox);
		appendComponent(LocalizedStringRepository.get("description.name_pattern"), patternBox);
	}

	@Override
	protected void readChannelState(boolean onInit) {
		super.readChannelState(onInit);
		// The cast requires the bound channel to be a MultiFileLoaderConfig, or it throws
		// ClassCastException.
		MultiFileLoaderConfig config = (MultiFileLoaderConfig)channel;
		namePattern.setText(config.getPattern());
		simplePatternCheckBox.setSelected(config.isSimplePattern());
		// Any non-zero depth shows as checked.
		searchSubdirsCheckBox.setSelected(config.getSearchDepth() != 0);
	}

	@Override
	protected void writeChannelState() throws EpiBaseException {
		super.writeChannelState();
		MultiFileLoaderConfig config = (MultiFileLoaderConfig)channel;
		config.setPattern(namePattern.getText());
		config.setSimplePattern(simplePatternCheckBox.isSelected());
		// Unchecked stores 0, which the read side shows as unchecked; checked keeps a set depth
		// or stores -1.
		if (!searchSubdirsCheckBox.isSelected())
			config.setSearchDepth(0);
		else if (config.getSearchDepth() == 0)
			config.setSearchDepth(-1);
		// Once the config is written, the scenario's interface for the default operation is
		// prepared from the config's current parameter list.
		ServiceInterfaceUtil interfaceHelper = new ServiceInterfaceUtil(scenario);
		List<Parameter> parameters = config.getParameters();
		interfaceHelper.prepareInterface(config.getDefaultOperation(), parameters);
	}
}
