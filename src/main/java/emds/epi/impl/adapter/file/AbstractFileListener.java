package emds.epi.impl.adapter.file;

import emds.epi.decl.common.QualityOfService;
import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.InboundChannel;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.deployment.DeploymentService;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventClient;
import emds.epi.decl.server.event.EventService;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.event.SystemEvent;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.epi.decl.server.timer.TimerFactory;
import emds.epi.decl.server.timer.TimerHelper;
import emds.epi.decl.server.timer.TimerJob;
import emds.epi.decl.server.timer.TimerService;
import emds.epi.impl.adapter.comon.KpiChannelFactory;
import emds.epi.impl.adapter.comon.KpiChannelManager;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.RuntimeContextHandle;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.timer.SynchronizedTimerJob;
import emds.epi.impl.timer.TimerJobIDGenerator;
import emds.epi.impl.util.FileUtils;
import emds.util.EventHelper;
import emds.util.LocalizedStringRepository;
import emds.util.io.OrchestraFileFilter;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import javax.xml.namespace.QName;

import ixvarex.impl.channel.base.ChannelLock;
import ixvarex.impl.channel.base.ChannelLockFactory;
import ixvarex.impl.channel.base.LockingEventPublisher;
import ixvarex.impl.channel.base.PollingThread;

/**
 * base class for all file listener derived by substitutions
 */
public abstract class AbstractFileListener implements InboundChannel
{
   protected final static Logger logger = Logger.getLogger("emds.runtime.file");
   private static final String FILE_POLLING = "file polling";
   private TimerJob timerJob;
   private PeriodicallyTimerBase timing;
   protected FileListenerConfig m_config;

   private FilenameFilter fileFilter;
   private boolean listAllFiles;                          // this is only a hint.
   private OrchestraFileFilter additionalFilter;          // interface which implement the filter provided by the user
   private volatile boolean m_bRunning = false;
   private QName name;
   private String lastError = null;
   private OrchestraComparator fileComperator;            // in null if not present
   private long signaledFiles = 0;
   private long errorFiles = 0;
   private Date startedAt = null;
   private boolean needStartupProcedure = false;
   protected LockingEventPublisher publisher;
   protected KpiChannelManager kpiManager = null;
   protected OrchestraFile dirToObserve;
   private ChannelLock channelLock;
   private PollingThread pollingThread;

   enum FileEvent {
     NOOP,
     FILE_WAS_LOCKED,
     SUCCESSFULL_PUBLISHED,
     ERROR_OCCURED_DURING_PUBLISH;
   }


   private class FilePollingJob implements TimerJob
   {
      /**
       * The job runs at most once per cluster, is not retried on error and is not tied to a node.
       */
      private static final long serialVersionUID = 1L;
      String ID = TimerJobIDGenerator.generateID("FILE_POLLING_");

      /**
       * Catches failures that occur before the listing loop, such as the directory lookup, a
       * missing directory or the startup rename.
       */
      public void execute() {
        try
        {
          observeInputDirectory();
        }
        catch (Exception e)
        {
          EventHelper.logException(EventType.ERROR, EventSource.CHANNEL_INSTANCE,
                                   EventAction.UNDEFINED, e.getMessage(),
                                   EventHelper.createScenarioContext(FILE_POLLING,
                                                                     m_config.getReference().getProcessScenarioID(),
                                                                     EventHelper.createElementContext(m_config.getReference()), null),
                                   EventHelper.createFromThrowable(FILE_POLLING, e));
        }
      }

      public String getIdentifier() {
         return ID;
      }

      public String getDescription() {
         return "Directory listener job for File inbound";
      }


      public boolean reExecuteOnError() {
         return false;
      }


      public boolean isBoundToOriginalNode() {
         return false;
      }


      public String inferTargetNode() {
         return null;
      }

      public boolean isGloballyUniqueTimer() {
        return true;
      }
   }

   public void assignEventPublisher(EventPublisher publisher)
   {
      this.publisher = new LockingEventPublisher(publisher);
      this.publisher.setChannelLock(channelLock);
   }


