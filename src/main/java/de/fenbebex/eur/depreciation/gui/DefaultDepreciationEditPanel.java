/*
 * Swing panel for editing a receipt's year-by-year depreciation. It edits its own
 * DefaultDepreciationStrategy, taken from strategy.getCopy() or newly built, and
 * getDepreciationStrategy returns that object. The years spinner adds or removes records until
 * their count matches. The button resets amounts through setupDefaultAmountDepreciation. After
 * either change, and after the Observer callback update, the table model refires its data.
 */
package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.eur.depreciation.DefaultDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.TableColumnsSizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultDepreciationEditPanel extends AbstractDepreciationEditor
		implements Observer {

	private int currentYear;
	private DefaultDepreciationStrategy strategy;

	private JTable depreciationTable;

	private JButton buttonAmountLinear;

	public DefaultDepreciationEditPanel(int currentYear,
			DepreciationStrategy strategy, AbstractReceipt receipt) {

		this.currentYear = currentYear;
		// A given strategy must be a DefaultDepreciationStrategy or the cast throws
		// ClassCastException; with null, a new one starts in the year of the receipt's date and
		// spans 5 years.
		if (strategy != null)
			this.strategy = (DefaultDepreciationStrategy) strategy.getCopy();
		else
			this.strategy = new DefaultDepreciationStrategy(receipt.getDate()
					.getYear(), 5, receipt);

		createComponentTree();
		doLayout();
		buttonAmountLinear
				.setEnabled(this.strategy.getStartYear() == this.currentYear);
	}

	private void createComponentTree() {
		// This runs first because numYearsInput is used right after.
		setupNumYearsSpinner(currentYear, strategy);

		// The listener reads depreciationTable, which is assigned further down, so it depends on
		// no spinner change firing before construction ends.
		numYearsInput.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int newNumYears = ((Number) numYearsInput.getModel().getValue())
						.intValue();
				// Records change one at a time until the count matches, e.g. going from 5 to 3
				// years removes the last two records.
				while (newNumYears > strategy.getNumYears()) {
					strategy.addDepreciationRecord();
				}
				while (newNumYears < strategy.getNumYears()) {
					strategy.removeLastDepreciationRecord();
				}
				((DefaultDepreciationTableModel) depreciationTable.getModel())
						.fireTableDataChanged();
			}
		});

		buttonAmountLinear = new JButton(new AbstractAction(
				TextPool.getString("buttonDepreciationMakeAmountLinear")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				strategy.setupDefaultAmountDepreciation();
				((DefaultDepreciationTableModel) depreciationTable.getModel())
						.fireTableDataChanged();
			}
		});

		// This runs before depreciationTable exists; it reads only currentYear and strategy.
		enableAmountLinearButton();

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder(TextPool
				.getString("titleDepreciationStrategy")));

		depreciationTable = new JTable(new DefaultDepreciationTableModel(
				currentYear, strategy));

		tablePanel.add(BorderLayout.CENTER, new JScrollPane(depreciationTable));
		TableColumnsSizer tcs = new TableColumnsSizer();
		depreciationTable.setPreferredScrollableViewportSize(tcs
				.getPreferredScrollableViewportSize(depreciationTable, 10));

		JPanel yearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 10));
		yearPanel.setBorder(BorderFactory.createTitledBorder(TextPool
				.getString("titleDepreciationYears")));
		yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears1")));
		yearPanel.add(numYearsInput);
		yearPanel.add(new JLabel(TextPool.getString("labelDepreciationYears2")));

		JPanel buttonPanel = new JPanel(new GridLayout(1, 1, 0, 10));
		buttonPanel.setBorder(BorderFactory.createTitledBorder(TextPool
				.getString("titleDepreciationButtons")));
		buttonPanel.add(buttonAmountLinear);

		// Years spinner on top, table in the middle, action button at the bottom.
		setLayout(new BorderLayout(0, 10));
		add(BorderLayout.NORTH, yearPanel);
		add(BorderLayout.CENTER, tablePanel);
		add(BorderLayout.SOUTH, buttonPanel);

	}

	/**
	 * The linear-amount action is offered only when the panel's year equals the strategy's start
	 * year.
	 */
	private void enableAmountLinearButton() {
		buttonAmountLinear.setEnabled(currentYear == strategy.getStartYear());
	}

	@Override
	public DepreciationStrategy getDepreciationStrategy() {
		return strategy;
	}

	@Override
	public void update(Observable o, Object arg) {
		// This refreshes the table and button state after an observed change and needs
		// createComponentTree to have run.
		DefaultDepreciationTableModel model = (DefaultDepreciationTableModel) depreciationTable
				.getModel();
		model.fireTableDataChanged();
		enableAmountLinearButton();
	}

}
