/*
 * Editor panel for a linear depreciation's number of years. The constructor either works on the
 * result of getCopy of a given strategy or creates a new linear strategy for the receipt with 5
 * years. No components exist until setupPanel is called; the spinner it adds writes each new year
 * count straight into the working strategy, which getDepreciationStrategy returns.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LinearDepreciationEditPanel extends AbstractDepreciationEditor {
    private final BusinessYear currentYear;
    private LinearDepreciationStrategy strategy;

    /**
     * Constructor.
     * @param currentYear Year that booking is made in
     * @param strategy Data to edit or {@code null} for new
     * @param receipt Current receipt
     */
    public LinearDepreciationEditPanel(BusinessYear currentYear, DepreciationStrategy strategy,
            AbstractReceipt receipt) {
        this.currentYear = currentYear;

        // A given strategy must be linear, otherwise the cast throws ClassCastException.
        if (strategy != null) {
            this.strategy = (LinearDepreciationStrategy) strategy.getCopy();
        } else {
            // The start year is the current business year moved to the receipt's date, with 5
            // years as the initial duration.
            this.strategy = new LinearDepreciationStrategy(currentYear.withDate(receipt.getDate()), 5, receipt, currentYear);
        }
    }

    @Override
    public void setupPanel() {
        createComponentTree();

        doLayout();
    }

    /**
     * Creates all components of this editor.
     */
    private void createComponentTree() {
        // Creates numYearsInput for this strategy and year, so it has to run before the listener
        // and panel below use that field.
        setupNumYearsSpinner(currentYear, strategy);
        numYearsInput.addChangeListener(e -> {
            int newNumYears = ((Number) numYearsInput.getModel().getValue()).intValue();
            // The change is applied at once, without a separate save step.
            strategy.setNumYears(newNumYears);
        });

        JPanel yearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        yearPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDepreciationYears")));
        yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears1")));
        yearPanel.add(numYearsInput);
        yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears2")));

        setLayout(new BorderLayout(0, 10));
        add(BorderLayout.NORTH, yearPanel);
    }

    @Override
    public AbstractDepreciationStrategy getDepreciationStrategy() {
        return strategy;
    }
}
