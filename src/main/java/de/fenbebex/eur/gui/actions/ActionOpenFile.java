package de.fenbebex.eur.gui.actions;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.InvalidFileException;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.JesResources;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ProgressBarForReadEuxFile;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.guitools.AbstractToolbarAction;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action to open a data file.
 */
public class ActionOpenFile extends AbstractToolbarAction {
  private static final String ACTION_NAME = TextPool.getString("menuFileOpen");
  private String fileToOpen;
  private final WindowManager windowManager;
  private final MainWindow parent;
  private final DataCenter dataCenter;

  /**
   * Constructor.
   * @param windowManager controls the windows in this <em>e'r</em> instance
   * @param parent the parent window
   * @param dataCenter the dataCenter which contains the data structure
   * for this instance of <em>e'r</em> and provides access to lower levels;
   * the data center is the starting point for all operations
   */
  public ActionOpenFile(WindowManager windowManager, MainWindow parent, DataCenter dataCenter) {
    super(ACTION_NAME);
    this.windowManager = windowManager;
    this.parent = parent;
    this.dataCenter = dataCenter;
    putValue(Action.SMALL_ICON, JesIcons.getIcon("open.png", IconProvider.Size.SMALL));
    putValue(Action.LARGE_ICON_KEY, JesIcons.getIcon("open.png", IconProvider.Size.LARGE));
    putValue(Action.SHORT_DESCRIPTION, getValue(Action.NAME));
    GuiTools.setMnemonic(this, JesResources.BUNDLENAME_MNEMONICS, "menuFileOpen");
    GuiTools.setAccelerator(this, JesResources.BUNDLENAME_ACCELERATORS, "menuFileOpen");
  }

  /**
   * Constructor.
   * @param windowManager controls the windows in this <em>e'r</em> instance
   * @param parent the parent window
   * @param dataCenter the dataCenter which contains the data structure
   * for this instance of <em>e'r</em> and provides access to lower levels;
   * the data center is the starting point for all operations
   * @param fileToOpen specified the file to read in
   */
  public ActionOpenFile(WindowManager windowManager, MainWindow parent, DataCenter dataCenter, String fileToOpen) {
    // The file-specific variant, such as a recent-files entry, shows the file name as label and
    // tooltip and drops mnemonic and accelerator so they are not duplicated across entries.
    this(windowManager, parent, dataCenter);
    this.fileToOpen = fileToOpen;
    putValue(Action.NAME, fileToOpen);
    putValue(Action.SHORT_DESCRIPTION, fileToOpen);
    putValue(Action.MNEMONIC_KEY, null);
    putValue(Action.ACCELERATOR_KEY, null);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    boolean openInNewWindow = SettingsManager.getInstance().doOpenFileInNewWindow();
    // The save prompt is needed only when the current window's data will be replaced; opening in a
    // new window leaves it intact.
    if (!openInNewWindow && dataCenter.dataHasChanged()) {
      int res = JOptionPane.showConfirmDialog(parent, TextPool.getString("msgDataChangedAtEnd"), TextPool.getString("titleOpenFile"), JOptionPane.YES_NO_CANCEL_OPTION);
      if (res == JOptionPane.CANCEL_OPTION) {
        return;
      } else if (res == JOptionPane.YES_OPTION) {
        parent.saveData();
      }
    }

    String filename = fileToOpen;
    if (filename == null) {
      JesFileChooser dialog = new JesFileChooser(dataCenter, DirectoryServiceMapper.ServiceType.DATAFILE);
      dialog.setFileFilter(FilenameExtensions.FILE_FILTER_EUR_FILES);
      int res = dialog.showOpenDialog(parent);
      if (res == JFileChooser.APPROVE_OPTION) {
        File chosen = dialog.getSelectedFile();
        if (chosen != null) {
          filename = chosen.getAbsolutePath();
        }
      }
    }
    if (filename != null) {
      // A file that is already open is brought to the front instead of being loaded a second time.
      MainWindow existingWindow = windowManager.getWindowForFilename(filename);
      if (existingWindow == null) {
        openFile(filename, openInNewWindow);
      } else {
        existingWindow.toFront();
      }
    }
  }

  @SuppressFBWarnings("DE_MIGHT_IGNORE")
  private void openFile(String filename, boolean openInNewWindow) {
    // first, check file version
    try {
      // Runs before any state changes on the target, so a rejected file leaves the directory
      // mapping and current data as they were.
      FileDataHandler.checkFileVersion(parent, filename);
    } catch (InvalidFileException e) {
      // an invalid file is not opened
      return;
    }

    // With the new-window setting, the file is read into a fresh data center, and its window is
    // made only after a successful read; otherwise the current window is reused.
    DataCenter targetDataCenter = openInNewWindow ? DataCenter.create() : dataCenter;

    File chosen = new File(filename);
    // Remembers the file's folder so the next file chooser for data files starts there.
    targetDataCenter.putDirectoryToMapper(DirectoryServiceMapper.ServiceType.DATAFILE, chosen.getParent());

    // second, read the data file
    ProgressBarForReadEuxFile progressBar = new ProgressBarForReadEuxFile(parent, filename, targetDataCenter);
    progressBar.setText(TextPool.getString("msgLoadingFile"));
    // Runs only after a successful load: jumps to the current month if today lies in the business
    // year and shows a window not yet visible.
    progressBar.setOnSuccess(() -> {
      MainWindow targetWindow = openInNewWindow ? new MainWindow(windowManager, targetDataCenter) : parent;
      if (openInNewWindow) {
        WindowManager.setLocationBasedOn(targetWindow, parent);
      }
      Date today = Date.getDate();
      if (targetDataCenter.getBusinessYear().containsDate(today)) {
        targetWindow.getMainTablePanel().setSelectedMonth(today);
      }
      // Deferred to the event queue so the save action is disabled after the pending load events,
      // leaving the freshly read file marked unchanged.
      SwingUtilities.invokeLater(() -> targetWindow.setSaveActionEnabled(false));
      if (!targetWindow.isShowing()) {
        targetWindow.setVisible(true);
      }
      targetWindow.requestFocus();
      // The window may exist from before the read, so the read-result messages are shown here.
      targetWindow.checkReadResultStatus();
    });
    progressBar.start();
  }
}
