/*
 * Checks the designer-side validators for the file listener, loader, multi-loader and outbound
 * channels. A FileAdapterHost builds a channel of a given type from "key=value" settings, the
 * validator writes into a ValidationResult, and the result text is split into lines. Each
 * assertion lists every expected line in order, so an empty list means the settings raise nothing,
 * and a missing or extra message fails the test.
 */
package emds.epi.impl.adapter.file;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import example.FileAdapterHost;

/**
 * The validators as the designer runs them on a channel; each result line is "TYPE name: message".
 */
class ChannelValidatorTest {

	/**
	 * Builds a fresh host and result for each call, so no findings carry over between assertions;
	 * each line of the result text becomes one list entry.
	 */
	private static List<String> validate( ChannelValidator validator, String type, String... settings ) throws Exception {
		FileAdapterHost host = new FileAdapterHost( type, List.of( settings ) );
		ValidationResult result = new ValidationResult();
		validator.validateChannel( host.scenario, host.channel, result );
		// Removing " demo1:" turns a line such as "ERROR demo1: base directory not specified" into
		// "ERROR: base directory not specified", which keeps the expected strings free of the
		// channel name.
		return result.toString().lines().map( line -> line.replace( " demo1:", ":" ) ).toList();
	}

	private static List<String> listener( String type, String... settings ) throws Exception {
		return validate( new FileListenerValidator(), type, settings );
	}

	@Test
	void listenerActionsNeedTheirSuffixesAndDirectories() throws Exception {
		// Only the observed directory is required; every other listener setting has a default that
		// passes.
		assertEquals( List.of(), listener( "File.Inbound", "dirToObserve=/tmp" ) );
		// Action code 3 (move and append suffix) needs both an OK suffix and an archive directory,
		// and error action 1 (move) needs an error archive directory; the missing dirToObserve
		// adds the first error.
		assertEquals( List.of( "ERROR: inbound directory not specified", "ERROR: OK suffix not specified", "ERROR: Archive directory not specified",
				"ERROR: Archive directory (Error) not specified" ), listener( "File.Inbound", "processAction=3", "okSuffix=", "errProcessAction=1" ) );
		// Emptying only the error suffix fails because the default error action appends a suffix.
		assertEquals( List.of( "ERROR: error suffix not specified" ), listener( "File.Inbound", "dirToObserve=/tmp", "errorSuffix=" ) );
	}

	@Test
	void listenerChecksDeserializerAndWorkSuffixExceptForFilenameChannels() throws Exception {
		// These shared settings pair an XML serializer config with a CSV listener and leave the
		// work suffix and pattern empty.
		String[] settings = { "dirToObserve=/tmp", "serializationConfig=out.xml", "workSuffix=", "pattern=" };
		assertEquals( List.of( "ERROR: name pattern not specified", "ERROR: unknown deserializer type out.xml", "WARNING: work suffix not specified" ),
				listener( "File.Inbound.CSV", settings ) );
		// The Filename type skips the deserializer and work-suffix checks but still needs a
		// pattern.
		assertEquals( List.of( "ERROR: name pattern not specified" ), listener( "File.Inbound.Filename", settings ) );
	}

