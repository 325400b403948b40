/*
 * Opens each channel type's declared editor on a channel built by FileAdapterHost, reads and
 * changes its fields through the Swing components, calls save and checks the channel. Components
 * are found by the text of the label that starts their row, and every read or change of them runs
 * on the event thread through onEdt. Modal dialogs go through inDialog, which clicks their button
 * from a queued event so the test thread can act inside the dialog and then wait for it to close.
 * After each test every window is disposed, and the class is skipped without a display.
 */
package emds.epi.impl.adapter.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.file.lock.LockDirStatFileConfig;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import example.FileAdapterHost;
import ixvarex.ui.editorbase.Editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIf;

/**
 * The channel editors as the designer opens them (the type's declared editor on a channel of the
 * host example), driven through their components, found by the label of their row.
 */
@DisabledIf("java.awt.GraphicsEnvironment#isHeadless")
class ChannelEditorTest {
	/**
	 * Like Runnable, but may throw checked exceptions, which onEdt hands back to the test.
	 */
	interface Action {
		void run() throws Exception;
	}

	interface DialogAction {
		void run( Container dialog ) throws Exception;
	}

	/**
	 * Set by open and used by the helpers that search the editor and load references.
	 */
	private FileAdapterHost host;
	private FormChannelEditor editor;

	/** Opens the declared editor of the type on a channel made with the settings. */
	private void open( String type, boolean onInit, String... settings ) throws Exception {
		// The test reads the declaration resource itself to find the editor class under
		// channel.TYPE.editor.
		Properties declaration = new Properties();
		try ( InputStream in = getClass().getResourceAsStream( "/file-adapter.properties" ) ) {
			declaration.load( in );
		}
		// The host, and with it the channel, is built on the test thread; only the editor is
		// created on the event thread.
		host = new FileAdapterHost( type, List.of( settings ) );
		onEdt( () -> {
			JFrame frame = new JFrame();
			Editor.setMainFrame( frame );
			editor = (FormChannelEditor)Class.forName( declaration.getProperty( "channel." + type + ".editor" ) ).getConstructor().newInstance();
			// onInit true opens the channel as a new one, as the host does when no settings were
			// given; the frame is never made visible.
			editor.open( host.channel, host.scenario, onInit );
			frame.add( editor );
		} );
	}

	@AfterEach
	void close() throws Exception {
		// Disposes every window, the editor's frame and any dialog, so no test finds another's
		// windows.
		onEdt( () -> {
			for ( Window window : Window.getWindows() ) {
				window.dispose();
			}
		} );
	}

	private static void onEdt( Action action ) throws Exception {
		// Wrapping the action in a FutureTask keeps its exception, and task.get() rethrows it on
		// the test thread as ExecutionException.
		FutureTask<Object> task = new FutureTask<>( () -> {
			action.run();
			return null;
		} );
		SwingUtilities.invokeAndWait( task );
		task.get();
	}

	/** Clicks the button that opens a modal dialog, acts in the dialog and waits until it closed. */
	private static void inDialog( AbstractButton opener, String title, DialogAction inside ) throws Exception {
		CountDownLatch done = new CountDownLatch( 1 );
		// A click that opens a modal dialog does not return until the dialog closes, so it is
		// queued with invokeLater and the latch counts down only after the dialog is gone.
		SwingUtilities.invokeLater( () -> {
			opener.doClick();
			done.countDown();
		} );
		JDialog[] dialog = new JDialog[1];
		// The one-element array lets the lambda store the first showing JDialog it finds.
		Listening.await( () -> ( dialog[0] = (JDialog)Stream.of( Window.getWindows() ).filter( w -> w instanceof JDialog && w.isShowing() ).findFirst().orElse( null ) ) != null );
		assertEquals( title, dialog[0].getTitle() );
		onEdt( () -> inside.run( dialog[0].getContentPane() ) );
		// The opening click must have returned within 5 seconds of the action, and the dialog must
		// no longer be showing.
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
		assertFalse( dialog[0].isShowing() );
	}

	private static Stream<Component> tree( Component root ) {
		// Preorder: the root first, then each child's subtree in component order.
		Component[] children = root instanceof Container container ? container.getComponents() : new Component[0];
		return Stream.concat( Stream.of( root ), Stream.of( children ).flatMap( ChannelEditorTest::tree ) );
	}

