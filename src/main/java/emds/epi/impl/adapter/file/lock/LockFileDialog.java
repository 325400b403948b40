package emds.epi.impl.adapter.file.lock;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.impl.adapter.file.LockMethodDisplay;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration dialog for File lock method.
 * @see FileAdapterConfigurationPanel
 */
public class LockFileDialog extends AbstractLockMethodDisplay implements LockMethodDisplay {

	private LockFileConfig config;
	private JLabel  filePatternLabel;
	private JTextField filePatternField;
	private JPanel component;


	public LockFileDialog () {
		super();
	}

	/**
	 * Prepare the configuration dialog.
	 *
	 * @param configuration the method configuration that is edited by this dialog.
	 */
	@Override
	public void initialize(ProcessScenario scenario, LockMethodConfig configuration) {
		super.initialize(scenario, configuration);

		// This dialog requires a LockFileConfig.
		config = (LockFileConfig)configuration;
		
		String filePattern = config.getLockFilePattern();
		
		filePatternField = new JTextField(20);
		filePatternField.setText(filePattern);
		filePatternLabel = new JLabel("Lock file name pattern");
		filePatternLabel.setToolTipText("e.g. $(filename).lck");

		
		FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", 
				"");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		
        builder.append(tryCountLabel, tryCountField);
        builder.append(repeatTimeLabel, repeatTimeField);
        builder.append(filePatternLabel, filePatternField);
        builder.append(messageField, 3);
			
        component = builder.getPanel();
	
	}
	

	/**
	 * Returns the configuration component of this lock method.
	 * @see emds.epi.impl.adapter.file.LockMethodDisplay.getComponent()
	 */
	@Override
	public Component getComponent() {
		return component;
	}

	/**
	 * Collect errors in data
	 * @see emds.epi.impl.adapter.file.lock.AbstractLockMethodDisplay.validate()
	 */
	@Override
	public void validate(StringBuilder errorBuffer) {
		// The text in the field is validated, not the stored pattern, so errors reflect unsaved
		// input.
		LockFileConfig.validate(errorBuffer, filePatternField.getText());
		super.validate(errorBuffer);
	}
	

	/**
	 * Stores the data to the configuration. When no change has been made,
	 * no update is done and the instance is kept unchanged.
	 * @see emds.epi.impl.adapter.file.LockMethodDisplay.storeChanges()
	 */
	@Override
	public boolean storeChanges() {
		String oldPattern = config.getLockFilePattern();
		String newPattern = filePatternField.getText();
		
		// The common fields are stored first. Their result is kept, so a change to the pattern
		// alone still returns true.
		boolean changed =  super.storeChanges(config);
		// The comparison is exact and the text is not trimmed, so added blanks count as a change
		// and are stored.
		if (!newPattern.equals(oldPattern)) {
			config.setLockFilePattern(newPattern);		
			changed = true;
		}
		return changed;
	}

}
