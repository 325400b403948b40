/*
 * Swing form editor for an outbound file channel, keeping the widgets and the FileOutboundConfig
 * in sync. createComponents builds the widgets and wires their listeners, and layoutComponents
 * places them as form rows, so the fields must exist before layout or reading uses them.
 * readChannelState copies the config into the widgets, and writeChannelState copies them back.
 * Choosing a base directory entry calls panelStateChanged and selectItem, which fill the read-only
 * path field and reload the lock methods for that entry's protocol.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.MessageMapping;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ScenarioElementInfo;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.EnvironmentPanelChangeListener;
import emds.util.LocalizedStringRepository;
import emds.util.ServiceInterfaceUtil;
import emds.util.swing.JEnvironmentPanel;
import emds.util.swing.JSecurityComboBox;
import emds.util.swing.JStringComboBox;
import emds.util.swing.ScenarioElementComboBox;
import emds.util.type.Parameter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileWriterEditor extends FormChannelEditor implements
		EnvironmentPanelChangeListener
{
	private JEnvironmentPanel<FileEnvironmentEntry> environmentEntry;
	/**
	 * Set by selectItem to the loaded entry; it is null when the chosen item is not a scenario
	 * element.
	 */
	private FileEnvironmentEntry selectedFileEntry;

	private JTextField baseDirectory;
	private JSecurityComboBox userCredentials;
	private JStringComboBox appendMode;
	private SerializerConfigComponent2 serializerConfigComponent;
	/**
	 * Index 0 means no separator, 1 means separate, and 2 means append; readChannelState and
	 * writeChannelState both depend on this order.
	 */
	private JComboBox separatorModeBox;
	private Box recordSeparatorComponent;
	private JTextField recordSeparatorField;

	private LockMethodConfigComponent lockMethodConfigComponent;
	private JTextField workFileExtensionField;
	private JCheckBox replaceFileExtension;

	private ScenarioElementComboBox<MessageMapping> messageMappingComboBox;

	/**
	 * The selected index is stored directly as the config's append mode, so each entry's position
	 * is the saved value and reordering changes the meaning of existing configurations.
	 */
	final static String[] APPEND_MODES =
	{ LocalizedStringRepository.get("description.create_file_or_overwrite_existing_file"), LocalizedStringRepository.get("description.throw_an_error_if_the_file_exists"),
			LocalizedStringRepository.get("description.create_file_or_append_to_existing_file") };

	@Override
	protected void layoutComponents()
	{
		// The base class rows come first, and the order of the appendComponent calls below sets
		// the row order of the form.
		super.layoutComponents();
		appendComponent(LocalizedStringRepository.get("description.base_directory"), environmentEntry);
		appendComponent(LocalizedStringRepository.get("description.base_directory_path"), baseDirectory);
		appendComponent(LocalizedStringRepository.get("description.authentication"), userCredentials);
		appendSeparator(LocalizedStringRepository.get("description.outbound_transformation/processing"));
		appendComponent(LocalizedStringRepository.get("description.mode"), appendMode);
		appendComponent(LocalizedStringRepository.get("description.lock_method"), lockMethodConfigComponent);
		Box workSuffixBox = Box.createHorizontalBox();
		workSuffixBox.add(workFileExtensionField);
		workSuffixBox.add(Box.createHorizontalStrut(2));
		workSuffixBox.add(replaceFileExtension);
		appendComponent(LocalizedStringRepository.get("description.work_suffix"), workSuffixBox);
		appendComponent(LocalizedStringRepository.get("description.mapping"), messageMappingComboBox);
		appendComponent(LocalizedStringRepository.get("description.serializer"), serializerConfigComponent);
		appendComponent(LocalizedStringRepository.get("description.record_separator"), recordSeparatorComponent);
	}

	protected void createComponents()
	{
		super.createComponents();
		this.environmentEntry = new JEnvironmentPanel<FileEnvironmentEntry>(
				FileEnvironmentEntry.class);
		this.appendMode = new JStringComboBox(APPEND_MODES);
		this.baseDirectory = new JTextField(30);
		this.messageMappingComboBox = new ScenarioElementComboBox<MessageMapping>(
				MessageMapping.class);
		// The path is read-only because selectItem fills it from the chosen environment entry.
		baseDirectory.setEditable(false);
		this.userCredentials = new JSecurityComboBox(
				CredentialType.TECHNICAL_LOGIN);

		// Registering this editor makes panelStateChanged run when the base directory selection
		// changes.
		this.environmentEntry.addPanelStateListener(this);
		this.serializerConfigComponent = new SerializerConfigComponent2(
				SerializerMode.OUTGOING, null);

		this.lockMethodConfigComponent = new LockMethodConfigComponent();

		this.recordSeparatorComponent = Box.createHorizontalBox();
		String[] separatorModes =
		{ LocalizedStringRepository.get("description.no_separation"), LocalizedStringRepository.get("description.separate"), LocalizedStringRepository.get("description.append") };
		this.separatorModeBox = new JComboBox(separatorModes);
		this.recordSeparatorComponent.add(separatorModeBox);
		this.recordSeparatorField = new JTextField(30);
		this.recordSeparatorField.setToolTipText(LocalizedStringRepository.get("description.string_to_separate_records_in_target_file"));
		this.recordSeparatorComponent.add(Box.createHorizontalStrut(2));
		this.recordSeparatorComponent.add(recordSeparatorField);
		this.separatorModeBox.addItemListener(new ItemListener()
		{

			public void itemStateChanged(ItemEvent evt)
			{
				// Only SELECTED events are handled, because JComboBox also fires DESELECTED for
				// the previous item. The text field is enabled for index 1 or 2.
				if (evt.getStateChange() == ItemEvent.SELECTED)
				{
					recordSeparatorField.setEnabled(
							separatorModeBox.getSelectedIndex() > 0);
				}
			}
		});
		this.workFileExtensionField = new JTextField(30);
		this.replaceFileExtension = new JCheckBox(
				LocalizedStringRepository.get("description.replace_file_extension"));
		// The replace checkbox is enabled only while the work suffix is non-empty;
		// writeChannelState saves the checkbox only when it is enabled.
		this.workFileExtensionField.getDocument().addDocumentListener(
				new DocumentListener()
				{

					public void insertUpdate(DocumentEvent e)
					{
						updateReplaceFileExtentionState();
					}

					public void removeUpdate(DocumentEvent e)
					{
						updateReplaceFileExtentionState();
					}

					public void changedUpdate(DocumentEvent e)
					{
						updateReplaceFileExtentionState();
					}

					private void updateReplaceFileExtentionState()
					{
						replaceFileExtension.setEnabled(
								workFileExtensionField.getText().isEmpty()
										== false);
					}
				});
	}

	private void selectItem(Object item)
	{
		// These defaults apply when the item is not an environment entry: an empty path and lock
		// methods for the "LOCAL" protocol.
		String filepath = "";
		String protocol = "LOCAL";

		if (item != null && item instanceof ScenarioElementInfo)
		{
			@SuppressWarnings("unchecked")
			ScenarioElementInfo<FileEnvironmentEntry> info = (ScenarioElementInfo<FileEnvironmentEntry>) item;

			Reference<FileEnvironmentEntry> dirRef = info.getReference();

			// The reference is resolved through the scenario, and the cast assumes it points to a
			// FileEnvironmentEntry.
			EnvironmentEntry envEntry = scenario.load(dirRef);
			this.selectedFileEntry = (FileEnvironmentEntry) envEntry;
			protocol = this.selectedFileEntry.getProtocoll();
			filepath = this.selectedFileEntry.getFilepath();
		}
		else
		{
			this.selectedFileEntry = null;
		}

		baseDirectory.setText(filepath);

		// The lock methods offered depend on the protocol, so they are reloaded on every
		// selection.
		lockMethodConfigComponent.loadLockMethods(protocol);
	}

	@Override
	protected void readChannelState(boolean onInit)
	{
		super.readChannelState(onInit);

		FileOutboundConfig fileWriterConfig = (FileOutboundConfig) channel;

		// The lock component must be initialized with the scenario before setConfig is called on
		// it further down.
		lockMethodConfigComponent.initialize(scenario);
		messageMappingComboBox.initialize(scenario,
				LocalizedStringRepository.get("description.lt;not_usedgt;"));
		messageMappingComboBox
				.selectByReference(fileWriterConfig.getMessageMappging());

		environmentEntry.initialize(scenario,
				LocalizedStringRepository.get("description.lt;no_base_directorygt;"));
		Reference<FileEnvironmentEntry> baseDirRef = fileWriterConfig
				.getBaseDirectory();
		environmentEntry.selectByReference(baseDirRef);

		userCredentials.initialize(scenario,
				LocalizedStringRepository.get("description.no_authorization_required"));
		userCredentials.selectByReference(fileWriterConfig
				.getUserCredentials());

		// The stored int is used as an index into APPEND_MODES, so it must be 0, 1 or 2.
		appendMode.setSelectedIndex(
				fileWriterConfig.getAppendMode());

		// Called explicitly so the path field, selectedFileEntry and the lock method list are also
		// set when no base directory is configured.
		if (baseDirRef == null)
		{
			panelStateChanged(environmentEntry);
		}

		MessageSerializationConfig serializationConfig = fileWriterConfig
				.getSerializationConfig(SerializerMode.OUTGOING);
		// A default "out.xml" serializer is created only on the first read. On later reads a
		// missing serializer stays null.
		if (onInit && serializationConfig == null)
		{
			OrchestraModelImpl model = OrchestraModelImpl.getInstance();
			serializationConfig = model.newSerializer("out.xml");
		}

		List<StreamStepConfig> streamSteps = fileWriterConfig
				.getStreamSteps(SerializerMode.OUTGOING);
		serializerConfigComponent.initialize(scenario);
		serializerConfigComponent.setConfig(serializationConfig, streamSteps);

		boolean appendSeparator = fileWriterConfig.isAppendSeparator();
		String recordSeparator = fileWriterConfig.getMsgSeparator();
		// Example: separator "," with appendSeparator false gives index 1, with true gives index
		// 2, and a null or empty separator gives 0 whatever the flag.
		int separationMode = 0;
		if (recordSeparator != null && recordSeparator.length() > 0)
		{
			separationMode = appendSeparator ? 2 : 1;
		}
		separatorModeBox.setSelectedIndex(separationMode);
		recordSeparatorField.setText(recordSeparator);

		LockMethodConfig lockMethodConfig = fileWriterConfig.getLockMethod();
		lockMethodConfigComponent.setConfig(lockMethodConfig);

		workFileExtensionField
				.setText(fileWriterConfig.getWorkFileExtension());
		replaceFileExtension.setSelected(fileWriterConfig
				.isReplaceFileExtension());

	} 

	@Override
	protected void writeChannelState() throws EpiBaseException
	{
		super.writeChannelState();
		FileOutboundConfig fileWriterConfig = (FileOutboundConfig) channel;

		fileWriterConfig
				.setMessageMappging(messageMappingComboBox.getSelectedReference());

		fileWriterConfig.setBaseDirectory(environmentEntry
				.getSelectedReference());

		// The combo index is saved as the append mode, the reverse of the mapping in
		// readChannelState.
		fileWriterConfig.setAppendMode(appendMode.getSelectedIndex());
		/* call serializer component to get streamsteps */
		MessageSerializationConfig serializationConfig = serializerConfigComponent
				.getConfig();
		List<StreamStepConfig> steps = serializerConfigComponent.getFilterSteps();
		fileWriterConfig.setSerializationConfig(serializationConfig,
				SerializerMode.OUTGOING);

		fileWriterConfig.setStreamSteps(steps, SerializerMode.OUTGOING);

		fileWriterConfig.setUserCredentials(userCredentials
				.getSelectedReference());

		int separationMode = separatorModeBox.getSelectedIndex();

		String recordSeparator = recordSeparatorField.getText();
		// Example: index 2 with text "," saves "," with appendSeparator true. Index 0 with ","
		// saves null and leaves the appendSeparator flag unchanged.
		if (recordSeparator.length() > 0 && separationMode > 0)
		{
			fileWriterConfig.setMsgSeparator(recordSeparator);
			fileWriterConfig.setAppendSeparator(separationMode == 2);
		}
		else
		{
			fileWriterConfig.setMsgSeparator(null);
		}

		LockMethodConfig lockMethodConfig = lockMethodConfigComponent
				.getConfig();
		fileWriterConfig.setLockMethod(lockMethodConfig);
		fileWriterConfig.setWorkFileExtension(workFileExtensionField.getText());
		// While the checkbox is disabled (empty work suffix), the previously stored replace flag
		// is kept.
		if (replaceFileExtension.isEnabled())
		{
			fileWriterConfig.setReplaceFileExtension(replaceFileExtension
					.isSelected());
		}

		// This runs last, after every field is written, so the interface is prepared from the
		// channel's current parameters and default operation.
		ServiceInterfaceUtil interfaceHelper = new ServiceInterfaceUtil(
				scenario);
		List<Parameter> parameters = fileWriterConfig.getParameters();
		interfaceHelper.prepareInterface(fileWriterConfig
				.getDefaultOperation(), parameters);
	}

	/**
	 * Called by the environment panel and by readChannelState. A null selection is ignored, so the
	 * previous path and lock methods remain.
	 */
	public void panelStateChanged(
			JEnvironmentPanel<? extends EnvironmentEntry> eventSource)
	{
		Object item = eventSource.getComboBox().getSelectedItem();
		if (item != null)
		{
			selectItem(item);
		}
	}
}
