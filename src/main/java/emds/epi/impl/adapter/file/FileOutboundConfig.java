/*
 * Holds the settings of the file output channel and derives the channel's parameter interface from
 * them. The optional base directory decides whether callers pass an absolute FILEPATH or an
 * optional FILENAME. The message mapping's properties are appended to that interface. The adapter
 * reads these settings once in init, and copyState duplicates them into another instance.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageMapping;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.ServiceInterface;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.baseservices.PersistenceProvider;
import emds.epi.decl.server.baseservices.PersistenceService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.modell.AliasResolver;
import emds.util.ServiceInterfaceUtil;
import emds.util.type.Parameter;
import emds.util.type.PropertyTypes;
import emds.util.type.SimpleTypes;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class FileOutboundConfig extends StreamChannel {
    
    /**
     * Values stored in appendMode. The adapter treats any other value like overwrite.
     */
    final static int MODE_OVERWRITE=0;
    final static int MODE_ERROR_IF_EXIST=1;
    final static int MODE_APPEND_IF_EXIST=2;
   
    private Reference<FileEnvironmentEntry> directoryRef;
    private Reference<MessageMapping> messageMappging;

    private NamedReference<Credential> userCredentials;
    private int appendMode;
    private boolean replaceFileExtension=false;
    
    private String msgSeparator;
    private boolean appendSeparator;
    private LockMethodConfig lockMethod;
    private String workFileExtension;


    public FileOutboundConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }

    /**
     * directoryRef is added even when it is null. The mapping reference is added only when set.
     */
    @Override
    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
        super.getReferenceElements(scenario,referenceList);
        referenceList.add(directoryRef);
        AliasResolver.resolveAlias(scenario, Credential.class, userCredentials, referenceList);
        if (messageMappging!=null)  /* can reference serialization mapping */
            referenceList.add(messageMappging);
    }

    @Override
    public void getNamedReferences(ProcessScenarioReader scenario, List<NamedReference<?>> referenceList) {
        // add named reference for credentials
        if (userCredentials!=null)
            referenceList.add(userCredentials);
    }

   
    /**
     * Builds a request-style default interface from the current parameter list. It should run
     * after the base directory and mapping are set, since both change that list.
     */
    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
        ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
        interfaceUtil.createDefaultServiceInterface(this, ServiceExchangePattern.REQUEST, "DEFAULT_INTERFACE", false, getParameters());
    }
 
    /**
     * Without a base directory FILEPATH is required. With one, FILENAME is optional and the
     * adapter falls back to the message property or a generated name.
     */
    public List<Parameter> getParameters() {
        List<Parameter> parameters=new ArrayList<Parameter>();
        if (directoryRef==null)
            parameters.add(new Parameter(FileOutboundAdapter.FILEPATH, SimpleTypes.STRING, Parameter.UsagePattern.INPUT, true, "Absolute path to the file"));
        else
            parameters.add(new Parameter(FileOutboundAdapter.FILENAME, SimpleTypes.STRING, Parameter.UsagePattern.INPUT, false, "Filename"));
        parameters.add(new Parameter("MSG", PropertyTypes.MESSAGE, Parameter.UsagePattern.INPUT, true, "Message to write"));
        // in case a message mapping is defined append messag parameters necessary as interface
        if (messageMappging!=null) {
            // The mapping is loaded from persistence on every call to read its declared
            // properties.
            PersistenceService persistenceService=ServiceRegistry.getServiceInstance("PersistenceService", PersistenceService.class);
            try {
                PersistenceProvider<MessageMapping> persistenceProvider = persistenceService.getPersistenceProvider(MessageMapping.class);
                MessageMapping  messageMapping=(MessageMapping)persistenceProvider.loadElementByID(messageMappging);
                List<Parameter> mappingPars=messageMapping.getProperties();
                if (mappingPars!=null)
                    parameters.addAll(mappingPars);
            } catch (EpiBaseException e) {
                 // A load failure is only printed, and the list is returned without the mapping's
                 // parameters.
                 e.printStackTrace();
            }
        }
        
        return parameters;
    }

    public boolean supportsCopy() {
        return true;
    }

    /**
     * The lock method is cloned while the other references are shared with the target.
     */
    @Override
    public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
        FileOutboundConfig targetConfig=(FileOutboundConfig)target;
        super.copyState(scenario, targetConfig);
        targetConfig.directoryRef=directoryRef;
        targetConfig.userCredentials=userCredentials;
        targetConfig.messageMappging=messageMappging;
        targetConfig.appendMode=appendMode;
        targetConfig.appendSeparator=appendSeparator;
        targetConfig.msgSeparator=msgSeparator;
        if (lockMethod!=null)
        	targetConfig.lockMethod=lockMethod.clone();
        targetConfig.replaceFileExtension=replaceFileExtension;
        targetConfig.workFileExtension=workFileExtension;
    }


    public void setBaseDirectory(Reference<FileEnvironmentEntry> baseDirectory) throws EpiBaseException {
        directoryRef = baseDirectory;
    }

    public Reference<FileEnvironmentEntry> getBaseDirectory() {
        return directoryRef;
    }


    /**
     * Always returns null.
     */
    public List<ServiceInterface> getSupportedMessageInterfaces() {
        return null;
    }


   public NamedReference<Credential> getUserCredentials() {
        return userCredentials;
    }


    public void setUserCredentials(NamedReference<Credential> userCredentials) {
        this.userCredentials = userCredentials;
    }

    public int getAppendMode() {
       return appendMode;
    }

    public void setAppendMode(int appendMode) {
       this.appendMode = appendMode;
    }

    public Reference<MessageMapping> getMessageMappging() {
        return messageMappging;
    }

    public void setMessageMappging(Reference<MessageMapping> messageMapping) {
        this.messageMappging = messageMapping;
    }

	public String getMsgSeparator() {
		return msgSeparator;
	}


	public void setMsgSeparator(String msgSeparator) {
		this.msgSeparator = msgSeparator;
	}

	public boolean isAppendSeparator() {
		return appendSeparator;
	}

	public void setAppendSeparator(boolean appendSeparator) {
		this.appendSeparator = appendSeparator;
	}

	public LockMethodConfig getLockMethod() {
		return lockMethod;
	}

	public void setLockMethod(LockMethodConfig lockMethod) {
		this.lockMethod = lockMethod;
	}

	/**
	 * Defaults to ".tmp" only when never set. A null passed to the setter is stored as "", which
	 * disables the work file.
	 */
	public String getWorkFileExtension() {
		if (workFileExtension==null)
			return ".tmp";
		return workFileExtension;

	}

	/**
	 * Trims the value, so " .tmp " is stored as ".tmp".
	 */
	public void setWorkFileExtension(String workFileExtension) {
		this.workFileExtension = workFileExtension==null?"":workFileExtension.trim();
	}

	public boolean isReplaceFileExtension() {
		return replaceFileExtension;
	}

	public void setReplaceFileExtension(boolean replaceFileExtension) {
		this.replaceFileExtension = replaceFileExtension;
	}



}
