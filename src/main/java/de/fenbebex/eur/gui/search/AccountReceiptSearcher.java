package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JLabel;

/**
 * Keeps receipts that touch the account chosen in the combo box.
 */
public class AccountReceiptSearcher extends AbstractReceiptSearcher {

	/**
	 * Liste mit den Konten.
	 */
	private AccountComboBox accountList;

	/**
	 * Nummer des gesuchten Kontos.
	 */
	private int account;

	/**
	 * Konstruktor
	 */
	public AccountReceiptSearcher() {
		super();
		createComponentTree();
		connectListeners();
		// Must run after createComponentTree, since it reads the combo box; assumes a selected
		// account exists, otherwise getAccountNumber fails on null.
		setSelectedAccount();
	}

	/**
	 * Komponenten erstellen.
	 */
	private void createComponentTree() {
		accountList = new AccountComboBox(DataCenter.getInstance().getAccountList());
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		this.add(new JLabel("ist gleich"));
		this.add(accountList);
	}


	/**
	 * Listener anbinden
	 */
	private void connectListeners() {
		accountList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				// Every item event, including the deselect of the old entry, re-reads the current
				// selection, so the cached number always follows the box.
				setSelectedAccount();
			}
		});
	}

	/**
	 * Nummer des ausgew&auml;hlten Kontos setzen.
	 */
	private void setSelectedAccount() {
		final Account selectedAccount = accountList.getSelectedAccount();
		// Caches only the number; matching compares numbers, not Account objects.
		account = selectedAccount.getAccountNumber();
	}

	/**
	 * Abfrage, ob ein bestimmter Beleg beachtet werden soll.
	 * 
	 * @param r Der zu pr&uuml;fende Beleg.
	 * @return <code>true</code>, wenn der Beleg bei den Suchergebnissen
	 *         ber&uuml;cksichtigt werden soll.
	 * @see de.fenbebex.eur.gui.search.ReceiptSearcher#selectReceipt(Receipt)
	 */
	@Override
	public boolean selectReceipt(final Receipt r) {
		// A receipt with several accounts matches if any one of them equals the chosen number; an
		// empty collection never matches.
		final Collection<Integer> accounts = r.getAllAccountNumbers();
		for(Integer nr : accounts) {
			if(nr.intValue() == account) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gibt die Daten der Suche als String zur&uuml;ck.
	 * 
	 * @return Beschreibung der Suche.
	 */
	@Override
	public String toString() {
		return TextPool.getString("labelAccount") + " " +
				"ist gleich"+ " " +
				accountList.getSelectedAccount().toString();
	}

}
