package de.fenbebex.eur.data.gui;

/**
 * An implementation of this interface is notified if the last opened files list
 * has changed.
 */
public interface LastFilesListener {

  /**
   * Gives the new list of last opened files to the listener.
   * @param files The new file names, with absolute paths.
   */
  void lastFilesChanged(String[] files);
}
