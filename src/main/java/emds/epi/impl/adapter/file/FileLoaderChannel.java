/*
 * Holds the settings of a channel that reads one file per request, on top of the inherited stream
 * and serializer settings. It keeps a base directory, user credentials, lock and splitter configs,
 * and for both success and error an action code with its suffix and move directory.
 * getReferenceElements and getNamedReferences expose the referenced directories and credentials,
 * and copyState transfers all of these fields into another instance. onCreation builds a default
 * request-response service interface from getParameters, whose output parameter depends on whether
 * the inbound de-serializer or a splitter yields a message list.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.modell.AliasResolver;
import emds.util.ServiceInterfaceUtil;
import emds.util.type.Parameter;
import emds.util.type.PropertyTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for configuring a file loader component to import a file in the scope of an integration process
 */
public class FileLoaderChannel extends StreamChannel
{
	private String contentType = null;
	private StreamSplitterConfig streamSplitterConfig;
	private LockMethodConfig lockMethodConfig;
	private NamedReference<Credential> userCredentials;

	/**
	 * When set, the requested FILEPATH is resolved relative to this directory. When null, the path
	 * is opened directly, possibly with a protocol prefix.
	 */
	private Reference<FileEnvironmentEntry> directoryRef;

	/**
	 * Action code applied with successSuffix and moveDirSuccess to the file after it has been read
	 * successfully.
	 */
	private int successAction;
	private String successSuffix;
	private Reference<FileEnvironmentEntry> moveDirSuccess;

	/**
	 * Action code applied with errorSuffix and moveDirError to the file when reading or the
	 * success action fails.
	 */
	private int errorAction;
	private String errorSuffix;
	private Reference<FileEnvironmentEntry> moveDirError;

	/**
	 * creates the channel
	 * @param processSenarioID the id of the process scenario
	 * @param ID the id of the channel within the process scenario
	 */
	public FileLoaderChannel(String processSenarioID, long ID)
	{
		super(processSenarioID, ID);
	}

