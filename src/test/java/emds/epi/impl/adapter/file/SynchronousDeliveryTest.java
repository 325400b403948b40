/*
 * Tests the file listener's synchronous delivery and its file-based locks. The first three tests
 * start a listener on a temporary directory, answer the events it publishes, and check the
 * resulting file names and the channel lock file. The last two build FileSystemLock and
 * ChannelLockFactory locks on the same directory. They check how old a lock may get before it
 * counts as free, and when stale or unreleased lock files are deleted.
 */
package emds.epi.impl.adapter.file;

import static emds.epi.impl.adapter.file.Listening.await;
import static emds.epi.impl.adapter.file.Listening.tree;
import static org.junit.jupiter.api.Assertions.*;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.util.Duration;
import emds.util.TimeUnit;
import example.FileAdapterHost;
import ixvarex.impl.channel.base.ChannelLock;
import ixvarex.impl.channel.base.ChannelLockFactory;
import ixvarex.impl.channel.base.FileSystemLock;

class SynchronousDeliveryTest {
	/** The lock file of the channel demo_channel1, and of the qualifier q. */
	private static final String CHANNEL_LOCK = "__lock_file_demo_channel1_lock";
	private static final String LOCK = "__lock_file_q_lock";

	/**
	 * JUnit gives each test a new empty directory, so the tree assertions see only what the test
	 * and the listener wrote.
	 */
	@TempDir
	Path dir;

	@Test
	void deliversOneFileAtATimeEachAfterTheAnswerToThePreviousOne() throws Exception {
		// A stale channel lock exists before the listener starts; the loop below expects its
		// content to become each event's token, and the lock to be gone at the end.
		Files.writeString( dir.resolve( CHANNEL_LOCK ), "left by an earlier run" );
		for ( int i = 1; i <= 3; i++ ) {
			Files.writeString( dir.resolve( "f" + i + ".txt" ), "" + i );
		}
		Path lock = dir.resolve( CHANNEL_LOCK );
		try ( Listening run = new Listening( "File.Inbound", dir, "synchronousDelivery=true", "pattern=*.txt" ) ) {
			for ( int i = 0; i < 3; i++ ) {
				// A copy of i + 1 that the lambda can capture; for i = 0 it waits for exactly one
				// event whose original file is already renamed .ok.
				int published = i + 1;
				// a file taken before the answer would fail on the held lock and never be renamed ok
				await( () -> run.events.size() == published && Files.exists( dir.resolve( run.variable( published - 1, "origFilename" ) + ".ok" ) ) );
				Serializable token = run.events.get( i ).getResponseInfo();
				// While an answer is outstanding, the channel lock file holds that event's
				// response info, which serves as the lock token.
				assertEquals( token, Files.readString( lock ) );
				// Answering SUCCESS with the token lets the listener take the next file; after the
				// third answer nothing is left to lock.
				run.listener.onResponseMessage( ProcessSignal.SUCCESS, run.events.get( i ).getEventProperties(), token );
			}
			await( () -> !Files.exists( lock ) );
			assertEquals( "f1.txt.ok, f2.txt.ok, f3.txt.ok", tree( dir ) );
		}
	}

