package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * {@link PoolDepreciationStrategy} edit panel.
 */
public class PoolDepreciationEditPanel extends AbstractStandardDialogPanel
{
    /** Current year source. */
    private final BusinessYear currentYear;

    /** Edited strategy. */
    private final PoolDepreciationStrategy strategy;

    /** Input field for the number of depreciation years. */
    private JSpinner depreciationYears;

    /** Input field for selecting the account to apply the depreciation amount to. */
    private AccountComboBox<BookingAccount> accountInput;

    /** Data source, current receipt. */
    private final AbstractReceipt receipt;

    /** Data source. */
    private final AccountList<BookingAccount> bookingAccountList;

    /** Data center. */
    private final DataCenter dataCenter;

    /**
     * Dialog for editing a {@link PoolDepreciationStrategy}.
     * @param dataCenter Data source
     * @param receipt Data source
     */
    public PoolDepreciationEditPanel(DataCenter dataCenter, AbstractReceipt receipt)
    {
        this.dataCenter = dataCenter;
        this.currentYear = dataCenter.getBusinessYear();
        this.bookingAccountList = dataCenter.getBookingAccountList();

        this.receipt = receipt;
        // The receipt must already carry a pool strategy; any other type makes this cast throw.
        this.strategy = (PoolDepreciationStrategy) this.receipt.getDepreciationStrategy();

        createComponentTree();

        doLayout();
    }

    /**
     * Creates main UI components.
     */
    private void createComponentTree()
    {
        // depreciation years spinner initialized according to
        // the entered strategy start year
        depreciationYears = new JSpinner(new SpinnerNumberModel(strategy.getNumYears(),
                currentYear.getDateStart().getYear() - strategy.getStartYear().getDateStart().getYear() + 1, 50, 1));

        // put into panel
        JPanel yearsPanel = new JPanel(new BorderLayout());
        yearsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationYears")));
        yearsPanel.add(new JLabel(TextPool.getString("labelDepreciationYears1")), BorderLayout.WEST);
        yearsPanel.add(depreciationYears, BorderLayout.CENTER);
        yearsPanel.add(new JLabel(TextPool.getString("labelDepreciationYears2")), BorderLayout.EAST);

        // account selection
        accountInput = new AccountComboBox<BookingAccount>(bookingAccountList, false);
        // fetch account pre-selection from data center
        int defaultAccount = dataCenter.getDefaultBookingAccountNumber(PoolDepreciationStrategy.class);
        accountInput.setSelectedAccount(defaultAccount);
        // query already booked accounts from receipt
        Collection<Integer> receiptAccounts = receipt.getAllBookingAccountNumbers();
        // Each account booked on the receipt is selected in turn, so the last one wins over the
        // default.
        for (Integer i : receiptAccounts)
        {
            accountInput.setSelectedAccount(i.intValue());
        }

        // account selection panel
        JPanel accountPanel = new JPanel(new BorderLayout());
        accountPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionDialog")));
        accountPanel.add(accountInput, BorderLayout.CENTER);

        // main layout
        setLayout(new BorderLayout());
        add(accountPanel, BorderLayout.NORTH);
        add(yearsPanel, BorderLayout.SOUTH);
    }

    /**
     * Get the edited {@link PoolDepreciationStrategy}.
     * @return depreciation strategy
     */
    public DepreciationStrategy getDepreciationStrategy()
    {
        return strategy;
    }

    /*
     * (non-Javadoc)
     * @see de.fenbebex.guitools.dialogs.StandardDialogPanel#saveDialogData()
     */
    @Override
    public void saveDialogData()
    {
        int years = (Integer) depreciationYears.getValue();
        Account account = accountInput.getSelectedAccount();

        // A new strategy replaces the old one, keeping its start year and the receipt; the copy
        // kept in this panel is not the saved one.
        PoolDepreciationStrategy newStrategy =
                new PoolDepreciationStrategy(
                        receipt.getDepreciationStrategy().getStartYear(), years, receipt);
        receipt.setDepreciationStrategy(newStrategy);
        ((DepreciationPool) receipt).setAccount(account.getAccountNumber());

        // Marks the receipt changed before notifying observers, since notification may only be
        // sent for a changed object.
        receipt.setChanged();
        receipt.notifyObservers();
    }

    @Override
    public String getTitle() {
        return TextPool.getString("titleEditDepreciation");
    }
}
