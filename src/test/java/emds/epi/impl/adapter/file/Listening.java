/*
 * Provides the harness for the inbound tests plus polling and directory helpers. A test opens a
 * Listening in try-with-resources, waits with await until tree shows the expected files, and then
 * reads events or their variables.
 */
package emds.epi.impl.adapter.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.InboundChannel;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.timer.TimerFactoryImpl;
import example.FileAdapterHost;

/**
 * A listener deployed, initialised and started as the host does, publishing to a process engine
 * that collects each event. The timer polls once at start; closing stops and undeploys it.
 */
class Listening implements EventPublisher, AutoCloseable {
	final FileAdapterHost host;
	final InboundChannel listener;
	/**
	 * The timer thread publishes while the test thread reads, so a copy-on-write list serves both
	 * without explicit locking.
	 */
	final List<FiredEvent> events = new CopyOnWriteArrayList<>();

	Listening( String type, Path dir, String... settings ) throws Exception {
		// dirToObserve and timing=60 come first, so that settings passed later, such as another
		// dirToObserve or timing=1, replace them.
		List<String> all = new ArrayList<>( List.of( "dirToObserve=" + dir, "timing=60" ) );
		all.addAll( Arrays.asList( settings ) );
		host = new FileAdapterHost( type, all );
		// The sequence is: deploy, create the runtime, init, assign this publisher, then start.
		// close undoes it with stop and then undeploy.
		AbstractFileListener.onDeploy( host.channel );
		listener = (InboundChannel)host.newRuntime();
		listener.init( host.channel );
		listener.assignEventPublisher( this );
		listener.start();
	}

	@Override
	public void publishEvent( FiredEvent event, ChannelQOSLevel requiredQOS ) {
		events.add( event );
	}

	Object variable( int index, String name ) {
		return events.get( index ).getEventProperties().getVariable( name );
	}

	@Override
	public void close() throws Exception {
		listener.stop();
		AbstractFileListener.onUnDeploy( host.channel );
		// Shuts down the timer service taken from the registry, so no timer keeps polling after
		// the test.
		ServiceRegistry.getServiceInstance( "TimerService", TimerFactoryImpl.class ).shutdown();
	}

	static void await( BooleanSupplier condition ) throws InterruptedException {
		// Polls every 10 ms for up to 5 seconds and fails with "timed out" once the deadline has
		// passed.
		long end = System.currentTimeMillis() + 5000;
		while ( !condition.getAsBoolean() ) {
			assertTrue( System.currentTimeMillis() < end, "timed out" );
			Thread.sleep( 10 );
		}
	}

	/** Writes the file under dir, making its directories. */
	static Path file( Path dir, String name, String content ) throws IOException {
		// The parent is never null because name is resolved under dir; for a plain name like "x"
		// it is dir itself.
		Files.createDirectories( dir.resolve( name ).getParent() );
		return Files.writeString( dir.resolve( name ), content );
	}

	/** The files under dir, relative and sorted: "a.txt, arch/b.txt". */
	static String tree( Path dir ) {
		try ( Stream<Path> files = Files.walk( dir ) ) {
			// Only regular files are listed, so empty directories do not show. Sorting makes the
			// joined string stable for assertEquals.
			return files.filter( Files::isRegularFile ).map( f -> dir.relativize( f ).toString() ).sorted().collect( Collectors.joining( ", " ) );
		} catch ( IOException | UncheckedIOException e ) {
			return e.toString(); // a file moved while walking
		}
	}
}
