/*
 * Swing panel for editing an ExtraDepreciation through an account combo box, a per-year percent
 * and amount table backed by ExtraDepreciationTableModel, a years spinner, two check boxes and an
 * info label with the total percent. The constructor stores its sources, builds every component
 * and only then binds the depreciation through setExtraDepreciation, which needs the table, combo
 * box and spinner to exist. The spinner and the recalculation box write into the current
 * extraDepreciation field as soon as they change, while the account is written back only in
 * saveDialogData. The panel listens to its table model and refreshes the total-percent label on
 * each model event.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.renderer.MoneyCellRenderer;
import de.fenbebex.eur.gui.renderer.PercentCellRenderer;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * {@link ExtraDepreciation} edit panel.
 * Handles the manual input of extra depreciation values for booking accounts.
 */
public class ExtraDepreciationEditPanel extends AbstractStandardDialogPanel implements TableModelListener {
    /** Input spinner step. */
    private static final int SPINNER_STEP = 1;
    /** Input spinner maximum value. */
    private static final int SPINNER_MAX_VALUE = 99;
    /** Input spinner minimum value. */
    private static final int SPINNER_MIN_VALUE = 1;
    /** Input spinner initial value. */
    private static final int SPINNER_INITIAL_VALUE = 1;

    /** Current extra depreciation strategy. */
    private ExtraDepreciation extraDepreciation;


    /** Info label. */
    private final JLabel infoLabel = new JLabel();

    /** Input of booking account to apply extra depreciation. */
    private AccountComboBox<BookingAccount> accountInput;

    /** Recalculation of subsequent extra depreciation. */
    private final JCheckBox recalculationInput = new JCheckBox(TextPool.getString("labelExtraDepreciationRecalculation"));
    /** Whether changes to percent/amount values of extra depreciation shall be allowed to be made manually. */
    private final JCheckBox allowChangesInput = new JCheckBox(TextPool.getString("labelExtraDepreciationAllowChanges"));

    /** Input for years to apply extra depreciation to. */
    private JSpinner depreciationYears;

    /** Edit table data model. */
    private ExtraDepreciationTableModel tableModel;

    /** Edit mode. If {@code false} then all components are disabled.
     * Show values only. */
    private final boolean editAllowed;

    /** Edit table. */
    private JTableExtended table;

    /** Localization source. */
    private final LocalizationManager localizationManager;

    /** Data center. */
    private final DataCenter dataCenter;

    /**
     * Constructor, editing allowed.
     * @param dataCenter Data source
     * @param localizationManager Localization source
     * @param extraDepreciation Extra depreciation to add
     */
    public ExtraDepreciationEditPanel(ExtraDepreciation extraDepreciation,
            DataCenter dataCenter, LocalizationManager localizationManager) {
        // Delegates with editAllowed set to true, so no components are disabled.
        this(extraDepreciation, dataCenter, localizationManager, true);
    }

    /**
     * Constructor.
     * @param dataCenter Data source
     * @param localizationManager Localization source
     */
    public ExtraDepreciationEditPanel(ExtraDepreciation extraDepreciation,
            DataCenter dataCenter, LocalizationManager localizationManager, boolean editAllowed) {
        this.dataCenter = dataCenter;
        this.localizationManager = localizationManager;
        this.editAllowed = editAllowed;

        createComponentTree();

        // Must follow createComponentTree, because binding reads and sets the table, the account
        // box and the spinner created there.
        setExtraDepreciation(extraDepreciation);
    }

