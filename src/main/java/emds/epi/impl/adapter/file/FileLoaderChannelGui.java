/*
 * Swing form that edits a file-loading channel: createComponents builds the widgets,
 * layoutComponents places them, readChannelState copies the FileLoaderChannel settings into them
 * and writeChannelState copies them back. The fields are only assigned in createComponents, so it
 * has to run before the other overrides. Choosing a base directory calls panelStateChanged, which
 * shows that entry's path and reloads the lock methods for its protocol. Changes in the two
 * post-processing combo boxes reach actionPerformed, which enables only the suffix and directory
 * fields the chosen action uses. Actions are stored as combo-box indexes, so the order of the
 * ACTION_* array is shared with FileLoaderValidator.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ScenarioElementInfo;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.epi.impl.adapter.stream.SplitterConfigComponent;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.EnvironmentPanelChangeListener;
import emds.util.LocalizedStringRepository;
import emds.util.ServiceInterfaceUtil;
import emds.util.swing.JEnvironmentPanel;
import emds.util.swing.JInfoDetailCallback;
import emds.util.swing.JInfoDetailSettingColl;
import emds.util.swing.JSecurityComboBox;
import emds.util.swing.JStringComboBox;
import emds.util.type.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileLoaderChannelGui extends FormChannelEditor implements EnvironmentPanelChangeListener,
        ActionListener
{
    private JTextField contentTypeField;

    private JSecurityComboBox userCredentials;

    private SerializerConfigComponent2 serializerConfigComponent;

    private SplitterConfigComponent splitterConfigComponent;

    private LockMethodConfigComponent lockMethodConfigComponent;

    private JEnvironmentPanel<FileEnvironmentEntry> baseDirEnvPanel;

    private JTextField baseDirTextField;

    private JInfoDetailSettingColl postProcessingPane;

    /**
     * The five ACTION_* texts are only localized display labels; the configuration stores the
     * combo-box index instead (0 nothing, 1 rename, 2 move, 3 delete, 4 move and rename).
     */
    static final String ACTION_NOTHING = LocalizedStringRepository.get("description.no_action");

    static final String ACTION_DELETE = LocalizedStringRepository.get("description.delete");

    static final String ACTION_MOVE = LocalizedStringRepository.get("description.move");

    static final String ACTION_RENAME = LocalizedStringRepository.get("description.rename");

    static final String ACTION_MOVE_RENAME = LocalizedStringRepository.get("description.move_rename");

    private JTextField errorSuffixField;

    private JStringComboBox errorActionBox;

    private JEnvironmentPanel<FileEnvironmentEntry> errorDirPanel;

    private JTextField okSuffixField;

    private JStringComboBox successActionBox;

    private JEnvironmentPanel<FileEnvironmentEntry> successDirPanel;

    public FileLoaderChannelGui()
    {
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();

        appendComponent(LocalizedStringRepository.get("description.authentication"),
                this.userCredentials);

        appendComponent(LocalizedStringRepository.get("description.base_directory"),
                this.baseDirEnvPanel);

        appendComponent(LocalizedStringRepository.get("description.base_directory_path"),
                this.baseDirTextField);

        appendComponent(LocalizedStringRepository.get("description.lock_method"),
                this.lockMethodConfigComponent);

        appendComponent(LocalizedStringRepository.get("description.deserializer"),
                this.serializerConfigComponent);

        appendComponent(LocalizedStringRepository.get("description.splitter"),
                this.splitterConfigComponent);

        appendComponent(LocalizedStringRepository.get("description.content_type"),
                this.contentTypeField);

        this.postProcessingPane.setDescription(LocalizedStringRepository
                .get("description.postprocessing"));
        this.postProcessingPane.appendSeparator(LocalizedStringRepository
                .get("description.success_action"));
        this.postProcessingPane.append(LocalizedStringRepository
                .get("description.complete_action"), this.successActionBox);
        this.postProcessingPane.append(LocalizedStringRepository.get("description.ok_suffix"),
                this.okSuffixField);
        this.postProcessingPane.append(LocalizedStringRepository
                .get("description.archive_directory"), this.successDirPanel);
        this.postProcessingPane.appendSeparator(LocalizedStringRepository
                .get("description.failure_action"));
        this.postProcessingPane.append(LocalizedStringRepository
                .get("description.complete_action"), this.errorActionBox);
        this.postProcessingPane.append(LocalizedStringRepository.get("description.error_suffix"),
                this.errorSuffixField);
        this.postProcessingPane.append(LocalizedStringRepository
                .get("description.archive_directory"), this.errorDirPanel);

        // Builds the one-line summary of the post-processing pane from the two current selections,
        // for example "Success action: <label>, Error action: <label>".
        this.postProcessingPane.setCallback(new JInfoDetailCallback()
        {
            @Override
            public String getInfoMessage(Object owner)
            {
                StringBuffer result = new StringBuffer();

                result.append("Success action: ");
                result.append(FileLoaderChannelGui.this.successActionBox.getSelectedItem());

                result.append(", Error action: ");
                result.append(FileLoaderChannelGui.this.errorActionBox.getSelectedItem());

                return result.toString();
            }
        });

        appendComponent(LocalizedStringRepository.get("description.filehandling"),
                this.postProcessingPane);
    }

    @Override
    protected void createComponents()
    {
        super.createComponents();

        this.baseDirEnvPanel = new JEnvironmentPanel<FileEnvironmentEntry>(
                FileEnvironmentEntry.class);
        this.baseDirTextField = new JTextField(30);
        // Read-only: selectItem fills it from the chosen environment entry, and writeChannelState
        // never stores its text.
        this.baseDirTextField.setEditable(false);

        this.contentTypeField = new JTextField(30);
        // Read-only: it shows the deserializer's default content type, and writeChannelState
        // stores null as the content type rather than this text.
        this.contentTypeField.setEditable(false);

        this.userCredentials = new JSecurityComboBox(CredentialType.TECHNICAL_LOGIN);

        // Registering this form means every base-directory selection reaches panelStateChanged,
        // which updates the path field and the lock methods.
        this.baseDirEnvPanel.addPanelStateListener(this);

        this.serializerConfigComponent = new SerializerConfigComponent2(SerializerMode.INGOING,
                null);

        this.splitterConfigComponent = new SplitterConfigComponent();

        this.lockMethodConfigComponent = new LockMethodConfigComponent();

        this.postProcessingPane = new JInfoDetailSettingColl();

        this.okSuffixField = new JTextField(5);
        this.successDirPanel = new JEnvironmentPanel<FileEnvironmentEntry>(
                FileEnvironmentEntry.class);
        // The order of this array fixes the index mapping used by adjustViewState*,
        // readChannelState, writeChannelState and FileLoaderValidator; reordering it changes what
        // stored configurations mean.
        this.successActionBox = new JStringComboBox(new String[]
                { ACTION_NOTHING, ACTION_RENAME, ACTION_MOVE, ACTION_DELETE, ACTION_MOVE_RENAME });
        this.successActionBox.addActionListener(this);

        this.errorSuffixField = new JTextField(5);
        this.errorDirPanel = new JEnvironmentPanel<FileEnvironmentEntry>(FileEnvironmentEntry.class);
        this.errorActionBox = new JStringComboBox(new String[]
                { ACTION_NOTHING, ACTION_RENAME, ACTION_MOVE, ACTION_DELETE, ACTION_MOVE_RENAME });
        this.errorActionBox.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Both checks run, but an event comes from at most one of the two boxes.
        if (event.getSource() == this.successActionBox)
        {
            adjustViewStateSuccess(this.successActionBox.getSelectedIndex());
        }

        if (event.getSource() == this.errorActionBox)
        {
            adjustViewStateFailure(this.errorActionBox.getSelectedIndex());
        }
    }

    private void adjustViewStateSuccess(int mode)
    {
        // Rename (1) needs a suffix, move (2) needs a directory, and move-and-rename (4) needs
        // both; nothing (0) and delete (3) disable both. For index 4, suffix and move are both
        // true.
        boolean suffix = (mode == 1) || (mode == 4);
        boolean move = (mode == 2) || (mode == 4);

        this.okSuffixField.setEnabled(suffix);
        this.successDirPanel.setEnabled(move);
    }

    private void adjustViewStateFailure(int mode)
    {
        // Same index mapping as adjustViewStateSuccess, applied to the error-side fields.
        boolean suffix = (mode == 1) || (mode == 4);
        boolean move = (mode == 2) || (mode == 4);

        this.errorSuffixField.setEnabled(suffix);
        this.errorDirPanel.setEnabled(move);
    }

    private void selectItem(Object item)
    {
        // A non-String item is treated as a scenario entry; a String item or null only clears the
        // path, and the lock methods keep their previous list.
        if ((item != null) && (!(item instanceof String)))
        {
            ScenarioElementInfo<FileEnvironmentEntry> info = (ScenarioElementInfo<FileEnvironmentEntry>) item;
            // The combo item only holds a reference, so the full entry is loaded from the scenario
            // to get its file path and protocol.
            FileEnvironmentEntry selectedFileEntry = this.scenario.load(info.getReference());
            String filepath = selectedFileEntry.getFilepath();
            this.baseDirTextField.setText(filepath);
            this.lockMethodConfigComponent.loadLockMethods(selectedFileEntry.getProtocoll());
        }
        else
        {
            this.baseDirTextField.setText("");
        }
    }

    @Override
    protected void readChannelState(boolean onInit)
    {
        super.readChannelState(onInit);

        // Assumes the edited channel is a FileLoaderChannel; any other type fails with a
        // ClassCastException.
        FileLoaderChannel config = (FileLoaderChannel) this.channel;

        // Initialized with the scenario here so that setConfig further down finds it ready.
        this.lockMethodConfigComponent.initialize(this.scenario);

        this.baseDirEnvPanel.initialize(this.scenario, LocalizedStringRepository
                .get("description.lt;no_base_directorygt;"));

        Reference<FileEnvironmentEntry> baseDirRef = config.getBaseDirectory();
        this.baseDirEnvPanel.selectByReference(baseDirRef);

        if (config.getContentType() != null)
        {
            this.contentTypeField.setText(config.getContentType());
        }

        MessageSerializationConfig deserializationConfig = config
                .getSerializationConfig(SerializerMode.INGOING);
        // A new channel, or one with no ingoing serializer, gets a binary deserializer, and the
        // content-type field keeps the channel's stored value. Otherwise the field is overwritten
        // with the deserializer's default, replacing the text set just above.
        if (onInit || (deserializationConfig == null))
        {
            // create a default binary deserializer
            deserializationConfig = OrchestraModelImpl.getInstance().newSerializer("in.binary");
        }
        else
        {
            this.contentTypeField.setText(deserializationConfig.getDefaultContentType());
        }
        List<StreamStepConfig> streamSteps = config.getStreamSteps(SerializerMode.INGOING);
        this.serializerConfigComponent.initialize(this.scenario);
        this.serializerConfigComponent.setConfig(deserializationConfig, streamSteps);
        // Keeps the read-only content-type field in step with whichever deserializer the user
        // picks; a null config leaves the field unchanged.
        this.serializerConfigComponent.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                MessageSerializationConfig selectedConfig = FileLoaderChannelGui.this.serializerConfigComponent
                        .getConfig();
                if (selectedConfig != null)
                {
                    String contentType = selectedConfig.getDefaultContentType();
                    FileLoaderChannelGui.this.contentTypeField.setText(contentType);
                }
            }
        });

        StreamSplitterConfig streamSplitterConfig = config.getStreamSplitterConfig();
        this.splitterConfigComponent.initialize(this.scenario);
        this.splitterConfigComponent.setConfig(streamSplitterConfig);

        this.userCredentials.initialize(this.scenario, LocalizedStringRepository
                .get("description.no_authorization_required"));
        this.userCredentials.selectByReference(config.getUserCredentials());

        // initialize lock method component
        LockMethodConfig lockMethodConfig = config.getLockMethodConfig();
        this.lockMethodConfigComponent.setConfig(lockMethodConfig);

        this.successDirPanel.initialize(scenario);
        this.errorDirPanel.initialize(scenario);
        // The stored action codes go straight back in as indexes, so a code outside 0 to 4 would
        // not match any entry.
        this.successActionBox.setSelectedIndex(config.getSuccessAction());
        this.okSuffixField.setText(config.getSuccessSuffix());
        this.successDirPanel.selectByReference(config.getMoveDirSuccess());
        this.errorActionBox.setSelectedIndex(config.getErrorAction());
        this.errorSuffixField.setText(config.getErrorSuffix());
        this.errorDirPanel.selectByReference(config.getMoveDirError());

        // A new channel always starts with the suffixes "ok" and "err", replacing whatever the
        // config returned.
        if (onInit)
        {
            this.okSuffixField.setText("ok");
            this.errorSuffixField.setText("err");
        }

        // Enabling is recomputed explicitly so the fields match the restored actions without
        // depending on events fired by setSelectedIndex.
        adjustViewStateSuccess(this.successActionBox.getSelectedIndex());
        adjustViewStateFailure(this.errorActionBox.getSelectedIndex());
    }

    @Override
    protected void writeChannelState() throws EpiBaseException
    {
        super.writeChannelState();

        FileLoaderChannel config = (FileLoaderChannel) this.channel;

        // Writes the selected references directly; "no selection" is stored as whatever
        // getSelectedReference returns for it.
        config.setBaseDirectory(this.baseDirEnvPanel.getSelectedReference());

        MessageSerializationConfig deserializationConfig = this.serializerConfigComponent
                .getConfig();
        List<StreamStepConfig> steps = this.serializerConfigComponent.getFilterSteps();
        StreamSplitterConfig streamSplitterConfig = this.splitterConfigComponent.getConfig();

        config.setSerializationConfig(deserializationConfig, SerializerMode.INGOING);
        config.setStreamSteps(steps, SerializerMode.INGOING);
        config.setStreamSplitterConfig(streamSplitterConfig);

        // Content type is not kept on the channel; the value shown in the form comes from the
        // deserializer's default.
        config.setContentType(null);

        config.setUserCredentials(this.userCredentials.getSelectedReference());

        LockMethodConfig lockMethodConfig = this.lockMethodConfigComponent.getConfig();
        config.setLockMethodConfig(lockMethodConfig);

        // Suffix and directory are saved even when their fields are disabled, so values from an
        // earlier action choice persist in the config.
        config.setSuccessAction(this.successActionBox.getSelectedIndex());
        config.setSuccessSuffix(this.okSuffixField.getText());
        config.setMoveDirSuccess(this.successDirPanel.getSelectedReference());
        config.setErrorAction(this.errorActionBox.getSelectedIndex());
        config.setErrorSuffix(this.errorSuffixField.getText());
        config.setMoveDirError(this.errorDirPanel.getSelectedReference());

        // Runs last so the service interface parameters are prepared from the default operation
        // after every other setting has been written.
        ServiceInterfaceUtil interfaceHelper = new ServiceInterfaceUtil(this.scenario);
        List<Parameter> parameters = config.getParameters();
        interfaceHelper.prepareInterface(config.getDefaultOperation(), parameters);
    }

    /**
     * Null selections are ignored, so the path field keeps its previous text until a non-null item
     * is chosen.
     */
    public void panelStateChanged(JEnvironmentPanel<? extends EnvironmentEntry> eventSource)
    {
        Object item = eventSource.getComboBox().getSelectedItem();
        if (item != null)
        {
            selectItem(item);
        }
    }
}
