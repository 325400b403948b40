/*
 * Writes one outgoing message per call to a file, either at a caller-supplied absolute path or
 * below a configured landscape base directory. init must run before start and serveMethod. It
 * builds the serializer chain, lock helper, separator bytes and work-file settings from a
 * FileOutboundConfig. serveMethod picks the target name, opens a locked stream, and optionally
 * runs a message mapping. It then serializes, closes the stream and renames any work file onto the
 * target. On failure it rolls the file back, counts the error and reports whether a retry is
 * possible. getState reports the call, success and error counters.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterDetailInfo;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.ConnectionFactory;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.mapping.ExecutableMapping;
import emds.epi.decl.server.mapping.MappingEngine;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.message.MessageProperties;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.adapter.comon.OutboundStreamChain;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.landscapedirectory.OrchestraOutputStream;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.epi.impl.processengine.LocalVars;
import emds.epi.impl.util.FileUtils;
import emds.epi.impl.util.ResourceHelper;
import emds.mapping.ValidationType;
import emds.util.LocalizedStringRepository;
import emds.util.SourcePos;
import emds.util.type.Parameter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

/**
 * Channel to write files in directory.
 */
public class FileOutboundAdapter implements OutboundChannel {

 
    private static final Logger logger = Logger.getLogger("emds.runtime.file");

    /**
     * Key used both in the call properties and in the message properties for the target name.
     * serveMethod also synchronizes on this shared string constant to hand out fileCounter values.
     */
    final static String FILENAME="FILENAME";
    final static String FILEPATH="FILEPATH";

    /**
     * Set only by start and stop; serveMethod refuses to work while it is false.
     */
    private boolean isRunning;
    private FileOutboundConfig config;

    private int numberInvocations=0;
    private int writtenFiles=0; 
    private int errorFiles=0;

    /**
     * One of FileOutboundConfig's MODE_ constants, copied from the config in init.
     */
    private int appendMode=FileOutboundConfig.MODE_OVERWRITE;
    
    private String lastError=null;
    private QName name;
    private String defaultFileEnding;


    /* record serializer */
    private MessageSerializer messageSerializer;

    private OutboundStreamChain outboundStreamHandler;
    private FileLocker fileLocker;
    /**
     * Bytes of the configured separator, or null when none is configured. Depending on
     * appendSeparator they go after each message, or before a message appended to an existing
     * file.
     */
    private byte[] msgSeparator;
    private boolean appendSeparator;
    /**
     * Never null after init, since the config getter falls back to ".tmp". An empty string
     * disables the work-file step.
     */
    private String workFileExtension;
    private boolean replaceFileExtension;

    /**
     * Static, so generated OUT names are numbered across all instances of this adapter.
     */
    static int fileCounter=0;