    /**
     * Creates all components of this editor.
     */
    private void createComponentTree() {
        accountInput = new AccountComboBox<BookingAccount>(dataCenter.getBookingAccountList(), false);
        JPanel accountPanel = new JPanel(new BorderLayout());
        accountPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleAccountSelectionDialog")));
        accountPanel.add(accountInput, BorderLayout.NORTH);

        // The override makes the viewport ask for the table's full preferred size, so the scroll
        // pane requests room for all rows instead of a fixed default height.
        table = new JTableExtended()
        {
            /**
             * Uses the preferred size of the table as viewport size.
             */
            @Override
            public Dimension getPreferredScrollableViewportSize()
            {
                return getPreferredSize();
            }
        };
        JScrollPane scrollPane = new JScrollPane(table);

        // Allows 1 to 99 years in steps of 1, starting at 1 until setExtraDepreciation sets the
        // stored count.
        depreciationYears = new JSpinner(new SpinnerNumberModel(SPINNER_INITIAL_VALUE, SPINNER_MIN_VALUE, SPINNER_MAX_VALUE, SPINNER_STEP));
        // The listener reads the extraDepreciation field when the event fires, so it follows
        // whatever object setExtraDepreciation last installed; firing the change makes the table
        // reload its rows, whose count is the number of years, and also reaches tableChanged here
        // to refresh the total.
        depreciationYears.addChangeListener(e -> {
            int newNumYears = ((Number) depreciationYears.getModel().getValue()).intValue();
            extraDepreciation.setNumYears(newNumYears);
            tableModel.fireTableDataChanged();
        });
        JPanel yearsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        yearsPanel.add(new JLabel(TextPool.getString("labelDepreciationYears")));
        yearsPanel.add(depreciationYears);

        JPanel recalcPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        recalcPanel.add(recalculationInput);
        // The flag is written into the depreciation immediately, not deferred to saveDialogData.
        recalculationInput.addActionListener(e -> extraDepreciation.setRecalculate(recalculationInput.isSelected()));

        JPanel allowChangesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        allowChangesPanel.add(allowChangesInput);
        // With the model editable, its isCellEditable skips the rule that only rows from the
        // current business year onward may be edited; the warning dialog is shown only when
        // switching this on, not when switching it off.
        allowChangesInput.addActionListener(e -> {
            boolean allow = allowChangesInput.isSelected();
            tableModel.setEditable(allow);

            if (allow)
            {
                JOptionPane.showMessageDialog(this, TextPool.getString("msgAllowExtraDepreciationChanges"),
                        TextPool.getString("titleInformation"), JOptionPane.WARNING_MESSAGE);
            }
        });

        JPanel settingsSouthPanel = new JPanel();
        BoxLayout bl = new BoxLayout(settingsSouthPanel, BoxLayout.PAGE_AXIS);
        settingsSouthPanel.setLayout(bl);
        settingsSouthPanel.add(yearsPanel);
        settingsSouthPanel.add(recalcPanel);
        settingsSouthPanel.add(allowChangesPanel);

        JPanel settingsPanel = new JPanel(new BorderLayout());
        settingsPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationStrategy")));
        settingsPanel.add(scrollPane, BorderLayout.CENTER);
        settingsPanel.add(settingsSouthPanel, BorderLayout.SOUTH);

        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleInformation")));
        infoPanel.add(infoLabel, BorderLayout.CENTER);

        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        // Panels are stacked in one column; only the settings panel, which holds the table, gets a
        // non-zero second weight.
        GuiTools.addComponent(this, gbl, accountPanel,  0, 0, 1, 1, 1., 0.);
        GuiTools.addComponent(this, gbl, settingsPanel, 0, 1, 1, 1, 1., 1.);
        GuiTools.addComponent(this, gbl, infoPanel,     0, 2, 1, 1, 1., 0.);
        doLayout();

        // In view-only mode every component in the tree is disabled, so the listeners above cannot
        // be triggered by the user.
        if (!editAllowed)
        {
            GuiTools.setAllComponentsEnabled(this, false);
        }
    }

    /**
     * Set {@link #extraDepreciation} and update the table model.
     */
    public void setExtraDepreciation(ExtraDepreciation extraDepreciation) {
        this.extraDepreciation = extraDepreciation;
        // A fresh model is created per depreciation, bound to the data center's business year as
        // the current year.
        tableModel = new ExtraDepreciationTableModel(dataCenter,
                this.extraDepreciation, dataCenter.getBusinessYear());
        tableModel.addTableModelListener(this);
        // Detaches this panel from the previous model so that events from a replaced model no
        // longer update the label.
        table.getModel().removeTableModelListener(this);
        table.setModel(tableModel);
        // Renderers are attached after setModel, since setting a model can rebuild the table's
        // columns and would drop renderers set earlier.
        table.getColumnModel().getColumn(ExtraDepreciationTableModel.COL_PERCENT).setCellRenderer(
                new PercentCellRenderer(() -> localizationManager));
        table.getColumnModel().getColumn(ExtraDepreciationTableModel.COL_AMOUNT)
                .setCellRenderer(new MoneyCellRenderer(() -> localizationManager));

        // The default account is selected first, then the depreciation's own account, so the
        // latter wins whenever the combo box accepts it.
        int defaultAccount = dataCenter.getDefaultBookingAccountNumber(ExtraDepreciation.class);
        accountInput.setSelectedAccount(defaultAccount);
        accountInput.setSelectedAccount(this.extraDepreciation.getAccount());
        // Setting the spinner value fires its change listener, which writes the same count back
        // and fires a table refresh.
        depreciationYears.setValue(extraDepreciation.getNumYears());
        recalculationInput.setSelected(this.extraDepreciation.doRecalculate());

        // Fills the info label once for the newly bound depreciation; the event argument is not
        // read, so null is accepted.
        tableChanged(null);
    }

    /* (non-Javadoc)
     * @see de.fenbebex.guitools.dialogs.StandardDialogPanel#saveDialogData()
     */
    @Override
    public void saveDialogData() {
        // In view-only mode the depreciation's account is left as it was.
        if (!editAllowed) return;

        extraDepreciation.setAccount(accountInput.getSelectedAccount());
    }

    /* (non-Javadoc)
     * @see de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel#getTitle()
     */
    @Override
    public String getTitle() {
        return TextPool.getString("titleExtraDeprecitaion");
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    @Override
    public void tableChanged(TableModelEvent event) {
        BigDecimal percent = extraDepreciation.getTotalPercent();
        // toPlainString avoids exponent notation, e.g. a total stored as 1E+1 is shown as 10%.
        infoLabel.setText(TextPool.getString("labelExtraDepreciationTotalPercent") + percent.toPlainString() + "%");
    }

    /**
     * Get the {@link ExtraDepreciation} being configured by this panel.
     * @return Current {@link #extraDepreciation}
     */
    public ExtraDepreciation getExtraDepreciation()
    {
        // Returns the object the spinner and check boxes have already been writing into, not a
        // separate copy.
        return extraDepreciation;
    }
}
