/*
 * Drives one channel configuration of a declared type from the command line, taking the part the
 * designer and the runtime play. main splits the arguments into settings, which the constructor
 * applies to the new channel through reflection, and call arguments, which only load uses. The
 * constructor loads the shared declaration table once, registers the services, and creates the
 * channel and scenario that every later command works on, numbering each created element with
 * elementCount. listen and load instantiate the type's declared runtime class, check prints what
 * the design side derives and validates, and edit opens the declared editor on the same channel.
 */
package example;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageMapping;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.InboundChannel;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.documentation.DocuTypeEmitter;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.decl.server.timer.PeriodicallyTimer;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.baseservice.EnvironmentSettingsServiceImpl;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.TransactionAdapter;
import emds.epi.impl.event.EventServiceImpl;
import emds.epi.impl.landscapedirectory.LandscapeDirectoryImpl;
import emds.epi.impl.mapping.MappingEngineImpl;
import emds.epi.impl.message.MessageImpl;
import emds.epi.impl.message.MessageStoreImpl;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.epi.impl.persistence.PersistenceServiceImpl;
import emds.epi.impl.timer.TimerFactoryImpl;
import emds.util.Duration;
import emds.util.TimeUnit;
import ixvarex.ui.editorbase.Editor;

/**
 * Plays the host platform's part for the file adapter: creates a scenario and a channel of a
 * declared type, registers the stand-in services and runs one command on the channel.
 * <pre>
 * FileAdapterHost listen|load|check|edit TYPE [name=value ...] [-- NAME=VALUE ...]
 * </pre>
 */
public class FileAdapterHost {
	/**
	 * Shared by every instance and filled from the /file-adapter.properties resource by the first
	 * construction; keys have the forms channel.TYPE.KEY, lockMethod.ID.config and
	 * validator.CLASSNAME.
	 */
	private static final Properties DECLARATION = new Properties();

	/**
	 * Receives every element convert creates (directories, credentials, mappings); check passes it
	 * to the channel, while shown loads references through their own scenario id.
	 */
	public final ProcessScenario scenario = new ProcessScenario( "demo" );
	public final String type;
	public final Channel channel;
	private final Map<String, String> options = new HashMap<>();
	/**
	 * One counter for the channel and its elements: newChannel and convert each take the next
	 * value, so the first channel is demo1, a directory set next is element 2 and a credential
	 * after it element 3, which makes element names depend on the order of the settings.
	 */
	private int elementCount;
	/**
	 * True only when settings were given; edit passes its negation, so the editor opens the
	 * channel as a new one only when nothing was set.
	 */
	private boolean configured;

	public static void main( String[] args ) throws Exception {
		if ( args.length < 2 ) {
			System.out.println( "usage: FileAdapterHost listen|load|check|edit TYPE [name=value ...] [-- NAME=VALUE ...]" );
			return;
		}
		List<String> settings = new ArrayList<>();
		// Sorted by name, so load walks the call arguments in name order; a repeated name keeps
		// its last value.
		Map<String, String> arguments = new TreeMap<>();
		boolean callArguments = false;
		for ( int i = 2; i < args.length; i++ ) {
			// Every argument after the first "--" is a call argument; a later "--" changes
			// nothing.
			if ( "--".equals( args[i] ) ) {
				callArguments = true;
			} else if ( callArguments ) {
				// A call argument without '=' makes substring(0, -1) throw
				// StringIndexOutOfBoundsException.
				int eq = args[i].indexOf( '=' );
				arguments.put( args[i].substring( 0, eq ), args[i].substring( eq + 1 ) );
			} else {
				settings.add( args[i] );
			}
		}
		FileAdapterHost host = new FileAdapterHost( args[1], settings );
		switch ( args[0] ) {
			case "listen" -> host.listen();
			case "load" -> host.load( arguments );
			case "check" -> host.check( host.channel );
			case "edit" -> host.edit();
			default -> System.out.println( "unknown command " + args[0] );
		}
		// Ends the JVM at once, whatever threads the command started.
		System.exit( 0 );
	}