	/** The n-th component of the type in root (root itself counts). */
	private static <T> T find( Component root, Class<T> type, int n ) {
		// n counts from 0 among matches in tree order; too few matches throw
		// NoSuchElementException.
		return type.cast( tree( root ).filter( type::isInstance ).skip( n ).findFirst().orElseThrow() );
	}

	/** The dialog's message line, which starts as "ok". */
	private static JLabel message( Container dialog ) {
		// Matches the text at the time of the call, so it must be taken before a validation
		// changes it.
		return (JLabel)tree( dialog ).filter( c -> c instanceof JLabel l && "ok".equals( l.getText() ) ).findFirst().orElseThrow();
	}

	/** The component of the n-th row labelled text. */
	private static Component row( Container root, String text, int n ) {
		// The row's component is the one right after its label in the label's parent; n picks
		// among repeated labels, such as the success and error rows both labelled complete action.
		Component label = tree( root ).filter( c -> c instanceof JLabel l && text.equals( l.getText() ) ).skip( n ).findFirst().orElseThrow();
		List<Component> row = List.of( label.getParent().getComponents() );
		return row.get( row.indexOf( label ) + 1 );
	}

	private <T> T row( String text, Class<T> type ) {
		// The row's component itself when it has the type, else the first such component inside
		// it.
		return find( row( editor, text, 0 ), type, 0 );
	}

	private JComboBox<?> combo( String text, int n ) {
		return find( row( editor, text, n ), JComboBox.class, 0 );
	}

	private static void choose( JComboBox<?> box, String item ) {
		// Items are compared through String.valueOf, so a directory item matches its path text; a
		// missing item throws NoSuchElementException.
		for ( int i = 0; i < box.getItemCount(); i++ ) {
			if ( String.valueOf( box.getItemAt( i ) ).equals( item ) ) {
				box.setSelectedIndex( i );
				return;
			}
		}
		throw new NoSuchElementException( item );
	}

	private String path( Reference<FileEnvironmentEntry> ref ) {
		// Loads the directory entry through the host's scenario to read its path.
		return host.scenario.load( ref ).getFilepath();
	}

	private static AbstractButton button( Container root, String text ) {
		return (AbstractButton)tree( root ).filter( c -> c instanceof AbstractButton b && text.equals( b.getText() ) ).findFirst().orElseThrow();
	}

	/**
	 * Every field starts from a setting and is checked as shown before some are changed and saved;
	 * file.mode index 0 turns synchronous delivery off and authentication index 0 removes the
	 * credential.
	 */
	@Test
	void listenerEditorReadsAndWritesTheChannel() throws Exception {
		open( "File.Inbound", false, "dirToObserve=/tmp/a", "directoryMove=/tmp/b", "pattern=*.txt", "processAction=1", "errProcessAction=4", "synchronousDelivery=true",
				"cleanupDuration=30", "lockMethodConfig=lockFile", "serializationConfig=in.csv", "sortMode=4", "sortFunction=return 0;", "descending=true", "userCredentials=u:p" );
		onEdt( () -> {
			assertEquals( "/tmp/a", String.valueOf( combo( "directory", 0 ).getSelectedItem() ) );
			assertEquals( "*.txt", row( "name pattern", JTextField.class ).getText() );
			assertEquals( 1, combo( "complete action", 0 ).getSelectedIndex() );
			assertEquals( 4, combo( "complete action", 1 ).getSelectedIndex() );
			assertEquals( "/tmp/b", String.valueOf( combo( "archive directory", 0 ).getSelectedItem() ) );
			assertEquals( "30", row( "synchronous timeout", JTextField.class ).getText() );
			assertEquals( "Lock file", combo( "lock method", 0 ).getSelectedItem() );
			assertEquals( 4, combo( "sort criteria", 0 ).getSelectedIndex() );
			assertEquals( "return 0;", row( "sort function", JTextArea.class ).getText() );
			assertEquals( 1, combo( "sort order", 0 ).getSelectedIndex() );
			assertEquals( "u", String.valueOf( combo( "authentication", 0 ).getSelectedItem() ) );
			choose( combo( "directory", 0 ), "/tmp/b" );
			row( "name pattern", JTextField.class ).setText( "*.csv" );
			combo( "complete action", 0 ).setSelectedIndex( 2 );
			combo( "file.mode", 0 ).setSelectedIndex( 0 );
			choose( combo( "lock method", 0 ), "Check lock file" );
			row( "sort function", JTextArea.class ).setText( "return 1;" );
			combo( "sort order", 0 ).setSelectedIndex( 0 );
			combo( "authentication", 0 ).setSelectedIndex( 0 );
			editor.save();
		} );
		FileListenerConfig channel = (FileListenerConfig)host.channel;
		assertEquals( "/tmp/b", path( channel.getDirToObserve() ) );
		assertEquals( "*.csv", channel.getPattern() );
		assertEquals( 2, channel.getProcessAction() );
		assertEquals( 4, channel.getErrProcessAction() );
		assertFalse( channel.isSynchronousDelivery() );
		assertEquals( "checkLockFile", channel.getLockMethodConfig().getLockMethodId() );
		assertEquals( "in.csv", channel.getSerializationConfig( SerializerMode.INGOING ).getSerializerTypeName() );
		// After save the default operation has the same parameters as the channel, unlike at
		// creation.
		assertEquals( channel.getParameters().toString(), channel.getDefaultOperation().getParameters().toString() );
		assertEquals( "return 1;", channel.getSortFunction() );
		assertFalse( channel.isDescending() );
		assertNull( channel.getUserCredentials() );
	}

