package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * This class implements an undo manager, based on {@link javax.swing.undo.UndoManager},
 * but extended with a notification of registered listeners.
 */
public class JesUndoManager extends UndoManager {
    
    /**
     * Holds the registered undo listeners.
     */
    private final List<UndoListener> listener = new ArrayList<>();
    
    /**
     * Holds the {@link de.fenbebex.eur.data.DataCenter} which is about to be
     * managed.
     */
    private final DataCenter dataCenter;
    
    /**
     * Constructs a new instance of <code>JesUndoManager</code>.
     * 
     * @param dataCenter the {@link de.fenbebex.eur.data.DataCenter} which is
     * about to be marked as modified, when an undo operation is performed.
     */
    public JesUndoManager(DataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }
    
    /**
     * This method invokes the original {@link javax.swing.undo.UndoManager#addEdit(javax.swing.undo.UndoableEdit)}
     * method and if it returns <code>true</code>, {@link #notifyListeners()} is
     * invoked, so the possible undo or redo state will be published.
     * 
     * @param anEdit the {@link javax.swing.undo.UndoableEdit} which should be
     * added to the edit history.
     * @return <code>true</code> if the {@link UndoableEdit} could be added to the
     * edit history.
     */
    @Override
    public boolean addEdit(UndoableEdit anEdit) {
        // super.addEdit returns false when the manager no longer accepts edits. Nothing changed
        // then, so listeners are not notified.
        if(super.addEdit(anEdit)) {
            notifyListeners();
            return true;
        }
        return false;
    }

    /**
     * This method invokes the original {@link javax.swing.undo.UndoManager#undo()}
     * method an then invokes {@link #notifyListeners()}, so possible listeners
     * can publish the possible undo or redo state.
     */
    @Override
    public void undo() {
        super.undo();
        // Undoing reverts data, so the data center is marked as modified. Notification comes last
        // so that listeners read canUndo and canRedo after the state change.
        dataCenter.setDataChanged();
        notifyListeners();
    }

    /**
     * This method invokes the original {@link javax.swing.undo.UndoManager#redo()}
     * method an then invokes {@link #notifyListeners()}, so possible listeners
     * can publish the possible undo or redo state.
     */
    @Override
    public void redo() {
        super.redo();
        dataCenter.setDataChanged();
        notifyListeners();
    }

    /**
     * This method invokes the original {@link javax.swing.undo.UndoManager#discardAllEdits()}
     * method an then invokes {@link #notifyListeners()}, so possible listeners
     * can publish the possible undo or redo state.
     */
    @Override
    public void discardAllEdits() {
        // Listeners are told here so that actions disable themselves once the history is empty.
        super.discardAllEdits();
        notifyListeners();
    }
    
    /**
     * Adds an {@link UndoListener} to the list of objects which are informed about
     * the possible undo or redo state.
     * 
     * @param l the {@link UndoListener} which should be added to the list of objects
     * which are informed about the possible undo or redo state.
     */
    public void addUndoListener(UndoListener l) {
        // A listener added twice is notified twice. removeUndoListener removes only one
        // registration per call.
        listener.add(l);
    }
    
    public void removeUndoListener(UndoListener l) {
        listener.remove(l);
    }
    
    /**
     * This method invokes {@link UndoListener#undoUpdated(javax.swing.undo.UndoManager)}
     * on all registered {@link UndoListener}s, so they can publish the possible undo
     * or redo state.
     */
    public void notifyListeners() {
        // Listeners must not add or remove listeners from inside undoUpdated. Changing the list
        // during this loop throws ConcurrentModificationException.
        for (UndoListener l : listener) {
            l.undoUpdated(this);
        }
    }
}
