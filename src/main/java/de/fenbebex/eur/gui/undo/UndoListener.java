package de.fenbebex.eur.gui.undo;

import javax.swing.undo.UndoManager;

/**
 * Implement this interface if you want to get informed about updates to the undo functionality.
 */
public interface UndoListener
{
	/**
	 * This method will be called, if a new undo element was put inside the undo list.
	 * @param source the JES undo manager
	 */
	public void undoUpdated(UndoManager source);
}
