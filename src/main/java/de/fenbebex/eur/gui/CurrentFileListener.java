package de.fenbebex.eur.gui;

/**
 * A listener that gets informed when the current file changed
 */
public interface CurrentFileListener {
  /**
   * Receive an update about the current file
   * @param fileInfo information about the current file
   */
  void updateCurrentFileInfo(String fileInfo);
}