	/**
	 * Registers the services and creates the channel as the designer does, then applies the
	 * settings through the configuration's own setters.
	 */
	public FileAdapterHost( String type, List<String> settings ) throws Exception {
		// Loaded once per JVM, so hosts built later, as in the tests, reuse the table.
		if ( DECLARATION.isEmpty() ) {
			try ( InputStream in = FileAdapterHost.class.getResourceAsStream( "/file-adapter.properties" ) ) {
				DECLARATION.load( in );
			}
		}
		// An undeclared type fails here, before any service is registered or channel created.
		if ( declared( type, "config" ) == null ) {
			throw new IllegalArgumentException( "unknown channel type " + type );
		}
		this.type = type;
		// Each construction registers new instances under these names; listen later fetches the
		// timer service by the same name to shut it down.
		ServiceRegistry.registerService( "LandscapeDirectory", new LandscapeDirectoryImpl() );
		ServiceRegistry.registerService( "TimerService", new TimerFactoryImpl() );
		ServiceRegistry.registerService( "EventEngine", new EventServiceImpl() );
		ServiceRegistry.registerService( "MessageStore", new MessageStoreImpl() );
		ServiceRegistry.registerService( "EnvironmentSettingsService", new EnvironmentSettingsServiceImpl() );
		ServiceRegistry.registerService( "MappingService", new MappingEngineImpl() );
		ServiceRegistry.registerService( "PersistenceService", new PersistenceServiceImpl() );
		// The new config is then cast to StreamChannel, so every declared config class must be
		// one, and given the type's declared serializer for the direction mode() picks; a
		// serializationConfig setting sets it again.
		channel = newChannel();
		( (StreamChannel)channel ).setSerializationConfig( OrchestraModelImpl.getInstance().newSerializer( declared( type, "serializer" ) ), mode() );
		// Runs before the settings are applied, so whatever the channel builds on creation sees
		// only its defaults.
		channel.onCreation( scenario );
		configured = !settings.isEmpty();
		// Applied in list order; a setting without '=' throws from substring, and a dotted setting
		// needs the object its getter returns to come from an earlier setting.
		for ( String setting : settings ) {
			int eq = setting.indexOf( '=' );
			apply( setting.substring( 0, eq ), setting.substring( eq + 1 ) );
		}
	}

	/**
	 * Null when the type does not declare the key.
	 */
	String declared( String channelType, String key ) {
		return DECLARATION.getProperty( "channel." + channelType + "." + key );
	}

	private Channel newChannel() throws Exception {
		// The config class needs a public (String, long) constructor; the pre-increment gives the
		// first channel element number 1, and check's copy takes the next number.
		Channel result = (Channel)Class.forName( declared( type, "config" ) ).getConstructor( String.class, long.class ).newInstance( scenario.getId(), ++elementCount );
		result.setName( "demo" + elementCount );
		result.setChannelTypeName( type );
		return result;
	}

	SerializerMode mode() {
		// Only File.Outbound writes; for every other type serializers and stream steps go to
		// INGOING.
		return type.equals( "File.Outbound" ) ? SerializerMode.OUTGOING : SerializerMode.INGOING;
	}

