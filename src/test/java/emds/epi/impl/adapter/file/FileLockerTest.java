/*
 * Tests FileLocker, which takes a lock before handing out an input or output stream for a file and
 * gives it up on release. It covers the lock methods named in the model, a compiled lock script,
 * and FileLocker.main run as a command-line check. Each locker is built from a LockMethodConfig
 * and initialised with the temporary directory. tryLockedInputStream and tryLockedOutputStream
 * return null when the lock cannot be taken within the configured tries, and each test closes the
 * stream before calling release. The static assertHeldUntilReleased is reused by the SMB tests.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.Listening.await;
import static emds.epi.impl.adapter.file.Listening.tree;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.adapter.file.lock.LockScriptCompiler;
import emds.epi.impl.adapter.file.lock.LockScriptConfig;
import emds.epi.impl.landscapedirectory.LocalOrchestraFile;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;

class FileLockerTest {
	@TempDir
	Path dir;

	private OrchestraFile file( String name ) {
		return new LocalOrchestraFile( dir.resolve( name ).toFile() );
	}

	/** A locker of the declared method's configuration, trying once. */
	private FileLocker locker( String method ) throws Exception {
		// The config class is looked up by the method's name in the model and built through its
		// no-argument constructor. A try count of one makes a refused lock return at once instead
		// of waiting.
		String configClass = OrchestraModelImpl.getInstance().lookupFileLockMethod( method ).getConfigClassName();
		LockMethodConfig config = (LockMethodConfig)Class.forName( configClass ).getConstructor().newInstance();
		config.setLockTryCount( 1 );
		return locker( config );
	}

	private FileLocker locker( LockMethodConfig config ) throws Exception {
		FileLocker locker = new FileLocker( config );
		// file("") resolves to dir itself, so the locker works in the temporary directory, where
		// lock files such as a.txt.lck appear.
		locker.init( file( "" ) );
		return locker;
	}

	/**
	 * Swaps System.out and System.in so that main reads the given input and its printed text is
	 * returned trimmed. The finally block restores both streams even if main throws.
	 */
	private static String runMain( String input, String... args ) {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			System.setOut( new PrintStream( text ) );
			System.setIn( new ByteArrayInputStream( input.getBytes() ) );
			FileLocker.main( args );
		} finally {
			System.setOut( out );
			System.setIn( in );
		}
		return text.toString().trim();
	}

	@Test
	void mainSaysAFileIsLockedWhileAnotherHolderHasItAndHoldsItUntilEnterOnceFree() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		String path = dir.resolve( "a.txt" ).toString();
		FileLocker holder = locker( "checkLockFile" );
		OutputStream held = holder.tryLockedOutputStream( file( "a.txt" ), "a.txt", true );
		// While holder writes a.txt, main reports the file as locked. Once holder releases it,
		// main takes the lock, asks "unlock?" and, after reading the newline, lets go, so only
		// a.txt remains. An unknown method name is reported as such.
		assertEquals( "file " + path + " is locked", runMain( "", "lockInput", "checkLockFile", path ) );
		held.close();
		holder.release();
		assertEquals( "locked. unlock?", runMain( "\n", "lockInput", "checkLockFile", path ) );
		assertEquals( "a.txt", tree( dir ) );
		assertEquals( "Unknown lock method nothing", runMain( "", "lockInput", "nothing", path ) );
	}

	@Test
	void aListenerWithCheckLockFileSkipsAFileWhileItsLockFileExists() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		Files.createFile( dir.resolve( "a.txt.lck" ) );
		Files.writeString( dir.resolve( "b.txt" ), "x" );
		// a.txt already has its lock file a.txt.lck, so the listener must skip it while it
		// processes b.txt into b.txt.ok.
		try ( Listening run = new Listening( "File.Inbound", dir, "pattern=*.txt", "timing=1", "lockMethodConfig=checkLockFile",
				"lockMethodConfig.lockTryCount=1" ) ) {
			await( () -> Files.exists( dir.resolve( "b.txt.ok" ) ) );
			// c.txt is listed by a later scan, so the scan that met a.txt has ended
			Files.writeString( dir.resolve( "c.txt" ), "x" );
			await( () -> tree( dir ).equals( "a.txt, a.txt.lck, b.txt.ok, c.txt.ok" ) );
			// Only b.txt and c.txt have produced events so far. a.txt is taken only after its lock
			// file is deleted, which makes three events.
			assertEquals( 2, run.events.size() );
			Files.delete( dir.resolve( "a.txt.lck" ) );
			await( () -> tree( dir ).equals( "a.txt.ok, b.txt.ok, c.txt.ok" ) && run.events.size() == 3 );
		}
	}

	@ParameterizedTest
	@ValueSource( strings = { "lockFile", "checkLockFile", "lockDirStatFile", "genericLockFile" } )
	void eachLockMethodRefusesASecondHolderUntilTheFirstReleases( String method ) throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		// Two separate lockers of the same method compete for one file, as two processes would.
		assertHeldUntilReleased( locker( method ), locker( method ), file( "a.txt" ) );
	}

	/** While holder writes the file (content "x"), other can neither read nor write it; once released, other reads it. */
	static void assertHeldUntilReleased( FileLocker holder, FileLocker other, OrchestraFile file ) throws Exception {
		OutputStream held = holder.tryLockedOutputStream( file, file.getName(), true );
		assertNotNull( held );
		// Both of other's attempts must return null rather than throw, since the lock is held and
		// the config allows a single try.
		assertNull( other.tryLockedInputStream( file, file.getName() ) );
		assertNull( other.tryLockedOutputStream( file, file.getName(), false ) );
		held.close();
		holder.release();
		try ( InputStream in = other.tryLockedInputStream( file, file.getName() ) ) {
			assertEquals( "x", new String( in.readAllBytes() ) );
		}
		other.release();
	}

	@Test
	void givesUpAfterTheCountOfTriesAndRetriesUntilTheLockIsTaken() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		LockScriptConfig config = new LockScriptConfig();
		// records each attempt as a file try0, try1 ... and locks on the fourth
		config.setClassBody( "int n = 0; while (!directory.createEntry(\"try\" + n).createNewFile()) n++;"
				+ " if (n < 3) return null; OrchestraFile lock = directory.createEntry(\"x.lck\"); lock.createNewFile(); return new LockFile(lock);" );
		// With two tries and 10 ms waits, the first locker runs the script twice, creating try0
		// and try1 and returning null both times. The second locker creates try2, where n is 2 and
		// the script returns null, then try3, where n reaches 3 and x.lck is created.
		config.setLockTryCount( 2 );
		config.setWaitMillis( 10 );
		assertNull( locker( config ).tryLockedInputStream( file( "a.txt" ), "a.txt" ) );
		assertEquals( "a.txt, try0, try1", tree( dir ) );
		FileLocker locker = locker( config );
		try ( InputStream in = locker.tryLockedInputStream( file( "a.txt" ), "a.txt" ) ) {
			assertEquals( "x", new String( in.readAllBytes() ) );
		}
		assertEquals( "a.txt, try0, try1, try2, try3, x.lck", tree( dir ) );
	}

	@Test
	void aScriptThatDoesNotCompileIsReportedByValidateAndByCreateInstance() {
		LockScriptConfig config = new LockScriptConfig();
		// An empty class body passes validate, which returns null. A body naming an unknown
		// variable fails validate with "Invalid lock script" and fails createInstance with a
		// ConfigurationException.
		assertNull( config.validate() );
		config.setClassBody( "return nothing;" );
		assertTrue( config.validate().startsWith( "Invalid lock script" ), config.validate() );
		assertThrows( ConfigurationException.class, () -> LockScriptCompiler.createInstance( config ) );
	}

	@Test
	void withALockManagerTheFileIsRenamedBeforeTheLockAndBackWhenTheLockFails() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		FileLocker holder = locker( "lockFile" );
		FileLocker reader = locker( "lockFile" );
		OutputStream held = holder.tryLockedOutputStream( file( "a.txt" ), "a.txt", true );
		// The second argument is the work name. While holder keeps the lock, the reader's attempt
		// returns null and a.txt must keep its name, so the rename is undone. Once the lock is
		// free, the file becomes a.txt.wrk and getWorkFile reports it.
		assertNull( reader.tryLockedInputStream( file( "a.txt" ), "a.txt.wrk" ) );
		assertEquals( "a.txt", tree( dir ) );
		held.close();
		holder.release();
		reader.tryLockedInputStream( file( "a.txt" ), "a.txt.wrk" ).close();
		assertEquals( "a.txt.wrk", reader.getWorkFile().getName() );
		assertEquals( "a.txt.wrk", tree( dir ) );
		reader.release();
	}

	@Test
	void withALockFactoryTheLockFileKeepsTheOriginalNameWhileTheFileHasItsWorkName() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "x" );
		FileLocker reader = locker( "checkLockFile" );
		reader.tryLockedInputStream( file( "a.txt" ), "a.txt.wrk" ).close();
		// With checkLockFile, the lock file is named after the original a.txt while the data file
		// carries the work name. release removes a.txt.lck.
		assertEquals( "a.txt.lck, a.txt.wrk", tree( dir ) );
		reader.release();
		assertEquals( "a.txt.wrk", tree( dir ) );
	}

	@Test
	void withALockFactoryAFileThatCannotBeOpenedGetsItsNameBackAndItsLockReleased() throws Exception {
		// a directory renames as a file does, but opens as none
		Files.createDirectory( dir.resolve( "d" ) );
		Files.writeString( dir.resolve( "d/x" ), "x" );
		FileLocker locker = locker( "checkLockFile" );
		// Renaming d to d.wrk succeeds but opening it as a stream fails. tree then shows d/x with
		// no lock file, so the rename was reverted and the lock released. The output path with
		// d.tmp behaves the same.
		assertThrows( IOException.class, () -> locker.tryLockedInputStream( file( "d" ), "d.wrk" ) );
		assertEquals( "d/x", tree( dir ) );
		assertThrows( IOException.class, () -> locker.tryLockedOutputStream( file( "d" ), "d.tmp", false ) );
		assertEquals( "d/x", tree( dir ) );
	}

	@Test
	void theStatusFileIsWrittenOnceWithTheFirstFileNameAndTheTime() throws Exception {
		// Two lockDirStatFile lockers write a.txt and then b.txt. SS_STAT.dat must match only the
		// first name followed by 14 digits and CRLF, so the second locker leaves it as it was.
		for ( String name : new String[] { "a.txt", "b.txt" } ) {
			FileLocker locker = locker( "lockDirStatFile" );
			locker.tryLockedOutputStream( file( name ), name, true ).close();
			locker.release();
		}
		String status = Files.readString( dir.resolve( "SS_STAT.dat" ) );
		assertTrue( status.matches( "a\\.txt\\d{14}\r\n" ), status );
	}
}
