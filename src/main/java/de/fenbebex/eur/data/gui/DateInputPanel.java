package de.fenbebex.eur.data.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.validators.ActionValidator;
import de.fenbebex.guitools.validators.IconValidatorAction;
import de.fenbebex.guitools.validators.IntegerValidator;
import de.fenbebex.guitools.validators.ValidatorHook;
import de.fenbebex.guitools.validators.ValidatorTest;
import de.fenbebex.guitools.validators.ValidatorType;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

/**
 * A panel that inputs dates by using two spinners and a text field for input.
 */
public class DateInputPanel extends JPanel {

  private JSpinner dayInput;

  private JSpinner monthInput;

  private JTextField yearInput;

  private JLabel iconDisplay;

  private SpinnerListModel dayInputModel;

  private SpinnerListModel monthInputModel;

  /**
   * Days per month, indexed from zero. February holds 28 here; updateDayInput adds the leap day.
   */
  private static final int[] numberOfDays = new int[] { 31, 28, 31, 30, 31, 30,
      31, 31, 30, 31, 30, 31 };

  /**
   * Creates a new DateInputPanel.
   */
  public DateInputPanel() {
    createComponentTree();
    connectListeners();
  }

  /**
   * Creates a new DateInputPanel and displays the given date.
   * @param date The date to display.
   */
  public DateInputPanel(final Date date) {
    this();
    setDate(date);
  }

  /**
   * Creates and displays the component tree.
   */
  private void createComponentTree() {

    dayInputModel = new SpinnerListModel();
    final List<String> months = new ArrayList<String>();
    for (int i = 1; i <= 12; i++) {
      months.add(TextPool.getMonth(i));
    }
    monthInputModel = new SpinnerListModel(months);
    dayInput = new JSpinner(dayInputModel);
    monthInput = new JSpinner(monthInputModel);
    yearInput = new JTextField(10);
    iconDisplay = new JLabel();

    final JPanel inputPanel = new JPanel();
    final GridBagLayout gbl = new GridBagLayout();
    inputPanel.setLayout(gbl);
    GuiTools.addComponent(inputPanel, gbl, dayInput, 0, 0, 1, 1, 0.2, 0.0);
    GuiTools.addComponent(inputPanel, gbl, monthInput, 1, 0, 1, 1, 0.2, 0.0);
    GuiTools.addComponent(inputPanel, gbl, yearInput, 2, 0, 1, 1, 0.6, 0.0);

    setLayout(new BorderLayout());
    add(inputPanel, BorderLayout.CENTER);
    add(iconDisplay, BorderLayout.EAST);
    doLayout();

    // Fills the day spinner once. Without this call its list stays empty until the month or year
    // changes.
    updateDayInput();
  }

  /**
   * Connects all necessary listeners.
   */
  private void connectListeners() {

    // The old and new values 0 and 1 always differ, so the property change event is always
    // delivered; listeners must read the date again.
    dayInput.addChangeListener(e -> firePropertyChange("DAY", 0, 1));

    monthInput.addChangeListener(e -> {
      updateDayInput();
      firePropertyChange("MONTH", 0, 1);
    });

    final TextFieldInputUpdater yearUpdater = new TextFieldInputUpdater(
        yearInput);
    yearUpdater.addListener(e -> {
      updateDayInput();
      firePropertyChange("YEAR", 0, 1);
    });

    final IconValidatorAction validateDate = new IconValidatorAction(
        iconDisplay, JesIcons.ICON_GREEN_CHECKMARK, JesIcons.ICON_NOT_ALLOWED,
        JesIcons.ICON_NOT_ALLOWED);

    final ValidatorTest testYear = input -> !input.isEmpty()
        && Numbers.getIntFromString(input, -1) > 0;

    new ValidatorHook(yearInput,
        new IntegerValidator(ValidatorType.BLOCKS_WRONG_INPUT));
    new ValidatorHook(yearInput, new ActionValidator(testYear, validateDate));
    // Sets the icon for the initially empty year field before the user types anything.
    validateDate.actionIsEmpty(null);
  }

