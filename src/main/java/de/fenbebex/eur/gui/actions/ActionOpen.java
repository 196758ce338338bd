package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.XMLReadException;
import de.fenbebex.eur.gui.MainWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * AbstractAction that opens a dialog to load an xml data file.
 */
public class ActionOpen extends AbstractAction
{
	/**
	 * Remembered between calls so the chooser opens in the directory of the last opened file.
	 */
	private String lastOpenPath = null; ///< The last path that was used for opening a file.
	private MainWindow parent = null; ///< The parent window that will be used as parent for the file chooser dialog.
		
	/**
	 * Creates a new ActionOpen for a given parent window.
	 * @param parentFrame the parent MainWindow of this AbstractAction.
	 */	
	public ActionOpen(MainWindow parentFrame)
	{
		super("Öffnen...");
		parent = parentFrame;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Unsaved changes are offered for saving before they are replaced by the loaded file.
		if(DataCenter.getInstance().dataHasChanged())
		{
			int res = JOptionPane.showConfirmDialog(parent, 
					"Der Datenbestand wurde verändert. Sollen die Daten gespeichert werden?", 
					"Programm beenden", JOptionPane.YES_NO_CANCEL_OPTION);
			
			// Closing the confirm box returns CLOSED_OPTION, which neither cancels nor saves, so
			// loading continues.
			if(res==JOptionPane.CANCEL_OPTION) return;
			if(res==JOptionPane.YES_OPTION) parent.saveData();
		}
		
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(DataCenter.fileFilter);
		if(lastOpenPath != null)
		{
			chooser.setCurrentDirectory(new File(lastOpenPath));
		}
		int res = chooser.showOpenDialog(parent);
		if (res==JFileChooser.APPROVE_OPTION) 
		{
			File chosen = chooser.getSelectedFile();
			// Recorded before reading, so the directory is remembered even when loading fails.
			lastOpenPath = chosen.getParent();
			try
			{
				DataCenter.getInstance().readAllData(chosen.getAbsolutePath());
			}
			catch(XMLReadException ex)
			{
				JOptionPane.showMessageDialog(parent, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
			catch(FileNotFoundException ex)
			{
				JOptionPane.showMessageDialog(parent, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
