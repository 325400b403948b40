/*
 * Tests the "File.MultiLoader" channel, which returns in MSGLIST every file matching its pattern
 * under baseDirectory. The pattern's $(NAME) placeholders are filled from the call's arguments, a
 * directory part narrows the search, and searchDepth bounds how far it descends. Files made by
 * write hold "<f>name</f>", so a list entry can be traced back to its path.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.AdapterCalls.args;
import static emds.epi.impl.adapter.file.AdapterCalls.started;
import static emds.epi.impl.adapter.file.Listening.file;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.OutboundChannel;

class MultiFileLoaderChannelTest {
	@TempDir
	Path dir;

	private void write( String... names ) throws Exception {
		for ( String name : names ) {
			file( dir, name, "<f>" + name + "</f>" );
		}
	}

	/**
	 * Calls the loader with the given arguments and returns the MSGLIST text, which the tests read
	 * from its "MessageList of n" start.
	 */
	private String list( OutboundChannel loader, Object... args ) throws Exception {
		return loader.serveMethod( args( args ), false ).get( "MSGLIST" ).toString();
	}

	@Test
	void returnsEveryMatchingFileOfTheFilledDirectory() throws Exception {
		write( "acme/1.csv", "acme/2.csv", "acme/n.txt", "other/3.csv" );
		OutboundChannel loader = started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=$(CUST)/*.csv", "successAction=3" );
		String list = list( loader, "CUST", "acme" );
		assertTrue( list.startsWith( "MessageList of 2" ), list );
		assertTrue( list.contains( "{FILENAME=1.csv}" ) && list.contains( "<f>acme/2.csv</f>" ), list );
		assertFalse( Files.exists( dir.resolve( "acme/1.csv" ) ) || Files.exists( dir.resolve( "acme/2.csv" ) ) );
		assertTrue( Files.exists( dir.resolve( "acme/n.txt" ) ) && Files.exists( dir.resolve( "other/3.csv" ) ) );
		assertTrue( loader.getState().toString().contains( "Successfully read files: 2" ), loader.getState().toString() );
	}

	@Test
	void fillsPlaceholdersInTheNameAndTakesRegularExpressions() throws Exception {
		write( "acme_1.csv", "acme_12.csv", "acme_.csv", "bcme_1.csv" );
		// In the simple pattern "?" stands for exactly one character, so acme_1.csv matches but
		// acme_12.csv and acme_.csv do not. As a regular expression, "\d+" matches both acme_1 and
		// acme_12. bcme_1 never matches.
		assertTrue( list( started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=$(CUST)_?.csv" ), "CUST", "acme" )
				.startsWith( "MessageList of 1" ) );
		assertTrue( list( started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=$(CUST)_\\d+\\.csv", "simplePattern=false" ), "CUST", "acme" )
				.startsWith( "MessageList of 2" ) );
	}

	@Test
	void directoryPartMustStayUnderTheBaseDirectory() throws Exception {
		write( "in/a/b/x.csv", "in/y.csv" );
		assertTrue( list( started( "File.MultiLoader", "baseDirectory=" + dir.resolve( "in" ), "pattern=a/b/*.csv" ) ).contains( "x.csv" ) );
		OutboundChannel leaving = started( "File.MultiLoader", "baseDirectory=" + dir.resolve( "in/a" ), "pattern=$(D)/*.csv" );
		// D=".." turns the directory part into in/a/.., which leaves the base in/a, so the call
		// fails with a TechnicalException. A pattern starting with "/" is instead a
		// ConfigurationException.
		assertThrows( TechnicalException.class, () -> list( leaving, "D", ".." ) );
		OutboundChannel absolute = started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=/*.csv" );
		assertThrows( ConfigurationException.class, () -> list( absolute ) );
	}

	@Test
	void searchesSubdirectoriesToTheDepth() throws Exception {
		write( "0.csv", "a/1.csv", "a/b/2.csv" );
		// searchDepth 1 finds 0.csv and a/1.csv but not a/b/2.csv, which is two levels down.
		assertTrue( list( started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=*.csv", "searchDepth=1" ) ).startsWith( "MessageList of 2" ) );
	}

	@Test
	void leavesOutAnUnreadableFileAfterItsErrorAction() throws Exception {
		write( "good.xml" );
		Files.writeString( dir.resolve( "bad.xml" ), "<a>" );
		OutboundChannel loader = started( "File.MultiLoader", "baseDirectory=" + dir, "pattern=*.xml",
				"serializationConfig=in.xml", "errorAction=1", "errorSuffix=err" );
		String list = list( loader );
		assertTrue( list.startsWith( "MessageList of 1" ) && list.contains( "good.xml" ), list );
		assertTrue( Files.exists( dir.resolve( "bad.xml.err" ) ) );
		assertTrue( loader.getState().toString().contains( "Erroneous files: 1" ), loader.getState().toString() );
	}
}