	/**
	 * name=value through the setter setName; "a.b=v" sets b on what getA() returns. Host options
	 * (seconds) are kept aside.
	 */
	void apply( String name, String value ) throws Exception {
		// A config that is not a StreamChannel fails here with ClassCastException, even for the
		// seconds option.
		StreamChannel streamChannel = (StreamChannel)channel;
		// Only listen reads seconds; it never reaches the channel.
		if ( name.equals( "seconds" ) ) {
			options.put( name, value );
		} else if ( name.equals( "serializationConfig" ) ) {
			streamChannel.setSerializationConfig( OrchestraModelImpl.getInstance().newSerializer( value ), mode() );
		} else if ( name.equals( "streamSteps" ) ) {
			// A comma-separated list of names, each used for both arguments of a step; an empty
			// value still yields one step named "", since "".split(",") returns one empty string.
			List<StreamStepConfig> steps = new ArrayList<>();
			for ( String step : value.split( "," ) ) {
				steps.add( new StreamStepConfig( step, step ) );
			}
			streamChannel.setStreamSteps( steps, mode() );
		} else if ( name.contains( "." ) ) {
			// Only the first dot splits: lockMethodConfig.lockFilePattern=dir.lck calls
			// getLockMethodConfig() and then setLockFilePattern on its result, so lockMethodConfig
			// must be set earlier; a null result makes set throw NullPointerException.
			int dot = name.indexOf( '.' );
			Object target = channel.getClass().getMethod( "get" + capitalized( name.substring( 0, dot ) ) ).invoke( channel );
			set( target, name.substring( dot + 1 ), value );
		} else {
			set( channel, name, value );
		}
	}

	private void set( Object target, String name, String value ) throws Exception {
		// The first public one-argument setX that getMethods returns wins; that order is
		// unspecified, so among overloaded setters any may be picked.
		for ( Method method : target.getClass().getMethods() ) {
			if ( method.getName().equals( "set" + capitalized( name ) ) && method.getParameterCount() == 1 ) {
				// Both raw and generic parameter types are passed, since Reference settings are
				// told apart by their type argument.
				method.invoke( target, convert( method.getParameterTypes()[0], method.getGenericParameterTypes()[0], value ) );
				return;
			}
		}
		throw new IllegalArgumentException( "no setting " + name + " in " + target.getClass().getSimpleName() );
	}

	/**
	 * Numeric cases throw NumberFormatException on bad text, and each reference case adds a new
	 * element to the scenario on every call.
	 */
	private Object convert( Class<?> parameterType, Type genericType, String value ) throws Exception {
		if ( parameterType == String.class ) {
			return value;
		} else if ( parameterType == int.class ) {
			return Integer.parseInt( value );
		} else if ( parameterType == long.class ) {
			return Long.parseLong( value );
		} else if ( parameterType == boolean.class ) {
			// Any text other than true, in any case, gives false.
			return Boolean.parseBoolean( value );
		} else if ( parameterType == Duration.class ) {
			// Numbers are seconds: cleanupDuration=30 gives a 30-second Duration.
			return new Duration( Long.parseLong( value ), TimeUnit.SECOND );
		} else if ( parameterType == PeriodicallyTimerBase.class ) {
			// A timer setting becomes a periodic timer every N seconds; timing=5 shows as "every 5
			// SECOND".
			return new PeriodicallyTimer( "PeriodicallyTiming", -1, new Duration( Long.parseLong( value ), TimeUnit.SECOND ) );
		} else if ( parameterType == StreamSplitterConfig.class ) {
			return new StreamSplitterConfig( value );
		} else if ( parameterType == LockMethodConfig.class ) {
			// The value is a lock method id mapped through the declaration to a class with a
			// public no-argument constructor, as in lockMethodConfig=checkLockFile.
			String configClass = DECLARATION.getProperty( "lockMethod." + value + ".config" );
			if ( configClass == null ) {
				throw new IllegalArgumentException( "unknown lock method " + value );
			}
			return Class.forName( configClass ).getConstructor().newInstance();
		} else if ( parameterType == NamedReference.class ) {
			// Split at the first colon into user and password: userCredentials=bob:pw adds a
			// credential element and returns a reference named bob; a value without a colon throws
			// StringIndexOutOfBoundsException.
			int colon = value.indexOf( ':' );
			Credential credential = new Credential( value.substring( 0, colon ), value.substring( colon + 1 ) );
			Reference<Credential> ref = scenario.add( "credential" + ( ++elementCount ), value.substring( 0, colon ), credential );
			return new NamedReference<>( value.substring( 0, colon ), ref );
		} else if ( parameterType == Reference.class ) {
			Type element = ( (ParameterizedType)genericType ).getActualTypeArguments()[0];
			if ( element == MessageMapping.class ) {
				return scenario.add( "mapping" + ( ++elementCount ), value, new MessageMapping( value, value.endsWith( "-through" ) ) );
			}
			FileEnvironmentEntry entry = new FileEnvironmentEntry( value, value.startsWith( "smb://" ) ? "SMB" : "LOCAL" );
			return scenario.add( "directory" + ( ++elementCount ), value, entry );
		}
		throw new IllegalArgumentException( "cannot convert " + value + " to " + parameterType.getSimpleName() );
	}

