package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.AbstractToolbarAction;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action to fix or to unfix data editing.
 */
public class ActionLockData extends AbstractToolbarAction {
  private final Frame parent;
  private final DataCenter dataCenter;

  /**
   * Constructor.
   * @param parent the parent window
   * @param dataCenter the dataCenter which contains the data structure
   * for this instance of <em>e'r</em> and provides access to lower levels;
   * the data center is the starting point for all operations
   */
  public ActionLockData(Frame parent, DataCenter dataCenter) {
    super(TextPool.getString("menuSetDataLocked"), JesIcons.ICON_FIXED, null);
    this.parent = parent;
    this.dataCenter = dataCenter;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Toggles editing; only the switch from editable to locked asks for confirmation.
    boolean editAllowed = dataCenter.isDataEditable();
    if (editAllowed) {
      int result = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgLockData"),
          TextPool.getString("titleLockData"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (result != JOptionPane.YES_OPTION) {
        // On any answer but yes the editable state is written back unchanged.
        dataCenter.setDataEditable(editAllowed);
        return;
      }
    }
    dataCenter.setDataEditable(!editAllowed);
    // After locking, the action is disabled, so it is enabled only while data is editable.
    setEnabled(!editAllowed);
  }
}
