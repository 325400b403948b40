package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.ScenarioElement;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.modell.StreamStepDescriptor;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ExtendedMessageDeSerializer;
import emds.epi.decl.server.communicationengine.InboundStreamStep;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.decl.server.communicationengine.StreamSplitter;
import emds.epi.decl.server.communicationengine.StreamSplitterFactory;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageList;
import emds.epi.decl.server.message.MessageListFactory;
import emds.epi.decl.server.message.MessageStore;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.adapter.comon.StreamSplitterFactoryImpl;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.LocalizedStringRepository;
import emds.util.LogHelper;
import emds.util.MyBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements a wrapper for a {@link MessageDeSerializer}. It represents
 * the input sequence for a single channel. The configuration is
 * described by a {@link MessageSerializationConfig} and a {@link List} of
 * {@link StreamStepConfig}. It creates instances of {@link Message} type. In detail, the following steps are
 * executed to create a Message
 * <p>
 * <li>Create InboundStreamChain using MessageSerializationConfig and List of StreamStepConfig</li>
 * <li>wrap the InputStream in this chain</li>
 * <li>call messageDeSerializer.createMessageFromStream with this InputStream</li>
 * <p>
 * The returned object is a {@link Message} instance, or a {@link MessageList} if the
 * deserializer is an {@link ExtendedMessageDeSerializer} or a stream splitter is configured.
 * 
 */
public class StreamDeserializer implements MessageReader {

	/**
	 * Provides the scenario ID and is passed to each filter step's configure.
	 */
	private ScenarioElement channelConfig;

	/**
	 * The message deserializer instance which creates the message from the
	 * input stream
	 */
	private MessageDeSerializer messageDeSerializer = null;

	private List<InboundStreamStep> filterSteps;
	private StreamSplitter streamSplitter;

	/**
	 * Constructor. The configuration is extracted from the <code>channelConfig</code> object.
	 * 
	 * @param channelConfig
	 *            the owning scenario element
	 * @param deserializerConfig
	 *            an MessageSerializationConfig implementation
	 * @param inputFilters
	 *            the filter steps
	 * @param splitterConfig
	 *            the stream splitter configuration, may be null
	 * @throws EpiBaseException
	 */
	public StreamDeserializer(final ScenarioElement channelConfig,
			final MessageSerializationConfig deserializerConfig,
			final List<StreamStepConfig> inputFilters, StreamSplitterConfig splitterConfig) throws EpiBaseException {
		this.channelConfig = channelConfig;
		String scenarioId = this.channelConfig.getProcessScenarioID();
		
		// create the message DeSerializer instance and completely configure
		// it
		MessageSerializerFactory serializerFactory = MessageSerializerFactoryImpl
				.getInstance();
		messageDeSerializer = serializerFactory.createMessageDeSerializer(
				scenarioId, deserializerConfig);

		// create the filter steps
		this.filterSteps = getFilterSteps(inputFilters);
		
		// create stream splitter if configured
		if ( splitterConfig != null ) {
			// Without a splitter config this stays null, and read0 produces a single message
			// unless the deserializer is extended.
			StreamSplitterFactory splitterFactory = StreamSplitterFactoryImpl
					.getInstance();
			streamSplitter = splitterFactory.createStreamSplitter(scenarioId, splitterConfig);
		}
	}

	/**
	 * Builds one step per config by reflection, in list order, and that order is the wrapping
	 * order in buildStreamChain. The runtime class needs a public no-argument constructor. A
	 * missing class gets its own message; any other failure becomes the generic instantiation
	 * error.
	 */
	private List<InboundStreamStep> getFilterSteps(
			final List<StreamStepConfig> inputFilters) throws EpiBaseException {
		List<InboundStreamStep> steps = new ArrayList<InboundStreamStep>();
		InboundStreamStep step = null;
		OrchestraModel orchestraModel = OrchestraModelImpl.getInstance();

		try {
			// An empty list yields no steps, and reads then use the raw buffered stream.
			for (StreamStepConfig stepConfig : inputFilters) {
				String stepDescriptorName = stepConfig
						.getStepDescriptorName();
				StreamStepDescriptor stepDescriptor = orchestraModel
						.lookupStreamStepDescriptor(stepDescriptorName);
				String runtimeClassName = stepDescriptor.getRuntimeClassName();
				Class<?> cls = Class.forName(runtimeClassName);
				step = (InboundStreamStep) cls.newInstance();
				step.configure(stepConfig, channelConfig);
				steps.add(step);
			}
			return steps;
		} catch (ClassNotFoundException cnfe) {
			LogHelper.logError("Failed to create InboundStreamChain", cnfe);
			throw new ConfigurationException(
					LocalizedStringRepository.get(
							"exception.class_not_found_{0}", new Object[]{cnfe}));
		} catch (Exception e) {
			LogHelper.logError("Failed to create InboundStreamChain", e);
			throw new ConfigurationException(LocalizedStringRepository.get(
					"exception.instantiation_failure"), e);
		}
	}

