// Stands in for the host platform's class of this name.
package emds.util.swing;

import ixvarex.ui.editorbase.Editor;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message boxes owned by the main frame.
 */
public class JErrorDialog {

	public static void showInfoDialog(String title, String header, String message) {
		JOptionPane.showMessageDialog(Editor.getMainFrame(), new Object[] { header, message }, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showErrorDialog(String title, String header, Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		JTextArea details = new JTextArea(trace.toString());
		details.setEditable(false);
		JScrollPane detailsPane = new JScrollPane(details);
		detailsPane.setPreferredSize(new Dimension(500, 150));
		String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getName();
		JOptionPane.showMessageDialog(Editor.getMainFrame(), new Object[] { header, message, detailsPane }, title,
				JOptionPane.ERROR_MESSAGE);
	}
}