	private static String capitalized( String name ) {
		// "pattern" becomes "Pattern"; an empty name throws StringIndexOutOfBoundsException.
		return Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
	}

	public Object newRuntime() throws Exception {
		// A fresh runtime instance per call, from the declared runtime class's public no-argument
		// constructor.
		return Class.forName( declared( type, "runtime" ) ).getConstructor().newInstance();
	}

	/**
	 * Deploys, starts and runs the listener until Enter or seconds=N, then prints its state, resets
	 * it, prints it again, stops and undeploys.
	 */
	void listen() throws Exception {
		Class<?> runtimeClass = Class.forName( declared( type, "runtime" ) );
		// Invoked with a null target, so onDeploy and onUnDeploy must be static methods taking a
		// Channel; deploying happens before the listener exists.
		runtimeClass.getMethod( "onDeploy", Channel.class ).invoke( null, channel );
		InboundChannel listener = (InboundChannel)newRuntime();
		listener.init( channel );
		// The publisher is assigned before start; ProcessEngine keeps the listener so it can send
		// answers back to it.
		listener.assignEventPublisher( new ProcessEngine( listener ) );
		listener.start();
		// seconds=N sleeps N × 1000 ms; otherwise one byte from standard input ends the wait.
		if ( options.containsKey( "seconds" ) ) {
			Thread.sleep( Long.parseLong( options.get( "seconds" ) ) * 1000 );
		} else {
			System.out.println( "listening; press Enter to stop" );
			System.in.read();
		}
		System.out.println( "state: " + listener.getState() );
		// State is printed before and after the reset, so the reset's effect shows.
		listener.resetAdapterState();
		System.out.println( "state after reset: " + listener.getState() );
		listener.stop();
		runtimeClass.getMethod( "onUnDeploy", Channel.class ).invoke( null, channel );
		ServiceRegistry.getServiceInstance( "TimerService", TimerFactoryImpl.class ).shutdown();
	}

	/**
	 * The process engine: prints each event and answers it, once its transaction has committed,
	 * when the channel acquired a response.
	 */
	static class ProcessEngine implements EventPublisher {
		private final InboundChannel listener;

		ProcessEngine( InboundChannel listener ) {
			this.listener = listener;
		}

		/**
		 * Prints every event; only one carrying response info is answered, and only through the
		 * transaction member below.
		 */
		@Override
		public void publishEvent( FiredEvent event, ChannelQOSLevel requiredQOS ) {
			System.out.println( "event from " + event.getChannelName() + ": " + event.getEventProperties() );
			Serializable token = event.getResponseInfo();
			if ( token != null ) {
				// Registered with the current thread's runtime context, so the SUCCESS answer with
				// the event's properties and token is sent from commit, not when the event is
				// published; nothing is sent unless commit runs.
				RuntimeContext.obtainContext().registerMember( new TransactionAdapter() {
					@Override
					public void commit() {
						System.out.println( "answering event " + token );
						listener.onResponseMessage( ProcessSignal.SUCCESS, event.getEventProperties(), token );
					}
				} );
			}
		}
	}

