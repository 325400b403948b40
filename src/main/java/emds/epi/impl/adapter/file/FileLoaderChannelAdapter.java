/*
 * Answers on-demand read requests for a FileLoaderChannel. init builds a StreamDeserializer from
 * the channel's inbound serializer, stream steps and splitter. serveMethod then requires a started
 * adapter and a FILEPATH entry, resolves the file against the base directory or a
 * protocol-specific file system, opens it through the inherited fileLocker and writes the
 * deserialized result back into the caller's map. The configured success or error action is
 * applied to the file afterwards. The counters and lastError it updates are reported by getState.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.ConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.message.MessageList;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.epi.impl.util.ResourceHelper;
import emds.util.LocalizedStringRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FileLoaderChannelAdapter extends AbstractFileReader implements OutboundChannel
{
	/**
	 * Built once in init and reused for every request.
	 */
	private StreamDeserializer reader;
	private FileLoaderChannel configuration;

	@Override
	public void init(Channel config) throws EpiBaseException
	{
		this.configuration = (FileLoaderChannel) config;
		super.init(config);
		MessageSerializationConfig deserializerConfig = configuration.getSerializationConfig(SerializerMode.INGOING);
		List<StreamStepConfig> inputFilters = configuration.getStreamSteps(SerializerMode.INGOING);
		StreamSplitterConfig splitterConfig = configuration.getStreamSplitterConfig();
		this.reader = new StreamDeserializer(config,deserializerConfig,inputFilters,splitterConfig);
	}

	@Override
    protected FileLoaderChannel getConfiguration()
	{
		return configuration;
	}

	public Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException
	{
		if(!this.isStarted)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.adapter_is_currently_not_running"),false);
		}
		// The value is cast to String below, so a non-String FILEPATH fails with
		// ClassCastException before the try block.
		if(props.containsKey("FILEPATH") == false)
		{
			throw new TechnicalException(LocalizedStringRepository.get("exception.parameter_filepath_is_missing"),false);
		}
		String path = (String) props.get("FILEPATH");
		String fullpath = "";
		String filename = null;
		InputStream inStream = null;
		OrchestraFile file = null;
		try
		{
			// With a base directory, the locker works on that directory and the path is resolved
			// as an entry inside it.
			Reference<FileEnvironmentEntry> baseDirRef = configuration.getBaseDirectory();
			if(baseDirRef != null)
			{
				OrchestraFile baseDir = getDirPath(baseDirRef);
				fileLocker.init(baseDir);
				file  =baseDir.createEntry(path);
				// A path that leaves the base directory is reported as an IOException and follows
				// the same failure path as an unreadable file.
				if(!isWithinDirectory(baseDir, file, path))
				{
					throw new IOException("path " + path + " is outside of the base directory");
				}
				logger.log(Level.FINE,"using basepath {0} and path {1}", new Object[] {baseDir.getAbsolutePath(), path});
			}
			else
			{
				// A colon at index 3 or later marks a protocol prefix. For example,
				// "ftp:/in/a.xml" has its colon at 3, giving protocol FTP and path "/in/a.xml".
				// "C:\in\a.xml" has its colon at 1 and stays LOCAL with the whole path.
				String protocol = "LOCAL";
				if(path.indexOf(":") >= 3)
				{
					protocol = path.substring(0,path.indexOf(":")).toUpperCase();
					path = path.substring(path.indexOf(":") + 1);
					logger.log(Level.FINE,"inferred protocol {0}, using path {1}", new Object[] {protocol, path});
				}
				OrchestraModel modell = OrchestraModelImpl.getInstance();
				file = modell.getFileSystemFactory(protocol).createFile(path,configuration.getUserCredentials());
				fileLocker.init(file.getParentDirectory());
			}
			filename = file.getName();
			fullpath = file.getAbsolutePath();
    		// A null stream means the lock could not be obtained, which is reported below as the
    		// file being in use.
    		inStream = fileLocker.tryLockedInputStream(file,filename);
		}
		catch(IOException e)
		{
			lastError = e.getLocalizedMessage();
			throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_open_{0}",new Object[] {path}), e,true);
		}
		if(inStream == null)
		{
			lastError = "file " + filename + " is in use";
			throw new TechnicalException(lastError,true);
		}
		try
		{
			logger.log(Level.INFO,"reading message from external file {0}",fullpath);
			long localTimestamp = System.currentTimeMillis();
			Map<String,String> messageprops = new HashMap<String,String>();
			messageprops.put("ORIGINATOR", name.toString());
			messageprops.put("FILENAME", filename);
			messageprops.put("FILENAMEFULL", fullpath);
			// The caller's map is reused for output. Clearing it removes FILEPATH, so only MSG or
			// MSGLIST is returned.
			props.clear();
			Object result = reader.read(inStream,optimizeForMassData,messageprops);
			// The stream is closed and the lock released before the success action runs on the
			// file. Nulling inStream keeps the catch block from closing it a second time.
			ResourceHelper.close(inStream);
			inStream = null;
			fileLocker.release();
			if(result instanceof MessageList)
				props.put("MSGLIST", result);
			else
				props.put("MSG", result);
			// The elapsed milliseconds are logged in whole seconds through integer division; for
			// example, 1999 ms logs 1.
			long lDauer = (System.currentTimeMillis() - localTimestamp);
			logger.info("imported file. Duration: " + (lDauer/1000));
			processAction(file, configuration.getSuccessAction(), configuration.getSuccessSuffix(),configuration.getMoveDirSuccess());
			processedFiles++;
			return props;
		}
		catch(Exception e)
		{
			ResourceHelper.close(inStream);
			fileLocker.release();
			lastError = e.getLocalizedMessage();
			errorFiles++;
			try
            {
	            processAction(file, configuration.getErrorAction(), configuration.getErrorSuffix(), configuration.getMoveDirError());
            }
            catch(IOException e1)
            {
        		throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_process_error_action_on_{0}",new Object[] {fullpath}), e1,false);
            }
			if(e instanceof EpiBaseException)
				throw (EpiBaseException) e;
			else
				throw new TechnicalException(LocalizedStringRepository.get("exception.could_not_read_{0}",new Object[] {fullpath}), e,true);
		}
	}

	/**
	 * Any ".." segment, split on either slash, rejects the path; for example, "sub/../x.xml"
	 * fails. Otherwise the resolved absolute path must begin with the base directory's absolute
	 * path.
	 */
	private static boolean isWithinDirectory(OrchestraFile baseDir, OrchestraFile file, String path)
	{
		for(String segment : path.split("[/\\\\]"))
		{
			if("..".equals(segment))
				return false;
		}
		return file.getAbsolutePath().startsWith(baseDir.getAbsolutePath());
	}

    /**
     * State 1 means started and 0 means stopped; counters and the last error are only reported
     * while started. A failed LandscapeDirectory lookup is ignored, so the state is still
     * returned, just without the base directory detail.
     */
    public AdapterState getState()
	{
		AdapterState adapterState = new AdapterState();
		AdapterDetailList details = new AdapterDetailList();
		adapterState.setAdapterState(this.isStarted ? 1 : 0);
		if(this.isStarted)
		{
			details.addAdapterDetail("Info", "Mode", "started");
			details.addAdapterDetail("Info", "Starttime", startedAt);
			details.addAdapterDetail("Info", "Successfully read files", processedFiles);
			details.addAdapterDetail("Info", "Erroneous files",errorFiles);
			if(lastError != null)
				adapterState.setLastError(lastError);
		}
		try
        {
			LandscapeDirectory landscape = ServiceRegistry.getServiceInstance("LandscapeDirectory",LandscapeDirectory.class);
			Reference<FileEnvironmentEntry> baseDirRef = configuration.getBaseDirectory();
			if(baseDirRef != null)
			{
				ConnectionFactory connectionFactory = landscape.getConnectionFactory(baseDirRef, ConnectionFactory.class);
				FileEnvironmentEntry fileEntry = (FileEnvironmentEntry) connectionFactory.getEntry();
				details.addAdapterDetail("Info", "basedirectory", fileEntry.getFilepath());
			}

        }
        catch(EpiBaseException e1)
        {
        }
		adapterState.setDetailInfo(details.getData());
		return adapterState;
	}
}