   private OrchestraFile getDirPath(Reference<FileEnvironmentEntry> dirEntry) throws EpiBaseException
   {
      LandscapeDirectory landscape = ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class);
      FileConnectionFactory connectionFactory = landscape.getConnectionFactory(dirEntry, FileConnectionFactory.class);
      return connectionFactory.getFile(m_config.getUserCredentials());
   }


   /**
    * Turns a simple wildcard pattern into a regular expression; a pattern not marked simple is
    * returned unchanged and used as a regex.
    */
   private String getRegExPattern() {
     String p = m_config.getPattern();
     if (m_config.isSimplePattern()) {
        // Dots are escaped before '*' and '?' are replaced, because those replacements insert dots
        // that must stay wildcards; "data?.*" becomes "data.\..*".
        p = p.replace(".", "\\.");
        p = p.replace("*", ".*");
        p = p.replace("?", ".");
     }
     return p;
   }

   /**
    * returns the lock of the file listener
    * @return null if no lock is present
    */
   public ChannelLock getChannelLock()
   {
     return channelLock;
   }

   /**
    * assigns the listener channel lock
    * @param channelLock the lock object
    */
   public void setChannelLock(ChannelLock channelLock)
   {
     this.channelLock = channelLock;
   }

   public void init(Channel confIn) throws EpiBaseException
   {
      kpiManager = KpiChannelFactory.getOrInit(confIn);

      name = confIn.getQualifiedName();

      m_config = (FileListenerConfig)confIn;

      // Synchronous delivery uses a file based channel lock and clears stale lock state before
      // polling starts; otherwise channelLock stays null and every lock dependent step is skipped.
      if (m_config.isSynchronousDelivery()) {
        channelLock = ChannelLockFactory.createFileLockFactory(true,m_config.getDirToObserve(),
                                                               m_config.getUserCredentials(),
                                                               m_config.getReference().toString(),
                                                               m_config.getCleanupDuration());
        // The publisher may already exist from an earlier assignEventPublisher and must use the
        // new lock.
        if (publisher != null) {
          publisher.setChannelLock(channelLock);
        }
        channelLock.cleanupOnStartup();
      }
      else {
        channelLock = null;
      }

      try {
        String pattern = getRegExPattern();
        // ".*" matches every name, so the unfiltered listing is used; with simple pattern "*" this
        // also applies.
        listAllFiles = ".*".equals(pattern);      // optimazation for the listing (avoid the listFiles with parameter)
        fileFilter = (listAllFiles) ? null :
            FileUtils.getRegExFileNameFilter(pattern);

        String methodSourceCode = m_config.getFilter2();
        // A null or blank filter source yields a default OrchestraFileFilter; compile or
        // instantiation errors become a ConfigurationException.
        if (methodSourceCode != null && !methodSourceCode.trim().isEmpty()) {
          try {
            Class<? extends OrchestraFileFilter> filterClass = FileFilterCompiler.compile(m_config.getName(), methodSourceCode);
            additionalFilter = filterClass.newInstance();
          }
          catch (Exception e) {
            throw new ConfigurationException("failed to create additional file filter");
          }
        }
        else {
          additionalFilter = new OrchestraFileFilter();
        }

      }
      catch (PatternSyntaxException pse) {
        throw new ConfigurationException(pse);
      }

      // A sort mode of zero or less disables sorting and leaves the listing order as returned.
      if (m_config.getSortMode() > 0) {
        try {
          // Descending order is passed as factor -1, ascending as 1.
          fileComperator = new OrchestraComparator(CompareFunctionFactory.createInstance(m_config.getSortFunction()),
                            m_config.isDescending()?-1:1);
        }
        catch (Exception e) {
          throw new ConfigurationException(LocalizedStringRepository.get("exception.failed_to_create_sorting-function"));
        }
      }
      else {
        fileComperator= null;
      }

      timing = m_config.getTiming();

      // The polling job is created only once, so a reconfigured channel keeps the same timer
      // identifier and stop can still unregister it.
      if (timerJob == null) {
        timerJob = new SynchronizedTimerJob(new FilePollingJob(),m_config.getReference());
      }
   }

   private static void checkInputDirectory(OrchestraFile dirToObserve) throws TechnicalException {
     String directoryPath = dirToObserve.getAbsolutePath();
     logger.info("Scanning directory: " + directoryPath);

     try {
       if (!dirToObserve.exists()) {
         String errMsg = LocalizedStringRepository.get("exception.directory_{0}_doesn't_exist", new Object[]{directoryPath});
         logger.severe(errMsg);
         throw new TechnicalException(errMsg, true);
       }
     }
     catch (IOException ioe) {
       String errMsg = LocalizedStringRepository.get("exception.failed_to_access_directory_{0}", new Object[]{directoryPath});
       logger.log(Level.SEVERE,errMsg, ioe);
       throw new TechnicalException(errMsg, ioe, true);
     }
   }

   /**
    * actual inbound implementation
    * @param fileInProcess the file to process
    * @return false if the file is locked and could not be processed
    * @throws EpiBaseException error occurs during file process
    * @throws IOException file IO exception
    */
   protected abstract boolean processFile(OrchestraFile fileInProcess) throws EpiBaseException, IOException;
   /**
    * Called inside the catch, before the error event is published and before the rollback.
    */
   protected abstract void finishOnError();
   /**
    * called if an error occurred while processing the file
    * @throws EpiBaseException business error
    * @throws IOException technical error
    */
   protected abstract void processErrorAction() throws EpiBaseException, IOException;
   /**
    * called if file was successfully process to the adapter (more errors can occur if the file deliver to the process engine)
    * @throws EpiBaseException business error
    * @throws IOException technical error
    */
   protected abstract void processSuccessAction() throws EpiBaseException, IOException;
   /**
    * hook before the observation directory start
    * @param dirToObserve the observed directory
    * @throws EpiBaseException error in the hook
    */
   protected void startObservation(OrchestraFile dirToObserve) throws EpiBaseException
   {
   }

   /**
    * processed one file and send (if OK) to orchestra (the process engine)
    * @param eventClient managed event client
    * @param fileInProcess the file to process
    * @return the status for the file processed
    */
   public FileEvent processFileAndSendToOrchestra(EventClient eventClient, OrchestraFile fileInProcess)
      throws EpiBaseException, IOException
   {
    // Order per file: context, lock, processFile, commit; on any exception: finishOnError, error
    // event, counters, rollback. The context is always closed afterwards.
    RuntimeContextHandle contextHandler = null;
    String action = null;
    FileEvent fileOperation = FileEvent.NOOP;
    try
    {
       contextHandler = RuntimeContext.createContext(false, qosLevel.getQos());

       if (channelLock != null) {
         // Only taken when a channel lock exists; the publisher was given the same lock in init or
         // assignEventPublisher.
         publisher.acquireLockAndCallbackOnFinish();
       }
       action = "processing file " + fileInProcess.getName();
       if (!processFile(fileInProcess)) {
          // A locked file returns before commit or rollback and before any counter changes;
          // neither the success nor the error action runs for it.
          return FileEvent.FILE_WAS_LOCKED;
       }
       fileOperation = FileEvent.SUCCESSFULL_PUBLISHED;
       signaledFiles+=1;
       contextHandler.commit();
    }
    catch (Exception e)
    {
       fileOperation = FileEvent.ERROR_OCCURED_DURING_PUBLISH;
       finishOnError();
       SystemEvent errorEvent = new SystemEvent(EventType.ERROR,
                                                EventSource.CHANNEL_INSTANCE,
                                                EventAction.UNDEFINED, e.getMessage(),
                                                EventHelper.createScenarioContext(action,
                                                                                  m_config.getReference().getProcessScenarioID(),
                                                                                  EventHelper.createElementContext(m_config.getReference()), null),
                                                EventHelper.createFromThrowable(action, e));
       eventClient.publishEventEnforced(errorEvent);
       lastError = e.getLocalizedMessage();
       errorFiles+=1;
       logger.log(Level.SEVERE, "Error during " + action, e);
       contextHandler.rollback();
    }
    finally
    {
       contextHandler.close();

    }
    // Success and error actions run after the context is closed, outside its transaction;
    // exceptions from them propagate and end the current scan.
    if (fileOperation == FileEvent.SUCCESSFULL_PUBLISHED) {
      processSuccessAction();
    }
    else if (fileOperation == FileEvent.ERROR_OCCURED_DURING_PUBLISH) {
      processErrorAction();
    }
    return fileOperation;
    }

  /**
   * returns true if no more files can be read from the channel after the present one was treated (the channel is locked)
   * @param operation the channel operation
   * @return true if no more files can be observed
   */
   private boolean mustStopDelivery(FileEvent operation)
   {
     if (channelLock == null) {       // without a channel lock, delivery never has to stop
       return false;
     }
     // With sorting, a skipped (NOOP) file also ends the scan, so later files in the sorted order
     // wait for the next scan.
     switch (operation) {
       case NOOP: {
         return fileComperator != null;
       }
       case SUCCESSFULL_PUBLISHED: {
         return true;
       }
       case FILE_WAS_LOCKED: {
         return (m_config.getErrProcessAction() == 4) &&
               (fileComperator != null);
       }
       case ERROR_OCCURED_DURING_PUBLISH: {
         // An error stops delivery only when error action 4 is set and files are sorted, so sorted
         // files are not overtaken by later ones.
         return (m_config.getErrProcessAction() == 4) &&
                 (fileComperator != null);
       }
     }
     return false;
   }

   /**
    * clock invoked function: observe input directory
    */
    private void observeInputDirectory() throws EpiBaseException
   {
      EventService eventService = ServiceRegistry.getServiceInstance("EventEngine", EventService.class);
      EventClient eventClient = eventService.getEventClient();
      // The directory is resolved on every scan, so the landscape entry is read fresh each time.
      dirToObserve = getDirPath(m_config.getDirToObserve());
      checkInputDirectory(dirToObserve);
      String workSuffix = m_config.getWorkSuffix();
      // Work files are renamed back only on the first scan after start(); the flag is cleared even
      // when the rename is not configured.
      if (needStartupProcedure && m_config.isCheckForWorkFilesOnStartup() && workSuffix != null) {
        renameWorkFilesOnStartup(dirToObserve,workSuffix);
      }
      needStartupProcedure = false;

      if (channelLock != null) {
        channelLock.onPollingStart();
      }

      // onPollingStart runs before the check; while the lock is held the whole scan is skipped,
      // including startObservation.
      if ((channelLock != null) && channelLock.isObjectLocked()) {
        return;
      }

      startObservation(dirToObserve);

      try
      {
         // A null listing is treated as an empty directory.
         OrchestraFile[] arOfFiles = (listAllFiles) ? dirToObserve.listFiles() :
                 dirToObserve.listFiles(fileFilter);

         if (fileComperator != null && arOfFiles != null) {
           Arrays.sort(arOfFiles, fileComperator);
         }
         // Clearing m_bRunning in stop() ends the loop before the next file, even in the middle of
         // a listing.
         for (int i=0; ((arOfFiles != null) && (i < arOfFiles.length)) && m_bRunning; i++)
         {
            OrchestraFile fileInProcess = arOfFiles[i];
            // Directories are skipped explicitly only in unfiltered mode.
            if (listAllFiles && fileInProcess.isDirectory()) {
              continue;
            }

            if (!additionalFilter.accept(fileInProcess)) {
              continue;
            }

            FileEvent operation = processFileAndSendToOrchestra(eventClient, fileInProcess);

            // With a channel lock, a successful publish always ends the scan, so at most one file
            // per scan is in flight; the next scan comes from onResponseMessage or the timer.
            if (mustStopDelivery(operation)) {
              return;
            }
         }
      }
      catch (Throwable e) // avoid kill clock because of errors
      {
         // Errors here set lastError and publish an event but do not increase errorFiles.
         logger.log(Level.SEVERE, "Error during " + FILE_POLLING, e);
         SystemEvent errorEvent = new SystemEvent(EventType.ERROR,
                                                  EventSource.COMMUNICATION_ENGINE,
                                                  EventAction.UNDEFINED, "file inbound listener",
                                                  EventHelper.createScenarioContext(FILE_POLLING,
                                                      m_config.getReference().getProcessScenarioID(),
                                                      EventHelper.createElementContext(m_config.getReference()), null),
                                                  EventHelper.createFromThrowable(FILE_POLLING, e));
         eventClient.publishEventEnforced(errorEvent);
         lastError = e.getLocalizedMessage();
      }
   }

   /**
    * Adds a leading dot to the suffix; "a.xml.work" with "work" gives "a.xml". Names without the
    * suffix, and null or empty suffixes, return the name unchanged.
    */
   private static String removeSuffix(OrchestraFile currentFile, String suffix)
   {
     String fileName = currentFile.getName();
     if ((suffix == null) || (suffix.length() == 0)) {
        return fileName;
     }
     if (!suffix.startsWith(".")) {
      suffix = '.' + suffix;
     }
     if (fileName.endsWith(suffix)) {
        fileName = fileName.substring(0, fileName.length() - suffix.length());
     }
    return fileName;
   }

   /**
    * "in.txt.work" with old "work" and new "done" gives "in.txt.done", made unique within the
    * observed directory.
    */
   protected String createRenamedFileName(OrchestraFile currentFile, String oldSuffix, String newSuffix) throws EpiBaseException, IOException
   {
     String fileName = removeSuffix(currentFile, oldSuffix);
     String newName = suffixedFilename(fileName, newSuffix);
     // check if file already has correct name (otherwise a new file may be created)
     String oldName = currentFile.getName();
     if (oldName.equals(newName)) {
       return null;
     }
     newName = FileUtils.makeUniqueFilename(
         getDirPath(m_config.getDirToObserve()), newName);
     return newName;
   }

   /**
    * rename file to new name
    * @param currentFile current file
    * @param newName new name of file
    * @return new file
    * @throws EpiBaseException business error
    * @throws IOException technical error
    */
   protected OrchestraFile renameFile(OrchestraFile currentFile, String newName) throws EpiBaseException, IOException
   {
    OrchestraFile result = currentFile.renameFile(newName);
    // A null result means the rename failed; callers therefore always get a non-null file.
    if (result == null) {
      throw new TechnicalException(
        LocalizedStringRepository.get(
        "exception.couldn't_rename_workfile_{0}_to_{1};_may_be_it_is_locked.",
        new Object[] {currentFile, newName}), false);
    }
    return result;

   }

  protected OrchestraFile renameFile(OrchestraFile currentFile, String oldSuffix, String newSuffix) throws EpiBaseException, IOException
  {
    String newName = createRenamedFileName(currentFile, oldSuffix, newSuffix);
    if (newName != null) {
      return renameFile(currentFile,newName);
    }
    else
    {
      return currentFile;
    }
  }

  /**
   * 2 deletes, 1 archives without the old suffix, 3 archives with the new suffix, 4 drops the old
   * suffix in place, 0 swaps suffixes in place; other values do nothing.
   */
  protected void processAction(OrchestraFile currentFile, int action, String oldSuffix, String newSuffix, Reference<FileEnvironmentEntry> refArchiveDirectory) throws EpiBaseException, IOException
   {
    // process file in the directory move
    switch (action)
    {
      case 2:
      {
        currentFile.delete();
        break;
      }
      case 1:
      {
        archiveFile(currentFile, refArchiveDirectory, oldSuffix, null);
        break;
      }
      case 3:
      {
        archiveFile(currentFile, refArchiveDirectory, oldSuffix, newSuffix);
        break;
      }
      case 4:
      {
        renameFile(currentFile, oldSuffix, null);
        break;
      }
      case 0:
      {
        renameFile(currentFile, oldSuffix, newSuffix);
        break;
      }
    }
   }

  /**
   * Adds a leading dot when needed; "a.xml" with "done" gives "a.xml.done". A null or empty suffix
   * leaves the name unchanged.
   */
  protected static String suffixedFilename(String fileName, String suffix)
  {
    if ((suffix != null) && (suffix.length() != 0))
    {
      if (!suffix.startsWith(".")) {
        suffix = '.' + suffix;
      }
      fileName += suffix;
    }
    return fileName;
  }


   private OrchestraFile archiveFile(OrchestraFile currentFile, Reference<FileEnvironmentEntry> refArchiveDirectory, String oldSuffix, String newSuffix) throws EpiBaseException, IOException
   {
     return archiveFile(currentFile, refArchiveDirectory, oldSuffix, newSuffix, false);
   }

  /**
   * compute the archive filename for the given attempt
   * @param currentFile actual file to process
   * @param refArchiveDirectory archive directory
   * @param oldSuffix old suffix
   * @param newSuffix new suffix
   * @return the computed filename
   * @throws EpiBaseException business error
   * @throws IOException technical error
   */
  protected String computeArchiveFilename(OrchestraFile currentFile, Reference<FileEnvironmentEntry> refArchiveDirectory, String oldSuffix, String newSuffix) throws EpiBaseException, IOException
  {
    // Returns the path the file would get if archived now.
    return archiveFile(currentFile, refArchiveDirectory, oldSuffix, newSuffix,true).getAbsolutePath();
  }

  /**
   * With emulate set, nothing is moved but the archive directory is still created and a unique
   * name is chosen.
   */
  private OrchestraFile archiveFile(OrchestraFile currentFile, Reference<FileEnvironmentEntry> refArchiveDirectory, String oldSuffix, String newSuffix, boolean emulate) throws EpiBaseException, IOException
   {
    OrchestraFile targetDirectory = getDirPath(refArchiveDirectory);
     if (!targetDirectory.exists()) {
        targetDirectory.mkdirs();
     }

     String fileName = removeSuffix(currentFile, oldSuffix);
     String newName = suffixedFilename(fileName, newSuffix);

     newName = FileUtils.makeUniqueFilename(targetDirectory, newName);
     OrchestraFile archiveFile = targetDirectory.createEntry(newName);
     if (!emulate) {
         currentFile.moveTo(archiveFile);
     }
     return archiveFile;
   }


   /**
    * Details are filled only while running; a failed directory lookup omits the directory entries
    * without failing.
    */
   public AdapterState getState()
   {
      AdapterState adapterState = new AdapterState();
      AdapterDetailList details = new AdapterDetailList();
      adapterState.setAdapterState(m_bRunning?1:0);
      if (m_bRunning)
      {
         details.addAdapterDetail("Info","Starttime", startedAt);
         details.addAdapterDetail("Info","Successfull read files",signaledFiles);
         details.addAdapterDetail("Info","Erroneous  files",errorFiles);
         details.addAdapterDetail("Info","Mode",m_config.getProcessAction());
         try {
           details.addAdapterDetail("Info","Observed directory",
                                getDirPath(m_config.getDirToObserve()).getAbsolutePath());
           if (m_config.getDirectoryMove() != null) {
             details.addAdapterDetail("Info","Archive directory",
                                getDirPath(m_config.getDirectoryMove()).getAbsolutePath());
           }
         }
         catch (EpiBaseException e) {
           // nothing
         }

         if (lastError != null) {
           adapterState.setLastError(lastError);
         }
      }
      adapterState.setDetailInfo(details.getData());
      return adapterState;
   }

   public void reConfigure(Channel initConf) throws EpiBaseException
   {
      // The old running state is kept so the channel is restarted only if it was running before.
      boolean bState = m_bRunning;
      if (m_bRunning) {
         // Stopping first unregisters the timer under the old configuration before init replaces
         // it.
         stop();
      }
      init(initConf);
      if (bState) {
         start();
      }
   }


  /**
   * The listing pattern is the main pattern plus the escaped work suffix; "*.xml" with "work"
   * becomes ".*\.xml\.work".
   */
  private void renameWorkFilesOnStartup(OrchestraFile dirToObserve, String workSuffix) throws EpiBaseException
  {
    if (!workSuffix.startsWith(".")) {
      workSuffix = '.' + workSuffix;
    }
    String pattern = getRegExPattern();
    pattern += workSuffix.replace(".","\\.");
    try {
      OrchestraFile[] arOfFiles = (listAllFiles) ? dirToObserve.listFiles() :
          dirToObserve.listFiles(FileUtils.getRegExFileNameFilter(pattern));
      for (int i=0; i < arOfFiles.length; i++) {
        OrchestraFile workFile = arOfFiles[i];
        if (listAllFiles && (workFile.isDirectory() || !workFile.getName().endsWith(workSuffix))) {
          continue;
        }
        String originalName = removeSuffix(workFile,workSuffix);
        // A failed rename aborts the startup procedure; files renamed before it keep their new
        // names.
        OrchestraFile result = workFile.renameFile(originalName);
        if (result == null) {
          String errMsg = LocalizedStringRepository.get("exception.couldn't_rename_workfile_{0}_to_{1};_may_be_it_is_locked.", new Object[]{workFile, originalName});
          throw new TechnicalException(errMsg, false);
        }
      }
    }
    catch (PatternSyntaxException e) {
      throw new ConfigurationException("wrong file pattern " +pattern);
    }
    catch (IOException e) {
      throw new TechnicalException("failed to access directory " +dirToObserve,  e,false);
    }
  }


  public void start() throws EpiBaseException
   {
     // if service is running, check if directory can be accessed.
     // if directory cannot be accessed (probably an invalid path
     // was configured), throw error so the deploying admin can detect it
     // - Nevertheless, we don't always fail on this error because the file listener may
     // be started automatically during server startup and if the directory is
     // currently not available, this should have no consequence (as the
     // directory is regularly scanned anyway.)
     DeploymentService deploymentService = ServiceRegistry.getServiceInstance("DeploymentService", DeploymentService.class);
     if (deploymentService == null || // if deploymentService is not accessible, the service is assumed to be online
           deploymentService.getCurrentOperation() != DeploymentService.OPERATION_NONE) // during online operations, we assume that config is ok, otherwise ignore except for not running
     {
       OrchestraFile dirToObserve = getDirPath(m_config.getDirToObserve());
       checkInputDirectory(dirToObserve);
     }

     // Set on every start, so the next scan repeats the work file recovery.
     needStartupProcedure = true;
     TimerService timerService = ServiceRegistry.getServiceInstance("TimerService", TimerFactory.class).lookupService(QualityOfService.VOLATILE);
      // Registration happens only when not running, so a repeated start neither registers twice
      // nor resets startedAt.
      if (!m_bRunning)
      {
         m_bRunning = true;
         timerService.registerTimerJob(timerJob,
                                        m_config.getQualifiedName(),
                                        timing,
                                        TimerHelper.createFromChannel(m_config));
         startedAt = new Date();
      }

      // The polling thread exists only with a channel lock; it runs the job queued by
      // onResponseMessage.
      if (channelLock != null && pollingThread == null) {
        pollingThread = new PollingThread();
        pollingThread.startup();
      }
   }

   public void stop() throws EpiBaseException
   {
      TimerService timerService = ServiceRegistry.getServiceInstance("TimerService", TimerFactory.class).lookupService(QualityOfService.VOLATILE);
      if (m_bRunning) {
         // Unregistered by the identifier of the job created in init.
         timerService.unRegisterTimerEvent(timerJob.getIdentifier());
         m_bRunning = false;
      }
      if (pollingThread != null) {
        pollingThread.shutdown();
        pollingThread = null;
      }
   }

   protected ChannelQOSLevel qosLevel = new ChannelQOSLevel();

   public void setRequiredQOS(ChannelQOSLevel qosLevel)
   {
      // Requirements are combined, not replaced; the result sets the QoS of each file's runtime
      // context.
      this.qosLevel.combine(qosLevel);
   }


   public QName getName()
   {
      return name;
   }

   public void setName(QName channelName)
   {
      this.name = channelName;
   }

  /**
   * Releases the lock held for a published file and queues a scan at once, so the next file does
   * not wait for the timer tick.
   */
  public void onResponseMessage(ProcessSignal signalType, VariableContainer data, Serializable infoObjectFromChannel) {
    if (channelLock == null) {
      return;
    }
    try
    {
      channelLock.releaseLock(infoObjectFromChannel);
    }
    catch (EpiBaseException e)
    {
      // FIXME: --> log
      e.printStackTrace();
    }

    if (pollingThread != null) {
      // Queued even when releasing the lock failed.
      pollingThread.addJob(timerJob);
    }
  }


   /**
    * Clears counters and the last error; the start time is kept.
    */
   public void resetAdapterState()
   {
     lastError = null;
     signaledFiles = 0;
     errorFiles = 0;
     kpiManager.onResetChannel();
   }

   /**
    * Method executed by component deployment service upon deployment of a channel
    * instance. Allows channel implementers to execute additional tasks (e.g. reading
    * a policy or registering with other services).
    *
    * @param channel the newly deployed channel instance.
    */
   public static void onDeploy(Channel channel) throws EpiBaseException
   {
      // register timings with timer service
      TimerFactory timerFactory = ServiceRegistry.getServiceInstance("TimerService", TimerFactory.class);
      // Registers the channel timing at deployment; onUnDeploy removes it by qualified name.
      FileListenerConfig config = (FileListenerConfig) channel;
      timerFactory.registerTiming(TimerHelper.createFromChannel(channel),config.getTiming());
   }


   /**
    * Method executed by component deployment service upon re-deployment of (i.e. code update to) an existing
    * channel instance. Allows channel implementers to execute additional tasks (e.g. reading
    * a policy or registering with other services).
    *
    * @param channel the re-deployed channel instance.
    */
   public static void onReDeploy(Channel channel) throws EpiBaseException {
   }


   /**
    * Method executed by component deployment service upon undeployment of a channel
    * instance. Allows channel implementers to execute additional tasks prior to
    * undeployment (e.g. unregistering with other services that have been registered during
    * onDeploy or an initialize method).
    * @param channel the undeployed channel instance
    */
   public static void onUnDeploy(Channel channel)  throws EpiBaseException
   {
      // unregister timings with timer service
      TimerFactory timerFactory = ServiceRegistry.getServiceInstance("TimerService", TimerFactory.class);
      timerFactory.removeTiming(channel.getQualifiedName());
   }

}