	/**
	 * Starts the channel and calls it once with the arguments; MSG=text becomes a message and
	 * MSG.prop=value sets its properties.
	 */
	void load( Map<String, String> arguments ) throws Exception {
		OutboundChannel adapter = (OutboundChannel)newRuntime();
		adapter.setName( channel.getQualifiedName() );
		adapter.init( channel );
		adapter.start();
		Map<String, Object> props = new HashMap<>();
		MessageImpl message = null;
		if ( arguments.containsKey( "MSG" ) ) {
			// MSG becomes a message whose content is the UTF-8 bytes of the text.
			message = new MessageImpl( new QName( "Message" ), arguments.get( "MSG" ).getBytes( StandardCharsets.UTF_8 ) );
			props.put( "MSG", message );
		}
		for ( Map.Entry<String, String> argument : arguments.entrySet() ) {
			// MSG.x sets property x on the message only when MSG was given; without it the MSG.x
			// argument goes into props as a plain string.
			if ( argument.getKey().startsWith( "MSG." ) && message != null ) {
				message.getProperties().set( argument.getKey().substring( 4 ), argument.getValue() );
			} else if ( !argument.getKey().equals( "MSG" ) ) {
				props.put( argument.getKey(), argument.getValue() );
			}
		}
		// A failing call is printed, and the state is still printed and the adapter stopped.
		try {
			System.out.println( "result: " + adapter.serveMethod( props, false ) );
		} catch ( Exception e ) {
			System.out.println( "failed: " + e );
		}
		System.out.println( "state: " + adapter.getState() );
		adapter.stop();
	}

	/**
	 * What the designer does with a channel: settings, references, parameters, validation,
	 * documentation, and a copy.
	 */
	void check( Channel target ) throws Exception {
		printSettings( target );
		List<Reference<?>> references = new ArrayList<>();
		target.getReferenceElements( scenario, references );
		System.out.println( "references: " + references );
		List<NamedReference<?>> namedReferences = new ArrayList<>();
		target.getNamedReferences( scenario, namedReferences );
		System.out.println( "named references: " + namedReferences.stream().map( NamedReference::getName ).toList() );
		System.out.println( "parameters: " + target.getParameters() );
		// The validator is declared under the config's fully qualified class name, not under the
		// channel type.
		ChannelValidator validator = (ChannelValidator)Class.forName( DECLARATION.getProperty( "validator." + target.getClass().getName() ) ).getConstructor().newInstance();
		ValidationResult result = new ValidationResult();
		validator.validateChannel( scenario, target, result );
		System.out.println( "validation:\n" + result );
		// Emitted only for types that declare a docu class, wrapped in one documentation element
		// and collected into a string.
		if ( declared( type, "docu" ) != null ) {
			DocuTypeEmitter emitter = (DocuTypeEmitter)Class.forName( declared( type, "docu" ) ).getConstructor().newInstance();
			StringWriter text = new StringWriter();
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter( text );
			writer.writeStartElement( "documentation" );
			emitter.emitTypeInfo( null, scenario, writer, target );
			writer.writeEndElement();
			writer.close();
			System.out.println( "documentation: " + text );
		}
		// The copy target comes from newChannel, so it takes the next element number and a
		// different name.
		if ( target.supportsCopy() ) {
			Channel copy = newChannel();
			target.copyState( scenario, copy );
			System.out.println( "copy:" );
			printSettings( copy );
		}
	}

	private static void printSettings( Channel target ) throws Exception {
		// Sorted by getter name; for each SerializerMode value, serializer and steps are added
		// under keys such as "serializationConfig INGOING".
		Map<String, String> settings = getters( target );
		for ( SerializerMode mode : SerializerMode.values() ) {
			StreamChannel streamChannel = (StreamChannel)target;
			settings.put( "serializationConfig " + mode, shown( streamChannel.getSerializationConfig( mode ) ) );
			settings.put( "streamSteps " + mode, shown( streamChannel.getStreamSteps( mode ) ) );
		}
		settings.forEach( ( name, value ) -> System.out.println( "  " + name + " = " + value ) );
	}

