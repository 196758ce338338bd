package de.fenbebex.guitools;

/**
 * Listener which is informed about the current file.
 * {@link #updateCurrentFileInfo(String)} will be called with the new file information.
 */
public interface CurrentFileListener {
	/**
	 * Receives the new file information as a plain string.
	 */
	void updateCurrentFileInfo(String filename);
}