	@Test
	void listenerLockSplitterAndSortFunction() throws Exception {
		// With the default work suffix still set, a per-file lock makes the work-file rename
		// redundant, so only a warning appears.
		assertEquals( List.of( "WARNING: When using file locking renaming to a work file is not necessary" ),
				listener( "File.Inbound", "dirToObserve=/tmp", "lockMethodConfig=checkLockFile" ) );
		// a lock of the whole directory goes with a work suffix; no suffix needs no lock
		assertEquals( List.of(), listener( "File.Inbound", "dirToObserve=/tmp", "lockMethodConfig=checkLockFile", "lockMethodConfig.lockFilePattern=dir.lck" ) );
		// The empty work suffix draws no warning here because a lock method is set, while the
		// negative try count and the unknown splitter name are separate errors.
		assertEquals( List.of( "ERROR: the number of lock tries must not be negative", "ERROR: unknown stream splitter type: csv" ),
				listener( "File.Inbound", "dirToObserve=/tmp", "workSuffix=", "lockMethodConfig=lockFile", "lockMethodConfig.lockTryCount=-1", "splitterConfig=csv" ) );
		// A sort function that cannot compile goes unchecked while sorting is off.
		assertEquals( List.of(), listener( "File.Inbound", "dirToObserve=/tmp", "sortFunction=}" ) );
		List<String> sorted = listener( "File.Inbound", "dirToObserve=/tmp", "sortMode=1", "sortFunction=}" );
		// Only the start of the message is fixed, since the compiler's own text follows it.
		assertTrue( sorted.get( 0 ).startsWith( "ERROR: Failed to compile sort function: " ), sorted.toString() );
	}

	@Test
	void loaderActionsLockAndSplitter() throws Exception {
		assertEquals( List.of(), validate( new FileLoaderValidator(), "File.Loader" ) );
		// Action code 4 on both success and error needs a suffix and an archive directory for
		// each, giving four of these lines.
		assertEquals( List.of( "ERROR: unknown deserializer type out.binary", "ERROR: Success suffix not specified", "ERROR: Archive directory not specified",
				"ERROR: Error suffix not specified", "ERROR: Archive directory (Error) not specified", "ERROR: the number of lock tries must not be negative",
				"the retry duration must not be negative", "ERROR: unknown stream splitter type: csv" ),
				validate( new FileLoaderValidator(), "File.Loader", "serializationConfig=out.binary", "successAction=4", "errorAction=4",
						"lockMethodConfig=lockFile", "lockMethodConfig.lockTryCount=-1", "lockMethodConfig.waitMillis=-1", "streamSplitterConfig=csv" ) );
	}

	@Test
	void multiLoaderRejectsWildcardsInTheDirectoryPart() throws Exception {
		MultiFileLoaderValidator validator = new MultiFileLoaderValidator();
		assertEquals( List.of(), validate( validator, "File.MultiLoader", "baseDirectory=/tmp", "pattern=in/sub/*.csv" ) );
		assertEquals( List.of( "ERROR: base directory not specified", "ERROR: Directory part of the pattern must not contain wildcards",
				"ERROR: Directory part of the pattern must not contain wildcards" ), validate( validator, "File.MultiLoader", "pattern=a*/b/c*/x*.csv" ) );
		assertEquals( List.of( "ERROR: name pattern not specified" ), validate( validator, "File.MultiLoader", "baseDirectory=/tmp", "pattern=" ) );
	}

	@Test
	void outboundSeparatorWorkSuffixAndLock() throws Exception {
		FileOutboundValidator validator = new FileOutboundValidator();
		// The outbound base directory is optional, so its absence is only a warning.
		assertEquals( List.of( "WARNING: base directory not specified" ), validate( validator, "File.Outbound" ) );
		assertEquals( List.of( "ERROR: message separation is only sensible in append mode!" ),
				validate( validator, "File.Outbound", "baseDirectory=/tmp", "msgSeparator=x" ) );
		// Append mode 2 makes a message separator acceptable.
		assertEquals( List.of(), validate( validator, "File.Outbound", "baseDirectory=/tmp", "msgSeparator=x", "appendMode=2" ) );
		// In Java source "\\q" is backslash followed by q, which the separator parser rejects as a
		// literal; "in.xml" names a deserializer, not a serializer.
		assertEquals( List.of( "ERROR: unknown serializer type in.xml", "ERROR: invalid separator literal" ),
				validate( validator, "File.Outbound", "baseDirectory=/tmp", "serializationConfig=in.xml", "msgSeparator=\\q", "appendSeparator=true" ) );
		// A work extension of a single space counts as not specified.
		assertEquals( List.of( "WARNING: Work suffix not specified" ), validate( validator, "File.Outbound", "baseDirectory=/tmp", "workFileExtension= " ) );
	}
}
