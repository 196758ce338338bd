/*
 * Shows a modal start dialog with buttons to start a new project or open a file, plus a button for
 * the last opened file when settings hold one. That button's arrow menu lists the other recent
 * files. Each choice sets startupType, and for recent files startupFileToOpen, then disposes the
 * dialog. The caller reads both getters once the modal dialog returns. startupType stays null if
 * the dialog is closed without pressing a button. The logo is scaled to the button panel width.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.guitools.components.ImageComponent;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.VersionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Month;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.nextencia.dj.swingsuite.JComboButton;

public class StartupDialog extends JDialog
{
	public enum StartupType
	{
		NEW_PROJECT, OPEN_FILE, LAST_FILE
	}
	
	/**
	 * Menu entry for one older recent file: it shows a shortened path, then records the full path,
	 * sets LAST_FILE and closes the dialog.
	 */
	private class OpenFileAction extends AbstractAction
	{
		private final String filename;

		public OpenFileAction(String filename)
		{
			super(GuiTools.shortenPathname(filename, 48, 4));
			this.filename = filename;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			startupFileToOpen = filename;
			startupType = StartupType.LAST_FILE;
			StartupDialog.this.dispose();
		}
	}
	
	private final JButton		buttonStartupNewProject;
	private final JButton		buttonStartupOpenProject;
	private JComboButton			buttonStartupLastOpenFile;
	private final JLabel		versionLabel;
	private StartupType			startupType;
	/**
	 * Starts as the last open file, so the main last-file button opens it; choosing an
	 * OpenFileAction entry overwrites it.
	 */
	private String				startupFileToOpen		= SettingsManager.getInstance().getLastOpenFile();

	public StartupDialog()
	{
		super((JDialog)null, TextPool.getString("titleStartup"), true);
		
		setResizable(false);
		ImageIcon icon = JesIcons.getImageIcon("jes.png", IconProvider.Size.LARGE);
		if (icon != null)
			setIconImage(icon.getImage());

		// The grid gets one row per button plus a row for the version label; with a last file that
		// is 3 + 1 = 4 rows.
		int numButtons = 2;
		String lastOpenFile = SettingsManager.getInstance().getLastOpenFile();
		if (lastOpenFile != null)
			numButtons = 3;

		JPanel buttonPanel = new JPanel(new GridLayout(numButtons + 1, 1, 0, 0));

		versionLabel = new JLabel("Version " + VersionManager.getThisProgramVersionString(), JLabel.CENTER);
		versionLabel.setBackground(Color.WHITE);
		buttonPanel.add(versionLabel);

		buttonStartupNewProject = new JButton(TextPool.getString("buttonStartupNewProject"));
		buttonStartupNewProject.addActionListener(this::buttonSelected);
		buttonPanel.add(buttonStartupNewProject);

		buttonStartupOpenProject = new JButton(TextPool.getString("buttonStartupOpenProject"));
		buttonStartupOpenProject.addActionListener(this::buttonSelected);
		buttonPanel.add(buttonStartupOpenProject);
		
		if (lastOpenFile != null)
		{
			buttonStartupLastOpenFile = new JComboButton(TextPool.getString("buttonLastOpenFile") + " " + GuiTools.shortenPathname(lastOpenFile, 16, 2), true);
			String[] lastFilenames = SettingsManager.getInstance().getLastFilenames();
			JPopupMenu lastFilenamesMenu = new JPopupMenu();
			for (int i = 1; i < lastFilenames.length; i++) // -> don't add first entry -> already main file to open
				lastFilenamesMenu.add(new OpenFileAction(lastFilenames[i]));
			buttonStartupLastOpenFile.setArrowPopupMenu(lastFilenamesMenu);
			buttonStartupLastOpenFile.addActionListener(this::buttonSelected);
			buttonPanel.add(buttonStartupLastOpenFile);
		}

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		
		// retrieve logo of this application (special care for Christmas season)
		
		ImageComponent ic = new ImageComponent();
		BufferedImage image = null;
		String imageFilename = "/artwork/eur.png";
		LocalDate localDate = LocalDate.now();
		// Any date from December 1 through December 26 picks the alternative logo.
		if (localDate.getMonth() == Month.DECEMBER && localDate.getDayOfMonth() <= 26)
			imageFilename = "/artwork/eur_xmas.png";
		// A failed read is only logged; image stays null and the dialog shows no logo.
		try
		{
			image = ImageIO.read(getClass().getResource(imageFilename));
		}
		catch (IOException e)
		{
			LoggingManager.logException(getClass(), e);
		}

		if (image != null)
		{
			int newWidth;
			// The logo is at least 400 pixels wide, or as wide as the last-file button if that
			// button is wider.
			if (buttonStartupLastOpenFile != null)
			{
				newWidth = buttonStartupLastOpenFile.getPreferredSize().width;
				if (newWidth < 400)
					newWidth = 400;
			}
			else
				newWidth = 400;
			// Keeps the aspect ratio, multiplying before dividing so integer math loses little; an
			// 800x200 image at width 400 gives height 100.
			int newHeight = image.getHeight() * newWidth / image.getWidth();
			BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics2D = scaledImage.createGraphics();
			graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			graphics2D.drawImage(image, 0, 0, newWidth, newHeight, null);
			ic.setImage(scaledImage);
		}

		JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		imagePanel.setBackground(getBackground());
		imagePanel.add(ic);
		add(BorderLayout.CENTER, imagePanel);

		// Packing first gives the dialog its final size, which centering on screen needs.
		pack();
		setLocationRelativeTo(null); // Center on screen
		
		// Enter triggers the last-file button when it exists, otherwise the new-project button.
		if (lastOpenFile != null)
		{
			getRootPane().setDefaultButton(buttonStartupLastOpenFile);
			buttonStartupLastOpenFile.requestFocus();
		}
		else
		{
			getRootPane().setDefaultButton(buttonStartupNewProject);
			buttonStartupNewProject.requestFocus();
		}
	}
	
	/**
	 * Maps the pressed button to a startup type; for the main last-file button, startupFileToOpen
	 * keeps its value from settings.
	 */
	public void buttonSelected(ActionEvent e)
	{
		JButton source = (JButton)e.getSource();
		if (source == buttonStartupNewProject)
			startupType = StartupType.NEW_PROJECT;
		if (source == buttonStartupOpenProject)
			startupType = StartupType.OPEN_FILE;
		if (source == buttonStartupLastOpenFile)
			startupType = StartupType.LAST_FILE;
		dispose();
	}
	
	public StartupType getStartupType()
	{
		return startupType;
	}
	
	public String getStartupFilename()
	{
		return startupFileToOpen;
	}
}