	/**
	 * The content type field shows text/csv from the CSV serializer, yet the saved content type
	 * stays null; choosing a base directory fills its path field, and the lock config object is
	 * kept because the method was not changed.
	 */
	@Test
	void loaderEditorReadsAndWritesTheChannel() throws Exception {
		open( "File.Loader", false, "baseDirectory=/tmp/a", "moveDirSuccess=/tmp/b", "successAction=2", "errorAction=1", "errorSuffix=bad", "lockMethodConfig=lockDirStatFile", "serializationConfig=in.csv" );
		LockMethodConfig lock = ( (FileLoaderChannel)host.channel ).getLockMethodConfig();
		onEdt( () -> {
			assertEquals( "/tmp/a", row( "base directory path", JTextField.class ).getText() );
			assertEquals( 2, combo( "complete action", 0 ).getSelectedIndex() );
			assertEquals( "/tmp/b", String.valueOf( combo( "archive directory", 0 ).getSelectedItem() ) );
			assertEquals( "bad", row( "error suffix", JTextField.class ).getText() );
			assertEquals( "Lock directory status file", combo( "lock method", 0 ).getSelectedItem() );
			assertEquals( "text/csv", row( "content type", JTextField.class ).getText() );
			choose( combo( "base directory", 0 ), "/tmp/b" );
			assertEquals( "/tmp/b", row( "base directory path", JTextField.class ).getText() );
			combo( "complete action", 1 ).setSelectedIndex( 0 );
			editor.save();
		} );
		FileLoaderChannel channel = (FileLoaderChannel)host.channel;
		assertEquals( "/tmp/b", path( channel.getBaseDirectory() ) );
		assertEquals( 2, channel.getSuccessAction() );
		assertEquals( 0, channel.getErrorAction() );
		assertNull( channel.getContentType() );
		assertSame( lock, channel.getLockMethodConfig() );
		assertEquals( "in.csv", channel.getSerializationConfig( SerializerMode.INGOING ).getSerializerTypeName() );
	}

	@Test
	void multiLoaderEditorReadsAndWritesTheChannel() throws Exception {
		open( "File.MultiLoader", false, "baseDirectory=/tmp/a", "pattern=*.xml", "simplePattern=false", "searchDepth=3", "successAction=3" );
		onEdt( () -> {
			JTextField pattern = row( "name pattern", JTextField.class );
			assertEquals( "*.xml", pattern.getText() );
			// The first checkbox of the name pattern row reflects simplePattern=false.
			assertFalse( find( row( editor, "name pattern", 0 ), JCheckBox.class, 0 ).isSelected() );
			assertTrue( find( row( editor, "name pattern", 0 ), JCheckBox.class, 1 ).isSelected() );
			pattern.setText( "*.txt" );
			editor.save();
		} );
		MultiFileLoaderConfig channel = (MultiFileLoaderConfig)host.channel;
		assertEquals( "*.txt", channel.getPattern() );
		assertEquals( 3, channel.getSearchDepth() );
		assertEquals( 3, channel.getSuccessAction() );
	}

