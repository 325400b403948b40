package emds.epi.impl.adapter.file.lock;

import emds.epi.decl.modell.ProcessScenario;

import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

/**
 * A convenience base for implementations of the <code>LockMethodDisplay</code> interface to be used
 * for a simple lock.
 * @see LockMethodDisplay
 */
public abstract class AbstractLockMethodDisplay {
	protected JLabel  tryCountLabel;
	protected JFormattedTextField tryCountField;
	protected JLabel repeatTimeLabel;
	protected JFormattedTextField repeatTimeField;
	protected JLabel messageField;


	
	/**
	 * Prepare all standard fields.
	 * @param configuration the method configuration to use
	 */
	protected void initialize(ProcessScenario scenario, LockMethodConfig configuration) {

		// The label starts as "ok", and validate() sets it back to "ok" when no errors are found.
		messageField = new JLabel("ok");
		messageField.setBorder(BorderFactory.createEtchedBorder());
		
		int tryCount = configuration.getLockTryCount();
		int waitMillis = configuration.getWaitMillis();
		
		tryCountLabel = new JLabel("Lock tries");
		tryCountLabel.setToolTipText("number of lock tries");
		tryCountField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		tryCountField.setValue(tryCount);

		repeatTimeLabel = new JLabel("Retry duration");
		repeatTimeLabel.setToolTipText("initial time span in milliseconds after which to retry the lock");
		repeatTimeField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		repeatTimeField.setValue(waitMillis);
	}

	/**
	 * Show an error message
	 */
	protected void errorMessage(String message) {
		messageField.setText(message);
	}

	/**
	 * Validates the data and prints an error message. Calls <code>validate(StringBuilder)</code> to collect specific errors.
	 * @return true when no errors have been found.
	 * @see #validate(StringBuilder)
	 * @see LockMethodDisplay.validate()
	 */
	public final boolean validate() {
		StringBuilder errorBuffer = new StringBuilder();
		validate(errorBuffer);
		if (errorBuffer.length() > 0) {
			errorMessage(errorBuffer.toString());
			return false;
		}
		messageField.setText("ok");

		return true;
	}

	/**
	 * Collect errors in data
	 */
	public void validate(StringBuilder errorBuffer) {
		Number newCount = (Number) tryCountField.getValue();
		Number newTime =  (Number)repeatTimeField.getValue();
		// An empty field gives a null value, which is checked as 0.
		int lockTryCount = (newCount == null) ? 0 : newCount.intValue();
		int waitMillis = (newTime == null)  ? 0: newTime.intValue();
		LockMethodConfig.validate(errorBuffer, lockTryCount, waitMillis);
	}

	/**
	 * Stores the data to the underlying configuration. When no change has been made,
	 * no update is done and the instance is kept unchanged.
	 * @param config A LockMethodConfig instance or sub instance.
	 * @return true when at least one field has been changed.
	 * @see LockMethodDisplay.storeChanges()
	 */

	public boolean storeChanges(LockMethodConfig config) {
		boolean changed = false;
		int oldTryCnt = config.getLockTryCount();
		int oldMillis = config.getWaitMillis();
		Number newCount = (Number) tryCountField.getValue();
		Number newTime =  (Number)repeatTimeField.getValue();
		// Null is read as 0 so that a cleared field still compares and stores as a number.
		int newTryCnt = (newCount == null) ? 0 : newCount.intValue();
		int newMillis = (newTime == null)  ? 0: newTime.intValue();
	
	
		// The comparison uses the raw input, so entering 0 tries against a stored 1 reports a
		// change even though 1 is stored again.
		if (newTryCnt!=oldTryCnt||newMillis!=oldMillis) {
			// A try count below 1 is stored as 1.
			config.setLockTryCount((newTryCnt<1)?1:newTryCnt);
			// The wait is kept when there are fewer than 2 tries or it exceeds 1 ms, otherwise it
			// becomes 200. For example, 3 tries with 0 ms store 200 ms, while 1 try with 0 ms
			// keeps 0.
			config.setWaitMillis((newTryCnt<2||newMillis>1)? newMillis:200);
			changed = true;
		}
		return changed;
	}

}
