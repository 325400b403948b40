/*
 * Builds a Swing form panel for a directory-lock configuration. The panel edits the status-file
 * name alongside the try count, repeat time and message fields supplied by the base display.
 * initialize must run first: it casts the configuration, fills the text field from the stored name
 * and assembles the panel that getComponent returns. validate and storeChanges then read that text
 * field: the first reports a blank name, the second writes a changed name back into the same
 * config object.
 */
package emds.epi.impl.adapter.file.lock;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import emds.epi.decl.modell.ProcessScenario;
import emds.epi.impl.adapter.file.LockMethodDisplay;
import emds.util.LocalizedStringRepository;

/**
 * Configuration panel for the lock method that locks a directory by means of a
 * status file. Besides the common settings it lets the user enter the name of
 * the status file.
 */
public class StatusLockFileDialog extends AbstractLockMethodDisplay implements LockMethodDisplay
{
   private LockDirStatFileConfig     config;

   private javax.swing.JLabel        fileNameLabel;
   private javax.swing.JTextField    fileNameField;
   private javax.swing.JPanel        component;

   @Override
   public void initialize(ProcessScenario scenario, LockMethodConfig configuration)
   {
      super.initialize(scenario, configuration);

      // The cast throws ClassCastException for a configuration of another lock method, after the
      // base class has already been initialized with it.
      this.config = (LockDirStatFileConfig) configuration;

      this.fileNameField = new javax.swing.JTextField(20);
      this.fileNameField.setText(this.config.getStatFileName());

      this.fileNameLabel = new javax.swing.JLabel("File name");
      this.fileNameLabel.setToolTipText(LocalizedStringRepository.get("description.name_of_the_file_to_lock"));

      // Column spec: right-aligned labels, a 4dlu gap, then a field column that grows with the
      // panel; the builder's append calls add the rows one by one.
      FormLayout layout = new FormLayout("right:pref, 4dlu, fill:pref:grow", "");
      DefaultFormBuilder builder = new DefaultFormBuilder(layout);
      builder.append(tryCountLabel, tryCountField);
      builder.append(repeatTimeLabel, repeatTimeField);
      builder.append(fileNameLabel, fileNameField);
      // The message field spans 3 columns, covering the label, gap and field columns.
      builder.append(messageField, 3);
      this.component = builder.getPanel();
   }

   @Override
   public java.awt.Component getComponent()
   {
      return this.component;
   }

   @Override
   public void validate(StringBuilder errorBuffer)
   {
      // A name made only of whitespace counts as empty; this message is appended before the base
      // class adds its own errors, with no separator.
      if (this.fileNameField.getText().trim().length() == 0)
      {
         errorBuffer
               .append(LocalizedStringRepository.get("exception.name_of_the_status_file_must_not_be_empty"));
      }
      super.validate(errorBuffer);
   }

   @Override
   public boolean storeChanges()
   {
      String oldFileName = this.config.getStatFileName();
      String newFileName = this.fileNameField.getText();

      // The base settings are stored first, and their change flag is kept even when the name is
      // unchanged.
      boolean changed = super.storeChanges(this.config);

      // The comparison uses the untrimmed text, so "a " differs from "a" and is stored with its
      // spaces.
      if (!newFileName.equals(oldFileName))
      {
         this.config.setStatFileName(newFileName);
         changed = true;
      }
      return changed;
   }
}
