/*
 * Runs real inbound listeners against a JUnit temporary directory through the Listening helper.
 * Each test writes files, starts a listener with "key=value" settings inside try-with-resources,
 * and uses await to poll until the file tree and the published events reach the expected state.
 * tree(dir) is compared to a comma-separated list of paths relative to the directory, so renames,
 * moves and deletions are checked by name. The tests then read variables of the published events
 * and the listener state, covering patterns, sorting, filters, post-processing actions, work-file
 * recovery, state counters and reconfiguration.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.Listening.await;
import static emds.epi.impl.adapter.file.Listening.file;
import static emds.epi.impl.adapter.file.Listening.tree;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import emds.epi.decl.exceptions.ConfigurationException;

class FileListenerTest {
	/**
	 * A new empty directory is injected for each test, and for each parameterized case, so files
	 * from earlier runs never interfere.
	 */
	@TempDir
	Path dir;

	/**
	 * Each row gives the channel type, the file content and a text expected in every event's
	 * properties; the CSV content holds two lines, giving a list of 2.
	 */
	@ParameterizedTest
	@CsvSource( delimiter = '|', value = {
		"File.Inbound          | hi      | MSG = Message Standard.Binary",
		"File.Inbound.CSV      | x;1\\ny;2 | MSGLIST = MessageList of 2",
		"File.Inbound.XML      | <r>x</r> | MSG = Message r",
		"File.Inbound.Filename | hi      | <FILENAME>" } )
	void eachListenerTypePublishesEveryFileAndRenamesItOk( String type, String content, String message ) throws Exception {
		for ( String name : List.of( "a.dat", "b.dat" ) ) {
			// The CSV source keeps "\n" as two characters, so it is turned into a real line break
			// here.
			file( dir, name, content.replace( "\\n", "\n" ) );
		}
		try ( Listening run = new Listening( type, dir ) ) {
			// Waiting on both conditions matters: files can be renamed before both events are
			// recorded.
			await( () -> tree( dir ).equals( "a.dat.ok, b.dat.ok" ) && run.events.size() == 2 );
			for ( int i = 0; i < 2; i++ ) {
				String name = (String)run.variable( i, "origFilename" );
				// changedFilePath holds the path after the OK suffix is appended.
				assertEquals( dir.resolve( name + ".ok" ).toString(), run.variable( i, "changedFilePath" ) );
				assertTrue( run.events.get( i ).getEventProperties().toString().contains( message ), run.events.get( i ).getEventProperties().toString() );
			}
			// Distinct names prove the two events carry different files.
			assertNotEquals( run.variable( 0, "origFilename" ), run.variable( 1, "origFilename" ) );
		}
	}

	@Test
	void readsThroughTheStreamStepsAndSplitsIntoOneMessagePerPart() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try ( GZIPOutputStream out = new GZIPOutputStream( zipped ) ) {
			// Three lines compressed into one file: the gzip step unpacks them and the line
			// splitter turns them into a list of three messages in a single event.
			out.write( "l1\nl2\nl3\n".getBytes() );
		}
		Files.write( dir.resolve( "l.gz" ), zipped.toByteArray() );
		try ( Listening run = new Listening( "File.Inbound", dir, "streamSteps=gzip", "splitterConfig=line" ) ) {
			await( () -> run.events.size() == 1 );
			String list = run.variable( 0, "MSGLIST" ).toString();
			assertTrue( list.startsWith( "MessageList of 3" ) && list.contains( ": l2" ), list );
		}
	}

	@Test
	void aSimplePatternIsTurnedIntoARegexAndARegexIsTakenAsItIs() throws Exception {
		// The simple pattern "data?.*" lets "?" stand for exactly one character, so of these five
		// only data1.txt matches.
		for ( String name : List.of( "data.txt", "data1.txt", "data12.txt", "xdata1.txt", "other.txt" ) ) {
			file( dir, name, name );
		}
		// by name, so data.txt would come before data1.txt
		try ( Listening run = new Listening( "File.Inbound", dir, "pattern=data?.*", "sortMode=1", "sortFunction=" + FileListenerEditor.SORT_METHOD[1] ) ) {
			await( () -> Files.exists( dir.resolve( "data1.txt.ok" ) ) );
			// Only one file may be published.
			assertEquals( 1, run.events.size() );
		}
		// Taken as a regex, "o.*\.txt" matches only other.txt in this directory.
		try ( Listening run = new Listening( "File.Inbound", dir, "simplePattern=false", "pattern=o.*\\.txt" ) ) {
			await( () -> Files.exists( dir.resolve( "other.txt.ok" ) ) );
		}
		assertEquals( "data.txt, data1.txt.ok, data12.txt, other.txt.ok, xdata1.txt", tree( dir ) );
	}

	@Test
	void sortsByTheCompareScriptInBothOrders() throws Exception {
		// The order string serves both as the descending flag and as a subdirectory name, so each
		// run has its own files.
		for ( String order : List.of( "false", "true" ) ) {
			// Files are written out of order so the event order can only come from sorting.
			for ( String name : List.of( "b.txt", "c.txt", "a.txt" ) ) {
				file( dir, order + "/" + name, name );
			}
			try ( Listening run = new Listening( "File.Inbound", dir.resolve( order ), "sortMode=1", "sortFunction=" + FileListenerEditor.SORT_METHOD[1], "descending=" + order ) ) {
				await( () -> run.events.size() == 3 );
				String names = run.variable( 0, "origFilename" ) + " " + run.variable( 1, "origFilename" ) + " " + run.variable( 2, "origFilename" );
				// Ascending order gives a b c, descending gives c b a.
				assertEquals( order.equals( "true" ) ? "c.txt b.txt a.txt" : "a.txt b.txt c.txt", names );
			}
		}
	}

	@Test
	void theAdditionalFilterSkipsWhatItRejectsAndABrokenOneFailsInit() throws Exception {
		file( dir, "k1.txt", "1" );
		file( dir, "x.txt", "2" );
		// The filter script gets the candidate as file; x.txt is rejected and keeps its name.
		try ( Listening run = new Listening( "File.Inbound", dir, "filter2=return file.getName().startsWith( \"k\" );" ) ) {
			await( () -> Files.exists( dir.resolve( "k1.txt.ok" ) ) );
		}
		assertEquals( "k1.txt.ok, x.txt", tree( dir ) );
		// A script that cannot compile already fails while the listener is being built.
		assertThrows( ConfigurationException.class, () -> new Listening( "File.Inbound", dir, "filter2=return nonsense(;" ) );
	}

	@ParameterizedTest
	@CsvSource( { "1, arch/a.txt", "2, ''", "3, arch/a.txt.ok" } )
	void eachSuccessActionPostProcessesTheFile( int action, String expected ) throws Exception {
		file( dir, "in/a.txt", "a" );
		try ( Listening run = new Listening( "File.Inbound", dir.resolve( "in" ), "processAction=" + action, "directoryMove=" + dir.resolve( "arch" ) ) ) {
			await( () -> tree( dir ).equals( expected ) && run.events.size() == 1 );
			// After a deletion there is no changed path, so the variable is null.
			assertEquals( expected.isEmpty() ? null : dir.resolve( expected ).toString(), run.variable( 0, "changedFilePath" ) );
		}
	}

	@ParameterizedTest
	@CsvSource( { "0, in/bad.xml.err", "1, err/bad.xml", "4, in/bad.xml" } )
	void aMalformedXmlFileTakesTheErrorAction( int action, String expected ) throws Exception {
		file( dir, "in/bad.xml", "<a>" );
		try ( Listening run = new Listening( "File.Inbound.XML", dir.resolve( "in" ), "errProcessAction=" + action, "errDirectoryMove=" + dir.resolve( "err" ) ) ) {
			// With action 4 the tree already matches before processing, so the error counter is
			// what shows the file was read.
			await( () -> tree( dir ).equals( expected ) && run.listener.getState().toString().contains( "Erroneous  files: 1" ) );
			// A file that fails to parse publishes no event.
			assertTrue( run.events.isEmpty() );
		}
	}

	@Test
	void workFilesAreRenamedBackOnStartOnlyWhenAsked() throws Exception {
		// A leftover work file does not match "*.txt" and is ignored unless recovery on start is
		// enabled.
		file( dir, "a.txt.wrk", "a" );
		file( dir, "b.txt", "b" );
		try ( Listening run = new Listening( "File.Inbound", dir, "pattern=*.txt" ) ) {
			await( () -> Files.exists( dir.resolve( "b.txt.ok" ) ) );
		}
		assertEquals( "a.txt.wrk, b.txt.ok", tree( dir ) );
		try ( Listening run = new Listening( "File.Inbound", dir, "pattern=*.txt", "checkForWorkFilesOnStartup=true" ) ) {
			// Only one event arrives because b.txt already carries the OK suffix and no longer
			// matches.
			await( () -> tree( dir ).equals( "a.txt.ok, b.txt.ok" ) && run.events.size() == 1 );
			assertEquals( "a.txt", run.variable( 0, "origFilename" ) );
		}
	}

	@Test
	void theStateCountsFilesUntilReset() throws Exception {
		file( dir, "good.xml", "<a/>" );
		file( dir, "bad.xml", "<a>" );
		try ( Listening run = new Listening( "File.Inbound.XML", dir ) ) {
			await( () -> tree( dir ).equals( "bad.xml.err, good.xml.ok" ) );
			String state = run.listener.getState().toString();
			assertTrue( state.contains( "running (1)" ) && state.contains( "last error: malformed XML" ) && state.contains( "Successfull read files: 1" ) && state.contains( "Erroneous  files: 1" ), state );
			// Resetting clears the counters and the last error while the listener keeps running.
			run.listener.resetAdapterState();
			state = run.listener.getState().toString();
			assertTrue( !state.contains( "last error" ) && state.contains( "Successfull read files: 0" ) && state.contains( "Erroneous  files: 0" ), state );
			run.listener.stop();
			// After stop the state shows only "stopped (0)", without counters.
			assertEquals( "state: stopped (0)", run.listener.getState().toString() );
		}
	}

	@Test
	void reConfigureRestartsARunningListenerWithTheNewSettings() throws Exception {
		file( dir, "a.txt", "a" );
		file( dir, "a.csv", "c" );
		try ( Listening run = new Listening( "File.Inbound", dir, "pattern=*.txt" ) ) {
			await( () -> Files.exists( dir.resolve( "a.txt.ok" ) ) );
			( (FileListenerConfig)run.host.channel ).setPattern( "*.csv" );
			run.listener.reConfigure( run.host.channel );
			// The event count stays cumulative, so two means the first run's event plus the one
			// for a.csv.
			await( () -> tree( dir ).equals( "a.csv.ok, a.txt.ok" ) && run.events.size() == 2 );
		}
	}
}
