/*
 * Reads one observed file through a locked work copy, deserializes it into a message or message
 * list, and publishes it as an event with the original name and, depending on the configured
 * action, the path the file will end up at. init builds the reader and locker from the channel
 * config, and startObservation must run before processFile so the locker knows its directory.
 * processFile leaves the file in process, its current suffix and a precomputed rename target in
 * fields. processSuccessAction, processErrorAction and finishOnError read those fields, so they
 * must follow processFile for the same file before the next one starts.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.message.MessageList;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.util.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FileInboundListener extends AbstractFileListener {

    private MessageReader reader;
    private FileLocker fileLocker;
    private InputStream inStream;
    /**
     * Set only after the event is published; finishOnError reads it to count an error only for a
     * file that was opened but never published.
     */
    private boolean published;
    /**
     * Starts as the observed file and becomes the locker's work file once the lock succeeds; the
     * success and error actions act on this file.
     */
    private OrchestraFile fileInProcess;
    /**
     * Rename target, computed only for process action 0; when it stays null, processSuccessAction
     * skips the rename.
     */
    private String newFileName;
    /**
     * Suffix the file carries right now: the work suffix while processing, replaced by the ok
     * suffix after an in-place rename.
     */
    private String currentSuffix;

    @Override
    public void init(Channel confIn) throws EpiBaseException {
        super.init(confIn);
        reader = getMessageReader();
        LockMethodConfig lockMethod = m_config.getLockMethodConfig();
        fileLocker = new FileLocker(lockMethod);
    }

    /**
     * Combines the ingoing serialization config, ingoing stream steps and the optional splitter
     * into one deserializer; being protected, a subclass may return another reader.
     */
    protected MessageReader getMessageReader() throws EpiBaseException {
        List<StreamStepConfig> inputFilters = m_config.getStreamSteps(SerializerMode.INGOING);
        StreamSplitterConfig splitterConfig = m_config.getSplitterConfig();
        return new StreamDeserializer(m_config, getDeserializerConfig(), inputFilters, splitterConfig);
    }

    public MessageSerializationConfig getDeserializerConfig() throws EpiBaseException {
        return m_config.getSerializationConfig(SerializerMode.INGOING);
    }

    @Override
    protected void startObservation(OrchestraFile dirToObserve) throws EpiBaseException {
        fileLocker.init(dirToObserve);
    }

    @Override
    protected boolean processFile(OrchestraFile filetoProcess) throws EpiBaseException, IOException {
        String origFilePath = filetoProcess.getAbsolutePath();
        String origFilename = filetoProcess.getName();
        newFileName = null;

        currentSuffix = m_config.getWorkSuffix();
        // A null work suffix becomes empty so the name helpers and later actions always receive a
        // string.
        if (currentSuffix == null) {
            currentSuffix = "";
        }
        String workFileName = suffixedFilename(origFilename, currentSuffix);

        logger.log(Level.INFO, "Reading file: {0}", origFilePath);
        logger.log(Level.FINE, "QOS: {0}", qosLevel.getQos());

        fileInProcess = filetoProcess;
        inStream = fileLocker.tryLockedInputStream(filetoProcess, workFileName);
        // A null stream means the lock was not obtained; returning false leaves the file alone,
        // before any KPI invocation is started.
        if (inStream == null) {
            return false;
        }
        fileInProcess = fileLocker.getWorkFile();
        kpiManager.onInvocationStart();
        published = false;
        long lStart = System.currentTimeMillis();
        logger.log(Level.FINE, "Starting file import: {0}", lStart);

        Map<String, String> props = new HashMap<>();
        props.put("ORIGINATOR", m_config.getQualifiedName().toString());
        props.put("FILENAME", origFilename);
        props.put("FILENAMEFULL", origFilePath);

        Object result = reader.read(inStream, qosLevel.isOptimizeForMassdata(), props);
        // Closing and releasing here means the file is no longer held open when the success or
        // error action later renames or moves it.
        inStream.close();
        fileLocker.release();
        long lEnde = System.currentTimeMillis();
        logger.log(Level.FINE, "Finished file import: {0}", lEnde);
        // Integer division gives whole seconds, e.g. 2500 ms logs as 2.
        logger.log(Level.INFO, "Import of file done. Duration: {0} sec", (lEnde - lStart) / 1000);
        FiredEvent fileRecognized = new FiredEvent(getName(), qosLevel.getQos(), m_config.getReference());

        VariableContainer eventProperties = fileRecognized.getEventProperties();
        // The variable name depends on the reader's result type, matching the MSGLIST or MSG
        // parameter declared by FileListenerConfig.getParameters.
        if (result instanceof MessageList) {
            eventProperties.setVariable("MSGLIST", result);
        } else {
            eventProperties.setVariable("MSG", result);
        }
        eventProperties.setVariable(FileListenerConfig.ORIG_FILENAME, origFilename);
        int actionType = m_config.getProcessAction();
        // 0: rename in place, 1: move, 3: move and rename
        switch (actionType) {
            // Only computes the renamed name inside the observed directory; the rename itself
            // happens in processSuccessAction.
            case 0:
                newFileName = createRenamedFileName(fileInProcess, currentSuffix, m_config.getOkSuffix());
                OrchestraFile newFile = dirToObserve.createEntry(newFileName);
                String newFilePath = newFile.getAbsolutePath();
                eventProperties.setVariable(FileListenerConfig.NEW_FILEPATH, newFilePath);
                break;
            case 1:
            // Action 3 passes the ok suffix to the archive name, action 1 passes null; any other
            // action value sets no new path.
            case 3:
                String newPath = computeArchiveFilename(fileInProcess, m_config.getDirectoryMove(),
                        currentSuffix, actionType == 3 ? m_config.getOkSuffix() : null);
                eventProperties.setVariable(FileListenerConfig.NEW_FILEPATH, newPath);
                break;

        }
        publisher.publishEvent(fileRecognized, qosLevel);
        kpiManager.onInvocationOk();
        published = true;
        return true;
    }

    @Override
    protected void finishOnError() {
        // Releases the stream and lock again because failure can happen at any step; a non-null
        // stream with published false means an invocation was started but not finished, so it is
        // counted as an error.
        ResourceHelper.close(inStream);
        fileLocker.release();
        if (!published && inStream != null) {
            kpiManager.onInvocationErr();
        }
    }

    @Override
    protected void processSuccessAction() throws EpiBaseException, IOException {
        int actionType = m_config.getProcessAction();
        // Non-zero actions go through processAction with the ok suffix and move directory; action
        // 0 applies the name computed in processFile and records the ok suffix as current.
        if (actionType != 0) {
            processAction(fileInProcess, actionType, currentSuffix, m_config.getOkSuffix(), m_config.getDirectoryMove());
        } else {
            if (newFileName != null) {
                fileInProcess = renameFile(fileInProcess, newFileName);
            }
            currentSuffix = m_config.getOkSuffix();
        }
    }

    @Override
    protected void processErrorAction() throws EpiBaseException, IOException {
        // Uses the error-specific action, suffix and directory, starting from whatever suffix the
        // file currently carries.
        processAction(fileInProcess, m_config.getErrProcessAction(), currentSuffix, m_config.getErrorSuffix(),
                m_config.getErrDirectoryMove());
    }
}
