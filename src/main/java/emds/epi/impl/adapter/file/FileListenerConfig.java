/*
 * Holds the settings of a polled file-inbound channel: directory and pattern to watch, polling
 * timer, sort order of found files, lock method, and what happens to a file after success or
 * failure. copyState transfers these settings to another instance, cloning the timer, lock and
 * splitter configs while sharing the directory and credential references. getParameters derives
 * the event variables the listener publishes, and onCreation installs defaults plus a default
 * request interface for a new channel. The instance count is fixed at one and the channel reports
 * itself as not reentrant.
 */
package emds.epi.impl.adapter.file;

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
import emds.epi.decl.server.timer.PeriodicallyTimer;
import emds.epi.decl.server.timer.PeriodicallyTimerBase;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.modell.AliasResolver;
import emds.util.Duration;
import emds.util.LogHelper;
import emds.util.ServiceInterfaceUtil;
import emds.util.TimeUnit;
import emds.util.type.Parameter;
import emds.util.type.PropertyTypes;

import java.util.ArrayList;
import java.util.List;

public class FileListenerConfig extends StreamChannel {
    /**
     * Event variable names under which FileInboundListener stores the original name and the new
     * path; getParameters declares both.
     */
    public static final String ORIG_FILENAME = "origFilename";
    public static final String NEW_FILEPATH = "changedFilePath";

    /**
     * Defaults to "wrk" even for instances that never pass through onCreation.
     */
    private String workSuffix = "wrk";

    private boolean checkForWorkFilesOnStartup;

    private String pattern;
    private boolean simplePattern;

    private String filter2;
    private Duration pollingDuration;
    private int pollingPeriod = 1000;
    /**
     * Explicit timer; while null, getTiming derives one from pollingDuration.
     */
    private PeriodicallyTimerBase timing;

    private String sortFunction;

    private boolean descending;

    private int sortMode;
    private Reference<FileEnvironmentEntry> directoryRef;
    private Reference<FileEnvironmentEntry> directoryMove;
    /**
     * FileInboundListener treats 0 as rename in place inside the observed directory and 1 or 3 as
     * a move, with 3 also applying the ok suffix.
     */
    private int processAction;
    private String okSuffix;
    private Reference<FileEnvironmentEntry> errDirectoryMove;
    /**
     * Read by processErrorAction together with errorSuffix and errDirectoryMove.
     */
    private int errProcessAction;
    private String errorSuffix;
    private NamedReference<Credential> userCredentials;
    private StreamSplitterConfig splitterConfig;
    private LockMethodConfig lockMethodConfig;

    private boolean synchronousDelivery;

    private Duration cleanupDuration;

    public boolean supportsCopy() {
        return true;
    }

