package de.fenbebex.eur.gui.start;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileDataHandler;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.data.InvalidFileException;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ProgressBarForReadEuxFile;
import de.fenbebex.eur.gui.ProjectAssistant;
import de.fenbebex.eur.gui.StartupDialog;
import de.fenbebex.eur.gui.StartupDialog.StartupType;
import de.fenbebex.eur.gui.SuppressableMessageDialogBuilder;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.tools.CommandLineArguments;

import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.SystemUtils;

public class Startup {

	/**
	 * static methods only
	 */
	private Startup() {
		super();
	}
	
	/**
	 * Applies UI options for font scale and LaF
	 * @param settingsManager The {@link SettingsManager} used for reading the settings
	 */
	public static void setUIOptions(final SettingsManager settingsManager) {
		// Font scale and anti-aliasing are applied only when a Look and Feel is stored; any
		// exception in this block leaves the remaining steps undone.
		if (settingsManager.getLookAndFeel() != null) {
			try {
				UIManager.setLookAndFeel(settingsManager.getLookAndFeel());
				GuiTools.macOSLookAndFeelFix();
				GuiTools.scaleSwingFontSize(settingsManager.getFontScale() / 100.0);
				settingsManager.getAntiAliasingType().apply();
			} catch (Exception e) {
				// standard LaF is used
			}
		}
	}

	/**
	 * Configures CMD-Q to close the app.
	 */
	static void setupCmdQOnMacOS() {
		System.setProperty("apple.eawt.quitStrategy", "CLOSE_ALL_WINDOWS");
	}
	
	/**
	 * Sets the first installed Look&Feel as default.
	 */
	static void setDefaultLookAndFeel() {
		final LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		if (infos.length > 0) {
			final String className = infos[0].getClassName();
			try {
				UIManager.setLookAndFeel(className);
				GuiTools.macOSLookAndFeelFix();
			} catch (Exception e) {
				// ignore; just don't set this explicitly
			}
		}
	}
	
	/**
	 * Asks the user for automatic updates.
	 */
	static void askForAutomaticUpdateCheck() {
		final JOptionPane pane = new JOptionPane();
		final String question = TextPool.getString("msgCheckForUpdates");
		pane.setMessage(question);
		final String yesOption = TextPool.getString("msgCheckForUpdatesYes");
		final String noOption = TextPool.getString("msgCheckForUpdatesNo");
		pane.setOptions(new Object[] { yesOption, noOption });
		pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		
		final JDialog dialog = pane.createDialog(TextPool.getString("titleSettingsUpdateCheck"));
		dialog.setVisible(true);
		
		// A closed dialog gives a value that is not the yes option, which counts as no; in every
		// case the question is not asked again.
		SettingsManager.getInstance().setLookForUpdates(yesOption.equals(pane.getValue()));
		SettingsManager.getInstance().setAskForAutomaticUpdateCheck(false);
	}
		
