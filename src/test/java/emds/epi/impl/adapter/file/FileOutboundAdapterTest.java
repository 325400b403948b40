/*
 * Tests the "File.Outbound" channel, which writes the MSG argument's message to a file and returns
 * the mapping's output variables, or null when no mapping is set. The file is named by a FILENAME
 * argument, a FILEPATH, the message's FILENAME property or a generated OUT name. appendMode
 * chooses between overwriting, failing on an existing file (1) and appending (2). Writing goes
 * through a work file that is renamed at the end. The default serialisation starts a file with the
 * XML declaration, while out.binary writes the message bytes as they are.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.AdapterCalls.args;
import static emds.epi.impl.adapter.file.AdapterCalls.started;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.impl.message.MessageImpl;

class FileOutboundAdapterTest {
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@TempDir
	Path dir;

	private static MessageImpl message( String text ) {
		return new MessageImpl( new QName( "Message" ), text.getBytes( StandardCharsets.UTF_8 ) );
	}

	private String read( String name ) throws Exception {
		return Files.readString( dir.resolve( name ) );
	}

	/**
	 * Puts baseDirectory=dir first, so every writer built here writes into the temporary
	 * directory; the given settings follow it.
	 */
	private OutboundChannel writer( String... settings ) throws Exception {
		String[] all = new String[settings.length + 1];
		all[0] = "baseDirectory=" + dir;
		System.arraycopy( settings, 0, all, 1, settings.length );
		return started( "File.Outbound", all );
	}

	@Test
	void writesTheMessageToFileNameInSubdirectories() throws Exception {
		OutboundChannel writer = writer();
		// The missing subdirectories d/e are created, and with no mapping the call returns null.
		assertNull( writer.serveMethod( args( "MSG", message( "<r>1</r>" ), "FILENAME", "d/e/x.xml" ), false ) );
		assertEquals( XML_DECLARATION + "<r>1</r>", read( "d/e/x.xml" ) );
		assertTrue( writer.getState().toString().contains( "Written files: 1" ), writer.getState().toString() );
	}

	@Test
	void namesTheFileFromPathPropertyOrCounter() throws Exception {
		// An absolute FILEPATH needs no baseDirectory.
		started( "File.Outbound", "serializationConfig=out.binary" ).serveMethod( args( "MSG", message( "p" ), "FILEPATH", dir.resolve( "p.dat" ).toString() ), false );
		assertEquals( "p", read( "p.dat" ) );
		OutboundChannel writer = writer( "serializationConfig=out.binary", "streamSteps=gzip" );
		MessageImpl named = message( "n" );
		named.getProperties().set( "FILENAME", "n.txt" );
		MessageImpl plain = message( "e" );
		plain.getProperties().set( "FILENAME", "plain" );
		writer.serveMethod( args( "MSG", named ), false );
		writer.serveMethod( args( "MSG", plain ), false );
		writer.serveMethod( args( "MSG", message( "o" ) ), false );
		// With out.binary and a gzip stream step, a FILENAME property with an extension is kept
		// (n.txt) and one without gets ".bin" (plain.bin). A message with no name gets exactly one
		// OUT<digits>.bin file.
		assertTrue( Files.exists( dir.resolve( "n.txt" ) ) && Files.exists( dir.resolve( "plain.bin" ) ) );
		try ( var files = Files.list( dir ) ) {
			assertEquals( 1, files.filter( f -> f.getFileName().toString().matches( "OUT\\d+\\.bin" ) ).count() );
		}
	}

	@Test
	void aStreamStepThatCannotBeBuiltFailsInit() {
		assertThrows( ConfigurationException.class, () -> writer( "streamSteps=nothing" ) );
	}

	@Test
	void overwritesInModeZero() throws Exception {
		Files.writeString( dir.resolve( "x.xml" ), "old content" );
		writer().serveMethod( args( "MSG", message( "<n/>" ), "FILENAME", "x.xml" ), false );
		// Without an appendMode setting, the existing content is replaced entirely.
		assertEquals( XML_DECLARATION + "<n/>", read( "x.xml" ) );
	}

	@Test
	void failsInModeOneWhenTheFileExists() throws Exception {
		Files.writeString( dir.resolve( "x.xml" ), "old content" );
		OutboundChannel writer = writer( "appendMode=1" );
		// appendMode 1 refuses an existing file, keeps its content and counts one error in the
		// state.
		assertThrows( TechnicalException.class, () -> writer.serveMethod( args( "MSG", message( "<n/>" ), "FILENAME", "x.xml" ), false ) );
		assertEquals( "old content", read( "x.xml" ) );
		assertTrue( writer.getState().toString().contains( "Errors: 1" ), writer.getState().toString() );
	}

	@Test
	void appendsInModeTwoWithTheSeparatorAfterEachRecordOrBeforeEachAppendedOne() throws Exception {
		// With appendSeparator true, the separator "\n" (escaped in the setting) follows each
		// record. Without it, "|\t" goes only between records, so nothing trails r3. The XML
		// declaration appears only once, at the start.
		OutboundChannel after = writer( "appendMode=2", "msgSeparator=\\n", "appendSeparator=true" );
		OutboundChannel before = writer( "appendMode=2", "msgSeparator=|\\t", "serializationConfig=out.binary" );
		for ( int i = 1; i <= 3; i++ ) {
			after.serveMethod( args( "MSG", message( "<r>" + i + "</r>" ), "FILENAME", "x.xml" ), false );
			before.serveMethod( args( "MSG", message( "r" + i ), "FILENAME", "x.txt" ), false );
		}
		assertEquals( XML_DECLARATION + "<r>1</r>\n<r>2</r>\n<r>3</r>\n", read( "x.xml" ) );
		assertEquals( "r1|\tr2|\tr3", read( "x.txt" ) );
	}

	@Test
	void writesThroughAWorkFileRenamedAtTheEnd() throws Exception {
		// The stale x.xml.tmp and y.tmp stand where the work files go: by default .tmp is appended
		// to the name, and with replaceFileExtension it replaces the extension. Neither may remain
		// after the final rename.
		Files.writeString( dir.resolve( "x.xml.tmp" ), "left over" );
		Files.writeString( dir.resolve( "y.tmp" ), "left over" );
		writer().serveMethod( args( "MSG", message( "<x/>" ), "FILENAME", "x.xml" ), false );
		writer( "replaceFileExtension=true" ).serveMethod( args( "MSG", message( "<y/>" ), "FILENAME", "y.xml" ), false );
		assertEquals( XML_DECLARATION + "<x/>", read( "x.xml" ) );
		assertEquals( XML_DECLARATION + "<y/>", read( "y.xml" ) );
		assertFalse( Files.exists( dir.resolve( "x.xml.tmp" ) ) || Files.exists( dir.resolve( "y.tmp" ) ) );
	}

	@Test
	void refusesAParentReferenceInTheFileName() throws Exception {
		Files.createDirectory( dir.resolve( "out" ) );
		OutboundChannel writer = started( "File.Outbound", "baseDirectory=" + dir.resolve( "out" ) );
		// "a/ ../../x.xml" climbs out of out through a/, and the property "../x.xml" does too.
		// Both calls must fail without writing dir/x.xml.
		assertThrows( TechnicalException.class, () -> writer.serveMethod( args( "MSG", message( "<x/>" ), "FILENAME", "a/ ../../x.xml" ), false ) );
		MessageImpl named = message( "<x/>" );
		named.getProperties().set( "FILENAME", "../x.xml" );
		assertThrows( TechnicalException.class, () -> writer.serveMethod( args( "MSG", named ), false ) );
		assertFalse( Files.exists( dir.resolve( "x.xml" ) ) );
	}

	@Test
	void runsTheMappingFirstAndReturnsItsOutputVariables() throws Exception {
		Map<String, Object> legacy = writer( "messageMappging=upper" ).serveMethod( args( "MSG", message( "<r>a</r>" ), "FILENAME", "l.xml" ), false );
		Map<String, Object> through = writer( "messageMappging=upper-through" ).serveMethod( args( "MSG", message( "<r>b</r>" ), "FILENAME", "t.xml" ), false );
		// Both mapping settings upper-case the message before it is written and return the same
		// map, LENGTH = "8".
		assertEquals( Map.of( "LENGTH", "8" ), legacy );
		assertEquals( Map.of( "LENGTH", "8" ), through );
		assertEquals( XML_DECLARATION + "<R>A</R>", read( "l.xml" ) );
		assertEquals( XML_DECLARATION + "<R>B</R>", read( "t.xml" ) );
	}

	@Test
	void resetsAFailedAppendToTheOldSize() throws Exception {
		Files.writeString( dir.resolve( "x.xml" ), "<r>1</r>\n" );
		Files.writeString( dir.resolve( "y.xml" ), "<r>1</r>\n" );
		OutboundChannel writer = writer( "appendMode=2", "msgSeparator=\\n" );
		// "<r>2</r><r" is malformed, so the append fails. x.xml, written through a work file, and
		// y.xml, written directly because workFileExtension is empty, must both be cut back to
		// their old nine characters, and no x.xml.tmp may be left.
		assertThrows( TechnicalException.class, () -> writer.serveMethod( args( "MSG", message( "<r>2</r><r" ), "FILENAME", "x.xml" ), false ) );
		OutboundChannel direct = writer( "appendMode=2", "msgSeparator=\\n", "workFileExtension=" );
		assertThrows( TechnicalException.class, () -> direct.serveMethod( args( "MSG", message( "<r>2</r><r" ), "FILENAME", "y.xml" ), false ) );
		assertEquals( "<r>1</r>\n", read( "x.xml" ) );
		assertEquals( "<r>1</r>\n", read( "y.xml" ) );
		assertFalse( Files.exists( dir.resolve( "x.xml.tmp" ) ) );
	}
}
