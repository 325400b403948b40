/*
 * Outbound channel that answers a call by reading each file in a configured directory whose name
 * matches a pattern and returning the results as a message list. init must run first: it takes the
 * MultiFileLoaderConfig and builds the deserializer and the inbound stream chain. serveMethod
 * fills the pattern from the call arguments, resolves the directory, lists the matching files and
 * hands each to readMessage, which reads it under the inherited file locker and then runs the
 * configured success or error action. The read and error counters and the last error live in
 * inherited fields and are reported by getState.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.ConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageList;
import emds.epi.decl.server.message.MessageListFactory;
import emds.epi.decl.server.message.MessageStore;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.util.ResourceHelper;
import emds.util.LocalizedStringRepository;
import emds.util.ParameterParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MultiFileLoaderChannel extends AbstractFileReader implements OutboundChannel
{
	
	//--- BEGIN ----------- implement AbstractFileReader abstract methods --------------------------
	
	@Override
	protected MultiFileLoaderConfig getConfiguration() {
		return configuration;
	}
	
	//--- END ------------- implement AbstractFileReader abstract methods --------------------------
	
	
	//configuration
	private MultiFileLoaderConfig configuration;
	
	//multiple file loader attributes
	private MessageDeSerializer messageDeserializer = null;
	private InboundStreamChain inboundStreamHandler;

	/**
	 * Initialisiert den Adapter
	 *
	 * @param config	serviceConfiguration The configuration for the service
	 */

	public void init(Channel config) throws EpiBaseException
	{
		// The cast fails unless the channel is a MultiFileLoaderConfig; the field is set before
		// super.init so getConfiguration already returns it during that call.
		configuration = (MultiFileLoaderConfig)config;
		super.init(configuration);
		
		MessageSerializationConfig deserializerConfig = configuration.getSerializationConfig(SerializerMode.INGOING);
        MessageSerializerFactory serializerFactory = MessageSerializerFactoryImpl.getInstance();

        messageDeserializer = serializerFactory.createMessageDeSerializer(configuration.getProcessScenarioID(), deserializerConfig);
        
        //
        // Initialisiere Stream-FilterSteps
        //
        List<StreamStepConfig> inputFilters = configuration.getStreamSteps(SerializerMode.INGOING);
		// The chain gets the ingoing stream steps and the deserializer built above; readMessage
		// reads each file through it.
		inboundStreamHandler = new InboundStreamChain(messageDeserializer, inputFilters, configuration);
	}
	
	//
	// ----- BEGIN EPI OutboundChannel INTERFACE METHODS    ------------------------------------
	//

	protected Message readMessage(OrchestraFile fileInProcess, String origFilename, Map<String, String> props, 
			boolean forMassData)
	{
		//read using input streams and messagereaders supplied by configuration
        InputStream in = null;
		// Returns the message, or null when the lock cannot be obtained or reading fails. Stream
		// and lock are released before the success action, so this reader no longer holds the file
		// when it is deleted, renamed or moved. An exception from the success action also lands in
		// the catch block, so the file then counts as an error and the error action is tried.
		try
		{
			in = fileLocker.tryLockedInputStream(fileInProcess, origFilename);
			// The file is skipped without changing counters or running any action.
			if (in == null) {
			    return null; // file currently used by another thread?
			}
			Message msg = inboundStreamHandler.readMessageFromStream(in, props, forMassData, null);
			ResourceHelper.close(in);
			fileLocker.release();

			// read successful, process file (delete, rename or move)
			processAction(fileInProcess, configuration.getSuccessAction(), configuration.getSuccessSuffix(),
			                                                               configuration.getMoveDirSuccess());
			processedFiles++;
            return msg;
		}
		catch (Exception e)
		{
			ResourceHelper.close(in);
			fileLocker.release();

			// Only the latest failure is kept; getState reports it.
			lastError = e.getLocalizedMessage();
			errorFiles++;
			
			// error occurred, process file (delete, rename or move)
			// we ignore errors from processAction since we later cannot handle the file in the source directory
			try {
                processAction(fileInProcess, configuration.getErrorAction(), configuration.getErrorSuffix(),
                                                                             configuration.getMoveDirError());
            }
            catch (Exception e1) {
                logger.log(Level.WARNING, LocalizedStringRepository.get("exception.failed_to_process_error_action_on_{0}", 
                    new Object[] {origFilename}), e1);
            }
			logger.log(Level.WARNING, LocalizedStringRepository.get("exception.could_not_read_{0}", 
			    new Object[] {origFilename}), e);
		}
		return null;
	}
	
    /**
     * add entries as sub-directory to a filesystem entry
     */
    private static OrchestraFile extendPath(OrchestraFile baseDirEntry, String relativePath) 
        throws IOException {
        // Walks the path one '/'-separated segment at a time, creating an entry per directory and
        // one for the last segment, and refuses '..'; "in/sub" yields base/in and then
        // base/in/sub. A '/' at position 0 ends the loop and stays in the last segment.
        OrchestraFile result = baseDirEntry;
        int splitPos = relativePath.indexOf('/');
        while (splitPos > 0) {
            String dirName = relativePath.substring(0, splitPos);
            relativePath = relativePath.substring(splitPos + 1);
            
            checkPathSegment(dirName);
            result = result.createEntry(dirName);
            splitPos = relativePath.indexOf('/');
        }        
        checkPathSegment(relativePath);
        return result.createEntry(relativePath);
    }
    
    /**
     * Only a segment that is exactly '..' after trimming is refused; other names pass unchanged.
     */
    private static void checkPathSegment(String segment) throws IOException {
        if ("..".equals(segment.trim())) {
            throw new IOException("path may not leave the base directory: " + segment);
        }
    }
    
    @Override
    public Map<String, Object> serveMethod(Map<String, Object> arguments, boolean optimizeForMassData) 
        throws EpiBaseException
    {
        MessageStore messageStore = ServiceRegistry.getServiceInstance(
                "MessageStore", MessageStore.class);

        MessageListFactory messageListFactory = messageStore.getMessageListFactory();
        
        // Calls are refused unless the adapter is started.
        if (! isStarted) {
            throw new TechnicalException(LocalizedStringRepository.get(
                    "exception.adapter_is_currently_not_running"), false);
        }
        
        try {
            String unparsedPattern = configuration.getPattern();
            
            ParameterParser patternParser = new ParameterParser(unparsedPattern);
            // Call arguments are filled into the configured pattern first, so the directory split
            // below works on the filled text.
            String sPattern = patternParser.buildText(arguments);

            int splitPos = sPattern.lastIndexOf('/');
            String relativePath = null;
            if (splitPos >= 0) {
                if (splitPos == 0) {
                    throw new ConfigurationException(
                            LocalizedStringRepository.get("exception.pattern_may_not_start_with_/"));
                }
                relativePath = sPattern.substring(0, splitPos);
                sPattern = sPattern.substring(splitPos + 1);
            }
            
            String patternName;
            // Wildcard text becomes a regex. Dots are escaped before '*' turns into ".*", since
            // otherwise the dot that ".*" adds would be escaped too; "*.csv" becomes ".*\.csv".
            if (configuration.isSimplePattern()) {
                patternName = "simple pattern " + sPattern;
                // convert to java regex
                sPattern = sPattern.replace(".", "\\.");
                sPattern = sPattern.replace("*", ".*");
                // '?' becomes ".", so it matches exactly one character.
                sPattern = sPattern.replace("?", ".");
                
            } else {
                patternName = "pattern " + sPattern;
            }
            
            Reference<FileEnvironmentEntry> baseDirRef = configuration.getBaseDirectory();

            // The configured base directory reference is resolved first; any relative part from
            // the pattern is then created beneath it.
            OrchestraFile baseDirEntry = getDirPath(baseDirRef);
            if (relativePath != null) {
                baseDirEntry = extendPath(baseDirEntry, relativePath);
            }
            String dirPath = baseDirEntry.getAbsolutePath();
            
            logger.log(Level.INFO, "reading files matching " + patternName + 
                            " from external directory " + dirPath);
 
            // The locker is pointed at the directory actually searched before any file is read
            // through it.
            fileLocker.init(baseDirEntry);
            long lStart = System.currentTimeMillis();
            
            // An invalid regex throws PatternSyntaxException, which becomes a
            // ConfigurationException below.
            Pattern pattern = Pattern.compile(sPattern);
            // The configured search depth is passed to listFiles together with the compiled
            // pattern.
            List<OrchestraFile> listOfFiles = baseDirEntry.listFiles(pattern, configuration.getSearchDepth());
            MessageList msglist = messageListFactory.createAnonymousMessageList();
           
            for (OrchestraFile fileInProcess:listOfFiles) 
            {
                String origFilePath = fileInProcess.getAbsolutePath();
                String origFilename = fileInProcess.getName();
                
                //set message-properties for file
                Map<String, String> messageprops = new HashMap<String, String>();
                // Each message carries the channel name as originator plus the file's name and
                // absolute path.
                messageprops.put("ORIGINATOR", name.toString());
                messageprops.put("FILENAME", origFilename);
                messageprops.put("FILENAMEFULL", origFilePath); 

                //create message including content from file 
                Message msg = readMessage(fileInProcess, origFilename, messageprops, optimizeForMassData);
                // Files locked elsewhere or failing to read come back as null and are left out;
                // each added message carries its file name as a list property.
                if (msg != null)
                {
                    Map<String, String> listProperties = new HashMap<String, String>();
                    listProperties.put("FILENAME", origFilename);
                    msglist.add(msg, listProperties);
                }
            }
            
            // The duration is logged in whole seconds by integer division, so 2500 ms logs 2.
            long lDauer = System.currentTimeMillis() - lStart;
            logger.info("imported files. Duration: " + (lDauer / 1000));

            Map<String,Object> result = new HashMap<String,Object>();
            result.put("MSGLIST", msglist);
            return result;
        } catch (IOException e) {
            // I/O failures, including a '..' segment refused by checkPathSegment, are stored as
            // the last error and rethrown as TechnicalException.
            lastError = e.getLocalizedMessage();
            throw new TechnicalException(LocalizedStringRepository.get(
                "exception.could_not_process_file"), e, true);
        }
        catch(PatternSyntaxException pse)
        {
        	lastError = pse.getLocalizedMessage();
        	throw new ConfigurationException(pse);
        }
    }
    
	//
	// ----- END EPI OutboundChannel INTERFACE METHODS    ------------------------------------
	//

    @Override
    public AdapterState getState()
    {
	    // State 1 means started and 0 stopped; counters and the last error are added only while
	    // started. The base directory detail is looked up in either state, and a failing landscape
	    // lookup only leaves that detail out.
	    AdapterState adapterState = new AdapterState();
        AdapterDetailList details = new AdapterDetailList();

        adapterState.setAdapterState(isStarted ? 1 : 0);
        if (isStarted) {
            details.addAdapterDetail("Info", "Mode", "started");
            details.addAdapterDetail("Info", "Starttime", startedAt);
            details.addAdapterDetail("Info", "Successfully read files", processedFiles);
            details.addAdapterDetail("Info", "Erroneous files", errorFiles);
            if (lastError != null) {
                adapterState.setLastError(lastError);
            }
        }
        
        try {
            // directory where files are taken from
            LandscapeDirectory landscape = ServiceRegistry.getServiceInstance(
                "LandscapeDirectory", LandscapeDirectory.class);  

            Reference<FileEnvironmentEntry> baseDirRef = configuration.getBaseDirectory();
            if (baseDirRef != null) {

                // can this connectionfactory be cached? (changes if baseDirRef changes)
                ConnectionFactory connectionFactory = landscape.getConnectionFactory(
                	baseDirRef, ConnectionFactory.class);
                                	
                FileEnvironmentEntry fileEntry = (FileEnvironmentEntry) connectionFactory.getEntry();
                details.addAdapterDetail("Info", "basedirectory", 
                        fileEntry.getFilepath());
            }
        }
        catch (EpiBaseException e) {
            // ignore any problems connecting to landscape directory here
        }

        adapterState.setDetailInfo(details.getData());
	    return adapterState;
	}

}
