/*
 * Builds and runs a Swing form for setting up a file-polling channel. createComponents builds the
 * widgets and wires their listeners, and layoutComponents places them. readChannelState copies a
 * FileListenerConfig into the widgets, and writeChannelState copies them back. Layout must run
 * after creation, because every append uses a field built in createComponents. Several combo box
 * indices are stored in the config exactly as they are: the success and error actions, the sort
 * criterion and the sort order. Reordering any of these item arrays therefore changes what saved
 * configs mean.
 */
package emds.epi.impl.adapter.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.security.CredentialType;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.graph.FormChannelEditor;
import emds.util.JTimingPanel;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JEnvironmentPanel;
import emds.util.swing.JErrorDialog;
import emds.util.swing.JInfoDetailCallback;
import emds.util.swing.JInfoDetailSettingColl;
import emds.util.swing.JPeriodicallyTiming;
import emds.util.swing.JSecurityComboBox;
import emds.util.swing.JStringComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Serves as the one ActionListener for the success action combo, the error action combo and the
 * filter button; actionPerformed tells them apart by event source.
 */
public class FileListenerEditor
                extends FormChannelEditor
                implements ActionListener
{




    protected JTextField workSuffix;
    private JTextField errorSuffix;

    protected JStringComboBox errorAction;
    private JEnvironmentPanel<FileEnvironmentEntry> errorArchive;

    private JTextField okSuffix;
    protected JStringComboBox successAction;
    private JEnvironmentPanel<FileEnvironmentEntry> successArchive;

    /**
     * Directory to observe; its selection is stored by reference as dirToObserve.
     */
    protected JEnvironmentPanel<FileEnvironmentEntry> fileEntriesBox;
    private JTextField namePattern;
    private JCheckBox simplePatternCheckBox;
    private JButton fileFilterButton;
    /**
     * Holds the extra filter code that is edited through fileFilterButton; its body text is saved
     * as filter2.
     */
    private FileFilterEditor fileFilterEditor;

    protected JPeriodicallyTiming timingPanel;
    protected JSecurityComboBox userCredentials;
    private JButton checkButton;


    //	Erweiterte Einstellungen
    protected JInfoDetailSettingColl postProcessingPane;
    protected JInfoDetailSettingColl inboundEvents;

    /**
     * Item 0 is asynchronous and item 1 synchronous; the value is exchanged with the config as a
     * boolean through getBooleanVal and selectByBoolean.
     */
    protected JStringComboBox deliveryMode;

    /**
     * Shown as the synchronous timeout and enabled only while deliveryMode's boolean value is
     * true, the same value that is saved as synchronous delivery.
     */
    protected JTimingPanel cleanupDuration;




    static final String MODE_ASYNCHRONOUS = LocalizedStringRepository.get( "description.file.asynchronous_(start_processing_asynchronous)" );
    static final String MODE_SYNCHRONOUS = LocalizedStringRepository.get( "description.file.synchronous_(wait_for_completion_of_process)_" );
    static final String ACTION_RENAME = LocalizedStringRepository.get( "description.rename" );
    static final String ACTION_MOVE = LocalizedStringRepository.get( "description.move" );
    static final String ACTION_DELETE = LocalizedStringRepository.get( "description.delete" );
    static final String ACTION_MOVE_RENAME = LocalizedStringRepository.get( "description.move_rename" );
    static final String ACTION_NOTHING = LocalizedStringRepository.get( "description.no_action" );

    /**
     * Runs parallel to SORT_METHOD: the selected index picks the body shown in sortScript and is
     * saved as the sort mode.
     */
    static final String SORT_CRITERIONS[] = 	{ LocalizedStringRepository.get( "description.lt;no_sort_ordergt;" ),
                LocalizedStringRepository.get( "description.sort_by_filename" ),
                LocalizedStringRepository.get( "description.sort_by_filedate" ),
                LocalizedStringRepository.get( "description.sort_by_filesize" ),
                LocalizedStringRepository.get( "description.user_defined_sort_order" )
            };

    /**
     * Compare bodies for each criterion. Index 0 is a localized placeholder shown read-only,
     * indices 1 to 3 are fixed bodies, and the empty entry at index 4 marks the user-defined case
     * where the area becomes editable.
     */
    static final String SORT_METHOD[] = 	{ LocalizedStringRepository.get( "description.lt;not_definedgt;" ),
                "return filea.getName().compareTo( fileb.getName() );",
                "return filea.getLastModified() -  fileb.getLastModified();",
                "return filea.getSize() -  fileb.getSize();",
                ""
            };



    private JStringComboBox sortCriteria;
    private JStringComboBox sortOrder;
    /**
     * Holds only the body of the compare function; the signature line and closing brace are
     * separate labels placed around it.
     */
    private JTextArea sortScript;



    /**
     * Row order: directory, credentials, delivery mode with timeout, polling section, work suffix,
     * then the collapsible delivery and post-processing panes.
     */
    @Override
    protected void layoutComponents()
    {
        appendComponent( LocalizedStringRepository.get( "description.directory" ), fileEntriesBox );
        appendComponent( LocalizedStringRepository.get( "description.authentication" ), userCredentials );

        appendDeliveryMode();
        appendSeparator( LocalizedStringRepository.get( "description.polling" ) );
        appendNamePatternBox();
        appendComponent( LocalizedStringRepository.get( "description.polling_period" ), timingPanel );
        appendComponent( LocalizedStringRepository.get( "description.work_suffix" ), workSuffix );




        appendInboundEvents();
        appendPostProcessingPane();




    }


    protected void appendDeliveryMode()
    {
        appendComponent( LocalizedStringRepository.get( "description.file.mode" ), deliveryMode );
        appendComponent( LocalizedStringRepository.get( "description.synchronous_timeout" ), cleanupDuration );
    }



    /**
     * Places the pattern field, the simple-pattern checkbox and the filter button on one row, with
     * gaps of 4 and 8 pixels.
     */
    protected void appendNamePatternBox()
    {
        Box patternBox = Box.createHorizontalBox();
        patternBox.add( namePattern );
        patternBox.add( Box.createHorizontalStrut( 4 ) );
        patternBox.add( simplePatternCheckBox );
        patternBox.add( Box.createHorizontalStrut( 8 ) );
        patternBox.add( fileFilterButton  );
        appendComponent( LocalizedStringRepository.get( "description.name_pattern" ), patternBox );
    }





    /**
     * Places the script area and its check button side by side between two labels, so the area
     * reads as the body of the compare method. The pane's summary line shows both combo
     * selections.
     */
    protected void appendInboundEvents() 	{

        Box box = Box.createHorizontalBox();
        box.add( new JScrollPane( sortScript ) );
        box.add( checkButton );

        inboundEvents.setDescription( LocalizedStringRepository.get( "description.define_the_delivery_options_for_the_observed_directory" ) );
        inboundEvents.append( LocalizedStringRepository.get( "description.sort_criteria" ), sortCriteria );
        inboundEvents.append( LocalizedStringRepository.get( "description.sort_order" ), sortOrder );
        inboundEvents.append( "", new JLabel( "int compare( OrchestraFile filea,OrchestraFile fileb ) {" ) );
        inboundEvents.append( LocalizedStringRepository.get( "description.sort_function" ), box );
        inboundEvents.append( "", new JLabel( "}" ) );


        appendComponent( "Delivery", inboundEvents );

        // Builds the collapsed summary, e.g. "Sort criteria: <criterion>, Sort order: <order>",
        // from the current combo selections.
        inboundEvents.setCallback ( new JInfoDetailCallback()
        {
            public String getInfoMessage( Object owner )
            {
                StringBuffer result = new StringBuffer();
                result.append( "Sort criteria: " );
                result.append( sortCriteria.getSelectedItem() );
                result.append( ", Sort order: " );
                result.append( sortOrder.getSelectedItem() );
                return result.toString();
            }
        } );



    }





    /**
     * Success rows come first, then failure rows; each group has an action, a suffix and an
     * archive directory, and the summary callback reports both actions.
     */
    protected void appendPostProcessingPane()
    {

        postProcessingPane.setDescription( LocalizedStringRepository.get( "description.define_the_postprocessing_options_for_the_observed_directory" ) );
        postProcessingPane.appendSeparator( LocalizedStringRepository.get( "description.success_action" ) );
        postProcessingPane.append( LocalizedStringRepository.get( "description.complete_action" ), successAction );
        postProcessingPane.append( LocalizedStringRepository.get( "description.ok_suffix" ), okSuffix );
        postProcessingPane.append( LocalizedStringRepository.get( "description.archive_directory" ), successArchive );

        postProcessingPane.appendSeparator( LocalizedStringRepository.get( "description.failure_action" ) );
        postProcessingPane.append( LocalizedStringRepository.get( "description.complete_action" ), errorAction );
        postProcessingPane.append( LocalizedStringRepository.get( "description.error_suffix" ), errorSuffix );
        postProcessingPane.append( LocalizedStringRepository.get( "description.archive_directory" ), errorArchive );


        appendComponent( "Postprocessing", postProcessingPane );

        postProcessingPane.setCallback ( new JInfoDetailCallback()
        {
            public String getInfoMessage( Object owner )
            {
                StringBuffer result = new StringBuffer();
                result.append( "Success action: " );
                result.append( successAction.getSelectedItem() );
                result.append( ", Error action: " );
                result.append( errorAction.getSelectedItem() );
                return result.toString();
            }
        } );



    }








    @Override
    protected void createComponents()
    {
        // The parent's components are created first; the fields below are then added on top.
        super.createComponents();

        userCredentials = new JSecurityComboBox( CredentialType.TECHNICAL_LOGIN );

        workSuffix = new JTextField( 5 );
        fileEntriesBox = new JEnvironmentPanel<FileEnvironmentEntry>( FileEnvironmentEntry.class );
        deliveryMode = new JStringComboBox( new String[] {MODE_ASYNCHRONOUS, MODE_SYNCHRONOUS } );
        cleanupDuration = new JTimingPanel();
        // Keeps the timeout field enabled only while the delivery mode gives a true boolean value.
        deliveryMode.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                cleanupDuration.setEnabled( deliveryMode.getBooleanVal() );
            }
        } );




        okSuffix = new JTextField( 5 );

        successArchive = new JEnvironmentPanel<FileEnvironmentEntry>( FileEnvironmentEntry.class );
        // Indices 0 to 3 (rename, move, delete, move and rename) are the codes that
        // adjustViewStateSuccess and the saved process action use.
        successAction = new JStringComboBox( new String[] {ACTION_RENAME, ACTION_MOVE, ACTION_DELETE, ACTION_MOVE_RENAME } );

        errorSuffix = new JTextField( 5 );

        errorArchive = new JEnvironmentPanel<FileEnvironmentEntry>( FileEnvironmentEntry.class );
        // Shares indices 0 to 3 with successAction and adds index 4, no action, which is offered
        // only for failures.
        errorAction = new JStringComboBox( new String[] {ACTION_RENAME, ACTION_MOVE, ACTION_DELETE, ACTION_MOVE_RENAME, ACTION_NOTHING } );

        timingPanel = new JPeriodicallyTiming();
        namePattern = new JTextField( 10 );
        simplePatternCheckBox = new JCheckBox( LocalizedStringRepository.get( "container.simple_pattern" ) );
        fileFilterButton = new JButton( "Additional filter" );
        fileFilterButton.setToolTipText( LocalizedStringRepository.get( "description.add_java_code_for_personal_filter_method" ) );
        fileFilterEditor = new FileFilterEditor();
        // Handled in actionPerformed, which opens the filter editor.
        fileFilterButton.addActionListener( this );


        postProcessingPane = new JInfoDetailSettingColl();
        inboundEvents = new JInfoDetailSettingColl();

        sortCriteria = new JStringComboBox( SORT_CRITERIONS );
        sortOrder = new JStringComboBox( new String[] {LocalizedStringRepository.get( "description.ascending" ), LocalizedStringRepository.get( "description.descending" ) } );
        sortScript = new JTextArea( 10, 10 );
        checkButton = new JButton( LocalizedStringRepository.get( "container.check" ) );


        // Reacts only to SELECTED events, so the deselect event for the previous item does
        // nothing. With val 4, sortOrder is enabled and SORT_METHOD[4] is empty, so the area
        // becomes editable and is cleared. With val 2, the area shows the fixed date body and
        // stays read-only. With val 0, sortOrder is disabled and the area shows the placeholder.
        sortCriteria.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    int val = sortCriteria.getSelectedIndex();
                    // index 0 means no sort order
                    sortOrder.setEnabled( val > 0 );

                    // user defined
                    sortScript.setEditable( (( val > 0) && (SORT_METHOD[val].length() == 0)) );
                    // Switching the criterion replaces whatever the user had typed.
                    sortScript.setText( SORT_METHOD[val] );
                }

            }
        } );


        checkButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // Only checks that the current text compiles; the result is not kept. Any
                    // exception is shown in an error dialog instead of being passed on.
                    CompareFunctionFactory.compile( sortScript.getText() );

                    JErrorDialog.showInfoDialog( "File inbound processing", "Check compare function", "Successfully compiled"  );
                }
                catch( Exception exception )
                {
                    JErrorDialog.showErrorDialog( "File inbound processing", "Check compare function", exception );
                }
            }
        } );



        successAction.addActionListener( this );
        errorAction.addActionListener( this );


    }





    /**
     * The three checks are independent; each reacts only to its own source.
     */
    public void actionPerformed( ActionEvent e )
    {
        if (e.getSource() == successAction)
            adjustViewStateSuccess( successAction.getSelectedIndex() );

        if (e.getSource() == errorAction)
            adjustViewStateFailure( errorAction.getSelectedIndex() );


        // Because of the && the editor opens only for the filter button. The label and the
        // modified flag change only when edit returns true.
        if ((e.getSource() == fileFilterButton) &&  fileFilterEditor.edit( fileFilterButton ))
        {
            fileFilterButton.setText(  fileFilterEditor.hasAdditionalFilter() ? LocalizedStringRepository.get( "container.edit_filter" ) : LocalizedStringRepository.get( "container.add_filter" ) );
            super.setModified( true );
        }

    }




    // mode: 0 rename, 1 move, 2 delete, 3 move and rename
    private void adjustViewStateSuccess( int mode )
    {
        // Worked cases: mode 0 enables only the suffix, 1 only the archive, 3 both, and 2 (delete)
        // neither.
        okSuffix.setEnabled( (mode == 0) || (mode == 3) );
        successArchive.setEnabled( (mode == 1) || (mode == 3) );
    }


    /**
     * Uses the same mapping as the success side; index 4, no action, falls through and disables
     * both the suffix and the archive.
     */
    private void adjustViewStateFailure( int mode )
    {
        errorSuffix.setEnabled( (mode == 0) || (mode == 3) );
        errorArchive.setEnabled( (mode == 1) || (mode == 3) );
    }




    @Override
    protected void readChannelState( boolean onInit )
    {
        // The parent's state is read first; the file-specific fields are filled only when the
        // channel is a FileListenerConfig.
        super.readChannelState( onInit );

        if (channel instanceof FileListenerConfig)
        {

            FileListenerConfig fileListener = (FileListenerConfig)channel;

            // Each combo or panel is initialized with the scenario before selectByReference is
            // called on it.
            userCredentials.initialize( scenario, LocalizedStringRepository.get( "description.no_authentication_required" ) );
            userCredentials.selectByReference(fileListener.getUserCredentials() );

            fileEntriesBox.initialize( scenario );
            successArchive.initialize( scenario );
            errorArchive.initialize( scenario );

            workSuffix.setText( fileListener.getWorkSuffix() );
            okSuffix.setText( fileListener.getOkSuffix() );
            errorSuffix.setText( fileListener.getErrorSuffix() );

            namePattern.setText( fileListener.getPattern() );
            simplePatternCheckBox.setSelected( fileListener.isSimplePattern() );
            fileFilterEditor.initialize( fileListener );
            fileFilterButton.setText(  fileFilterEditor.hasAdditionalFilter() ? LocalizedStringRepository.get( "container.edit_filter" ) : LocalizedStringRepository.get( "container.add_filter" ) );


            fileEntriesBox.selectByReference( fileListener.getDirToObserve() );
            // The stored action codes are used directly as combo indices, so they must lie in 0 to
            // 3 for success and 0 to 4 for error.
            successAction.setSelectedIndex( fileListener.getProcessAction() );
            successArchive.selectByReference( fileListener.getDirectoryMove() );

            errorAction.setSelectedIndex( fileListener.getErrProcessAction() );
            errorArchive.selectByReference( fileListener.getErrDirectoryMove() );

            deliveryMode.selectByBoolean( fileListener.isSynchronousDelivery() );
            cleanupDuration.setDuration( fileListener.getCleanupDuration() );

            timingPanel.setPeriodicallyTiming( fileListener.getTiming() );

            String sortFunction = fileListener.getSortFunction();
            // The selection may fire the criterion listener, which overwrites the script text. The
            // setText below runs afterwards, so the stored function is what stays.
            sortCriteria.setSelectedIndex( fileListener.getSortMode() );
            sortOrder.setSelectedIndex( fileListener.isDescending() ? 1 : 0 );
            sortScript.setText( sortFunction );
        }

        // Suffix and archive enabling is recomputed here from the current indices, whatever the
        // channel type.
        adjustViewStateSuccess( successAction.getSelectedIndex() );
        adjustViewStateFailure( errorAction.getSelectedIndex() );

    }



    /**
     * Mirrors readChannelState field by field, with the same index codes. Descending is true only
     * for sort order index 1, matching the read side's mapping.
     */
    @Override
    protected void writeChannelState() throws EpiBaseException
    {
        super.writeChannelState();
        if (channel instanceof FileListenerConfig)
        {
            FileListenerConfig fileListener = (FileListenerConfig ) channel;


            fileListener.setSynchronousDelivery( deliveryMode.getBooleanVal() );
            fileListener.setCleanupDuration( cleanupDuration.getDuration());

            fileListener.setWorkSuffix( workSuffix.getText() );

            fileListener.setOkSuffix( okSuffix.getText() );
            fileListener.setErrorSuffix( errorSuffix.getText() );


            fileListener.setDirToObserve( fileEntriesBox.getSelectedReference() );
            fileListener.setDirectoryMove( successArchive.getSelectedReference() );

            fileListener.setPattern( namePattern.getText() );
            fileListener.setSimplePattern( simplePatternCheckBox.isSelected() );

            fileListener.setFilter2( fileFilterEditor.getBodyText() );

            fileListener.setTiming( timingPanel.getPeriodicallyTiming() );
            fileListener.setProcessAction( successAction.getSelectedIndex() );
            fileListener.setErrDirectoryMove( errorArchive.getSelectedReference() );
            fileListener.setErrProcessAction( errorAction.getSelectedIndex() );

            fileListener.setUserCredentials( userCredentials.getSelectedReference() );

            fileListener.setSortMode( sortCriteria.getSelectedIndex() );
            fileListener.setSortFunction( sortScript.getText() );
            fileListener.setDescending( sortOrder.getSelectedIndex() == 1 );

        }


    }




}
