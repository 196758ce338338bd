package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelImportAccounts;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.stream.XMLStreamException;

/**
 * Import of accounts settings.
 * 
 */
public class ActionImportAccountSettings extends AbstractAction {

	/**
	 * Owner of every dialog this action opens; it may be null, in which case JOptionPane falls
	 * back to a default frame.
	 */
	private Component parent;
	
	/**
	 * Sets the parent for dialogs and name of the action
	 * @param parent The parent for dialogs
	 */
	public ActionImportAccountSettings(Component parent) {
		super(TextPool.getString("buttonImport"));
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// open file chooser and wait for whether a file was selected
		// only when a valid filename is given then proceed
		JesFileChooser fileChooser = new JesFileChooser();
		fileChooser.setFileFilter(FilenameExtensions.fileFilterAccountFiles);
		if(fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String filename = fileChooser.getSelectedFile().getAbsolutePath();

			if(filename != null) {
				KernelImportAccounts kernel = new KernelImportAccounts(filename);
				AccountList newAccountList = null;
				try {
					// Only this call can throw; any failure leaves the current account list
					// untouched because the method returns before the replacement.
					newAccountList = kernel.executeWork();
				} catch (XMLStreamException ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgGeneralDataReadError"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				} catch(FileNotFoundException ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgFileNotFound"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgGeneralDataReadError"),
							TextPool.getString("titleErrorMessage"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// A null result means the file parsed but held no account list, which differs from
				// a read error and gets an information message instead.
				if(newAccountList != null) {
					String message = String.format(TextPool.getString("msgAccountSettingsRead"), newAccountList.size());
					int res = JOptionPane.showConfirmDialog(parent, message,
							TextPool.getString("titleAboutToImportAccountSettings"), JOptionPane.YES_NO_OPTION);
					if(res == JOptionPane.YES_OPTION) {
						// Replaces the whole account list rather than merging, and only after the
						// user confirmed the count shown in the dialog.
						DataCenter.getInstance().setAccountList(newAccountList);
					}
				} else {
					// file was read but did not produce a valid account list, therefore inform the user
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgAccountSettingsNotFound"),
							TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	} // actionPerformed()

} // class ActionImportAccountSettings
