// Stands in for the host platform's class of this name.
package emds.util.intellisense;

import emds.epi.decl.intellisense.ContextInfo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Binds Ctrl+Space to a popup of the names the attached intellisense offers for the text before
 * the caret; the names are filtered by the word already typed, and choosing one completes it.
 */
public class KeyCompletion {

	private static final Pattern WORD_BEFORE_CARET = Pattern.compile("[\\w$]*$");

	public static void attach(JTextComponent target) {
		target.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "completion");
		target.getActionMap().put("completion", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showCompletion(target);
			}
		});
	}

	private static void showCompletion(JTextComponent target) {
		Object intellisense = target.getClientProperty(IntellisenseHandler.class);
		if (!(intellisense instanceof JavaExpressionIntellisense))
			return;
		int caret = target.getCaretPosition();
		try {
			String before = target.getText(0, caret);
			Matcher word = WORD_BEFORE_CARET.matcher(before);
			word.find();
			String prefix = word.group();
			ContextInfo info = ((JavaExpressionIntellisense) intellisense).inferContext(before, null);
			JPopupMenu popup = new JPopupMenu();
			for (String name : new LinkedHashSet<String>(info.getNames())) {
				if (!name.startsWith(prefix))
					continue;
				JMenuItem item = new JMenuItem(name);
				item.addActionListener(ev -> {
					try {
						target.getDocument().insertString(caret, name.substring(prefix.length()), null);
					} catch (BadLocationException ex) {
						Toolkit.getDefaultToolkit().beep();
					}
				});
				popup.add(item);
			}
			if (popup.getComponentCount() == 0) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			Rectangle2D at = target.modelToView2D(caret);
			popup.show(target, (int) at.getX(), (int) at.getMaxY());
		} catch (BadLocationException e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