  /**
   * Updates the permitted number of days in the day spinner. This action
   * depends on whether a leap year is set or the month is February.
   */
  private void updateDayInput() {

    final String month = (String) monthInput.getModel().getValue();
    final int selectedMonth = TextPool.getMonthNumber(month);
    // A month name not found by getMonthNumber gives a negative number and leaves the day list
    // unchanged.
    if (selectedMonth < 0) {
      return;
    }

    int selectedDay = 1;
    final Object selectedDayInteger = dayInput.getModel().getValue();
    if (selectedDayInteger instanceof Integer) {
      selectedDay = ((Integer) selectedDayInteger).intValue();
    }

    // selectedMonth is used as a zero based index, so January is 0 and February is 1.
    int numDays = numberOfDays[selectedMonth];
    if (selectedMonth == 1) {
      // Handle February!
      final String yearNumber = yearInput.getText();
      final int yearNumberInt = Numbers.getIntFromString(yearNumber, -1);
      // A year that is empty or not a number gives -1, so February keeps 28 days. Gregorian rule:
      // 2000 and 2024 are leap years, 1900 is not.
      if (yearNumberInt > 0) {
        if (yearNumberInt % 400 == 0
            || yearNumberInt % 4 == 0 && yearNumberInt % 100 != 0) {
          numDays++;
        }
      }
    }

    final List<Integer> newList = new ArrayList<Integer>(numDays);
    for (int i = 1; i <= numDays; i++) {
      newList.add(Integer.valueOf(i));
    }
    final SpinnerListModel model = (SpinnerListModel) dayInput.getModel();
    model.setList(newList);
    // Keeps the chosen day if it still exists, otherwise uses the last day: 31 with February in
    // 2023 becomes 28.
    if (selectedDay <= newList.size()) {
      model.setValue(newList.get(selectedDay - 1));
    } else {
      model.setValue(newList.get(newList.size() - 1));
    }

  }

  /**
   * Sets the given date as content.
   * @param date The date to display.
   */
  public void setDate(final Date date) {
    // The year is set first, so a leap year is known when February is selected and the day list is
    // rebuilt.
    yearInput.setText(String.valueOf(date.getYear()));
    monthInput.setValue(monthInputModel.getList().get(date.getMonth() - 1));
    // The day must be within the list for the month just selected; a date whose day exceeds it
    // throws an index exception.
    dayInput.setValue(dayInputModel.getList().get(date.getDay() - 1));
  }

  /**
   * Returns the date entered by the user. The year is taken by the text field,
   * while the day and the month is returned by the spinners.
   * @return The date entered by the user or <code>null</code>, if the date is
   *         not consistent.
   */
  public Date getDate() {
    final String year = yearInput.getText();
    if (year.isEmpty()) {
      return null;
    }
    final int yearInt = Numbers.getIntFromString(year, -1);
    // A year of zero or below, or text that is not a number, returns null.
    if (yearInt <= 0) {
      return null;
    }
    // The month number is the position of the displayed name plus one, so January is 1.
    final int month = monthInputModel.getList().indexOf(monthInput.getValue())
        + 1;
    final int day = (Integer) dayInput.getValue();
    return Date.getDate(yearInt, month, day);
  }

  /**
   * {@inheritDoc}<br/>
   * The tooltip is set for all three subcomponents.
   * @see javax.swing.JComponent#setToolTipText(java.lang.String)
   */
  @Override
  public void setToolTipText(final String text) {
    dayInput.setToolTipText(text);
    monthInput.setToolTipText(text);
    yearInput.setToolTipText(text);
    super.setToolTipText(text);
  }

  /**
   * Enables or disables the input fields.
   * @param dayInputEnabled Whether the date input is enabled.
   * @param monthInputEnabled Whether the month input is enabled.
   * @param yearInputEnabled Whether the year input is enabled.
   */
  public void setInputEnabled(final boolean dayInputEnabled,
      final boolean monthInputEnabled, final boolean yearInputEnabled) {
    dayInput.setEnabled(dayInputEnabled);
    monthInput.setEnabled(monthInputEnabled);
    yearInput.setEnabled(yearInputEnabled);
  }

}
