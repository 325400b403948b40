// Stands in for the host platform's class of this name.
package ixvarex.ui.editorbase;

import java.awt.Frame;

/**
 * Holds the application's main frame, the owner of the editors' modal dialogs (may be null).
 */
public class Editor {
	private static Frame mainFrame;

	public static Frame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(Frame frame) {
		mainFrame = frame;
	}
}
