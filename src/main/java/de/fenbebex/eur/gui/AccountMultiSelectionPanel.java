/*
 * Dialog panel for choosing accounts from a list. An all-accounts checkbox, ticked by default,
 * overrides the list and disables it. The OK action, injected through setOkAction, is enabled when
 * that box is ticked or at least one account is selected. It is re-evaluated on checkbox clicks,
 * on list selection changes and when the dialog opens. saveDialogData captures the selection, with
 * null standing for all accounts.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.gui.AccountListBox;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class AccountMultiSelectionPanel<T extends Account> extends AbstractStandardDialogPanel {

    private final AccountListBox<T> accountSelection;
    private Action okAction;
    /**
     * Null means all accounts. It is assigned only in saveDialogData.
     */
    private List<T> selectedAccounts;
    private final JCheckBox allAccounts = new JCheckBox(TextPool.getString("labelAllAccounts"));
    private final JCheckBox sortBySelectedAccounts = new JCheckBox(TextPool.getString("labelSortBySelectedAccounts"));

    public AccountMultiSelectionPanel(AccountList<T> accountList) {
        accountSelection = new AccountListBox<>(accountList);
        accountSelection.setVisibleRowCount(10);

        allAccounts.setSelected(true);
        sortBySelectedAccounts.setSelected(true);
        // The sort option starts selected but disabled, matching the preselected all-accounts box.
        sortBySelectedAccounts.setEnabled(false);
        ComponentEnabler enabler = new ComponentEnabler(allAccounts, false);
        enabler.addComponent(sortBySelectedAccounts);

        JPanel southPanel = new JPanel(new GridLayout(1, 2));
        southPanel.add(allAccounts);
        southPanel.add(sortBySelectedAccounts);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(accountSelection));
        add(BorderLayout.SOUTH, southPanel);

        setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionDialog")));

        allAccounts.addActionListener((ActionEvent e) -> {
            enableListBox();
            enableOkAction();
        });

        accountSelection.addListSelectionListener((ListSelectionEvent e) -> {
            enableOkAction();
        });
    }

    @Override
    public void dialogOpens() {
        enableListBox();
        enableOkAction();
    }

    private void enableListBox() {
        accountSelection.setEnabled(!allAccounts.isSelected());
    }

    private void enableOkAction() {
        int numSelected = accountSelection.getSelectedAccounts().size();
        okAction.setEnabled(numSelected > 0 || allAccounts.isSelected());
    }

    @Override
    public void saveDialogData() {
        selectedAccounts = accountSelection.getSelectedAccounts();
        // An empty selection, or a ticked all-accounts box, is stored as null. For example, three
        // chosen accounts with the box ticked still give null.
        if (selectedAccounts.size() == 0 || allAccounts.isSelected()) {
            selectedAccounts = null;
        }
    }

    public List<T> getSelectedAccounts() {
        // Reads the checkbox at call time, so it returns null while the box is ticked even if
        // saveDialogData never ran.
        if (allAccounts.isSelected()) {
            return null;
        } else {
            return selectedAccounts;
        }
    }

    public boolean doSortBySelectedAccounts() {
        // Reports the checkbox state whether or not the box is enabled.
        return sortBySelectedAccounts.isSelected();
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleAccountSelectionDialog");
    }

    @Override
    public void setOkAction(Action okAction) {
        this.okAction = okAction;
    }
}
