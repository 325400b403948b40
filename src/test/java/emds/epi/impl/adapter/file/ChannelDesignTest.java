/*
 * Builds each channel through FileAdapterHost from setting strings and checks what the design side
 * derives from it: the parameters and default operation, the referenced elements and named
 * references, and what copyState carries to a new config. Every channel() call makes a new host,
 * so element numbers start again at the channel's own 1, and the expected reference names below
 * count from there.
 */
package emds.epi.impl.adapter.file;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.ServiceInterface;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.impl.adapter.file.lock.LockDirStatFileConfig;
import emds.epi.impl.adapter.file.lock.LockFileConfig;
import emds.util.type.Parameter;
import example.FileAdapterHost;

/**
 * What the designer does with a new channel: its parameters, references and copy.
 */
class ChannelDesignTest {

	/**
	 * Only the channel is kept; copy finds a scenario again by the id demo.
	 */
	private static Channel channel( String type, String... settings ) throws Exception {
		return new FileAdapterHost( type, List.of( settings ) ).channel;
	}

	/**
	 * Renders a parameter as its name, ! when required, and its usage pattern, as in "MSG! INPUT".
	 */
	private static List<String> names( List<Parameter> parameters ) {
		return parameters.stream().map( p -> p.getName() + ( p.isRequired() ? "!" : "" ) + " " + p.getUsagePattern() ).toList();
	}

	/**
	 * A CSV deserializer or a line splitter turns the third parameter, the message, from MSG into
	 * MSGLIST.
	 */
	@Test
	void listenerDeclaresMsgListForAListDeserializerOrASplitter() throws Exception {
		Channel plain = channel( "File.Inbound" );
		ServiceInterface operation = plain.getDefaultOperation();
		assertEquals( ServiceExchangePattern.REQUEST, operation.getPattern() );
		assertEquals( List.of( "origFilename! INPUT", "changedFilePath INPUT", "MSG! INPUT" ), names( operation.getParameters() ) );

		assertEquals( "MSGLIST! INPUT", names( channel( "File.Inbound", "serializationConfig=in.csv" ).getParameters() ).get( 2 ) );
		Channel split = channel( "File.Inbound", "splitterConfig=line" );
		assertEquals( "MSGLIST! INPUT", names( split.getParameters() ).get( 2 ) );
		// the interface was built at creation, before the splitter was set
		assertEquals( "MSG! INPUT", names( split.getDefaultOperation().getParameters() ).get( 2 ) );
	}

	/**
	 * These types declare their deserializer, so no serializationConfig setting is needed.
	 */
	@Test
	void csvAndXmlListenersAreCreatedWithTheDeserializerTheirListenerReads() throws Exception {
		assertEquals( "MSGLIST! INPUT", names( channel( "File.Inbound.CSV" ).getDefaultOperation().getParameters() ).get( 2 ) );
		assertEquals( "in.xml", ( (StreamChannel)channel( "File.Inbound.XML" ) ).getSerializationConfig( SerializerMode.INGOING ).getSerializerTypeName() );
	}

	@Test
	void loaderAnswersMsgOrMsgListForItsFilepath() throws Exception {
		Channel plain = channel( "File.Loader" );
		assertEquals( ServiceExchangePattern.REQUEST_RESPONSE, plain.getDefaultOperation().getPattern() );
		assertEquals( List.of( "FILEPATH! INPUT", "MSG! OUTPUT" ), names( plain.getParameters() ) );
		assertEquals( List.of( "FILEPATH! INPUT", "MSGLIST! OUTPUT" ), names( channel( "File.Loader", "serializationConfig=in.csv" ).getParameters() ) );
		assertEquals( List.of( "FILEPATH! INPUT", "MSGLIST! OUTPUT" ), names( channel( "File.Loader", "streamSplitterConfig=line" ).getParameters() ) );
	}

	/**
	 * $(day) appears twice in the pattern; the set comparison ignores order, and the size of 3
	 * shows that no name repeats.
	 */
	@Test
	void multiLoaderTakesEachPlaceholderOnce() throws Exception {
		List<String> names = names( channel( "File.MultiLoader", "pattern=$(day)_$(kind)_$(day).csv" ).getParameters() );
		assertEquals( Set.of( "MSGLIST! OUTPUT", "day! INPUT", "kind! INPUT" ), Set.copyOf( names ) );
		assertEquals( 3, names.size(), names.toString() );
	}

	/**
	 * With a base directory FILEPATH gives way to the optional FILENAME, and the mapping adds
	 * LENGTH as an output; messageMappging is spelled as the setter is named.
	 */
	@Test
	void outboundNeedsFilepathWithoutBaseDirectoryAndAddsTheMappingsVariables() throws Exception {
		assertEquals( List.of( "FILEPATH! INPUT", "MSG! INPUT" ), names( channel( "File.Outbound" ).getParameters() ) );
		Channel mapped = channel( "File.Outbound", "baseDirectory=/tmp", "messageMappging=upper" );
		assertEquals( List.of( "FILENAME INPUT", "MSG! INPUT", "LENGTH OUTPUT" ), names( mapped.getParameters() ) );
	}

	/**
	 * Joins the referenced elements and the names of the named references; a null scenario is
	 * passed, and unset references show as null.
	 */
	private static String references( Channel channel ) {
		List<Reference<?>> references = new ArrayList<>();
		channel.getReferenceElements( null, references );
		List<NamedReference<?>> named = new ArrayList<>();
		channel.getNamedReferences( null, named );
		return references + " " + named.stream().map( NamedReference::getName ).toList();
	}

