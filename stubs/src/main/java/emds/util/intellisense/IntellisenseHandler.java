// Stands in for the host platform's class of this name.
package emds.util.intellisense;

import javax.swing.text.JTextComponent;

/**
 * Keeps the intellisense on the text component (client property keyed by this class), where
 * KeyCompletion's Ctrl+Space popup asks it for the names.
 */
public class IntellisenseHandler {

	/**
	 * @param extra not used by the stand-in (callers pass null)
	 */
	public static void attach(JTextComponent target, JavaExpressionIntellisense intellisense, Object extra) {
		target.putClientProperty(IntellisenseHandler.class, intellisense);
	}
}
