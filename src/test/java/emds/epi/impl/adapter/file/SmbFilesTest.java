package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.AdapterCalls.args;
import static emds.epi.impl.adapter.file.AdapterCalls.started;
import static emds.epi.impl.adapter.file.Listening.await;
import static emds.epi.impl.adapter.file.Listening.tree;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.message.MessageImpl;
import emds.epi.impl.modell.OrchestraModelImpl;
import example.FileAdapterHost;

/**
 * Runs against the SMB server of the environment (SMB_HOST, SMB_PORT, SMB_SHARE, SMB_USER,
 * SMB_PASSWORD; the share's files under $SMB_DIR/share), as scripts/test.sh starts it.
 */
class SmbFilesTest {
	/**
	 * Joins SMB_USER and SMB_PASSWORD with a colon into the userCredentials setting every test
	 * passes.
	 */
	private final String credentials = "userCredentials=" + System.getenv( "SMB_USER" ) + ":" + System.getenv( "SMB_PASSWORD" );
	/** A new directory of the share, by its URL and on the server's disk. */
	private String url;
	private Path local;

	@BeforeEach
	void newDirectory() throws Exception {
		assumeTrue( System.getenv( "SMB_HOST" ) != null, "SMB_HOST is not set" );
		// nanoTime gives each test its own directory name on the shared share.
		String name = "test" + System.nanoTime();
		url = "smb://" + System.getenv( "SMB_HOST" ) + ":" + System.getenv( "SMB_PORT" ) + "/" + System.getenv( "SMB_SHARE" ) + "/" + name;
		local = Files.createDirectory( Path.of( System.getenv( "SMB_DIR" ), "share", name ) );
		// Opens the directory to every user, so the server's user can create and rename entries in
		// it.
		Files.setPosixFilePermissions( local, PosixFilePermissions.fromString( "rwxrwxrwx" ) );
	}

	@AfterEach
	void removeDirectory() throws Exception {
		if ( local != null ) {
			try ( Stream<Path> files = Files.walk( local ) ) {
				// Reverse order visits children before their directories, so each directory is
				// empty when Files.delete reaches it.
				for ( Path path : files.sorted( Comparator.reverseOrder() ).toList() ) {
					Files.delete( path );
				}
			}
		}
	}

	/** A file put on the share, open to the server's user as a file written over SMB is. */
	private void put( String name, String content ) throws Exception {
		// rw-rw-rw- lets the server's user read and write a file owned by the test process.
		Files.setPosixFilePermissions( Files.writeString( local.resolve( name ), content ), PosixFilePermissions.fromString( "rw-rw-rw-" ) );
	}

	@Test
	void aListenerPollsAnSmbDirectory() throws Exception {
		put( "a.txt", "over smb" );
		// the later dirToObserve replaces the local one Listening sets
		try ( Listening run = new Listening( "File.Inbound", local, "dirToObserve=" + url, credentials ) ) {
			// The file must be renamed to a.txt.ok, and the MSG text must end with ": over smb".
			await( () -> tree( local ).equals( "a.txt.ok" ) && run.events.size() == 1 );
			assertTrue( run.variable( 0, "MSG" ).toString().endsWith( ": over smb" ), run.variable( 0, "MSG" ).toString() );
		}
	}

	@Test
	void workFileRecoveryUnderAMatchAllPatternRenamesOnlyTheWorkFiles() throws Exception {
		// in a sticky directory the server's user may rename its own a.txt.wrk, but not b.txt
		Files.setAttribute( local, "unix:mode", 01777 );
		put( "a.txt.wrk", "a" );
		// a.txt.wrk is handed to the server's user so it may be renamed back, while b.txt stays
		// owned by the test process. With pattern "*", recovery must touch only the work file:
		// b.txt keeps its name, and the one event reports origFilename a.txt.
		Files.setOwner( local.resolve( "a.txt.wrk" ), local.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName( System.getenv( "SMB_USER" ) ) );
		Files.writeString( local.resolve( "b.txt" ), "b" );
		try ( Listening run = new Listening( "File.Inbound", local, "dirToObserve=" + url, credentials, "pattern=*", "checkForWorkFilesOnStartup=true" ) ) {
			await( () -> tree( local ).equals( "a.txt.ok, b.txt" ) && run.events.size() == 1 );
			assertEquals( "a.txt", run.variable( 0, "origFilename" ) );
		}
	}

	@Test
	void theLoaderReadsAnSmbPath() throws Exception {
		put( "b.txt", "loaded" );
		Object message = started( "File.Loader", credentials, "lockMethodConfig=lockFile" ).serveMethod( args( "FILEPATH", url + "/b.txt" ), false ).get( "MSG" );
		assertTrue( message.toString().endsWith( ": loaded" ), message.toString() );
	}

	@Test
	void theMultiLoaderReadsTheSubDirectoryOfItsPattern() throws Exception {
		Files.setPosixFilePermissions( Files.createDirectory( local.resolve( "acme" ) ), PosixFilePermissions.fromString( "rwxrwxrwx" ) );
		put( "acme/x.csv", "x" );
		put( "acme/y.csv", "y" );
		String list = started( "File.MultiLoader", "baseDirectory=" + url, credentials, "pattern=$(CUST)/*.csv" )
				.serveMethod( args( "CUST", "acme" ), false ).get( "MSGLIST" ).toString();
		assertTrue( list.startsWith( "MessageList of 2" ), list );
	}

	@Test
	void theWriterWritesIntoAnSmbDirectoryThroughAWorkFile() throws Exception {
		MessageImpl message = new MessageImpl( new QName( "Message" ), "written".getBytes() );
		// Writes with the .tmp work file and the lockFile method. Only w.txt may remain, so both
		// the work file and any lock file must be gone.
		started( "File.Outbound", "baseDirectory=" + url, credentials, "serializationConfig=out.binary", "workFileExtension=.tmp", "lockMethod=lockFile" )
				.serveMethod( args( "FILENAME", "w.txt", "MSG", message ), false );
		assertEquals( "w.txt", tree( local ) );
		assertEquals( "written", Files.readString( local.resolve( "w.txt" ) ) );
	}

	@Test
	void lockFileOnSmbRefusesASecondHolderUntilTheFirstReleases() throws Exception {
		put( "c.txt", "x" );
		FileAdapterHost host = new FileAdapterHost( "File.Loader", List.of( credentials ) );
		// The file comes from the model's SMB file-system factory with the channel's credentials,
		// and both lockers are initialised on its parent directory. This lets
		// assertHeldUntilReleased run the same checks it runs on local files.
		OrchestraFile file = OrchestraModelImpl.getInstance().getFileSystemFactory( "SMB" ).createFile( url + "/c.txt",
				( (FileLoaderChannel)host.channel ).getUserCredentials() );
		// A plain LockMethodConfig with a single try, so the refused attempts return null at once.
		LockMethodConfig config = new LockMethodConfig();
		config.setLockTryCount( 1 );
		FileLocker holder = new FileLocker( config );
		FileLocker other = new FileLocker( config );
		holder.init( file.getParentDirectory() );
		other.init( file.getParentDirectory() );
		FileLockerTest.assertHeldUntilReleased( holder, other, file );
	}
}
