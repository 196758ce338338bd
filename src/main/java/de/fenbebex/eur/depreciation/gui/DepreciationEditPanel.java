/*
 * Swing panel for a depreciation plan: a year-count spinner sits above a titled, scrollable table
 * backed by DepreciationTableModel. The constructor keeps the given strategy or, if that is null,
 * creates a DefaultDepreciationStrategy from the receipt's date year with 5 as second argument,
 * then builds the components.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.receipt.Receipt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

public class DepreciationEditPanel extends JPanel {

    private DepreciationStrategy strategy;

    private JTable depreciationTable;
    private JSpinner depreciationYears;

    public DepreciationEditPanel(DepreciationStrategy strategy, Receipt receipt) {
        if (strategy != null) {
            this.strategy = strategy;
        } else {
            // When strategy is null, receipt and its date must be non-null here, or a
            // NullPointerException is thrown.
            this.strategy = new DefaultDepreciationStrategy(receipt.getDate().getYear(), 5, receipt);
        }
        createComponentTree();
        doLayout();
    }

    public void createComponentTree() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Abschreibungsplan"));
        depreciationTable = new JTable(new DepreciationTableModel(strategy));
        tablePanel.add("Center", new JScrollPane(depreciationTable));
        JPanel yearPanel = new JPanel(new FlowLayout());
        // The range is 1 to 50 in steps of 1, and SpinnerNumberModel throws
        // IllegalArgumentException if the strategy's year count lies outside it.
        depreciationYears = new JSpinner(new SpinnerNumberModel(strategy.getNumYears(), 1, 50, 1));
        yearPanel.add(new JLabel("Abschreibung \u00fcber "));
        yearPanel.add(depreciationYears);
        yearPanel.add(new JLabel("Jahre"));
        // A 20-pixel vertical gap separates the year row from the table.
        setLayout(new BorderLayout(0, 20));
        add("North", yearPanel);
        add("Center", tablePanel);
    }

}
