package de.fenbebex.guitools;

/**
 * Listener that is notified when the list of the last used files changes.
 * The new list with the last used files is send with the {@link #lastFilesChanged(String[])}.
 * 
 *
 */
public interface LastFilesListener {

	/**
	 * Called when the set of last files was changed.
	 * @param lastFiles a list of all filenames regardless of the type.
	 */
	public void lastFilesChanged(String[] lastFiles);
}