	@Test
	void aFileLockedByOthersIsLeftAndReleasesTheChannelLock() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "a" );
		Files.writeString( dir.resolve( "a.txt.lck" ), "" );
		Files.writeString( dir.resolve( "b.txt" ), "b" );
		// The name sort makes a.txt come before b.txt; with a single lock try, a.txt's .lck file
		// makes the listener skip it rather than wait.
		try ( Listening run = new Listening( "File.Inbound", dir, "synchronousDelivery=true", "pattern=*.txt", "timing=1", "sortMode=1",
				"sortFunction=return filea.getName().compareTo(fileb.getName());", "lockMethodConfig=checkLockFile", "lockMethodConfig.lockTryCount=1" ) ) {
			await( () -> run.events.size() == 1 && Files.exists( dir.resolve( "b.txt.ok" ) ) );
			run.listener.onResponseMessage( ProcessSignal.SUCCESS, run.events.get( 0 ).getEventProperties(), run.events.get( 0 ).getResponseInfo() );
			// c.txt is delivered by a later scan, which again meets a.txt first; its lock then waits for c's answer
			Files.writeString( dir.resolve( "c.txt" ), "c" );
			// Two events in all show that a.txt was never published; it stays beside its .lck
			// file.
			await( () -> tree( dir ).equals( CHANNEL_LOCK + ", a.txt, a.txt.lck, b.txt.ok, c.txt.ok" ) && run.events.size() == 2 );
		}
	}

	@Test
	void aFailedPublishRollsBackAndReleasesTheLock() throws Exception {
		Files.writeString( dir.resolve( "a.txt" ), "a" );
		Files.writeString( dir.resolve( "b.txt" ), "b" );
		// Every publish first records the event and then fails, so both files go through the
		// failure path.
		try ( Listening run = new Listening( "File.Inbound", dir, "synchronousDelivery=true" ) {
			@Override
			public void publishEvent( FiredEvent event, ChannelQOSLevel requiredQOS ) {
				super.publishEvent( event, requiredQOS );
				throw new IllegalStateException( "process engine down" );
			}
		} ) {
			// Both files end as .err and no channel lock is listed, so the lock was freed after
			// each failed publish.
			await( () -> tree( dir ).equals( "a.txt.err, b.txt.err" ) );
			assertEquals( 2, run.events.size() );
		}
	}

	/**
	 * Reads the observed-directory reference from a host channel configured on the temp directory,
	 * so the locks below work in the same place as the listener.
	 */
	private Reference<FileEnvironmentEntry> directory() throws Exception {
		return ( (FileListenerConfig)new FileAdapterHost( "File.Inbound", List.of( "dirToObserve=" + dir ) ).channel ).getDirToObserve();
	}

	/**
	 * Backdates the lock file by ageMillis before the check; the assertion shows that a lock found
	 * expired has its file deleted. The file is removed afterwards so each call starts clean.
	 */
	private boolean lockedAfter( ChannelLock lock, long ageMillis ) throws Exception {
		lock.createLock();
		Files.setLastModifiedTime( dir.resolve( LOCK ), FileTime.fromMillis( System.currentTimeMillis() - ageMillis ) );
		boolean locked = lock.isObjectLocked();
		assertEquals( locked, Files.exists( dir.resolve( LOCK ) ) );
		Files.deleteIfExists( dir.resolve( LOCK ) );
		return locked;
	}

	@Test
	void aLockOlderThanTheCleanupDurationOrElseTheSettingIsFreed() throws Exception {
		Reference<FileEnvironmentEntry> directory = directory();
		FileSystemLock twoSeconds = new FileSystemLock( directory, null, "q", new Duration( 2, TimeUnit.SECOND ) );
		assertTrue( lockedAfter( twoSeconds, 0 ) );
		// 3000 ms is past the 2 second duration, so the lock counts as free.
		assertFalse( lockedAfter( twoSeconds, 3000 ) );
		// A 500 ms duration is not applied as given: a lock 4 minutes old still holds, one 6
		// minutes old is free.
		FileSystemLock byDefault = new FileSystemLock( directory, null, "q", new Duration( 500, TimeUnit.MILLISECOND ) );
		assertTrue( lockedAfter( byDefault, 4 * 60000 ) );
		assertFalse( lockedAfter( byDefault, 6 * 60000 ) );
		// Same "amount,UNIT" form; with a null duration, the one second from the property frees a
		// 2 second old lock. It is cleared in finally because system properties are JVM-wide.
		System.setProperty( "adapter.file.freeLocksAfter", "1,SECOND" );
		try {
			assertFalse( lockedAfter( new FileSystemLock( directory, null, "q", null ), 2000 ) );
		} finally {
			System.clearProperty( "adapter.file.freeLocksAfter" );
		}
	}

	@Test
	void cleanupAndAFailedReleaseWaitForTheNextPollingStart() throws Exception {
		ChannelLock lock = ChannelLockFactory.createFileLockFactory( true, directory(), null, "q", null );
		Path lockFile = dir.resolve( LOCK );
		Files.writeString( lockFile, "old" );
		Files.writeString( dir.resolve( LOCK + ".1" ), "old" );
		// Startup cleanup alone leaves both files; they are deleted only at the next polling
		// start.
		lock.cleanupOnStartup();
		assertEquals( LOCK + ", " + LOCK + ".1", tree( dir ) );
		lock.onPollingStart();
		assertEquals( "", tree( dir ) );

		Serializable token = lock.createLock();
		Files.delete( lockFile );
		// A directory at the lock's path makes the release fail with a TechnicalException.
		Files.createDirectory( lockFile );
		assertThrows( TechnicalException.class, () -> lock.releaseLock( token ) );
		Files.delete( lockFile );
		Files.writeString( lockFile, (String)token );
		Files.writeString( dir.resolve( LOCK + ".1" ), "other" );
		assertTrue( lock.isObjectLocked() );
		lock.onPollingStart();
		// The lock file whose release failed is deleted now, while the .1 file holding other
		// content stays.
		assertEquals( LOCK + ".1", tree( dir ) );
	}
}
