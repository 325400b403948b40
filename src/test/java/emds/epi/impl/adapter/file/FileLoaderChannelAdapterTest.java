/*
 * Tests the "File.Loader" channel by calling serveMethod with a FILEPATH argument over files in a
 * JUnit temporary directory. Each test then checks the returned map, the files left on disk and
 * the counters shown by getState. The settings successAction, successSuffix, errorAction,
 * errorSuffix and moveDirError decide what happens to a file after reading, and baseDirectory
 * bounds the relative paths it accepts.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.AdapterCalls.args;
import static emds.epi.impl.adapter.file.AdapterCalls.started;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.OutboundChannel;

class FileLoaderChannelAdapterTest {
	@TempDir
	Path dir;

	@Test
	void loadsTheFileAndRenamesItWithTheSuffix() throws Exception {
		Files.writeString( dir.resolve( "a.xml" ), "<a>hi</a>" );
		// With successAction 1 and suffix "done", a.xml must end up renamed to a.xml.done. The
		// result map must hold only the key MSG, whose text carries the FILENAME property and ends
		// with the file's content.
		OutboundChannel loader = started( "File.Loader", "baseDirectory=" + dir, "successAction=1", "successSuffix=done" );
		Map<String, Object> result = loader.serveMethod( args( "FILEPATH", "a.xml" ), false );
		assertEquals( "[MSG]", result.keySet().toString() );
		assertTrue( result.get( "MSG" ).toString().contains( "FILENAME=a.xml" ), result.toString() );
		assertTrue( result.get( "MSG" ).toString().endsWith( "<a>hi</a>" ), result.toString() );
		assertTrue( Files.exists( dir.resolve( "a.xml.done" ) ) );
		assertFalse( Files.exists( dir.resolve( "a.xml" ) ) );
		assertTrue( loader.getState().toString().contains( "Successfully read files: 1" ), loader.getState().toString() );
	}

	@Test
	void refusesAPathLeavingTheBaseDirectory() throws Exception {
		Files.createDirectory( dir.resolve( "in" ) );
		Files.writeString( dir.resolve( "a.xml" ), "<a/>" );
		// The base directory is dir/in, so "../a.xml" points at dir/a.xml outside it. The call
		// must throw, and although successAction 3 is set, the file must stay in place.
		OutboundChannel loader = started( "File.Loader", "baseDirectory=" + dir.resolve( "in" ), "successAction=3" );
		assertThrows( TechnicalException.class, () -> loader.serveMethod( args( "FILEPATH", "../a.xml" ), false ) );
		assertTrue( Files.exists( dir.resolve( "a.xml" ) ) );
	}

	@Test
	void withoutBaseDirectoryTakesAFullPathWithProtocolPrefix() throws Exception {
		Files.writeString( dir.resolve( "l.csv" ), "x;y\nz;w\n" );
		// With no baseDirectory, FILEPATH carries an absolute path behind the "local:" prefix. The
		// csv configuration yields a MSGLIST of two entries for the two lines, and successAction 3
		// leaves the file gone.
		OutboundChannel loader = started( "File.Loader", "serializationConfig=in.csv", "successAction=3" );
		Map<String, Object> result = loader.serveMethod( args( "FILEPATH", "local:" + dir.resolve( "l.csv" ) ), false );
		assertTrue( result.get( "MSGLIST" ).toString().startsWith( "MessageList of 2" ), result.toString() );
		assertFalse( Files.exists( dir.resolve( "l.csv" ) ) );
	}

	@Test
	void refusesACallWithoutFilePathOrWhileStopped() throws Exception {
		Files.writeString( dir.resolve( "a.xml" ), "<a/>" );
		OutboundChannel loader = started( "File.Loader", "baseDirectory=" + dir );
		// A call without FILEPATH must fail with a message naming "filepath". After stop, even a
		// valid call must be refused.
		TechnicalException missing = assertThrows( TechnicalException.class, () -> loader.serveMethod( args(), false ) );
		assertTrue( missing.getMessage().contains( "filepath" ), missing.getMessage() );
		loader.stop();
		assertThrows( TechnicalException.class, () -> loader.serveMethod( args( "FILEPATH", "a.xml" ), false ) );
	}

	@Test
	void runsTheErrorActionOnAnUnreadableFile() throws Exception {
		Files.writeString( dir.resolve( "bad.xml" ), "<a>hi" );
		// "<a>hi" is not well-formed XML, so reading with in.xml fails. errorAction 4 must move
		// the file into moveDirError with the error suffix appended, giving err/bad.xml.bad, and
		// count it as erroneous.
		OutboundChannel loader = started( "File.Loader", "baseDirectory=" + dir, "serializationConfig=in.xml",
				"errorAction=4", "errorSuffix=bad", "moveDirError=" + dir.resolve( "err" ) );
		assertThrows( TechnicalException.class, () -> loader.serveMethod( args( "FILEPATH", "bad.xml" ), false ) );
		assertTrue( Files.exists( dir.resolve( "err/bad.xml.bad" ) ) );
		assertTrue( loader.getState().toString().contains( "Erroneous files: 1" ), loader.getState().toString() );
	}
}