    @Override
    public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
        // The target must be a FileListenerConfig, otherwise the cast throws ClassCastException
        // before anything is copied.
        FileListenerConfig targetConfig = (FileListenerConfig) target;
        super.copyState(scenario, targetConfig);
        targetConfig.workSuffix = workSuffix;
        targetConfig.checkForWorkFilesOnStartup = checkForWorkFilesOnStartup;
        targetConfig.filter2 = filter2;
        targetConfig.pattern = pattern;
        targetConfig.simplePattern = simplePattern;
        // Goes through getTiming, so a source holding only a polling duration gives the target a
        // concrete timer built from that duration.
        targetConfig.timing = cloneTiming();
        targetConfig.sortFunction = sortFunction;
        targetConfig.descending = descending;
        targetConfig.sortMode = sortMode;
        targetConfig.directoryRef = directoryRef;
        targetConfig.directoryMove = directoryMove;
        targetConfig.processAction = processAction;
        targetConfig.okSuffix = okSuffix;
        targetConfig.errDirectoryMove = errDirectoryMove;
        targetConfig.errProcessAction = errProcessAction;
        targetConfig.errorSuffix = errorSuffix;
        targetConfig.userCredentials = userCredentials;
        targetConfig.synchronousDelivery = synchronousDelivery;
        targetConfig.cleanupDuration = cleanupDuration;
        // Lock and splitter configs are cloned only when set; when they are null, the target keeps
        // its own values.
        if (lockMethodConfig != null)
            targetConfig.lockMethodConfig = lockMethodConfig.clone();
        if (splitterConfig != null)
            targetConfig.splitterConfig = splitterConfig.clone();
    }

    /**
     * Returns null when there is no timer or cloning fails; the failure is logged rather than
     * thrown, so copyState still completes and leaves the target without a timer.
     */
    private PeriodicallyTimerBase cloneTiming() {
        PeriodicallyTimerBase currentTiming = getTiming();
        try {
            if (currentTiming == null) {
                return null;
            }
            return currentTiming.clone();
        } catch (CloneNotSupportedException e) {
            LogHelper.logError("Failed to clone timer", e);
            return null;
        }
    }

    @Override
    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
        super.getReferenceElements(scenario, referenceList);
        // All three directory references are added unconditionally, whether or not they are set;
        // the credential is then resolved through its alias.
        referenceList.add(directoryRef);
        referenceList.add(directoryMove);
        referenceList.add(errDirectoryMove);

        AliasResolver.resolveAlias(scenario, Credential.class, userCredentials, referenceList);
    }

    @Override
    public void getNamedReferences(ProcessScenarioReader scenario, List<NamedReference<?>> referenceList) {
        super.getNamedReferences(scenario, referenceList);

        // The credential reference is added only when one is configured.
        if (userCredentials != null) {
            referenceList.add(userCredentials);
        }
    }

    public FileListenerConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }

    public List<Parameter> getParameters() {
        List<Parameter> parameters = new ArrayList<>();

        parameters.add(new Parameter(ORIG_FILENAME, PropertyTypes.STRING, Parameter.UsagePattern.INPUT, true,
                "Original filename"));
        parameters.add(new Parameter(NEW_FILEPATH, PropertyTypes.STRING, Parameter.UsagePattern.INPUT, false,
                "renamed/moved path to file"));
        MessageSerializationConfig deSerializerConfig = getSerializationConfig(SerializerMode.INGOING);
        // A message list is declared when the deserializer returns one or when any splitter is
        // configured, e.g. a single-message deserializer plus a splitter still gives MSGLIST.
        boolean returnsMessagesList = (deSerializerConfig != null && deSerializerConfig.returnsMessagelist())
                || (splitterConfig != null);
        if (returnsMessagesList) {
            parameters.add(new Parameter("MSGLIST", PropertyTypes.MESSAGELIST, Parameter.UsagePattern.INPUT, true,
                    "Input messages contained in file"));
        } else {
            parameters.add(new Parameter("MSG", PropertyTypes.MESSAGE, Parameter.UsagePattern.INPUT, true,
                    "Input file message"));
        }
        return parameters;
    }

    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
        ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
        // The interface is built from getParameters before the defaults below are set, so it
        // reflects the serializer and splitter configured at that moment.
        interfaceUtil.createDefaultServiceInterface(this, ServiceExchangePattern.REQUEST, "DEFAULT_INTERFACE", false,
                getParameters());
        workSuffix = "wrk";
        okSuffix = "ok";
        errorSuffix = "err";
        simplePattern = true;
        pattern = "*.*";
        // Default polling of ten seconds, which getTiming turns into a timer while no explicit
        // timing is set.
        pollingDuration = new Duration(10, TimeUnit.SECOND);
    }

    public String getErrorSuffix() {
        return errorSuffix;
    }

    public void setErrorSuffix(String errorSuffix) {
        this.errorSuffix = errorSuffix;
    }

    public String getOkSuffix() {
        return okSuffix;
    }

    public void setOkSuffix(String okSuffix) {
        this.okSuffix = okSuffix;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isSimplePattern() {
        return simplePattern;
    }

    public void setSimplePattern(boolean simplePattern) {
        this.simplePattern = simplePattern;
    }

    public String getWorkSuffix() {
        return workSuffix;
    }

    public void setWorkSuffix(String workSuffix) {
        this.workSuffix = workSuffix;
    }

    public void setCheckForWorkFilesOnStartup(boolean checkForWorkFilesOnStartup) {
        this.checkForWorkFilesOnStartup = checkForWorkFilesOnStartup;
    }

    public boolean isCheckForWorkFilesOnStartup() {
        return checkForWorkFilesOnStartup;
    }

    public Reference<FileEnvironmentEntry> getDirToObserve() {
        return directoryRef;
    }

    public void setDirToObserve(Reference<FileEnvironmentEntry> directoryRef) throws EpiBaseException {
        this.directoryRef = directoryRef;
    }

    public Reference<FileEnvironmentEntry> getDirectoryMove() {
        return directoryMove;
    }

    public void setDirectoryMove(Reference<FileEnvironmentEntry> directoryMove) throws EpiBaseException {
        this.directoryMove = directoryMove;
    }

    /**
     * Together with getNumberOfInstances and isChannelReentrant this pins the channel to one
     * non-reentrant instance.
     */
    public int getMaxNumberOfInstances() {
        return 1;
    }

    public boolean isChannelReentrant() {
        return false;
    }

    public int getNumberOfInstances() {
        return 1;
    }

    /**
     * Ignores its argument, so the instance count always stays 1.
     */
    public void setNumberOfInstances(int instance) {
    }

    public PeriodicallyTimerBase getTiming() {
        // Builds a new timer on each call without storing it, so repeated calls return distinct
        // objects; returns null only when neither a timer nor a polling duration is set.
        if (timing == null && pollingDuration != null) {
            return new PeriodicallyTimer("PeriodicallyTiming", -1, pollingDuration);
        }
        return timing;
    }

    public void setTiming(PeriodicallyTimerBase timing) {
        this.timing = timing;
    }

    public int getProcessAction() {
        return processAction;
    }

    public void setProcessAction(int processAction) {
        this.processAction = processAction;
    }

    public Reference<FileEnvironmentEntry> getErrDirectoryMove() {
        return errDirectoryMove;
    }

    public void setErrDirectoryMove(Reference<FileEnvironmentEntry> errDirectoryMove) throws EpiBaseException {
        this.errDirectoryMove = errDirectoryMove;
    }

    public int getErrProcessAction() {
        return errProcessAction;
    }

    public void setErrProcessAction(int errProcessAction) {
        this.errProcessAction = errProcessAction;
    }

    public NamedReference<Credential> getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(NamedReference<Credential> userCredentials) {
        this.userCredentials = userCredentials;
    }

    public LockMethodConfig getLockMethodConfig() {
        return lockMethodConfig;
    }

    public void setLockMethodConfig(LockMethodConfig lockMethodConfig) {
        this.lockMethodConfig = lockMethodConfig;
    }

    public StreamSplitterConfig getSplitterConfig() {
        return splitterConfig;
    }

    public void setSplitterConfig(StreamSplitterConfig splitterConfig) {
        this.splitterConfig = splitterConfig;
    }

    public String getSortFunction() {
        return sortFunction;
    }

    public void setSortFunction(String sortFunction) {
        this.sortFunction = sortFunction;
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public String getFilter2() {
        return filter2;
    }

    public void setFilter2(String filter2) {
        this.filter2 = filter2;
    }

    public boolean isSynchronousDelivery() {
        return synchronousDelivery;
    }

    public void setSynchronousDelivery(boolean synchronousDelivery) {
        this.synchronousDelivery = synchronousDelivery;
    }

    public Duration getCleanupDuration() {
        return cleanupDuration;
    }

    public void setCleanupDuration(Duration cleanupDuration) {
        this.cleanupDuration = cleanupDuration;
    }
}
