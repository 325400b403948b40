/*
 * Lets a user edit, validate and save the filter body of a file listener channel. initialize must
 * run once first: it takes the current body from the channel config and builds a modal dialog with
 * a label, the text area, a message line and the button bar. edit loads the stored body into the
 * text area and blocks while the modal dialog is shown, then returns whether OK accepted a valid
 * body. Validation compiles the text with FileFilterCompiler, so the editor accepts what that
 * compiler accepts, plus an empty body.
 */
package emds.epi.impl.adapter.file;

import com.jgoodies.forms.factories.ButtonBarFactory;

import emds.epi.graph.GuiPreferences;
import emds.util.intellisense.IntellisenseHandler;
import emds.util.intellisense.KeyCompletion;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import ixvarex.ui.editorbase.Editor;

/**
 * Zeigt einen Editor an, mit dem eine zusaetzliche Bedingung formuliert
 * werden kann, die erfuellt sein muss, damit eine Datei akzeptiert wird.
 */
public class FileFilterEditor implements ActionListener
{
    private FileListenerConfig channelConfig;
	private String bodyText;
    private JTextArea classBodyArea;
    private JLabel messageField;

    private JButton compileButton;
    private JButton okButton;
    private JButton cancelButton;

    private JDialog dialog;
    private boolean changed;

    public FileFilterEditor()
    {
        super();
    }

    public void initialize( FileListenerConfig channelConfig )
	{
        this.channelConfig = channelConfig;
		this.bodyText = channelConfig.getFilter2();

        classBodyArea = new JTextArea( 10, 30 );
        Font font = GuiPreferences.getPreferredScriptFont();
        classBodyArea.setFont( font );

        KeyCompletion.attach( classBodyArea );
        // Completion uses the same imports and the same file parameter as the compiled filter.
        IntellisenseHandler.attach( classBodyArea, new FileFilterIntellisense(), null );

		compileButton= new JButton( "Validate" );
        compileButton.addActionListener( this );

        okButton= new JButton( "OK" );
        okButton.addActionListener( this );

        cancelButton= new JButton( "Cancel" );
        cancelButton.addActionListener( this );

		messageField= new JLabel( "ok" );
        messageField.setBorder( BorderFactory.createEtchedBorder() );

        JScrollPane classBodyPane = new JScrollPane( classBodyArea );
        classBodyPane.setMinimumSize( new Dimension( 100, 100 ) );
		classBodyPane.setPreferredSize( new Dimension( 300, 200 ) );
        classBodyPane.setMaximumSize( new Dimension( 500, 400 ) );

        // The validate button sits in the help slot of the standard OK/Cancel/Help bar.
        JPanel buttonBox = ButtonBarFactory.buildOKCancelHelpBar( okButton, cancelButton, compileButton );
        buttonBox.setBorder( new EmptyBorder( new Insets( 5, 10, 5, 10 ) ) );

        // Dialog darum herum
        dialog = new JDialog( Editor.getMainFrame(), "edit file filter", true );
		dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

		// Row 1, the text area, takes all the remaining height.
	    double col[]={TableLayout.PREFERRED};
	    double row[]={TableLayout.PREFERRED,TableLayout.FILL,TableLayout.PREFERRED,TableLayout.PREFERRED, };

	    TableLayout layout = new TableLayout( col, row );
	    layout.setHGap( 4 );
	    layout.setVGap( 4 );

	    JPanel contentPane = new JPanel();
	    dialog.setContentPane( contentPane );
	    contentPane.setBorder( BorderFactory.createEmptyBorder(8, 8, 2, 8) );
		contentPane.setLayout( layout );

		JLabel label = new JLabel( "boolean accept(OrchestraFile file)" );
		dialog.add( label, "0,0" );
		dialog.add( classBodyPane, "0,1" );
		dialog.add( messageField, "0,2" );
		dialog.add( buttonBox, "0,3" );

		dialog.pack();
	}

    @Override
    public void actionPerformed(ActionEvent evt)
	{
		// Cancel closes without compiling and keeps the stored body.
		if ( evt.getSource() == cancelButton )
	    {
	        dialog.dispose();
	        return;
	    }

		// Both Validate and OK compile the trimmed text; a compile failure is caught as any
		// Throwable and its message shown in the label, leaving valid false.
		String body = classBodyArea.getText().trim();
	    boolean valid = false;
		if ( body.isEmpty() )
		{
            // Leere Bedingung ok
			valid = true;
			messageField.setText( "ok" );
		}
		else
		{
			try
			{
                FileFilterCompiler.compile( channelConfig.getName(),  body );

				valid = true;
				messageField.setText( "ok" );
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
				messageField.setText( e.getLocalizedMessage() );
			}
		}

	    // OK closes the dialog even when the text is invalid, but then bodyText and changed stay
	    // as they were, so edit returns false.
	    if ( evt.getSource() == okButton)
	    {
	        if ( valid )
	        {
	            // The untrimmed text is stored, while validation used the trimmed form.
	            bodyText = classBodyArea.getText();

                changed = true;
	        }

			dialog.dispose();
	    }
	}

    public String getBodyText()
	{
		return bodyText;
	}

    /**
     * @param relative
     * @return true wenn die daten geaendert wurden
     */
    public boolean edit( JComponent relative )
	{
		// changed is reset on each call, so only a valid OK during this showing sets it.
		changed = false;

        classBodyArea.setText( bodyText );

        dialog.setLocationRelativeTo( relative );
		// Because the dialog is modal, this call returns only after the dialog is disposed.
		dialog.setVisible( true );

        return changed;
	}

    public boolean hasAdditionalFilter()
	{
		// A body made of whitespace only counts as no filter.
		return ( bodyText != null ) && !bodyText.trim().isEmpty();
	}

}