	private static Map<String, String> getters( Object target ) throws Exception {
		Map<String, String> values = new TreeMap<>();
		for ( Method method : target.getClass().getMethods() ) {
			String name = method.getName();
			// Public no-argument get and is methods, without those Object declares such as
			// getClass; keys keep their prefix, as in getLockTryCount.
			if ( method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class && ( name.startsWith( "get" ) || name.startsWith( "is" ) ) ) {
				values.put( name, shown( method.invoke( target ) ) );
			}
		}
		return values;
	}

	/**
	 * A named reference prints as its name, a directory reference with its path, a value without
	 * a toString of its own (a lock method's config, a serializer's, a timing) as its getters.
	 */
	private static String shown( Object value ) throws Exception {
		// Named references are checked first; any other reference is loaded through the scenario
		// its id names, and only one that loads as a file entry gets its path, the rest fall
		// through to the later cases.
		if ( value instanceof NamedReference<?> named ) {
			return named.getName();
		} else if ( value instanceof Reference<?> ref && ProcessScenario.byId( ref.getProcessScenarioID() ).load( ref ) instanceof FileEnvironmentEntry entry ) {
			return ref + " (" + entry.getFilepath() + ")";
		} else if ( value instanceof List<?> list ) {
			List<String> items = new ArrayList<>();
			for ( Object item : list ) {
				items.add( shown( item ) );
			}
			return items.toString();
		} else if ( value == null || value.getClass().getMethod( "toString" ).getDeclaringClass() != Object.class ) {
			return String.valueOf( value );
		}
		// A default LockMethodConfig prints as LockMethodConfig followed by a sorted map with
		// getDisplayName, getLockMethodId=lockFile, getLockTryCount=4 and getWaitMillis=100.
		return value.getClass().getSimpleName() + getters( value );
	}

	/**
	 * Opens the type's editor on the channel, read as a new one unless settings were given; OK
	 * writes it back and prints what check prints.
	 */
	void edit() throws Exception {
		// Released from windowClosed, which follows every dispose (OK, Cancel, or closing the
		// window under DISPOSE_ON_CLOSE), so edit returns, and main exits, only once the frame is
		// gone.
		CountDownLatch closed = new CountDownLatch( 1 );
		// The UI is built on the event thread; an exception there is wrapped and surfaces from
		// invokeAndWait as InvocationTargetException.
		SwingUtilities.invokeAndWait( () -> {
			try {
				JFrame frame = new JFrame( "Edit " + type );
				Editor.setMainFrame( frame );
				FormChannelEditor editor = (FormChannelEditor)Class.forName( declared( type, "editor" ) ).getConstructor().newInstance();
				editor.open( channel, scenario, !configured );
				JButton ok = new JButton( "OK" );
				JButton cancel = new JButton( "Cancel" );
				ok.addActionListener( e -> {
					try {
						// save writes the editor's fields into the channel before check prints it;
						// a failure is printed and the frame is disposed anyway.
						editor.save();
						check( channel );
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
					frame.dispose();
				} );
				cancel.addActionListener( e -> frame.dispose() );
				frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
				frame.addWindowListener( new WindowAdapter() {
					@Override
					public void windowClosed( WindowEvent e ) {
						closed.countDown();
					}
				} );
				JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
				buttons.add( ok );
				buttons.add( cancel );
				frame.getContentPane().add( editor, BorderLayout.CENTER );
				frame.getContentPane().add( buttons, BorderLayout.SOUTH );
				frame.pack();
				frame.setVisible( true );
			} catch ( Exception e ) {
				throw new IllegalStateException( e );
			}
		} );
		closed.await();
	}
}
