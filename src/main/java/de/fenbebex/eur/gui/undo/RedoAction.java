package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

/**
 * This action is associated with a "Redo" menu entry of the main window or a
 * "Redo" button in the main window.
 */
public class RedoAction extends AbstractAction implements UndoListener {
    
    /**
     * Holds the {@link DataCenter} with the undo manager to be activated.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>RedoAction</code>. The accelerator will
     * automatically be determined from the accelerator list.
     * 
     * @param dataCenter the {@link de.fenbebex.eur.data.DataCenter} which holds
     * the {@link JesUndoManager} that should be asked for redo actions.
     */
    public RedoAction(DataCenter dataCenter) {
        // The action starts disabled with the "impossible" label until the undo manager first
        // notifies it.
        super(TextPool.getString("undoRedoImpossible"));
        this.dataCenter = dataCenter;
        setEnabled(false);
        putValue(SMALL_ICON, JesIcons.getIcon("redo.png", IconProvider.Size.SMALL));
        putValue(LARGE_ICON_KEY, JesIcons.getIcon("redo.png", IconProvider.Size.LARGE));
        // The tooltip is taken from the initial name. undoUpdated changes only NAME.
        putValue(SHORT_DESCRIPTION, getValue(NAME));
        
        GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuEditRedo");
        
        // Registering here keeps the enabled state and label in step with every add, undo, redo
        // and discard on the manager.
        dataCenter.getUndoManager().addUndoListener(this);
    }

    /**
     * This calls {@link JesUndoManager#redo()} on the dataCenter's
     * {@link JesUndoManager}.
     * 
     * @param event the event causing this call. Ignored in this implementation.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // UndoManager.redo throws CannotRedoException when nothing is redoable. The check keeps a
        // stale enabled state from causing that exception.
        if (dataCenter.getUndoManager().canRedo()){
            dataCenter.getUndoManager().redo();
        }
    }

    /**
     * Receives the notification from the given {@link UndoManager}.
     *
     * If the latter one says that a redo is available, this method enables this
     * {@link javax.swing.Action} otherwise it will be disabled. Additionally the name will be
     * set according to the action that is about to be redone.
     * 
     * @param manager the {@link UndoManager} which sent an update notification.
     * This manager will be asked for further informations about the redo state.
     */
    @Override
    public void undoUpdated(UndoManager manager) {
        setEnabled(manager.canRedo());
        if (manager.canRedo()) {
            // getRedoPresentationName prefixes the next edit's presentation name, such as the
            // receipt-numbered text from TextPool, with the localized redo text.
            putValue(NAME, manager.getRedoPresentationName());
        }
        else {
            putValue(NAME, TextPool.getString("undoRedoImpossible"));
        }
    }

}
