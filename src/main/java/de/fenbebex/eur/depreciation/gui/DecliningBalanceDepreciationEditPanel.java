package de.fenbebex.eur.depreciation.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.tools.observer.Observer;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

/**
 * Panel to edit a strategy depreciating an amount by a constant rate.
 */
public class DecliningBalanceDepreciationEditPanel extends
		AbstractDepreciationEditor implements Observer {

	/** the minimum value a user is allowed to choose for the depreciation percent. */
	private static final double PERCENT_SPINNER_MIN = 0.0;

	/** the step size of the depreciation percent spinner. */
	private static final double PERCENT_SPINNER_STEP = 0.1;

	private DecliningBalanceDepreciationStrategy strategy;

	private final BusinessYear currentYear;

	private final BusinessYear minYearLinear;

	private final BusinessYear maxYearLinear;

	private JSpinner startLinearYearInput;

	private JSpinner percentInput;

	private List<BusinessYear> yearList;

	private final SpinnerListModel startLinearYearModel;

	private final DataCenter dataCenter;

	/**
	 * Creates a new panel which edits a strategy depreciating by a constant rate. This
	 * depreciation lowers the open amount by a certain percent every year. An additional
	 * spinner allows changing to linear depreciation from any year of the strategy.
	 * 
	 * @param dataCenter DataCenter storing data from all businessYears
	 * @param strategy
	 *            the depreciation strategy to edit. This panel will work on a copy of this
	 *            strategy.
	 * @param masterReceipt the AbstractReceipt this strategy is for
	 */
	public DecliningBalanceDepreciationEditPanel(DataCenter dataCenter,
			DepreciationStrategy strategy, AbstractReceipt masterReceipt) {
		this.dataCenter = dataCenter;
		this.currentYear = dataCenter.getBusinessYear();
		if (strategy != null) {
			this.strategy = (DecliningBalanceDepreciationStrategy) strategy
					.getCopy();
		} else {
			// Without a strategy, a default of 10 years at 25 percent is built, switching to
			// linear after 10 years, with no master receipt.
			this.strategy = new DecliningBalanceDepreciationStrategy(
					currentYear, 10, new BigDecimal(25),
					currentYear.followingYear(10), null);
		}

		this.minYearLinear = this.strategy.getStartYear();
		// The linear start may lie from the start year up to numYears years later, inclusive of
		// both ends.
		this.maxYearLinear = minYearLinear.followingYear(this.strategy
				.getNumYears());

		// storage for the list in the years spinner
		yearList = new ArrayList<>();

		// fill the spinner's list with all years of the strategy
		BusinessYear year = this.strategy.getStartYear();
		// Inclusive bound: the list holds numYears + 1 years, e.g. 10 years give 11 entries, so
		// the year after the last depreciation year is selectable too.
		for (int i = 0; i <= this.strategy.getNumYears(); i++) {
			yearList.add(year);
			year = year.followingYear();
		}

		startLinearYearModel = new SpinnerListModel(yearList);
	}

	/**
	 * Creates the components and connects the observers and listeners to the component structure created in
	 * {@link #createComponentTree()}
	 */
	@Override
	public void setupPanel() {
		createComponentTree();

		// Listeners are attached only after the tree exists, since they reference every spinner.
		connectListeners();

		// the start of the linear depreciation lies in the past and can no longer be changed
		if (strategy.getStartYearLinear().isBefore(currentYear)) {
			// A linear start before the current year is fixed; the spinner is disabled so past
			// years keep their value.
			startLinearYearInput.setEnabled(false);
		}
	}

	/** Builds up the structure of all needed components */
	private void createComponentTree() {
		// yearsInput
		setupNumYearsSpinner(currentYear, strategy);

		startLinearYearInput = new JSpinner(startLinearYearModel);

		// preselect the strategy's start of linear depreciation if it lies within the list
		BusinessYear startYearLinear = strategy.getStartYearLinear();
		// Only a year inside the list is set; SpinnerListModel rejects values not in its list.
		if (minYearLinear.isBeforeOrEqual(startYearLinear)
				&& startYearLinear.isBeforeOrEqual(maxYearLinear)) {
			startLinearYearModel.setValue(startYearLinear);
		}

		// percent input
		percentInput = new JSpinner(new SpinnerNumberModel(Math.min(strategy
				.getPercent().doubleValue(), calculateMaxPercent()),
				PERCENT_SPINNER_MIN, calculateMaxPercent(),
				PERCENT_SPINNER_STEP));

		// input panel
		GridBagLayout gbl = new GridBagLayout();
		JPanel inputPanel = new JPanel(gbl);
		inputPanel.setBorder(BorderFactory
				.createTitledBorder(TextPool.getString("titleDepreciation")));
		GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelDepreciationPercent")), 0, 0, 1, 1,
				0.0, 0.0);
		GuiTools.addComponent(inputPanel, gbl, percentInput, 1, 0, 1, 1, 0.0,
				0.0);
		GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelDepreciationYears")), 0, 1, 1, 1,
				0.0, 0.0);
		GuiTools.addComponent(inputPanel, gbl, numYearsInput, 1, 1, 1, 1, 0.0,
				0.0);
		GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelDepreciationStartOfLinear")), 0, 2, 1, 1,
				0.0, 0.0);
		GuiTools.addComponent(inputPanel, gbl, startLinearYearInput, 1, 2, 1,
				1, 0.0, 0.0);

		// button panel
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory
				.createTitledBorder(TextPool.getString("titleDepreciationButtons")));
		JButton button = new JButton(TextPool.getString("buttonDepreciationCalculateStartOfLinear"));
		button.addActionListener(e -> {
			DecliningBalanceDepreciationStrategy strategy = this.strategy;
			// Linear starts when the remaining years reach 100 / percent rounded. Example: start
			// 2020, 10 years, 25 percent gives 10 - 4 = 6, so 2026.
			BusinessYear calculatedStartYearLinear = strategy
					.getStartYear()
					.followingYear(Math.max(0,
							strategy.getNumYears()
									- 1
									- EurConstants.ONEHUNDRED
											.divide(strategy.getPercent(),
													RoundingMode.HALF_UP)
											.intValue()
									+ 1));
			// set the new value to the input spinner
			startLinearYearInput.setValue(calculatedStartYearLinear);
			strategy.setStartYearLinear(calculatedStartYearLinear);
		});
		buttonPanel.add(button, BorderLayout.CENTER);

		// Finish layout
		setLayout(new BorderLayout());
		add(inputPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Connects all listeners to the components created earlier */
	private void connectListeners() {
		// register listener to every spinner
		startLinearYearInput.addChangeListener(e -> {
			JSpinner input = startLinearYearInput;
			BusinessYear value = (BusinessYear) input.getValue();
			strategy.setStartYearLinear(value);
		});

		numYearsInput.addChangeListener(e -> {
			JSpinner input = numYearsInput;
			DecliningBalanceDepreciationStrategy strategy = this.strategy;
			// add / remove entries in the start linear years spinner
			List<BusinessYear> yearList = this.yearList;
			// get the new value
			int value = Integer.parseInt(input.getValue().toString());
			// The year list must stay at value + 1 entries so it matches the new duration.
			if (value > strategy.getNumYears()) {
				// increase list to (newYears+1) entries
				for (int i = strategy.getNumYears() + 1; i <= value; i++) {
					yearList.add(strategy.getStartYear().followingYear(i));
				}
			} else {
				// spinner got a lower value
				// remove the last entries
				JSpinner startLinearYearinput = startLinearYearInput;
				// Before dropping the last entry, a selection pointing at it moves to the previous
				// entry, because the spinner's value must stay in its list.
				while (yearList.size() > value + 1) {
					// first check if the value has to be changed to the value of
					// the second last element
					if (startLinearYearinput.getValue().equals(
							yearList.get(yearList.size() - 1))) {
						startLinearYearinput.setValue(yearList.get(yearList
								.size() - 2));
					}
					yearList.remove(yearList.size() - 1);
				}
			}
			strategy.setNumYears(value);
			// adjust max percent value if needed
			SpinnerNumberModel model = (SpinnerNumberModel) percentInput
					.getModel();
			// The percent is clamped before lowering the maximum, so the model value never exceeds
			// its bound.
			double currentValue = ((Number) model.getValue()).doubleValue();
			double newMaxValue = calculateMaxPercent();
			if (currentValue > newMaxValue) {
				model.setValue(newMaxValue);
			}
			model.setMaximum(newMaxValue);
		});

		percentInput.addChangeListener(e -> {
			JSpinner input = percentInput;
			BigDecimal value = new BigDecimal(input.getValue().toString());
			strategy.setPercent(value);
		});
	}

	/**
	 * calculates the maximum allowed percents based on the current value in the numYearsInput and
	 * the depreciation settings of the data center.
	 * 
	 * @return maximum percent value which the user can choose in the depreciation editor dialog
	 */
	private double calculateMaxPercent() {
		JSpinner input = numYearsInput;
		// Reads the spinner rather than the strategy, so the limit follows the duration as it is
		// being edited.
		BigDecimal years = new BigDecimal(input.getValue().toString());
		SettingsCluster depreciationSettings = dataCenter
				.getDepreciationSettings(DecliningBalanceDepreciationStrategy.class);
		BigDecimal maxFactor = (BigDecimal) depreciationSettings.getSettingValue("maxFactor");

		// The linear rate times maxFactor, rounded up to one decimal: 100 / 10 years * 2.5 = 25.0.
		// The result is capped by the maxValue setting.
		BigDecimal linearValue = EurConstants.ONEHUNDRED
				.divide(years, RoundingMode.HALF_UP).multiply(maxFactor)
				.setScale(1, RoundingMode.UP);
		BigDecimal maxValue = (BigDecimal) depreciationSettings
				.getSettingValue("maxValue");
		if (linearValue.compareTo(maxValue) < 0) {
			return linearValue.doubleValue();
		} else {
			return maxValue.doubleValue();
		}
	}

	/**
	 * Assigns the edited strategy to its master receipt, if there is one.
	 */
	@Override
	public void saveDialogData() {
		// A strategy without master receipt is not stored anywhere by saving.
		if (strategy.getMasterReceipt() != null) {
			strategy.getMasterReceipt().setDepreciationStrategy(strategy);
		}
	}

	/**
	 * @return localized title string stored in {@link TextPool}
	 * @see de.fenbebex.eur.gui.TextPool#getString(String)
	 */
	@Override
	public String getTitle() {
		return TextPool.getString("titleDepreciation");
	}

	/**
	 * Updates the GUI after e.g. a database change occurred.
	 * 
	 * @param observable
	 *            the object which changed
	 * @param arg
	 *            optional argument which may define the nature of the change
	 */
	@Override
	public void update(Observable observable, Object arg) {
		BusinessYear firstYear = strategy.getStartYear();
		BusinessYear lastYear = strategy.getStartYear().followingYear(
				strategy.getNumYears());
		BusinessYear current = (BusinessYear) startLinearYearInput.getValue();
		// A selected linear start past the new last year is pulled back to the last year so it
		// remains in the rebuilt list.
		if (lastYear.isBefore(current)) {
			current = lastYear;
		}
		// rebuild the spinner's list with all years of the strategy
		yearList = new ArrayList<>();
		for (BusinessYear i = firstYear; i.isBeforeOrEqual(lastYear); i = i
				.followingYear()) {
			yearList.add(i);
		}
		// The model receives a new list, so later additions in the years listener go to this new
		// list through the field.
		startLinearYearModel.setList(yearList);

		startLinearYearInput.setValue(current);
	}

	@Override
	public AbstractDepreciationStrategy getDepreciationStrategy() {
		return strategy;
	}

}
