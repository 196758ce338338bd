/*
 * Dialog-driven action that links every booking account in a list to tax accounts in one go. It
 * first asks whether the business is exempt from VAT and preselects default incoming and outgoing
 * tax accounts from the filtered tax account lists. The user adjusts four choices in a dialog and
 * confirms a summary of them. The chosen account numbers are then written into each booking
 * account, and the table model is refreshed. The booking list and model can be replaced through
 * setters, while the tax account list is fixed at construction.
 */
package de.fenbebex.eur.gui.actions;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFilterTaxAccountsByType;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.accounts.gui.BookingAccountTableModel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.tools.Numbers;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ActionSetAccountRelations extends AbstractAction
{
    private final Window parent;
    /**
     * Not final because setBookingAccountList can replace it; the list in place when the action
     * fires is the one updated.
     */
    private AccountList<BookingAccount> bookingAccountList;
    private final AccountList<TaxAccount> taxAccountList;
    private BookingAccountTableModel model;
    
    public ActionSetAccountRelations(Window parent, AccountList<BookingAccount> bookingAccountList, AccountList<TaxAccount> taxAccountList, BookingAccountTableModel model)
    {
        super(TextPool.getString("titleSetAccountRelations"));
        this.parent = parent;
        this.bookingAccountList = bookingAccountList;
        this.taxAccountList = taxAccountList;
        this.model = model;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        String message = TextPool.getString("magQuestionNoVATCompany");
        String textNoVATYes = TextPool.getString("labelNoVATYes");
        String textNoVATNo = TextPool.getString("labelNoVATNo");
        // The options are No then Yes, with No preselected; cancelling or closing the input dialog
        // yields null, which ends the action with no change.
        String selected = (String)JOptionPane.showInputDialog(parent, message,TextPool.getString("titleSetAccountRelations"), JOptionPane.QUESTION_MESSAGE, null, new String[]{textNoVATNo, textNoVATYes }, textNoVATNo);
        if(selected == null)
            return;
        // The answer is matched against the localized Yes label, so it counts as VAT-exempt only
        // when the returned string equals that label exactly.
        boolean isNoVAT = selected.equals(textNoVATYes);
        TaxAccount firstIncoming = null;
        TaxAccount firstIncomingNoVAT = null;
        TaxAccount firstOutgoing = null;
        TaxAccount firstOutgoingNoVAT = null;
        AccountList<TaxAccount> incomingList = taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.INCOMING_TAX, true));
        // The regular default is the list's first account, and the no-VAT default is the first
        // account whose percent is zero per Numbers.isZero. For a list of 19%, 7%, 0% and another
        // 0%, firstIncoming is the 19% account and firstIncomingNoVAT is the first 0% account; the
        // loop keeps scanning, but the null check keeps the first match. With an empty list both
        // stay null.
        if(incomingList.size() > 0) {
            firstIncoming = incomingList.get(0);
            for(TaxAccount account: incomingList) {
                if(Numbers.isZero(account.getPercent())) {
                    if(firstIncomingNoVAT == null) {
                        firstIncomingNoVAT = account;
                    }
                }
            }
        }
        // For a VAT-exempt business the regular incoming default becomes the zero-percent account,
        // which is null when none exists.
        if(isNoVAT)
            firstIncoming = firstIncomingNoVAT;
        // The outgoing defaults are found exactly as the incoming ones, over the outgoing tax
        // accounts.
        AccountList<TaxAccount> outgoingList = taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.OUTGOING_TAX, true));
        if(outgoingList.size() > 0) {
            firstOutgoing = outgoingList.get(0);
            for(TaxAccount account: outgoingList) {
                if(Numbers.isZero(account.getPercent())) {
                    if(firstOutgoingNoVAT == null) {
                        firstOutgoingNoVAT = account;
                    }
                }
            }
        }
        // As for incoming, a VAT-exempt answer makes the zero-percent outgoing account the regular
        // default, possibly null.
        if(isNoVAT)
            firstOutgoing = firstOutgoingNoVAT;
        // Each combo box gets its own freshly filtered list instead of sharing incomingList or
        // outgoingList.
        AccountComboBox<TaxAccount> selectIncoming = new AccountComboBox<>(taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.INCOMING_TAX, true)), false);
        selectIncoming.setSelectedAccount(firstIncoming);
        AccountComboBox<TaxAccount> selectOutgoing = new AccountComboBox<>(taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.OUTGOING_TAX, true)), false);
        selectOutgoing.setSelectedAccount(firstOutgoing);
        AccountComboBox<TaxAccount> selectIncomingNoVAT = new AccountComboBox<>(taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.INCOMING_TAX, true)), false);
        selectIncomingNoVAT.setSelectedAccount(firstIncomingNoVAT);
        AccountComboBox<TaxAccount> selectOutgoingNoVAT = new AccountComboBox<>(taxAccountList.getFilteredList(new AccountListFilterTaxAccountsByType(TaxAccount.AccountType.OUTGOING_TAX, true)), false);
        selectOutgoingNoVAT.setSelectedAccount(firstOutgoingNoVAT);
        // Eight rows in one column with a 10-pixel vertical gap: a label followed by its combo box
        // for each of the four choices.
        JPanel selectPanel = new JPanel(new GridLayout(8, 1, 0, 10));
        selectPanel.add(new JLabel(TextPool.getString("labelSetAccountRelationsIncoming"), SwingConstants.LEFT));
        selectPanel.add(selectIncoming);
        selectPanel.add(new JLabel(TextPool.getString("labelSetAccountRelationsOutgoing")));
        selectPanel.add(selectOutgoing);
        selectPanel.add(new JLabel(TextPool.getString("labelSetAccountRelationsIncomingTax")));
        selectPanel.add(selectIncomingNoVAT);
        selectPanel.add(new JLabel(TextPool.getString("labelSetAccountRelationsOutgoingTax")));
        selectPanel.add(selectOutgoingNoVAT);
        StandardDialog dialog;
        dialog = StandardDialog.createStandardDialog(parent, TextPool.getString("titleSetAccountRelations"), StandardDialog.Buttons.BUTTONS_OK_CANCEL, selectPanel);
        dialog.setVisible(true);
        dialog.dispose();
        // Cancelling the dialog ends the action before anything is read or changed.
        if(dialog.isCancelled())
            return;
        // The selections are read from the combo boxes, which keep them after the dialog has been
        // disposed.
        TaxAccount selectedIncoming = selectIncoming.getSelectedAccount();
        TaxAccount selectedOutgoing = selectOutgoing.getSelectedAccount();
        TaxAccount selectedIncomingNoVAT = selectIncomingNoVAT.getSelectedAccount();
        TaxAccount selectedOutgoingNoVAT = selectOutgoingNoVAT.getSelectedAccount();
        // An empty selection appears as "---" in the summary; the format receives the four texts
        // in the order incoming, outgoing, incoming no-VAT and outgoing no-VAT.
        String textSelectedIncoming = selectedIncoming == null ? "---" : selectedIncoming.toString();
        String textSelectedOutgoing = selectedOutgoing == null ? "---" : selectedOutgoing.toString();
        String textSelectedIncomingNoVAT = selectedIncomingNoVAT == null ? "---" : selectedIncomingNoVAT.toString();
        String textSelectedOutgoingNoVAT = selectedOutgoingNoVAT == null ? "---" : selectedOutgoingNoVAT.toString();
        String information = String.format(TextPool.getString("msgSetAccountRelations"), textSelectedIncoming, textSelectedOutgoing, textSelectedIncomingNoVAT, textSelectedOutgoingNoVAT);
        int result = JOptionPane.showConfirmDialog(parent, information, TextPool.getString("titleSetAccountRelations"), JOptionPane.OK_CANCEL_OPTION);
        // closing the dialog counts as cancelling
        if(result != JOptionPane.OK_OPTION)
            return;
        // Incoming accounts get an incoming tax relation and have their outgoing relation reset to
        // -1, while outgoing accounts get the reverse. Accounts for which isTaxAccount is true
        // receive the no-VAT selection, and all others the regular one. When the matching
        // selection is null, the existing relation is kept, but the opposite relation is still
        // reset to -1.
        for(BookingAccount account: bookingAccountList) {
            if(account.isIncomingAccount()) {
                if(account.isTaxAccount()) {
                    if(selectedIncomingNoVAT != null)
                        account.setRelatedIncomingTaxAccount(selectedIncomingNoVAT.getAccountNumber());
                    account.setRelatedOutgoingTaxAccount(-1);
                }
                else {
                    if(selectedIncoming != null)
                        account.setRelatedIncomingTaxAccount(selectedIncoming.getAccountNumber());
                    account.setRelatedOutgoingTaxAccount(-1);
                }
            }
            if(account.isOutgoingAccount()) {
                if(account.isTaxAccount()) {
                    if(selectedOutgoingNoVAT != null)
                        account.setRelatedOutgoingTaxAccount(selectedOutgoingNoVAT.getAccountNumber());
                    account.setRelatedIncomingTaxAccount(-1);
                }
                else {
                    if(selectedOutgoing != null)
                        account.setRelatedOutgoingTaxAccount(selectedOutgoing.getAccountNumber());
                    account.setRelatedIncomingTaxAccount(-1);
                }
            }
        }
        // The table is told that all its data changed so the new relations are redrawn, and the
        // model is then marked as changed.
        model.fireTableDataChanged();
        model.setChanged();
    }
    
    /**
     * The replacement list is used the next time the action fires; the dialog and defaults are
     * unaffected because they come from the tax account list.
     */
    public void setBookingAccountList(AccountList<BookingAccount> bookingAccountList) {
        this.bookingAccountList = bookingAccountList;
    }
    
    /**
     * Like the list, the replacement model is the one refreshed on the next run.
     */
    public void setModel(BookingAccountTableModel model) {
        this.model = model;
    }
}