	/**
	 * Recommends an update to Java 17 if an older version is running. The message
	 * can be suppressed by the user.
	 */
	static void showJavaUpdateMessage() {
		// Returns at once on Java 17 or later; the message can also be suppressed through its ID
		// stored in the settings.
		if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_17)) {
			return;
		}
		
		String message = TextPool.getString("msgJava17Update");
		if(SystemUtils.JAVA_VERSION != null) {
			message = message + "\n\n" + String.format(TextPool.getString("msgJavaCurrent"), SystemUtils.JAVA_VERSION);
		}
		
		new SuppressableMessageDialogBuilder(null, TextPool.getString("titleJavaUpdateRecommendation"), message)
			.withID("java17UpdateMessage")
			.withFont(UIManager.getFont("OptionPane.font").deriveFont(Font.BOLD))
			.withSettingsStorage(SettingsManager.getInstance())
			.withOptions(JOptionPane.INFORMATION_MESSAGE)
			.show();
	}

	/**
	 * Do some necessary setups {@link UIManager}
	 */
	static void setupUIManager() {
		UIManager.put("Button.minimumWidth", 20);
	}
	
	
	/**
	 * Shows the {@link StartupDialog} and performs appropriate actions according
	 * to the result of this dialog. If the user selects 'quit' the program will
	 * terminate.
	 */
	static void startupDialog() {
		final StartupDialog startupDialog = new StartupDialog();
		startupDialog.setVisible(true);
		// Read before dispose; a null type, as from closing the dialog, ends the program.
		final StartupType startupType = startupDialog.getStartupType();
		startupDialog.dispose();
		
		if (startupType == null) {
			System.exit(0);
		}
		
		switch (startupType) {
		case NEW_PROJECT:
			final DataCenter dataCenter = DataCenter.create();
			final ProjectAssistant pa = new ProjectAssistant(dataCenter);
			pa.setVisible(true);
			// Cancelling the project assistant ends the program, since no window remains open.
			if (pa.allFinished()) {
				openMainWindow(dataCenter);
			} else {
				System.exit(0);
			}
			break;
		case OPEN_FILE:
			final JesFileChooser dialog = new JesFileChooser(null, DirectoryServiceMapper.ServiceType.DATAFILE);
			dialog.setFileFilter(FilenameExtensions.FILE_FILTER_EUR_FILES);
		
			final int res = dialog.showOpenDialog(null);
			// If the chooser is cancelled no window opens.
			if (res == JFileChooser.APPROVE_OPTION && dialog.getSelectedFile() != null) {
				loadFile(dialog.getSelectedFile().getAbsolutePath(), false);
			}
			break;
		case LAST_FILE:
			loadFile(startupDialog.getStartupFilename(), false);
			break;
		default:
			break;
		}
	}

	/**
	 * Loading a file, specified with its name
	 * @param fileToOpen The name of the file to open
	 * @param isRecoveryFile Set to {@code true} if the file is a recovery file. If this
	 * is set, the path is not stored in the {@link DirectoryServiceMapper}
	 */
	private static void loadFile(String fileToOpen, boolean isRecoveryFile) {
		try {
			// An invalid file version ends the program with status 1 before any data is loaded.
			FileDataHandler.checkFileVersion(null, fileToOpen);
		} catch (InvalidFileException e) {
			System.exit(1);
		}
		
		final File file = new File(fileToOpen);
		
		final DataCenter dataCenter = DataCenter.create();
		// Recovery files sit in a program directory, so their folder is not recorded as the last
		// data directory.
		if (!isRecoveryFile) {
			dataCenter.putDirectoryToMapper(DirectoryServiceMapper.ServiceType.DATAFILE, file.getParent());
		}
		final ProgressBarForReadEuxFile progressBar = new ProgressBarForReadEuxFile(null, fileToOpen, dataCenter);
		progressBar.setText(TextPool.getString("msgLoadingFile"));
		// Loading runs in the background; the main window opens only on success, and a failure
		// frees the data and exits.
		progressBar.setOnSuccess(() -> {
			// A recovery file is deleted only once its data has been read, so a failed or
			// unfinished read never loses it.
			if (isRecoveryFile) {
				DirectoryManager.deleteRecoveryFile(fileToOpen);
			}
			openMainWindow(dataCenter);
		});
		progressBar.setOnFailure(() -> {
			dataCenter.closeFileContext();
			dataCenter.dispose();
			System.exit(1);
		});
		progressBar.start();
	}
	
	/**
	 * Opens the main program window. The method selects an appropriate GUI thread and opens
	 * a new instance of the {@link MainWindow}.
	 * @param dataCenter The {@link DataCenter} to provide the data for the {@link MainWindow}.
	 */
	private static void openMainWindow(final DataCenter dataCenter) {
		// Queued on the event thread because success callbacks may run on another thread.
		SwingUtilities.invokeLater(() -> {
			final WindowManager windowManager = new WindowManager();
			final MainWindow mainWindow = new MainWindow(windowManager, dataCenter);
			mainWindow.setVisible(true);
		});
	}

	/**
	 * Runs the startup sequence: recovery files first, then a file given on the
	 * command line, otherwise the {@link StartupDialog}.
	 */
	static void startupInteractionSequence() {
		// check first for recovery files:
		String fileToOpen = null;

		if (!checkForRecoveryFile()) {
			// Only the first command line argument is used, and only when it names an existing
			// file.
			if (fileToOpen == null && CommandLineArguments.getInstance().getArgumentCount() > 0) {
				fileToOpen = CommandLineArguments.getInstance().getArgument(0);

				// if the command line parameter is a filename that doesn't exist,
				// we pretend that it wasn't a filename
				if (!new File(fileToOpen).exists()) {
					fileToOpen = null;
				}
			}
			
			if (fileToOpen != null) {
				loadFile(fileToOpen, false);
			} else {
				startupDialog();
			}
		}
	}
	
	/**
	 * The method checks if recovery files are present and offers the opportunity to open
	 * the recovery files or delete them.
	 * @return {@code true} if the user chose to open the recovery files, otherwise {@code false}.
	 */
	private static boolean checkForRecoveryFile() {
		if (!DirectoryManager.recoveryFilePresent()) {
			return false;
		} else {
			// Cancel keeps the recovery files and continues with normal startup.
			final int res = JOptionPane.showConfirmDialog(null, TextPool.getString("msgRecoveryFileFound"),
					TextPool.getString("titleRecovery"), JOptionPane.YES_NO_CANCEL_OPTION);
			if (res == JOptionPane.CANCEL_OPTION) {
				return false;
			} else if (res == JOptionPane.YES_OPTION) {
				final List<String> recoveryFilenames = DirectoryManager.getRecoveryFilenames();
				// Each recoverable file is loaded in its own window and deleted once read; a corrupt
				// file is deleted at once.
				for (String filename : recoveryFilenames) {
					final String shortFilename = GuiTools.shortenPathname(filename, 64, 4);
					if (FileDataHandler.recoveryFileRecoverable(filename)) {
						loadFile(filename, true);
						JOptionPane.showMessageDialog(null,
								String.format(TextPool.getString("msgRecoveryFileImported"), shortFilename),
								TextPool.getString("titleRecovery"),
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(null,
								String.format(TextPool.getString("msgRecoveryFileCorrupt"), shortFilename),
								TextPool.getString("titleRecovery"),
								JOptionPane.ERROR_MESSAGE);
						DirectoryManager.deleteRecoveryFile(filename);
					}
				}
				return true;
			} else if (res == JOptionPane.NO_OPTION) {
				// No discards all recovery files and then continues with normal startup.
				final List<String> recoveryFilenames = DirectoryManager.getRecoveryFilenames();
				// all recovery files are deleted:
				recoveryFilenames.forEach(f -> DirectoryManager.deleteRecoveryFile(f));
				return false;
			}
		}
		return false;
	}

}