    /**
     * Resolves the target file, writes the message (through a mapping if configured) and returns
     * the mapping's output variables, or null when no mapping is configured. Failures are counted
     * in errorFiles. Any non-EpiBaseException is wrapped, and its retry flag is false once data
     * has been written.
     */
    @Override
	@SuppressWarnings("deprecation")
    public Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException {
        
        if (!isRunning) {
           throw new TechnicalException(LocalizedStringRepository.get("exception.adapter_is_currently_not_running"), true);
        }
        Message msgToSend=(Message)props.get("MSG");

        String targetFileName=null;
        String subDirPath=null;
        OrchestraFile targetFile=null;
        
        // The name comes from one of three places. Without a base directory, FILEPATH must be set.
        // With one, a FILENAME call property is used, or else the message's own FILENAME property,
        // or else a generated name.
        Reference<FileEnvironmentEntry> baseDirRef = config.getBaseDirectory();
        if (baseDirRef==null) {
            // get file path
            Object pathValue=props.get(FILEPATH);
            String path=pathValue==null?null:pathValue.toString();
            if (path==null||path.length()==0)
                throw new ConfigurationException(LocalizedStringRepository.get("exception.filepath_must_not_be_empty"));
           
            // determine protocol from a prefix of at least three characters, a drive letter like F:\ is kept in the path
            String protocol="LOCAL";
            // Example: "FTP:/out/a.xml" gives protocol "FTP" and path "/out/a.xml", while
            // "C:\out\a.xml" has its colon at index 1 and stays LOCAL.
            if (path.indexOf(":")>=3) {
                protocol=path.substring(0, path.indexOf(":")).toUpperCase();
                path=path.substring(path.indexOf(":")+1);
            }
            
            OrchestraModel model=OrchestraModelImpl.getInstance();
            targetFile=model.getFileSystemFactory(protocol).createFile(path, config.getUserCredentials());
            targetFileName=targetFile.getName();
        } else
        if (props.containsKey(FILENAME)) {
            Object fileNameValue=props.get(FILENAME);
            targetFileName=fileNameValue==null?null:fileNameValue.toString();
            if (targetFileName==null||targetFileName.length()==0)
                throw new ConfigurationException(LocalizedStringRepository.get("exception.filename_must_not_be_empty"));
            // Any ".." segment is rejected so the name cannot climb out of the base directory.
            if (containsParentReference(targetFileName))
                throw new TechnicalException("invalid file name " + targetFileName, false);

            // A backslash is looked for only if no forward slash exists. Example: "in/2/a.txt"
            // becomes subDirPath "in/2" and name "a.txt". A name starting with its only slash,
            // such as "/a.txt", is kept whole because sidx is 0.
            int sidx=targetFileName.lastIndexOf('/');
            if (sidx<0)
                sidx=targetFileName.lastIndexOf('\\');
            if (sidx>0) {
                subDirPath=targetFileName.substring(0,sidx);
                targetFileName=targetFileName.substring(sidx+1);
            }
        } else {
            MessageProperties msgProperties = msgToSend.getProperties();
            targetFileName=(String)msgProperties.get(FILENAME);
            if (targetFileName!=null&&containsParentReference(targetFileName))
                throw new TechnicalException("invalid file name " + targetFileName, false);
            if (targetFileName!=null&&targetFileName.length()>0) {
            //if '.' in Name, extract file ending and try to append correct one according to defined Serialzer chain
                int dotIndex=targetFileName.lastIndexOf('.');
                // The chain maps the given ending, and its result is appended straight to the base
                // name with no dot added. Example: "data.xml" becomes "data" plus whatever
                // getFileEnding("xml") returns. A name like ".cfg" has its dot at index 0 and so
                // gets the default ending appended instead.
                if (dotIndex > 0) {
                	String fileEnding=targetFileName.substring(dotIndex+1);
                	fileEnding=outboundStreamHandler.getFileEnding(fileEnding);
                	targetFileName=targetFileName.substring(0,dotIndex)+fileEnding;
                } else {
                	/* name has no file ending, append default file ending */
                	targetFileName+=defaultFileEnding;
                }
            } else {
                // Increment and read happen under one lock, so concurrent calls never receive the
                // same counter value.
                synchronized (FILENAME) {
                    targetFileName="OUT"+(fileCounter++)+defaultFileEnding;
                }
            }

        }


       
        // write into temp file and when finished write move from temp to custom name
      
        final boolean useWorkFile = workFileExtension.length()>0;
        // Without a work file the extension is empty, so tempFileName equals targetFileName. With
        // ".tmp" and no replacement, "a.xml" becomes "a.xml.tmp".
        final String tempFileName;
        
        if (useWorkFile&&replaceFileExtension)
        	tempFileName=FileUtils.getFilenameWithoutSuffix(targetFileName)+workFileExtension; 
        else     
        	tempFileName=targetFileName+workFileExtension; 
        
        
        // Counted before any I/O, so failed calls are included.
        numberInvocations++;
		OutputStream outputStream = null;
		OrchestraOutputStream orchestraOutputStream=null;
		OrchestraFile orcFileOut = null;
		Map<String, Object> mappingResult=null;
		// These flags drive the rollback in the catch block. wroteData marks the point after which
		// the output may be partial.
		final boolean appendIfExist = appendMode==FileOutboundConfig.MODE_APPEND_IF_EXIST;
		boolean targetFileExists=false;
		boolean createdWorkFile=false;
		boolean wroteData=false;
		byte[] prefixSeperator=null;
        try {

        	
        	
         	OrchestraFile targetDirectory;
         	
         	
        	// fileLocker.init must see the target directory before any tryLockedOutputStream call.
        	if (baseDirRef!=null) {
				LandscapeDirectory landscape=ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
				FileConnectionFactory connectionFactory = landscape.getConnectionFactory(baseDirRef, FileConnectionFactory.class);
				targetDirectory=connectionFactory.getFile(config.getUserCredentials());
			 	fileLocker.init(targetDirectory);
	
	            if (subDirPath!=null) {
	                // create subdir from message
	                targetDirectory=targetDirectory.createEntry(subDirPath);
	                targetDirectory.mkdirs();
	            }
	            
	            targetFile=targetDirectory.createEntry(targetFileName);
			} else {
				targetDirectory=targetFile.getParentDirectory();
				fileLocker.init(targetDirectory);
			}
			
			
			// Checked before opening any stream, so the error mode fails without touching the
			// existing file.
			targetFileExists=targetFile.exists();

		    if (targetFileExists&&appendMode==FileOutboundConfig.MODE_ERROR_IF_EXIST)
		    	throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_write_to_output_file:_{0}_exists", new Object[]{targetFileName}), true);
            
            
			
            // A stale work file of the same name is deleted first. When the target already exists,
            // the locker opens the target itself under the work-file name, appending only in
            // append mode. Otherwise it writes a fresh work file.
            if (useWorkFile) {
            	
            	OrchestraFile tempFile=targetDirectory.createEntry(tempFileName);
            	tempFile.delete();
            	if (targetFileExists) {
            		outputStream = fileLocker.tryLockedOutputStream(targetFile, tempFileName, appendIfExist /* append */);
            	} else {
            		outputStream = fileLocker.tryLockedOutputStream(tempFile, tempFileName, false /* append */);
            	}	
            	
            	createdWorkFile=true;
            } else {
        		// Without a work file, overwrite and error modes truncate the target, and only
        		// append mode on an existing file appends.
        		final boolean append= appendIfExist&&targetFileExists;
            	outputStream = fileLocker.tryLockedOutputStream(targetFile, targetFileName, append);
            }
        
            
            
            // A null stream means the locker could not obtain the file. The error is raised as
            // retryable.
            if (outputStream==null) {
               throw new TechnicalException(LocalizedStringRepository.get("exception.file_{0}_is_in_use", new Object[]{targetFileName}), true);
            } 
            // The locker reports the file actually opened. Both the rename and the rollback act on
            // it, not on tempFile.
            orcFileOut=fileLocker.getWorkFile();// set work file
        	logger.fine("write message to file " +tempFileName);
            // The raw stream is kept before buffering wraps it, so a failed append can be reset to
            // the file's previous size.
            if (appendIfExist&&targetFileExists) {
            	// appending to an existing file, keep the stream to reset to the old size in case of failure
        		orchestraOutputStream=(OrchestraOutputStream)outputStream;
            }
            outputStream=new BufferedOutputStream(outputStream);    // improve write performance

            // When appending to an existing file without trailing separators, the separator is
            // written in front of the new record. Example: a file holding "A" and separator "\n"
            // becomes "A\nB".
            if (appendIfExist&&targetFileExists&&msgSeparator!=null&&!appendSeparator) {
            	prefixSeperator = msgSeparator; //apply prefix record separator
            }
         	// False only when appending to an existing file, so no header is written into the
         	// middle of it.
         	messageSerializer.setTargetIsCreatedNew(!appendIfExist||!targetFileExists); // skip any header creation if record is psuhed in existing file
             
            /* Perform serialization mapping before the actual serialization*/
        	boolean needStandardSerialization=true;
        	if (config.getMessageMappging()!=null) {
                MappingEngine mappingEngine=ServiceRegistry.getServiceInstance("MappingService", MappingEngine.class);
                ExecutableMapping mapping=mappingEngine.getExclusiveMappingReference(config.getMessageMappging(),10000); 
                try {
                  mappingResult=new HashMap<>();
                  
                  // In write-through mode the mapping writes directly into the stream, and
                  // standard serialization is skipped. wroteData is set before the call, so a
                  // failure inside it counts as a partial write.
                  if (mapping.supportsWriteThrough()&&outboundStreamHandler.supportsMapThrough()) {
                	  // support write trough mapping
                      //create full chain
                      needStandardSerialization=false;
                      wroteData=true;
                      outboundStreamHandler.executeWriteThrougMapping(outputStream,msgToSend,mapping, props, null,mappingResult);
                     
                  } else { // legacy mapping
                      // if source mapping set result as message source
                
	                    LocalVars vars=new LocalVars();
	                    vars.getProperties().putAll(props);
	                    vars.setVariable("MSG", msgToSend);
	                    // The mapping result replaces the message. If it returns null, nothing is
	                    // serialized below, yet the file is still created and renamed.
	                    msgToSend=mapping.processMapping(vars, optimizeForMassData, ValidationType.NO);
	                  
	                    // get mapping result variables
	                    if (mapping.canSupportOutputVariables())
	                    {
	                        // Only IN_OUT and OUTPUT parameters are copied back. They form the
	                        // return value of serveMethod.
	                        List<Parameter> mappingParams=mapping.getParameters();
	                        for (Parameter mappingPar : mappingParams) {
	                            if (mappingPar.getUsagePattern()==Parameter.UsagePattern.IN_OUT||mappingPar.getUsagePattern()==Parameter.UsagePattern.OUTPUT) {
	                                String varname=mappingPar.getName();
	                                Object value=vars.getVariable(varname);
	                                mappingResult.put(varname, value);
	                            }
	                        } // for parameters
	                    } // can support output variables
                    } // legacy mapping

              } finally {
                 // The exclusive reference is released even if the mapping throws.
                 if (mapping!=null) 
                	 mappingEngine.releaseMappingReference(mapping);
              } // try finally mapping
        
        	}
        	  
            byte[] separatorToAppend=null;
            if (msgSeparator!=null&&appendSeparator) 
            	separatorToAppend=msgSeparator;
            
            // The chain may return a different stream, and that returned stream is the one closed
            // afterwards.
            if (msgToSend!=null&&needStandardSerialization) {   // standard serialization
            	wroteData=true;
	        	outputStream = outboundStreamHandler.writeMessageToStream(outputStream, msgToSend,props, null, prefixSeperator,separatorToAppend);
            }
           
            // The stream must be closed before the rename. Nulling it keeps the catch block from
            // closing it a second time.
            ResourceHelper.close(outputStream);
            outputStream=null; 

            // A failed rename is raised as non-retryable even though all data was written.
            if (createdWorkFile&&!renameBack(orcFileOut,  targetFile)) {
            	throw new TechnicalException("failed to rename work file to " +targetFileName, false);
            }    
            writtenFiles++;
	        fileLocker.release();
        	logger.fine("message successfully written");
            
            return mappingResult;
        } catch(Exception e) {
            lastError = e.getMessage();
            errorFiles ++;
            // A call is retryable only if nothing reached the file. Cleanup runs only while a
            // stream is still open, that is, when the failure came before the close.
            boolean canRetry=!wroteData;
            if (outputStream != null) {
            	// Appending to an existing file: after a partial write the stream is reset to the
            	// old size. If that reset fails, the retry is refused.
            	if (appendIfExist&&targetFileExists) {
            		if (wroteData) { // reset to old value
                		if (!resetAndClose(orchestraOutputStream, orcFileOut.getName()))
                    		canRetry=false;
            		} else
            			ResourceHelper.close(outputStream);
            		// A work file opened on an existing target is renamed back so the target keeps
            		// its name. A failed rename also blocks retry.
            		if (createdWorkFile) {
	                	if (!renameBack(orcFileOut, targetFile)) 
	                		canRetry=false;		
        			}
                	
                } else {
                	// A new or overwritten file is closed and deleted. The boolean result of
                	// delete is not checked here.
                	ResourceHelper.close(outputStream);
                    delete(orcFileOut);
            	
                }
 	        	
            }
            fileLocker.release();
            // Errors of the framework's own type keep their original retry flag. The canRetry
            // value computed above applies only to wrapped exceptions.
            if (e instanceof EpiBaseException)
            	throw (EpiBaseException)e;
            throw new TechnicalException(LocalizedStringRepository.get("exception.failed_to_write_data_to_file_{0}", new Object[]{targetFileName}), e, canRetry);
        }
    }