	@Test
	void referencesNameTheDirectoriesCredentialAndMapping() throws Exception {
		// the listener lists its three directories even when unset
		assertEquals( "[null, null, null] []", references( channel( "File.Inbound" ) ) );
		// The channel is element 1, so the directory becomes demo_directory2 and the credential
		// demo_credential3, named bob after its user.
		assertEquals( "[demo_directory2, null, null, demo_credential3] [bob]",
				references( channel( "File.Inbound", "dirToObserve=/tmp", "userCredentials=bob:pw" ) ) );
		assertEquals( "[demo_directory2, demo_directory3, demo_directory4, demo_credential5] [bob]",
				references( channel( "File.Loader", "baseDirectory=/tmp", "moveDirSuccess=/tmp/ok", "moveDirError=/tmp/err", "userCredentials=bob:pw" ) ) );
		assertEquals( "[null] []", references( channel( "File.Outbound" ) ) );
		assertEquals( "[null, demo_mapping2] []", references( channel( "File.Outbound", "messageMappging=upper" ) ) );
	}

	/**
	 * The target is built directly with element number 99, so copying does not advance any host's
	 * counter.
	 */
	private static <T extends Channel> T copy( Channel source, T target ) throws Exception {
		assertTrue( source.supportsCopy() );
		source.copyState( ProcessScenario.byId( "demo" ), target );
		return target;
	}

	@Test
	void listenerCopyKeepsTheSettingsAndClonesLockSplitterAndTiming() throws Exception {
		// lockMethodConfig comes before the dotted lockMethodConfig.lockFilePattern, which sets
		// the pattern on the config the first setting created.
		FileListenerConfig source = (FileListenerConfig)channel( "File.Inbound", "dirToObserve=/tmp", "pattern=.*\\.csv", "processAction=3",
				"lockMethodConfig=checkLockFile", "lockMethodConfig.lockFilePattern=dir.lck", "splitterConfig=line", "timing=5", "filter2=return true;", "checkForWorkFilesOnStartup=true" );
		FileListenerConfig copy = copy( source, new FileListenerConfig( "demo", 99 ) );
		assertEquals( ".*\\.csv 3", copy.getPattern() + " " + copy.getProcessAction() );
		// The directory reference is shared by source and copy, while the lock, splitter and
		// timing below are separate objects with equal settings.
		assertSame( source.getDirToObserve(), copy.getDirToObserve() );
		assertNotSame( source.getLockMethodConfig(), copy.getLockMethodConfig() );
		assertEquals( "dir.lck", ( (LockFileConfig)copy.getLockMethodConfig() ).getLockFilePattern() );
		assertNotSame( source.getSplitterConfig(), copy.getSplitterConfig() );
		assertNotSame( source.getTiming(), copy.getTiming() );
		assertEquals( "every 5 SECOND", copy.getTiming().getTimerText() );
		assertEquals( "return true; true", copy.getFilter2() + " " + copy.isCheckForWorkFilesOnStartup() );
	}

	@Test
	void loaderAndOutboundCopiesCloneTheirLockAndSplitter() throws Exception {
		FileLoaderChannel loader = (FileLoaderChannel)channel( "File.Loader", "baseDirectory=/tmp", "lockMethodConfig=lockFile",
				"lockMethodConfig.lockTryCount=9", "streamSplitterConfig=line",
				"successAction=4", "successSuffix=done", "errorAction=3" );
		FileLoaderChannel loaderCopy = copy( loader, new FileLoaderChannel( "demo", 99 ) );
		assertSame( loader.getBaseDirectory(), loaderCopy.getBaseDirectory() );
		assertNotSame( loader.getLockMethodConfig(), loaderCopy.getLockMethodConfig() );
		assertEquals( 9, loaderCopy.getLockMethodConfig().getLockTryCount() );
		assertNotSame( loader.getStreamSplitterConfig(), loaderCopy.getStreamSplitterConfig() );
		assertEquals( "4 done 3", loaderCopy.getSuccessAction() + " " + loaderCopy.getSuccessSuffix() + " " + loaderCopy.getErrorAction() );
		MultiFileLoaderConfig multi = (MultiFileLoaderConfig)channel( "File.MultiLoader", "pattern=$(A)/*.csv", "searchDepth=2" );
		MultiFileLoaderConfig multiCopy = copy( multi, new MultiFileLoaderConfig( "demo", 99 ) );
		assertEquals( "$(A)/*.csv 2", multiCopy.getPattern() + " " + multiCopy.getSearchDepth() );

		// The outbound config's lock is set through lockMethod rather than lockMethodConfig, and
		// the copy keeps its class.
		FileOutboundConfig writer = (FileOutboundConfig)channel( "File.Outbound", "messageMappging=upper", "appendMode=2", "msgSeparator=;",
				"lockMethod=lockDirStatFile", "workFileExtension=part" );
		FileOutboundConfig writerCopy = copy( writer, new FileOutboundConfig( "demo", 99 ) );
		assertSame( writer.getMessageMappging(), writerCopy.getMessageMappging() );
		assertEquals( "2 ;", writerCopy.getAppendMode() + " " + writerCopy.getMsgSeparator() );
		assertNotSame( writer.getLockMethod(), writerCopy.getLockMethod() );
		assertSame( LockDirStatFileConfig.class, writerCopy.getLockMethod().getClass() );
		assertEquals( "part", writerCopy.getWorkFileExtension() );
	}
}
