/*
 * Extends the file listener form with content handling and exclusive-access settings: a
 * deserializer with stream steps, a splitter, a lock method and a flag to rename leftover work
 * files on startup. It builds its own full layout instead of extending the parent's, and it reads
 * and writes the extra settings after the parent's fields. The editor listens to the
 * observed-directory panel, and when that selection changes it reloads the lock methods offered
 * for the directory's protocol.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ScenarioElementInfo;
import emds.epi.decl.modell.StreamSplitterConfig;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.epi.impl.adapter.stream.SplitterConfigComponent;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.EnvironmentPanelChangeListener;
import emds.util.LocalizedStringRepository;
import emds.util.ServiceInterfaceUtil;
import emds.util.swing.JEnvironmentPanel;
import emds.util.swing.JInfoDetailCallback;
import emds.util.type.Parameter;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Registers itself as the panel-state listener of the directory panel, so panelStateChanged runs
 * on directory changes.
 */
public class FileListenerEditor2
                extends FileListenerEditor
                implements EnvironmentPanelChangeListener
{


    private SerializerConfigComponent2 serializerConfigComponent;
    private SplitterConfigComponent splitterConfigComponent;
    private LockMethodConfigComponent lockMethodConfigComponent;
    /**
     * Enabled only while the work suffix is non-empty, checked each time that field loses focus.
     */
    private JCheckBox resetOnStartupBox;


    protected void createComponents()
    {
        super.createComponents();

        // Must follow super.createComponents, because fileEntriesBox is created there.
        fileEntriesBox.addPanelStateListener( this );

        // The serializer component works in INGOING mode, matching the mode used when reading and
        // writing the serialization config.
        serializerConfigComponent = new SerializerConfigComponent2( SerializerMode.INGOING, null );
        splitterConfigComponent = new SplitterConfigComponent();
        lockMethodConfigComponent = new LockMethodConfigComponent();



        resetOnStartupBox = new JCheckBox( LocalizedStringRepository.get( "description.rename_workfiles_on_startup" ) );
        workSuffix.addFocusListener( new FocusAdapter()
        {
            public void focusLost( FocusEvent e )
            {
                resetOnStartupBox.setEnabled( !workSuffix.getText().isEmpty() );
            }
        } );

    }





    /**
     * Replaces the parent layout without calling it. It adds the work-suffix row with the startup
     * checkbox and a content-handling section, then lays out post-processing before delivery.
     */
    protected void layoutComponents()
    {
        appendComponent( LocalizedStringRepository.get( "description.directory" ), fileEntriesBox );
        appendComponent( LocalizedStringRepository.get( "description.authentication" ), userCredentials );

        appendDeliveryMode();
        appendSeparator( LocalizedStringRepository.get( "description.polling" ) );
        appendNamePatternBox();
        appendComponent( LocalizedStringRepository.get( "description.period" ), timingPanel );

        Box workSuffixBox = Box.createHorizontalBox();
        workSuffixBox.add( workSuffix );
        workSuffixBox.add( Box.createHorizontalStrut( 2 ) );
        workSuffixBox.add( resetOnStartupBox );
        appendComponent( LocalizedStringRepository.get( "description.work_suffix" ), workSuffixBox );



        appendSeparator( LocalizedStringRepository.get( "description.content_handling" ) );
        appendComponent( LocalizedStringRepository.get( "description.deserializer" ), serializerConfigComponent );
        appendComponent( LocalizedStringRepository.get( "description.splitter" ), splitterConfigComponent );




        appendSeparator( LocalizedStringRepository.get( "description.extended_settings" ) );

        // Appended before appendPostProcessingPane adds its rows, so the lock method appears first
        // in that pane.
        postProcessingPane.appendSeparator( LocalizedStringRepository.get( "description.exclusive_access" ) );
        postProcessingPane.append( LocalizedStringRepository.get( "description.lock_method" ), lockMethodConfigComponent );

        appendPostProcessingPane();
        appendInboundEvents();


        // Set after appendPostProcessingPane has set its own callback. The summary adds the lock,
        // e.g. "Lock: not defined, Success action: ..., Error action: ...".
        postProcessingPane.setCallback ( new JInfoDetailCallback()
        {
            public String getInfoMessage( Object owner )
            {
                StringBuffer result = new StringBuffer();
                result.append( "Lock: " );

                LockMethodConfig config = lockMethodConfigComponent.getConfig();

                if (config != null)
                    result.append( config.getDisplayName() );
                else
                    result.append( "not defined" );


                result.append( ", Success action: " );
                result.append( successAction.getSelectedItem() );
                result.append( ", Error action: " );
                result.append( errorAction.getSelectedItem() );
                return result.toString();
            }
        } );

    }









    protected void readChannelState( boolean onInit )
    {
        // The lock component is initialized before the parent reads its fields, because the parent
        // selects the directory in the panel this editor listens to.
        lockMethodConfigComponent.initialize( scenario );

        super.readChannelState( onInit );

        // Unlike the parent, this cast is unconditional, so the channel must be a
        // FileListenerConfig or a ClassCastException follows.
        FileListenerConfig fileListenerConfig = ( FileListenerConfig ) channel;

        MessageSerializationConfig serializationConfig = fileListenerConfig.getSerializationConfig( SerializerMode.INGOING );
        // Only on the initial read is a missing deserializer replaced with a new "in.binary"
        // serializer; on later reads a null config is passed on unchanged.
        if (onInit && (serializationConfig == null))
            serializationConfig = OrchestraModelImpl.getInstance().newSerializer( "in.binary" );


        List<StreamStepConfig> streamFilters = fileListenerConfig.getStreamSteps( SerializerMode.INGOING );
        serializerConfigComponent.initialize( scenario );
        serializerConfigComponent.setConfig( serializationConfig, streamFilters );


        StreamSplitterConfig streamSplitterConfig = fileListenerConfig.getSplitterConfig();

        splitterConfigComponent.initialize( scenario );
        splitterConfigComponent.setConfig( streamSplitterConfig );
        // Called directly so the lock methods match the loaded directory before the saved lock
        // config is set below.
        panelStateChanged( fileEntriesBox );
        resetOnStartupBox.setSelected( fileListenerConfig.isCheckForWorkFilesOnStartup() );

        LockMethodConfig lockMethodConfig = fileListenerConfig.getLockMethodConfig();
        lockMethodConfigComponent.setConfig( lockMethodConfig );

    }



    protected void writeChannelState()
                throws EpiBaseException
    {
        // The parent's fields are written first; then the deserializer, stream steps, splitter,
        // startup flag and lock config.
        super.writeChannelState();

        MessageSerializationConfig serializationConfig = serializerConfigComponent.getConfig();
        List<StreamStepConfig> filterSteps = serializerConfigComponent.getFilterSteps();

        StreamSplitterConfig streamSplitterConfig = splitterConfigComponent.getConfig();


        FileListenerConfig fileListenerConfig = ( FileListenerConfig ) channel;
        fileListenerConfig.setSerializationConfig( serializationConfig, SerializerMode.INGOING );
        fileListenerConfig.setStreamSteps( filterSteps, SerializerMode.INGOING );
        fileListenerConfig.setCheckForWorkFilesOnStartup( resetOnStartupBox.isSelected() );
        fileListenerConfig.setSplitterConfig( streamSplitterConfig );


        LockMethodConfig lockMethodConfig = lockMethodConfigComponent.getConfig();
        fileListenerConfig.setLockMethodConfig( lockMethodConfig );


        // After saving, the channel's default operation and its parameter list are passed to the
        // interface helper for this scenario.
        ServiceInterfaceUtil interfaceHelper = new ServiceInterfaceUtil( scenario );
        List<Parameter> parameters = fileListenerConfig.getParameters();
        interfaceHelper.prepareInterface( fileListenerConfig.getDefaultOperation(), parameters );







    }


    public void panelStateChanged( JEnvironmentPanel<? extends EnvironmentEntry> eventSource )
    {
        // A null selection does nothing, so the lock methods are left as they were.
        Object item = eventSource.getComboBox().getSelectedItem();
        if (item != null)
        {
            // Assumes the selected item is a ScenarioElementInfo whose reference loads a
            // FileEnvironmentEntry; its protocol selects the lock methods offered.
            ScenarioElementInfo<FileEnvironmentEntry> info = ( ScenarioElementInfo<FileEnvironmentEntry> ) item;
            FileEnvironmentEntry selectedFileEntry = ( FileEnvironmentEntry ) scenario.load( info.getReference() );
            lockMethodConfigComponent.loadLockMethods( selectedFileEntry.getProtocoll() );
        }
    }
}
