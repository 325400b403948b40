package emds.epi.impl.adapter.file.lock;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.impl.adapter.file.LockMethodDisplay;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Configuration dialog for Simple lock method.
 *
 * @see FileAdapterConfigurationPanel
 */
public class FileLockDialog extends AbstractLockMethodDisplay implements LockMethodDisplay {

	private LockMethodConfig config;
	private JPanel component;

	/**
	 * Prepare the configuration dialog. <br>
	 * 
	 * @param configuration the method configuration that is edited by this dialog.
	 */
	@Override
	public void initialize(ProcessScenario scenario, LockMethodConfig configuration) {
		super.initialize(scenario, configuration);

		// The config is kept for storeChanges(), so initialize must be called before storeChanges
		// and getComponent.
		this.config = configuration;

		// The columns are label, a 4dlu gap and a growing field. The row spec is empty because
		// DefaultFormBuilder adds a row on each append.
		FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", 
				"");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		
    
        builder.append(tryCountLabel, tryCountField);
        builder.append(repeatTimeLabel, repeatTimeField);
        // The message spans all 3 columns.
        builder.append(messageField, 3);
		
        component = builder.getPanel();
	
	}

	/**
	 * Returns the configuration component of this lock method.
	 */
	@Override
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Stores the data to the configuration. When no change has been made,
	 * no update is done and the instance is kept unchanged.
	 * @return true when at least one field has been changed.
	 * @see LockMethodDisplay.storeChanges()
	 */
	@Override
	public boolean storeChanges() {
		return super.storeChanges(config);
	}

}