	/**
	 * Read a Message from the inputStream parameter.
	 * 
	 * @param inStream
	 *            the input stream to read the data from
	 * @param optimizeForMassData
	 *            the optimization mode
	 * @param messageProps
	 * 			  the {@link Map} to receive the message properties
	 * @throws IOException
	 */
	@Override
	public Object read(InputStream inStream, boolean optimizeForMassData, final Map<String, String> messageProps) throws EpiBaseException, IOException {
		// Only IOException and EpiBaseException notify the filters; each filter gets onError and
		// the same exception is rethrown. Runtime exceptions skip onError.
		try {
			InputStream input = new MyBufferedInputStream(inStream);
			return read0(input, optimizeForMassData, messageProps);
		} catch (IOException e) {
			for (InboundStreamStep filter : filterSteps) {
				filter.onError(e);
			}
			throw e;
		} catch (EpiBaseException e) {
			for (InboundStreamStep filter : filterSteps) {
				filter.onError(e);
			}
			throw e;
		}
	}

	private Object read0(InputStream inStream, boolean optimizeForMassData, final Map<String, String> messageProps) throws EpiBaseException, IOException {
		MessageStore messageStore = ServiceRegistry.getServiceInstance("MessageStore", MessageStore.class);
		MessageListFactory messageListFactory = messageStore.getMessageListFactory();
		// the filename is passed on as message property of the created messages
		String filename = messageProps.get("FILENAME");
		// The extended deserializer takes precedence over a configured splitter. It receives the
		// filter steps itself, so no chain is built and no pre or post hooks run here.
		if ( messageDeSerializer instanceof ExtendedMessageDeSerializer) {
			// if the deserializer is of extended capabilities, let it read the messages itself
			ExtendedMessageDeSerializer extendedDeSerializer = (ExtendedMessageDeSerializer)messageDeSerializer;
			List<Message> messages = extendedDeSerializer.readMessagesFromStream(inStream, filterSteps, messageProps, optimizeForMassData);
			MessageList msgList = messageListFactory.createAnonymousMessageList();
			for (Message msg : messages) {
				// A new map for each message, so entries do not share property maps.
				Map<String,String> props = new HashMap<String, String>();
				props.put("FILENAME", filename);
				msgList.add(msg, props);
			}
			return msgList;
		} else if ( streamSplitter != null ) {
			// The splitter reads the filtered stream, not the raw input.
			InputStream in = buildStreamChain(inStream);
			// call onPreProcessing
			for (InboundStreamStep filter : filterSteps) {
				// No message exists yet, so the hook receives null.
				filter.onPreProcessing(null);
			}
			
			streamSplitter.start(in);
			MessageList msgList = messageListFactory.createAnonymousMessageList();
			// next returns null when the input is exhausted; each part becomes one message, so an
			// input with no parts gives an empty list.
			for (in = streamSplitter.next(); in != null; in = streamSplitter.next()) {
				Message msg =  messageDeSerializer.createMessageFromStream(in,	messageProps, optimizeForMassData );
				Map<String,String> props = new HashMap<String, String>();
				props.put("FILENAME", filename);
				msgList.add(msg, props);
			}
			for(int msgIdx=0; msgIdx < msgList.size(); msgIdx++){
				msgList.addProperty(msgIdx, "FILENAME", filename);
			}
			// call onPostProcessing
		    for (InboundStreamStep filter : filterSteps) {
		      // Several messages were produced, so null is passed rather than any single one.
		      filter.onPostProcessing(null);
		    }
			return msgList;
			
		} else {
			// The chain is built before onPreProcessing runs, and reading starts only after every
			// filter's hook.
			InputStream in = buildStreamChain(inStream);

			// call onPreProcessing
			for (InboundStreamStep filter : filterSteps) {
				filter.onPreProcessing(null);
			}

			// create the message object from the prepared stream chain
			Message msg = messageDeSerializer.createMessageFromStream(in,
					messageProps, optimizeForMassData);

			// call onPostProcessing
			for (InboundStreamStep filter : filterSteps) {
				filter.onPostProcessing(msg);
			}
			return msg;
		}
	}

	/**
	 * Each step wraps the stream returned by the previous one. For steps [A, B], the deserializer
	 * reads B's stream around A's around the input.
	 */
	private InputStream buildStreamChain(InputStream in) throws EpiBaseException {
		// create a filter chain
		for (InboundStreamStep filterStep : filterSteps) {
			in = filterStep.getInputStream(in);
		}
		return in;
	}
}
