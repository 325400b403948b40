// Stands in for the host platform's class of this name.
package emds.util;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Edits a Duration as whole seconds; an empty field means no duration (null).
 */
public class JTimingPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextField secondsField = new JTextField(6);

	public JTimingPanel() {
		super(new BorderLayout(4, 0));
		// up to 9 digits, so the field always holds a whole number or nothing
		((AbstractDocument) secondsField.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				String digits = text == null ? "" : text.replaceAll("\\D", "");
				if (fb.getDocument().getLength() - length + digits.length() <= 9)
					super.replace(fb, offset, length, digits, attrs);
			}
		});
		add(secondsField, BorderLayout.CENTER);
		add(new JLabel("seconds"), BorderLayout.EAST);
	}

	public void setDuration(Duration d) {
		secondsField.setText(d == null ? "" : String.valueOf(d.getMillis() / 1000));
	}

	public Duration getDuration() {
		String text = secondsField.getText().trim();
		if (text.isEmpty())
			return null;
		return new Duration(Long.parseLong(text), TimeUnit.SECOND);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		secondsField.setEnabled(enabled);
	}
}
