/*
 * Swing panel that lets a user pick a file lock method for a protocol from a combo box and edit
 * that method's configuration in a modal dialog. loadLockMethods fills the box from the model's
 * descriptors, with entry 0 always the no-locking choice, so box index i maps to descriptor i-1
 * and to the same slot of a parallel array of per-method configs. itemStateChanged keeps the
 * current descriptor and config in step with the selection and creates configs lazily. The Edit
 * button opens an editor found through the descriptor. loadLockMethods must run before setConfig
 * or any selection above 0, since both read the descriptor list it builds; getCurrentState and
 * setCurrentState snapshot and restore the selection and configs.
 */
package emds.epi.impl.adapter.file;

import com.jgoodies.forms.factories.ButtonBarFactory;

import emds.epi.decl.modell.FileLockMethodDescriptor;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.impl.adapter.comon.ConfigComponentPanel;
import emds.epi.impl.adapter.file.lock.LockMethodConfig;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JStateRestoreSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.EmptyBorder;

import ixvarex.ui.editorbase.Editor;

public class LockMethodConfigComponent extends ConfigComponentPanel
    implements ItemListener, JStateRestoreSupport
{
    /**
     * Shared logger that reports config and editor classes which fail to load.
     */
    public static Logger logger = Logger.getLogger("emds.epi");
    
    private static final long serialVersionUID = 1L;
 
    // layout components (directly) available to subclass
    protected JButton editLockMethodButton;
    protected JComboBox lockMethodBox;

    /**
     * Written by the dialog's button listener and read after the modal dialog returns; true only
     * when OK was pressed and the editor validated.
     */
    private boolean isOk = false;

    /**
     * Lock method descriptors for the loaded protocol; descriptor i belongs to combo entry i+1.
     */
    private List<FileLockMethodDescriptor> descriptors;
    /**
     * Configs parallel to descriptors, filled lazily on selection or by setConfig; a null slot
     * means none has been created yet.
     */
    private LockMethodConfig[] lockMethodConfigs;
    private DefaultComboBoxModel lockMethodNames;

    /**
     * Descriptor of the current selection; null while the no-locking entry is selected.
     */
    private FileLockMethodDescriptor descr;
    /**
     * Config of the current selection, or null for no locking or when its class could not be
     * loaded; Edit works only while this is set.
     */
    private LockMethodConfig lockMethodConfig;
    /**
     * Protocol whose lock methods are loaded, so a repeated call for the same protocol can skip
     * the reload.
     */
    private String protocol;
    /**
     * Optional extra listener that gets each item event after this component has updated its own
     * state.
     */
    private ItemListener itemListener;
    protected ProcessScenario scenario;
    
    
    // constructor
    public LockMethodConfigComponent()
    {
        // create and layout GUI
        createComponents();
        layoutComponents();
    }
    
    /**
     * A call with the same protocol returns at once and keeps the box, the configs already created
     * and the selection. A new protocol discards all configs by allocating a fresh array of nulls
     * and rebuilds the model with the no-locking entry first, then the display names in descriptor
     * order.
     */
    public void loadLockMethods(String protocol)
    {
        if (protocol.equals(this.protocol)) {
            return;
        }
        this.protocol = protocol;
        descriptors = OrchestraModelImpl.getInstance().getLockMethods(protocol);
        int count = descriptors.size();
        lockMethodConfigs = new LockMethodConfig[count];
        lockMethodNames.removeAllElements();
        lockMethodNames.addElement(LocalizedStringRepository.get("description.lt;no_lockinggt;"));
        for (int idx = 0; idx < count; idx++) {
            String methodName = descriptors.get(idx).getDisplayName(); 
            lockMethodNames.addElement(methodName);
        }      
    }
    
    public void initialize(ProcessScenario scenario)
    {
        this.scenario = scenario;
    }
    
    // create Swing components
    protected void createComponents()
    {
        // The initial model holds only the no-locking entry until loadLockMethods supplies real
        // methods.
        lockMethodNames = new DefaultComboBoxModel();
        lockMethodNames.addElement(LocalizedStringRepository.get("description.lt;no_lockinggt;"));
        
        lockMethodBox = new JComboBox(lockMethodNames);
        lockMethodBox.setEditable(false);
        // The panel listens to its own box so that selection changes update descr and
        // lockMethodConfig.
        lockMethodBox.addItemListener(this);
        
        editLockMethodButton = new JButton("Edit");
        editLockMethodButton.setToolTipText(LocalizedStringRepository.get("description.edit_lock_method_configuration"));
        editLockMethodButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent action)
           {
               editLockMethod();
           }
        });
    }

    // create GUI
    protected void layoutComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        
        add(lockMethodBox);
        add(Box.createHorizontalStrut(4));
        add(editLockMethodButton);
    }
    
    /**
     * Re-enabling sends a synthetic SELECTED event for the box, so itemStateChanged reapplies the
     * current selection; this overrides the plain enabling of the Edit button, leaving it enabled
     * only if a config exists, and notifies the listeners again.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        lockMethodBox.setEnabled(enabled);
        editLockMethodButton.setEnabled(enabled);
        if (enabled) {
            // tell subclasses that item select changed
            itemStateChanged(new ItemEvent(lockMethodBox, -1, 
                    lockMethodBox, ItemEvent.SELECTED));
        }
    }
    
    /**
     * Affects only the Edit button; the combo box stays usable.
     */
    protected void setEditable(boolean editable)
    {
        editLockMethodButton.setEnabled(editable);
    }
    
    /**
     * Selects by display name; because the box is not editable, a name that is not in the list
     * leaves the selection unchanged.
     */
    public void setLockMethod(FileLockMethodDescriptor lockMethod)
    {
        String lockMethodName = lockMethod.getDisplayName();
        lockMethodBox.setSelectedItem(lockMethodName);        
    }

    /**
     * Finds the descriptor whose ident equals the config's lock method id, stores the config in
     * that descriptor's slot and selects entry index + 1; a match on descriptor 2 selects entry 3.
     * A null config or an id with no match selects the no-locking entry and returns false; true
     * means the config was taken.
     */
    public boolean setConfig(LockMethodConfig lockMethodConfig)
    {
        if (lockMethodConfig == null) {
            lockMethodBox.setSelectedIndex(0);
            return false;
        }
        this.lockMethodConfig = lockMethodConfig;
        int index = 0;
        descr = null;
        String lockMethodId = lockMethodConfig.getLockMethodId(); 
        for (FileLockMethodDescriptor desc : descriptors) {
            if (desc.getIdent().equals(lockMethodId)) {
                lockMethodConfigs[index] = lockMethodConfig;
                descr = desc;
                break;
            }
            index++;
        }
        
        if (descr == null)
        {
            lockMethodBox.setSelectedIndex(0);
            this.lockMethodConfig = null;
            return false;
        }
        
        // If this changes the selection, itemStateChanged runs and reads the config back from the
        // slot filled above.
        lockMethodBox.setSelectedIndex(index + 1);
        
        return true;
    }

    public LockMethodConfig getConfig()
    {
        return lockMethodConfig;
    }
    
    public void setItemListener(ItemListener listener)
    {
        this.itemListener = listener;
    }
    
    /**
     * A DESELECTED event or entry 0 clears the selection; a higher entry, for example index 2,
     * picks descriptor 1 and its config slot. If the slot is empty and the descriptor names a
     * config class, an instance is created through the system class loader and cached in the slot;
     * on failure the error is logged and the config stays null, which disables Edit. Change
     * listeners are notified in every case.
     */
    public void itemStateChanged(ItemEvent event)
    {
        int selectionIndex = -1;
        if (event.getStateChange() == ItemEvent.SELECTED) {
            selectionIndex = lockMethodBox.getSelectedIndex();
        }
        if (selectionIndex > 0) {
            int descrIndex =  selectionIndex - 1;
            descr = descriptors.get(descrIndex);
            lockMethodConfig = lockMethodConfigs[descrIndex];
            
            if (lockMethodConfig == null) {
                String configClassName = descr.getConfigClassName();
                if (configClassName != null) {
                    try {
                        lockMethodConfig = (LockMethodConfig) ClassLoader.getSystemClassLoader().
                        loadClass(configClassName).newInstance();
                        lockMethodConfigs[descrIndex] = lockMethodConfig;
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, "failed to load class " + configClassName, e);
                    }
                }
            }
            
            setEditable(lockMethodConfig != null);
        }
        else {
        	// no lock method selected
            descr = null;
            lockMethodConfig = null;
            setEditable(false);
        }
        
        // tell item listener that item select changed
        if (itemListener != null) {
            itemListener.itemStateChanged(event);
        }
        
        // tell changeListeners that state changed
        notifyChangeListeners();
    }
    
    /**
     * Looks the descriptor up again through the model by id rather than in descriptors, then
     * instantiates its editor class; returns null when the id is unknown, no editor class is
     * named, or loading or casting fails, which is logged.
     */
    private LockMethodDisplay createDisplayComponent(String lockMethodId)
    {
        FileLockMethodDescriptor descriptor = OrchestraModelImpl.getInstance().lookupFileLockMethod(lockMethodId);
        if (descriptor == null) {
            return null;
        }
        String dialogClassName = descriptor.getEditorClassName();
        if (dialogClassName == null) {
            return null;
        }
        LockMethodDisplay comp = null;
        try {
        	comp = (LockMethodDisplay)
            ClassLoader.getSystemClassLoader().loadClass(dialogClassName)
            .newInstance();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "failed to load class " + dialogClassName, e);
        }
        return comp;
    }
    
    /**
     * Walks up the parent chain to the nearest Frame to own the dialog; if the chain ends without
     * one, the editor's main frame is used.
     */
    private Frame findParent(Component comp)
    {
        if (comp == null) {        
            return Editor.getMainFrame();
        }
        if (comp instanceof Frame) {        
            return (Frame) comp;
        }
        return findParent(comp.getParent());
    }
    
    private LockMethodDisplay lockMethodEditor;
    private JDialog dialog;
    
    /**
     * Does nothing without a current config or when no editor can be created.
     */
    private void editLockMethod() 
    {
    	if (lockMethodConfig == null) {
    		return;
    	}

        String lockMethodId = lockMethodConfig.getLockMethodId();
        String lockMethodName = descr.getDisplayName();

        lockMethodEditor = createDisplayComponent(lockMethodId);
        if (lockMethodEditor == null) { 
            return;
        }
        
        lockMethodEditor.initialize(scenario, lockMethodConfig);
        Component displayComponent = lockMethodEditor.getComponent();
        
        // Assigned before createButtonBox, which attaches this listener to all three buttons.
        // Validate runs the editor's check and keeps the dialog open; OK closes it only if
        // validation passes, leaving isOk true; Cancel closes it with isOk false.
        buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JButton button = (JButton) ev.getSource();
                String command = button.getActionCommand();
                if (! command.equals("cancel"))
                    isOk = lockMethodEditor.validate() && command.equals("ok");
                else
                    isOk = false;

                if (! (command.equals("validate") || (command.equals("ok") && !isOk)))
                    dialog.dispose();
            }
        };

        String title = "configure " + lockMethodName;
        
        // Modal, so setVisible below blocks until a button or the window close disposes the
        // dialog.
        dialog = new JDialog(findParent(getParent()), title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        dialog.add(displayComponent, BorderLayout.CENTER);
        dialog.add(createButtonBox(), BorderLayout.SOUTH);
        dialog.pack();
        
        dialog.setLocationRelativeTo(this);        
        // Closing the window calls no button, so the dialog starts as not accepted.
        isOk = false;
        dialog.setVisible(true);
        // Changes are written back and reported only after an accepted OK and a successful
        // storeChanges.
        if (isOk && lockMethodEditor.storeChanges()) {
            notifyChangeListeners();
        }
    }

    private ActionListener buttonListener;
    
    private JComponent createButtonBox()
    {
        JButton okButton = new JButton(LocalizedStringRepository.get("container.ok"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(buttonListener);
        JButton cancelButton = new JButton(LocalizedStringRepository.get("container.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(buttonListener);
        JButton validateButton = new JButton(LocalizedStringRepository.get("container.validate"));
        validateButton.setActionCommand("validate");
        validateButton.addActionListener(buttonListener);
        JComponent buttonBox = ButtonBarFactory.buildCenteredBar( validateButton, okButton, cancelButton );
        buttonBox.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
  
        return buttonBox;
    }

    /**
     * Snapshot of the selected box item, the per-method configs and the current config, passed
     * between getCurrentState and setCurrentState.
     */
    private class ConfigState {
        private Object lockMethod;
        private LockMethodConfig[] lockMethodConfigs;
        private LockMethodConfig lockMethodConfig;
        
        public ConfigState(Object lockMethod, LockMethodConfig[] lockMethodConfigs, LockMethodConfig lockMethodConfig) {
            this.lockMethod = lockMethod;
            this.lockMethodConfigs = lockMethodConfigs;
            this.lockMethodConfig = lockMethodConfig;
        }
        public Object getLockMethod() { return lockMethod; }
        public LockMethodConfig[] getLockMethodConfigs() { return lockMethodConfigs; }
        public LockMethodConfig getLockMethodConfig() { return lockMethodConfig; }
    }
        
    /**
     * Clones every non-null config so that later edits to the live configs do not alter the
     * snapshot; null slots stay null.
     */
    public ConfigState getCurrentState()
    {
        LockMethodConfig[] cloneArr = null;
        // clone lockMethodConfigs
        if (lockMethodConfigs != null) {
            cloneArr = new LockMethodConfig[lockMethodConfigs.length];
            for (int i = 0; i < lockMethodConfigs.length; i++) {
                if (lockMethodConfigs[i] != null) {
                    cloneArr[i] = lockMethodConfigs[i].clone();
                }
                else {
                    cloneArr[i] = null;
                }
            }
        }
        return new ConfigState(lockMethodBox.getSelectedItem(), cloneArr, 
                lockMethodConfig != null ? lockMethodConfig.clone() : null);
    }
    
    /**
     * Copies the snapshot's configs slot by slot into the existing array without cloning them
     * again, so that array must be at least as long as the snapshot's; a snapshot without an array
     * sets it to null. The selection is set last: if it changes, itemStateChanged runs and takes
     * lockMethodConfig from the restored slots.
     */
    public void setCurrentState(Object state)
    {
        ConfigState configState = (ConfigState) state;
        // copy back lockMethodConfigs & selected item
        if (configState.getLockMethodConfigs() != null) {
            for (int i = 0; i < lockMethodConfigs.length; i++) {
                lockMethodConfigs[i] = configState.getLockMethodConfigs()[i];
            }
        }
        else {
            lockMethodConfigs = null;
        }
        lockMethodConfig = configState.getLockMethodConfig();
        lockMethodBox.setSelectedItem(configState.getLockMethod());
    }
}
