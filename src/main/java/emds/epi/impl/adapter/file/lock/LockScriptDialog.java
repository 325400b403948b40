package emds.epi.impl.adapter.file.lock;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.graph.GuiPreferences;
import emds.epi.impl.adapter.file.LockMethodDisplay;
import emds.util.intellisense.IntellisenseHandler;
import emds.util.intellisense.KeyCompletion;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Configuration dialog for Script lock method.
 * @see FileAdapterConfigurationPanel
 */
public class LockScriptDialog extends AbstractLockMethodDisplay implements LockMethodDisplay {
	/**
	 * This matches the default className of LockScriptConfig and is reapplied whenever the body
	 * changes.
	 */
	private static final String defaultClassName = "lockScript"; 

	private LockScriptConfig config;

	private JPanel panel;
	private DefaultFormBuilder builder;

	private JTextArea classBodyArea;
	private JCheckBox lockDirBox;

	/**
	 * Prepare the configuration dialog. <br>
	 * 
	 * @param configuration the method configuration that is edited by this dialog.
	 */
	@Override
	public void initialize(ProcessScenario scenario, LockMethodConfig configuration) {
		super.initialize(scenario, configuration);

		this.config = (LockScriptConfig)configuration;

		classBodyArea = new JTextArea(10, 30);
		
		Font font = GuiPreferences.getPreferredScriptFont();
		classBodyArea.setFont(font);

		KeyCompletion.attach(classBodyArea);
		// Completion is based on LockScriptContext and the compiler's import classes, so it offers
		// what the script can use.
		IntellisenseHandler.attach(classBodyArea, new LockScriptIntellisense(), null);

		classBodyArea.setText(config.getClassBody());

		JScrollPane classBodyPane = new JScrollPane(classBodyArea);
		classBodyPane.setMinimumSize(new Dimension(100,100));
		classBodyPane.setPreferredSize(new Dimension(300,200));
		classBodyPane.setMaximumSize(new Dimension(500,400));
		
		lockDirBox = new JCheckBox("Locks directory?");
		lockDirBox.setSelected(config.isDirectoryLocking());

		// Rows 1, 3, 5, 7 and 9 hold tries, retry, checkbox, script and message, with 4dlu gaps in
		// the even rows. Only the script row grows.
		FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", 
				"pref, 4dlu, pref, 4dlu, pref, 4dlu, fill:pref:grow, 4dlu, pref");
		builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();

		builder.add(tryCountLabel, cc.xy(1, 1));
		builder.add(tryCountField, cc.xy(3, 1));
		builder.add(repeatTimeLabel, cc.xy(1, 3));
		builder.add(repeatTimeField, cc.xy(3, 3));

		// xyw(..., 3) spans the label, gap and field columns.
		builder.add(lockDirBox, cc.xyw(1, 5, 3));
		builder.add(classBodyPane, cc.xyw(1, 7, 3));

		builder.add(messageField, cc.xyw(1,9, 3));


	}

	/**
	 * Returns the configuration component of this lock method.
	 */
	@Override
	public Component getComponent() {
		// The panel is built once and then cached. initialize must have run, otherwise builder is
		// null.
		if (panel == null)	panel = builder.getPanel();
		return panel;
	}

	/**
	 * Collects errors of the script, compiled as a complete class, and of the common fields.
	 * @see LockMethodDisplay.validate()
	 * @see AbstractLockMethodDisplay.validate(StringBuilder)
	 */
	@Override
	public void validate(StringBuilder errorBuffer) {
		String newClassBody = classBodyArea.getText();
        
		// A blank script is rejected without being compiled.
		if (newClassBody.trim().length()>0) {
			try {
				// The text is compiled under the fixed default name, so the validation result does
				// not depend on the stored class name.
				LockScriptCompiler.validate(defaultClassName, newClassBody);
			}
			catch (Exception e) {
				errorBuffer.append(e.getMessage());
			}
		}
		else errorBuffer.append("script must not be empty");
		super.validate(errorBuffer);
	}
	

	/**
	 * Stores the data to the configuration. When no change has been made,
	 * no update is done and the instance is kept unchanged.
	 * @return true when at least one field has been changed.
	 * @see LockMethodDisplay.storeChanges()
	 */
	@Override
	public boolean storeChanges() {		
		String oldClassBody = config.getClassBody();
		String newClassBody = classBodyArea.getText();
		boolean oldDirLocking = config.isDirectoryLocking();
		boolean newDirLocking = lockDirBox.isSelected();

		boolean changed =  super.storeChanges(config);
		if (oldDirLocking !=newDirLocking) {
			config.setDirectoryLocking(newDirLocking);			
			changed = true;
		}
		if (!newClassBody.equals(oldClassBody)) {
			// The class name is reset to the default together with any change to the body.
			config.setClassName(defaultClassName);
			config.setClassBody(newClassBody);			
			changed = true;
		}
		return changed;
	}

}
