// Stands in for the host platform's class of this name.
package emds.epi.graph;

import java.awt.Font;

public class GuiPreferences {

	public static Font getPreferredScriptFont() {
		return new Font(Font.MONOSPACED, Font.PLAIN, 12);
	}
}