    /**
     * Splits on both slash kinds and trims each segment. Example: "a/ ../b" is rejected, while
     * "..a" or "a..b" pass.
     */
    private static boolean containsParentReference(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if (segment.trim().equals(".."))
                return true;
        }
        return false;
    }

    /**
     * Returns false instead of throwing, so the caller can turn a failed reset into a
     * non-retryable error.
     */
    private static boolean resetAndClose(OrchestraOutputStream resetable, String filename) {
		try {
			resetable.resetAndClose();
			return true;
		} catch (IOException e) {
			logger.log(Level.SEVERE,"failed to reset and close file "+filename, e);
		}
    	return false;
	}

	/**
	 * Logs and returns false when the delete throws an IOException.
	 */
	private static boolean delete(OrchestraFile targetFile) {
		try {
			targetFile.delete();
			return true;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "failed to delete file " + targetFile.getName(), e);
			return false;
		}
	}

	/**
	 * Returns true only if renameFile returns a non-null result. Any IOException is logged and
	 * yields false.
	 */
	private static boolean renameBack(OrchestraFile workFile, OrchestraFile targetFile) {
		String targetFileName=targetFile.getName();
    	// delete an existing target file before renaming the work file
    	try {
			// A failed delete is only logged, and the rename is still attempted.
			if (targetFile.exists()) {
				targetFile.delete();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "failed to delete file " + targetFileName, e);
		}
    	
    	// rename new message file to target file name
		logger.fine("rename work file to " + targetFileName);
		try {
			return workFile.renameFile(targetFileName)!=null;
		} catch (IOException e) {
			logger.log(Level.SEVERE,"failed to rename work file to " +targetFileName, e);
			return false;
		}
	}

	/**
	 * The adapter state is 1 when running and 0 when stopped. The counters appear only while
	 * running, but the output path is added in both cases.
	 */
	@Override
    public AdapterState getState() {
        AdapterState adapterState=new AdapterState();
        List<AdapterDetailInfo> details=new ArrayList<AdapterDetailInfo>();
        adapterState.setAdapterState(isRunning?1:0);
        AdapterDetailInfo info=new AdapterDetailInfo();
        if (isRunning) {
            info.setKategory("Info");
            info.setKey("Written files");
            info.setValue(""+writtenFiles);
            details.add(info);
            
            info=new AdapterDetailInfo();
            info.setKategory("Info");
            info.setKey("Invocations");
            info.setValue(""+numberInvocations);
            details.add(info);
            
            info=new AdapterDetailInfo();
            info.setKategory("Info");
            info.setKey("Errors");
            info.setValue(""+errorFiles);
            details.add(info);
            if (lastError!=null)
                adapterState.setLastError(lastError);
        }

        // add optional filepath
        try {
			// The path is looked up fresh on each call. Any lookup failure is ignored, so the
			// state is still returned without it.
			Reference<FileEnvironmentEntry> baseDirRef = config.getBaseDirectory();
			if (baseDirRef!=null) {
				LandscapeDirectory landscape=ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
				ConnectionFactory connectionFactory = landscape.getConnectionFactory(baseDirRef, ConnectionFactory.class);
				FileEnvironmentEntry fileEntry=(FileEnvironmentEntry)connectionFactory.getEntry();
				
                info = new AdapterDetailInfo();
                info.setKategory("Info");
                info.setKey("Outputpath");
                info.setValue(fileEntry.getFilepath());
                details.add(info);
			}
		} catch (EpiBaseException e) {
			//ignore
		}
        
        adapterState.setDetailInfo(details);
        return adapterState;
    }


    /**
     * Must run before serveMethod, which uses every field set here. Chain construction errors are
     * wrapped as ConfigurationException.
     */
    @Override
    public void init(Channel channel) throws EpiBaseException {
        this.config=(FileOutboundConfig)channel;

        // get serializers/handler for chain
        
        String scenarioID=config.getProcessScenarioID();
        MessageSerializerFactoryImpl factoryInst = MessageSerializerFactoryImpl.getInstance();
    
        messageSerializer = (MessageSerializer)factoryInst.createMessageSerializer(scenarioID, config.getSerializationConfig(SerializerMode.OUTGOING));
        try {
       	 	List<StreamStepConfig> steps=config.getStreamSteps(SerializerMode.OUTGOING);
	        outboundStreamHandler = new OutboundStreamChain(messageSerializer,steps, config);	
	        // A null ending asks the chain for its default file ending. It is appended to names
	        // that lack one and to generated names.
	        defaultFileEnding=outboundStreamHandler.getFileEnding(null); // get file ending of chain 
		} catch (Exception e) {
			throw new ConfigurationException("Failed to initialize outbound stream chain", e);
			}
        
        
        
        appendMode=config.getAppendMode();
      
   
      
      // The configured value is wrapped in quotes and read as a quoted string literal, so escape
      // sequences in it are interpreted. The bytes use the platform default charset.
      String separator = config.getMsgSeparator();
    
      if (separator!=null&&separator.length()>0)
      {
         // literal inline definition
         SourcePos pos = new SourcePos("\""+separator+"\"",1);
         // read separator as string literal
         String sepStrVal = pos.readString('"', "invalid separator literal");
         msgSeparator=sepStrVal.getBytes();
         
         // Read only when a separator is set. Otherwise appendSeparator keeps its previous value.
         appendSeparator=config.isAppendSeparator();
      }

      
      LockMethodConfig lockMethodConfig = config.getLockMethod();
      // A new locker is created on each init. The lock method may be null if none was configured.
      fileLocker = new FileLocker(lockMethodConfig);
      
      // The config getter returns ".tmp" when nothing was set, and "" when a null value was set,
      // which turns the work file off.
      workFileExtension=config.getWorkFileExtension();
      replaceFileExtension=config.isReplaceFileExtension();
      


    }

    
    // interface methods

       @Override
    public void reConfigure(Channel channel) {
    }

    /**
     * No resources are opened here. start only enables serveMethod.
     */
    @Override
    public void start() {
        isRunning=true;
    }


    @Override
    public void stop() {
        isRunning=false;
    }


    @Override
    public QName getName() {
        return name;
    }
    @Override
    public void setName(QName channelName) {
        this.name=channelName;
        
    }

    @Override
    public boolean supportsGlobalTransaction()  {
        return false;
    }
    
    /**
     * Clears the counters and last error but leaves the running flag unchanged.
     */
    @Override
    public void resetAdapterState() {
       lastError=null;
       writtenFiles=0;
       errorFiles=0;
       numberInvocations=0;
    }
    
}