	/**
	 * Choosing separator mode 1 clears appendSeparator but keeps the separator text ";", and
	 * mapping index 0 removes the mapping while the serializer stays out.xml.
	 */
	@Test
	void writerEditorReadsAndWritesTheChannel() throws Exception {
		open( "File.Outbound", false, "baseDirectory=/tmp/out", "appendMode=2", "msgSeparator=;", "appendSeparator=true", "workFileExtension=.wrk", "replaceFileExtension=true", "messageMappging=upper" );
		onEdt( () -> {
			assertEquals( "/tmp/out", row( "base directory path", JTextField.class ).getText() );
			assertEquals( 2, combo( "mode", 0 ).getSelectedIndex() );
			assertEquals( 2, combo( "record separator", 0 ).getSelectedIndex() );
			assertEquals( ";", row( "record separator", JTextField.class ).getText() );
			assertEquals( ".wrk", row( "work suffix", JTextField.class ).getText() );
			assertTrue( row( "work suffix", JCheckBox.class ).isSelected() );
			assertEquals( "upper", String.valueOf( combo( "mapping", 0 ).getSelectedItem() ) );
			combo( "record separator", 0 ).setSelectedIndex( 1 );
			combo( "mode", 0 ).setSelectedIndex( 0 );
			combo( "mapping", 0 ).setSelectedIndex( 0 );
			editor.save();
		} );
		FileOutboundConfig channel = (FileOutboundConfig)host.channel;
		assertEquals( ";", channel.getMsgSeparator() );
		assertFalse( channel.isAppendSeparator() );
		assertEquals( 0, channel.getAppendMode() );
		assertNull( channel.getMessageMappging() );
		assertEquals( "out.xml", channel.getSerializationConfig( SerializerMode.OUTGOING ).getSerializerTypeName() );
	}

	@Test
	void lockMethodDialogStoresItsChangesPerMethod() throws Exception {
		// The archive directory is an SMB path, which later gives the directory combo an entry of
		// another protocol.
		open( "File.Inbound", false, "dirToObserve=/tmp/a", "directoryMove=smb://127.0.0.1/share/b" );
		JComboBox<?> methods = combo( "lock method", 0 );
		LockMethodConfigComponent component = row( "lock method", LockMethodConfigComponent.class );
		onEdt( () -> choose( methods, "Lock directory status file" ) );
		AbstractButton edit = button( component, "Edit" );
		// A blank file name fails validation: the message line shows the error and the dialog
		// stays open until ok with a valid name.
		inDialog( edit, "configure Lock directory status file", dialog -> {
			JLabel message = message( dialog );
			( (JTextComponent)row( dialog, "File name", 0 ) ).setText( " " );
			( (JFormattedTextField)row( dialog, "Lock tries", 0 ) ).setValue( 3 );
			( (JFormattedTextField)row( dialog, "Retry duration", 0 ) ).setValue( 0 );
			button( dialog, "validate" ).doClick();
			assertEquals( "name of the status file must not be empty", message.getText() );
			assertTrue( SwingUtilities.getWindowAncestor( dialog ).isShowing() );
			( (JTextComponent)row( dialog, "File name", 0 ) ).setText( "dir.stat" );
			button( dialog, "ok" ).doClick();
		} );
		LockDirStatFileConfig config = (LockDirStatFileConfig)component.getConfig();
		assertEquals( "dir.stat", config.getStatFileName() );
		assertEquals( 3, config.getLockTryCount() );
		assertEquals( 200, config.getWaitMillis() );
		// cancel, and closing the window after the earlier ok or after a valid validate, discard
		for ( String click : new String[] { "", "cancel", "validate" } ) {
			inDialog( edit, "configure Lock directory status file", dialog -> {
				( (JTextComponent)row( dialog, "File name", 0 ) ).setText( "other" );
				if ( !click.isEmpty() ) {
					button( dialog, click ).doClick();
				}
				Window window = SwingUtilities.getWindowAncestor( dialog );
				window.dispatchEvent( new WindowEvent( window, WindowEvent.WINDOW_CLOSING ) );
			} );
			assertEquals( "dir.stat", config.getStatFileName() );
		}
		onEdt( () -> {
			// Switching away and back returns the same config object for the method.
			choose( methods, "Lock file" );
			choose( methods, "Lock directory status file" );
			assertSame( config, component.getConfig() );
			// The saved state holds the config as it was: changing the object afterwards and
			// restoring the state brings back both the method and dir.stat.
			Object state = component.getCurrentState();
			config.setStatFileName( "changed" );
			choose( methods, "Lock file" );
			component.setCurrentState( state );
			assertEquals( "Lock directory status file", methods.getSelectedItem() );
			assertEquals( "dir.stat", ( (LockDirStatFileConfig)component.getConfig() ).getStatFileName() );
			// another protocol's directory reloads the methods, dropping the chosen one
			choose( combo( "directory", 0 ), "smb://127.0.0.1/share/b" );
			assertNull( component.getConfig() );
			assertEquals( 0, methods.getSelectedIndex() );
		} );
	}

