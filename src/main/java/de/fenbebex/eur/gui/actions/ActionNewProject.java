package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ProjectAssistant;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.guitools.IconProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action to start a new project.
 */
public class ActionNewProject extends AbstractAction {
  private static final String ACTION_NAME_NEW_PROJECT = TextPool.getString("menuStartNewProject");
  private static final String ACTION_NAME_NEW_BUSINESS_YEAR = TextPool.getString("menuStartNewBusinessYear");
  private final WindowManager windowManager;
  private final MainWindow parent;
  private final DataCenter dataCenter;
  private final boolean importFromCurrentFile;

  /**
   * Constructor.
   * @param windowManager controls the windows in this <em>e'r</em> instance
   * @param parent top level window such as the main
   * @param dataCenter contains GUI data and user information
   */
  public ActionNewProject(WindowManager windowManager, MainWindow parent, DataCenter dataCenter) {
    this(windowManager, parent, dataCenter, false);
  }

  /**
   * Constructor.
   * @param windowManager controls the windows in this <em>e'r</em> instance
   * @param parent top level window such as the main
   * @param dataCenter contains GUI data and user information
   * @param importFromCurrentFile if this value is true, the new business year
   * is set up based on the current file
   */
  public ActionNewProject(WindowManager windowManager, MainWindow parent, DataCenter dataCenter, boolean importFromCurrentFile) {
    // The same action serves both menu entries; the flag selects the label and whether the current
    // file seeds the new business year.
    super(importFromCurrentFile ? ACTION_NAME_NEW_BUSINESS_YEAR : ACTION_NAME_NEW_PROJECT);
    this.windowManager = windowManager;
    this.parent = parent;
    this.dataCenter = dataCenter;
    this.importFromCurrentFile = importFromCurrentFile;
    putValue(Action.SMALL_ICON, JesIcons.getIcon("newproject.png", IconProvider.Size.SMALL));
    putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String filenamePreviousBusinessYear = null;
    if (importFromCurrentFile) {
      // Stays null if the current data has no file name yet, in which case no save prompt appears
      // and the assistant starts without a previous year.
      filenamePreviousBusinessYear = dataCenter.getCurrentFilename();
    }
    // Unsaved changes are saved first so the new business year is based on the latest state of the
    // file; cancelling aborts the whole action.
    if (filenamePreviousBusinessYear != null && dataCenter.dataHasChanged()) {
      int result = JOptionPane.showConfirmDialog(parent,
          TextPool.getString("msgSaveDataBeforeStartingNewBusinessYear"),TextPool.getString("titleUnsavedData"),
          JOptionPane.OK_CANCEL_OPTION);
      if (result != JOptionPane.OK_OPTION) {
        return;
      }
      parent.saveData();
    }
    // Shadows the field: the new project always gets its own data center, the current one is left
    // untouched.
    DataCenter dataCenter = DataCenter.create();
    ProjectAssistant pa = new ProjectAssistant(dataCenter, filenamePreviousBusinessYear);
    pa.setVisible(true);
    if (pa.allFinished()) {
      MainWindow mainWindow = new MainWindow(windowManager, dataCenter);
      WindowManager.setLocationBasedOn(mainWindow, parent);
      mainWindow.setVisible(true);
    } else {
      // When the assistant is not completed, the unused data center is closed and released so no
      // half-built project stays open.
      dataCenter.closeFileContext();
      dataCenter.dispose();
    }
  }
}
