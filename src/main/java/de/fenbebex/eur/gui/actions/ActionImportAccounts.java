/*
 * Lets the user pick a file and imports a list of accounts of one given type from it. The list
 * goes to a caller-supplied consumer only after the user confirms. The constructor fixes the
 * account type and maps each of the two supported types to its file filter. actionPerformed then
 * uses that type to choose the filter, to run KernelImportAccounts and to pick the confirmation
 * text. A read error ends the action with an error dialog, and the consumer is not called.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FilenameExtensions;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelImportAccounts;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.stream.XMLStreamException;

public class ActionImportAccounts<T extends Account> extends AbstractAction {

	/** Parent GUI component. */
	private final Component parent;
	/** Underlying data storage. */
	private final DataCenter dataCenter;
	/** Consumer of new accounts list. */
	private final Consumer<AccountList<T>> listConsumer;
	/** Class of accounts to read. */
	private final Class<T> accountClass;

	/**
	 * File filter per account class; only BookingAccount and TaxAccount get entries, so any other
	 * class opens the chooser without a filter.
	 */
	private final Map<Class<?>, FileFilter> fileFilterMap = new HashMap<>();

	/**
	 * Creates an instance of this class.
	 * 
	 * @param parent
	 *            Parent GUI component
	 * @param dataCenter
	 *            Underlying data center
	 * @param accountClass
	 *            Class of accounts to read
	 * @param listConsumer
	 *            Consumer for new accounts list
	 */
	public ActionImportAccounts(Component parent, DataCenter dataCenter, Class<T> accountClass,
			Consumer<AccountList<T>> listConsumer) {
		super(TextPool.getString("buttonImport"));

		fileFilterMap.put(BookingAccount.class, FilenameExtensions.FILE_FILTER_BOOKINGACCOUNT_FILES);
		fileFilterMap.put(TaxAccount.class, FilenameExtensions.FILE_FILTER_TAXACCOUNT_FILES);

		this.parent = parent;
		this.dataCenter = dataCenter;
		this.accountClass = accountClass;
		this.listConsumer = listConsumer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JesFileChooser d = new JesFileChooser(dataCenter);
		// The lookup matches the exact class object, so a subclass of TaxAccount, for example,
		// finds no filter and the chooser keeps its default.
		FileFilter fileFilter = fileFilterMap.get(accountClass);
		if (null != fileFilter) {
			d.setFileFilter(fileFilter);
		}
		if (d.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			String filename = d.getSelectedFile().getAbsolutePath();
			if (filename != null) {
				KernelImportAccounts<T> k = new KernelImportAccounts<>(filename, accountClass);
				AccountList<T> newAccountList = null;
				// The more specific exceptions are caught first: a parse failure and any other
				// failure both show the general read error, a missing file shows its own message,
				// and each returns before anything is handed on.
				try {
					newAccountList = k.executeWork();
				} catch (XMLStreamException ex) {
					showErrorMessage("msgGeneralDataReadError");
					return;
				} catch (FileNotFoundException ex) {
					showErrorMessage("msgFileNotFound");
					return;
				} catch (Exception ex) {
					showErrorMessage("msgGeneralDataReadError");
					return;
				}

				String messageTemplate = null;
				// Compared with ==, so only these two exact classes get a template; for any other
				// class the message stays null and the user is told no account settings were
				// found, even when a list was read.
				if (accountClass == BookingAccount.class) {
					messageTemplate = TextPool.getString("msgAccountSettingsReadBooking");
				} else if (accountClass == TaxAccount.class) {
					messageTemplate = TextPool.getString("msgAccountSettingsReadTax");
				}

				if ((messageTemplate != null) && (newAccountList != null)) {
					// The template is filled with the number of accounts read; a file with 12
					// accounts gives 12.
					String message = String.format(messageTemplate, newAccountList.size());
					int res = JOptionPane.showConfirmDialog(parent, message,
							TextPool.getString("titleAboutToImportAccountSettings"), JOptionPane.YES_NO_OPTION);

					if (res == JOptionPane.YES_OPTION) {
						// The consumer sees the list only on an explicit Yes; No or closing the
						// dialog discards it.
						listConsumer.accept(newAccountList);
					}
				} else {
					JOptionPane.showMessageDialog(parent, TextPool.getString("msgAccountSettingsNotFound"),
							TextPool.getString("titleInformation"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	/**
	 * Shows error message in dialog.
	 * 
	 * @param messageKey
	 *            Text pool key of message to show
	 */
	private void showErrorMessage(String messageKey) {
		JOptionPane.showMessageDialog(parent, TextPool.getString(messageKey), TextPool.getString("titleErrorMessage"),
				JOptionPane.ERROR_MESSAGE);
	}
}
