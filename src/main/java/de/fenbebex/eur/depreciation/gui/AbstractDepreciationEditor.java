package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import javax.swing.Action;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public abstract class AbstractDepreciationEditor extends
		AbstractStandardDialogPanel {

	protected Action okAction;

	protected JSpinner numYearsInput;

	/**
	 * Initializes {@link #numYearsInput} based on a given business year which is used as the reference and
	 * the depreciation strategy given in the function's parameters.
	 * 
	 * @param currentYear
	 *            the business year which is taken as the reference for the spinner's lowest value
	 * @param strategy
	 *            the base strategy taken for the spinner's initial value
	 */
	public void setupNumYearsSpinner(BusinessYear currentYear,
			AbstractDepreciationStrategy strategy) {
		SpinnerNumberModel snm = new SpinnerNumberModel();
		// The lowest allowed duration is the number of years already elapsed since the strategy
		// started, counting the current year, so the duration cannot end before the current year.
		// Example: start 2018, current 2021 gives 4; taking the minimum with the stored value
		// keeps an existing shorter value selectable.
		snm.setMinimum(Math.min(
				strategy.getNumYears(),
				currentYear.getDateStart().getYear()
						- strategy.getStartYear().getDateStart().getYear() + 1));
		// The upper bound is fixed at 99 years regardless of the strategy.
		snm.setMaximum(99);
		snm.setStepSize(1);
		snm.setValue(strategy.getNumYears());
		numYearsInput = new JSpinner(snm);
	}

	/**
	 * @return a depreciation strategy created with the data entered in this panel
	 */
	public abstract AbstractDepreciationStrategy getDepreciationStrategy();

	/**
	 * @return localized title string stored in {@link TextPool}
	 * @see de.fenbebex.eur.gui.TextPool#getString(String)
	 */
	@Override
	public String getTitle() {
		return TextPool.getString("titleEditDepreciation");
	}

	/**
	 * Stores the action triggered by the OK button.
	 * 
	 * @param okAction
	 *            the Action which triggers the OK button
	 */
	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}

}