	/**
	 * Each directory reference is added only when set, after the inherited references. The
	 * credentials are always handed to AliasResolver, even when userCredentials is null.
	 */
	@Override
	public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList)
	{
		super.getReferenceElements(scenario, referenceList);
		if(directoryRef != null)
			referenceList.add(directoryRef);
		if(moveDirSuccess != null)
			referenceList.add(moveDirSuccess);
		if(moveDirError != null)
			referenceList.add(moveDirError);
		AliasResolver.resolveAlias(scenario, Credential.class, userCredentials, referenceList);
	}

	/**
	 * This does not call super; only the user credentials are reported, and only when they are
	 * set.
	 */
	@Override
	public void getNamedReferences(ProcessScenarioReader scenario, List<NamedReference<?>> referenceList)
	{
		if (userCredentials != null)
			referenceList.add(userCredentials);
	}

	/**
	 * The interface parameters are taken from getParameters at this point, so the output parameter
	 * reflects the serializer and splitter configured at creation. getParameters may throw
	 * ConfigurationException.
	 */
	public void onCreation(ProcessScenario scenario) throws EpiBaseException
	{
		ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
		interfaceUtil.createDefaultServiceInterface(this,ServiceExchangePattern.REQUEST_RESPONSE, "DEFAULT_INTERFACE", false, getParameters());
	}

	@Override
	public void onRemove(ProcessScenario scenario) throws EpiBaseException
	{
		super.onRemove(scenario);
	}

	public boolean supportsCopy()
	{
		return true;
	}

	/**
	 * The target must be a FileLoaderChannel, or the cast throws ClassCastException. When this
	 * channel has no lock or splitter config, the target keeps whichever one it already had.
	 */
	@Override
	public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException
	{
		FileLoaderChannel targetConfig = (FileLoaderChannel) target;
		super.copyState(scenario, targetConfig);
		targetConfig.contentType = contentType;
		targetConfig.directoryRef = directoryRef;
		targetConfig.userCredentials = userCredentials;
		targetConfig.successAction = successAction;
		targetConfig.successSuffix = successSuffix;
		targetConfig.moveDirSuccess = moveDirSuccess;
		targetConfig.errorAction = errorAction;
		targetConfig.errorSuffix = errorSuffix;
		targetConfig.moveDirError = moveDirError;
		// The lock and splitter configs are cloned, so edits on the copy do not reach this
		// channel. Content type, directories and credentials are shared references.
		if(lockMethodConfig != null)
			targetConfig.lockMethodConfig = lockMethodConfig.clone();
		if(streamSplitterConfig != null)
			targetConfig.streamSplitterConfig = streamSplitterConfig.clone();
	}

	/**
	 * gets the content type of the messages imported
	 * @return the content type of the messages imported
	 */
	public String getContentType()
    {
    	return contentType;
    }

	/**
	 * sets the content type of the messages imported
	 * @param contentType the content type of the messages imported
	 */
	public void setContentType(String contentType)
    {
    	this.contentType = contentType;
    }

	public StreamSplitterConfig getStreamSplitterConfig()
    {
    	return streamSplitterConfig;
    }

	public void setStreamSplitterConfig(StreamSplitterConfig streamSplitterConfig)
    {
    	this.streamSplitterConfig = streamSplitterConfig;
    }

	public LockMethodConfig getLockMethodConfig()
    {
    	return lockMethodConfig;
    }

	public void setLockMethodConfig(LockMethodConfig lockMethodConfig)
    {
    	this.lockMethodConfig = lockMethodConfig;
    }

	public NamedReference<Credential> getUserCredentials()
    {
    	return userCredentials;
    }

	public void setUserCredentials(NamedReference<Credential> userCredentials)
    {
    	this.userCredentials = userCredentials;
    }

	/**
	 * The declared EpiBaseException is never thrown here; the reference is only stored.
	 */
	public void setBaseDirectory(Reference<FileEnvironmentEntry> baseDirectory) throws EpiBaseException
	{
		this.directoryRef = baseDirectory;
	}

	public Reference<FileEnvironmentEntry> getBaseDirectory()
	{
		return directoryRef;
	}

	public int getSuccessAction()
    {
    	return successAction;
    }

	public void setSuccessAction(int successAction)
    {
    	this.successAction = successAction;
    }

	public String getSuccessSuffix()
    {
    	return successSuffix;
    }

	public void setSuccessSuffix(String successSuffix)
    {
    	this.successSuffix = successSuffix;
    }

	public Reference<FileEnvironmentEntry> getMoveDirSuccess()
    {
    	return moveDirSuccess;
    }

	public void setMoveDirSuccess(Reference<FileEnvironmentEntry> moveDirSuccess)
    {
    	this.moveDirSuccess = moveDirSuccess;
    }

	public int getErrorAction()
    {
    	return errorAction;
    }

	public void setErrorAction(int errorAction)
    {
    	this.errorAction = errorAction;
    }

	public String getErrorSuffix()
    {
    	return errorSuffix;
    }

	public void setErrorSuffix(String errorSuffix)
    {
    	this.errorSuffix = errorSuffix;
    }

	public Reference<FileEnvironmentEntry> getMoveDirError()
    {
    	return moveDirError;
    }

	public void setMoveDirError(Reference<FileEnvironmentEntry> moveDirError)
    {
    	this.moveDirError = moveDirError;
    }

	/**
	 * FILEPATH is always the single input parameter. Exactly one output follows: MSGLIST or MSG,
	 * the same keys the adapter writes its result to.
	 */
	public List<Parameter> getParameters() throws ConfigurationException
	{
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("FILEPATH", PropertyTypes.STRING, Parameter.UsagePattern.INPUT, true,"Path to requested file"));
		MessageSerializationConfig deSerializerConfig = getSerializationConfig(SerializerMode.INGOING);
		// A splitter always produces a list, even without a serializer config. For example, no
		// de-serializer config plus a splitter gives MSGLIST, while a de-serializer that returns
		// single messages and no splitter gives MSG.
		boolean returnsMessagesList = (deSerializerConfig != null && deSerializerConfig.returnsMessagelist()) || streamSplitterConfig != null;
		if(returnsMessagesList)
			parameters.add(new Parameter("MSGLIST", PropertyTypes.MESSAGELIST, Parameter.UsagePattern.OUTPUT, true,"Response messages"));
		else
			parameters.add(new Parameter("MSG", PropertyTypes.MESSAGE, Parameter.UsagePattern.OUTPUT, true,"Response message"));
		return parameters;
	}


}