	/**
	 * After a failed Validate, OK still closes the dialog but stores nothing, so the button keeps
	 * its add filter text until a compiling body is stored.
	 */
	@Test
	void filterEditorAcceptsOnlyACompilingBody() throws Exception {
		open( "File.Inbound.CSV", false, "dirToObserve=/tmp/a" );
		AbstractButton filter = button( editor, "add filter" );
		inDialog( filter, "edit file filter", dialog -> {
			JLabel message = message( dialog );
			find( dialog, JTextArea.class, 0 ).setText( "return file.getSize();" );
			button( dialog, "Validate" ).doClick();
			assertNotEquals( "ok", message.getText() );
			assertTrue( SwingUtilities.getWindowAncestor( dialog ).isShowing() );
			button( dialog, "OK" ).doClick();
		} );
		assertEquals( "add filter", filter.getText() );
		String body = "return file.getName().endsWith(\".txt\");";
		inDialog( filter, "edit file filter", dialog -> {
			find( dialog, JTextArea.class, 0 ).setText( body );
			button( dialog, "OK" ).doClick();
		} );
		assertEquals( "edit filter", filter.getText() );
		onEdt( editor::save );
		assertEquals( body, ( (FileListenerConfig)host.channel ).getFilter2() );
	}

	@Test
	void listenerFieldsFollowTheirChoices() throws Exception {
		open( "File.Inbound", true, "dirToObserve=/tmp/a" );
		onEdt( () -> {
			JComboBox<?> success = combo( "complete action", 0 );
			JComboBox<?> failure = combo( "complete action", 1 );
			// Each case is the action index, whether the suffix field is enabled, and whether the
			// archive directory is: 0 enables the suffix, 1 the archive, 3 both and 2 neither;
			// error action 4 disables both.
			int[][] cases = { { 0, 1, 0 }, { 1, 0, 1 }, { 2, 0, 0 }, { 3, 1, 1 } };
			for ( int[] c : cases ) {
				success.setSelectedIndex( c[0] );
				failure.setSelectedIndex( c[0] );
				assertEquals( c[1] == 1, row( "ok suffix", JTextField.class ).isEnabled() );
				assertEquals( c[2] == 1, combo( "archive directory", 0 ).isEnabled() );
				assertEquals( c[1] == 1, row( "error suffix", JTextField.class ).isEnabled() );
				assertEquals( c[2] == 1, combo( "archive directory", 1 ).isEnabled() );
			}
			failure.setSelectedIndex( 4 );
			assertFalse( row( "error suffix", JTextField.class ).isEnabled() || combo( "archive directory", 1 ).isEnabled() );

			JComboBox<?> mode = combo( "file.mode", 0 );
			JTextField timeout = row( "synchronous timeout", JTextField.class );
			// file.mode index 1 enables the synchronous timeout field and index 0 disables it.
			mode.setSelectedIndex( 1 );
			assertTrue( timeout.isEnabled() );
			mode.setSelectedIndex( 0 );
			assertFalse( timeout.isEnabled() );

			JComboBox<?> criterion = combo( "sort criteria", 0 );
			JTextArea script = row( "sort function", JTextArea.class );
			// Criterion 1 fills the script with the fixed SORT_METHOD[1] text and keeps it
			// read-only, criterion 4 makes it editable, and 0 disables both the sort order and the
			// script.
			criterion.setSelectedIndex( 1 );
			assertTrue( combo( "sort order", 0 ).isEnabled() );
			assertFalse( script.isEditable() );
			assertEquals( FileListenerEditor.SORT_METHOD[1], script.getText() );
			criterion.setSelectedIndex( 4 );
			assertTrue( script.isEditable() );
			criterion.setSelectedIndex( 0 );
			assertFalse( combo( "sort order", 0 ).isEnabled() || script.isEditable() );

			JTextField workSuffix = row( "work suffix", JTextField.class );
			JCheckBox renameOnStart = row( "work suffix", JCheckBox.class );
			workSuffix.setText( "" );
			// The rename checkbox follows the work suffix only on focus loss, which the test fires
			// by hand since nothing holds focus.
			focusLost( workSuffix );
			assertFalse( renameOnStart.isEnabled() );
			workSuffix.setText( "wrk" );
			focusLost( workSuffix );
			assertTrue( renameOnStart.isEnabled() );
		} );
	}

