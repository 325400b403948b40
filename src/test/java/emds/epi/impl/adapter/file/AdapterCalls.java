package emds.epi.impl.adapter.file;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import emds.epi.decl.server.communicationengine.OutboundChannel;
import example.FileAdapterHost;

/**
 * Starts an outbound channel of a type as the host does and builds the call arguments.
 */
class AdapterCalls {
	static OutboundChannel started( String type, String... settings ) throws Exception {
		FileAdapterHost host = new FileAdapterHost( type, Arrays.asList( settings ) );
		OutboundChannel adapter = (OutboundChannel)host.newRuntime();
		adapter.setName( host.channel.getQualifiedName() );
		adapter.init( host.channel );
		adapter.start();
		return adapter;
	}

	/** NAME, value, NAME, value ... as the mutable map serveMethod takes. */
	static Map<String, Object> args( Object... nameValues ) {
		Map<String, Object> args = new HashMap<>();
		for ( int i = 0; i < nameValues.length; i += 2 ) {
			args.put( (String)nameValues[i], nameValues[i + 1] );
		}
		return args;
	}
}
