package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.renderer.MoneyCellRenderer;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.TableColumnsSizer;
import de.fenbebex.guitools.components.JTableExtended;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * DepreciationEditPanel to edit an arbitrary depreciation strategy by editing the assigned amount per year.
 */
public class DefinedAmountsDepreciationEditPanel extends AbstractDepreciationEditor implements Observer {

    /** Column-ID for the amount column. We need to address this in a renderer, so we store its Id. */
    private static final int COL_AMOUNT = 1;

    private final BusinessYear currentYear;

    private DefinedAmountsDepreciationStrategy strategy;

    /** The table showing all defined amounts assigned to the years of the depreciation scope */
    private JTableExtended depreciationTable;

    /** LocalizationManager used by the amount renderer */
    private final LocalizationManager localization;

    /**
     * Creates a new DepreciationEditPanel.
     * @param currentYear BusinessYear the businessYear working on
     * @param strategy DepreciationStrategy to edit
     * @param masterReceipt receipt the user wants to depreciate
     * @param localization LocalizationManager used by the amount renderer
     */
    public DefinedAmountsDepreciationEditPanel(BusinessYear currentYear, DepreciationStrategy strategy,
                                               AbstractReceipt masterReceipt, LocalizationManager localization) {
        this.currentYear = currentYear;
        this.localization = localization;
        if (strategy != null) {
            this.strategy = (DefinedAmountsDepreciationStrategy) strategy.getCopy();
        } else {
            // A new strategy starts in the business year of the receipt's date and runs 5 years.
            this.strategy = new DefinedAmountsDepreciationStrategy(
                    currentYear.withDate(masterReceipt.getDate()), 5, masterReceipt);
        }
    }

    /**
     * Creates the component structure in {@link #createComponentTree()} and lays it out.
     */
    @Override
    public void setupPanel() {
        createComponentTree();
        doLayout();
    }

    /**
     * Creates the input fields (as components or table model) and wires up the layout.
     */
    private void createComponentTree() {
        // yearsInput
        setupNumYearsSpinner(currentYear, strategy);
        numYearsInput.addChangeListener(e -> {
            int newNumYears = ((Number) numYearsInput.getModel().getValue()).intValue();
            // The table's row count derives from the strategy's years, so rows are refreshed right
            // after the change.
            strategy.setNumYears(newNumYears);
            ((DefinedAmountsDepreciationTableModel) depreciationTable.getModel()).fireTableDataChanged();
        });

        // table panel
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationStrategy")));
        depreciationTable = new JTableExtended(new DefinedAmountsDepreciationTableModel(currentYear, strategy));
        // Column 1 holds amounts and is shown with a money renderer.
        depreciationTable.getColumnModel().getColumn(COL_AMOUNT).setCellRenderer(
                new MoneyCellRenderer(() -> localization));
        tablePanel.add(BorderLayout.CENTER, new JScrollPane(depreciationTable));
        TableColumnsSizer tcs = new TableColumnsSizer();
        // 10 is the number of rows this table should have, so the shown area is more or less
        // reasonable
        depreciationTable.setPreferredScrollableViewportSize(tcs.getPreferredScrollableViewportSize(depreciationTable,
                10));

        // input panel
        JPanel yearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        yearPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationYears")));
        yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears1")));
        yearPanel.add(numYearsInput);
        yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears2")));

        // Finish layout
        setLayout(new BorderLayout(0, 10));
        add(BorderLayout.NORTH, yearPanel);
        add(BorderLayout.CENTER, tablePanel);
    }

    /**
     * Get the actual DepreciationStrategy.
     * @return the AbstractDepreciationStrategy this editor is working on
     */
    @Override
    public AbstractDepreciationStrategy getDepreciationStrategy() {
        return strategy;
    }

    /**
     * Update to data changes by refreshing the table.
     */
    @Override
    public void update(Observable o, Object arg) {
        DefinedAmountsDepreciationTableModel model = (DefinedAmountsDepreciationTableModel) depreciationTable.getModel();
        model.fireTableDataChanged();
    }

}