	/**
	 * Calls the focus listeners directly with a FOCUS_LOST event; no real focus change takes
	 * place.
	 */
	private static void focusLost( Component c ) {
		for ( FocusListener listener : c.getFocusListeners() ) {
			listener.focusLost( new FocusEvent( c, FocusEvent.FOCUS_LOST ) );
		}
	}

	@Test
	void loaderActionsEnableSuffixAndArchive() throws Exception {
		open( "File.Loader", true );
		onEdt( () -> {
			// The loader maps actions differently from the listener: 1 enables the suffix, 2 the
			// archive, 4 both, and 0 and 3 neither.
			int[][] cases = { { 0, 0, 0 }, { 1, 1, 0 }, { 2, 0, 1 }, { 3, 0, 0 }, { 4, 1, 1 } };
			for ( int[] c : cases ) {
				combo( "complete action", 0 ).setSelectedIndex( c[0] );
				combo( "complete action", 1 ).setSelectedIndex( c[0] );
				assertEquals( c[1] == 1, row( "ok suffix", JTextField.class ).isEnabled() );
				assertEquals( c[2] == 1, combo( "archive directory", 0 ).isEnabled() );
				assertEquals( c[1] == 1, row( "error suffix", JTextField.class ).isEnabled() );
				assertEquals( c[2] == 1, combo( "archive directory", 1 ).isEnabled() );
			}
		} );
	}

	@Test
	void writerSeparatorAndWorkSuffixFollowTheirFields() throws Exception {
		// replaceFileExtension starts true, which the save below must keep.
		open( "File.Outbound", false, "replaceFileExtension=true" );
		onEdt( () -> {
			JComboBox<?> separatorMode = combo( "record separator", 0 );
			JTextField separator = row( "record separator", JTextField.class );
			separatorMode.setSelectedIndex( 2 );
			assertTrue( separator.isEnabled() );
			separatorMode.setSelectedIndex( 0 );
			assertFalse( separator.isEnabled() );

			JTextField workSuffix = row( "work suffix", JTextField.class );
			JCheckBox replace = row( "work suffix", JCheckBox.class );
			workSuffix.setText( "" );
			// Unlike the listener's, this checkbox is disabled as soon as the work suffix is
			// cleared, with no focus event.
			assertFalse( replace.isEnabled() );
			// Unchecking the disabled box does not reach the channel: save still stores
			// replaceFileExtension as true.
			replace.setSelected( false );
			editor.save();
			assertTrue( ( (FileOutboundConfig)host.channel ).isReplaceFileExtension() );
			workSuffix.setText( ".part" );
			assertTrue( replace.isEnabled() );
		} );
	}
}
