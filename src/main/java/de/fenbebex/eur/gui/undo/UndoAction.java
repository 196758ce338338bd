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
 * This action is associated with a "Undo" menu entry of the main window or an
 * "Undo" button in the main window.
 * 
 */
public class UndoAction extends AbstractAction implements UndoListener {

    /**
     * Holds the {@link DataCenter} with the undo manager to be activated.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>UndoAction</code>.
     * 
     * @param dataCenter the {@link de.fenbebex.eur.data.DataCenter} which holds
     * the {@link de.fenbebex.eur.gui.undo.JesUndoManager} that should be asked
     * for undo actions.
     */
    public UndoAction(DataCenter dataCenter) {
        // The action starts disabled with the "impossible" label until the manager's first
        // notification.
        super(TextPool.getString("undoUndoImpossible"));
        this.dataCenter = dataCenter;
        setEnabled(false);
        putValue(SMALL_ICON, JesIcons.getIcon("undo.png", IconProvider.Size.SMALL));
        putValue(LARGE_ICON_KEY, JesIcons.getIcon("undo.png", IconProvider.Size.LARGE));
        putValue(SHORT_DESCRIPTION, getValue(NAME));
        
        GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuEditUndo");
        // Registering here means every change of the undo history updates the enabled state and
        // label.
        dataCenter.getUndoManager().addUndoListener(this);
    }   

    /**
     * This calls {@link JesUndoManager#undo()} on the dataCenter's
     * {@link JesUndoManager}.
     * 
     * @param event the event causing this call.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // This check avoids CannotUndoException from UndoManager.undo when nothing is undoable.
        if (dataCenter.getUndoManager().canUndo()) {
            dataCenter.getUndoManager().undo();
        }
    }

    @Override
    public void undoUpdated(UndoManager manager) {
        // The enabled state and label both follow canUndo. getUndoPresentationName combines the
        // localized undo text with the next edit's presentation name.
        setEnabled(manager.canUndo());
        if (manager.canUndo()) {
            putValue(NAME, manager.getUndoPresentationName());
        }
        else {
            putValue(NAME, TextPool.getString("undoUndoImpossible"));
        }
    }
}
