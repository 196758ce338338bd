package de.fenbebex.eur.data.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.lock.MonthLockManager;
import de.fenbebex.eur.gui.SimpleNonEmptyIconValidationPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.components.IconValidationPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel to lock months.
 */
public class LockEditPanel extends AbstractStandardDialogPanel {

  /**
   * A map that maps the calendar month to the lock status.
   */
  private final Map<Integer, Boolean> newlockmap = new HashMap<Integer, Boolean>(
      12, 1);

  /**
   * An input that defines the reason for the lock.
   */
  private final JTextField commentInput = new JTextField();

  /**
   * The OK action for enabling/disabling.
   */
  private Action okAction;

  /**
   * The lock manager that loads/saves future lock data.
   */
  private final MonthLockManager monthLockManager;

  /**
   * The business year that determines the months to show.
   */
  private final BusinessYear businessYear;

  /**
   * Creates a new Lock Edit Panel.
   * @param monthLockManager The lock manager to use.
   * @param businessYear The business year to show.
   */
  public LockEditPanel(final MonthLockManager monthLockManager,
      final BusinessYear businessYear) {
    this.monthLockManager = monthLockManager;
    this.businessYear = businessYear;

    final JPanel monthsPanel = new JPanel(new GridLayout(4, 3));
    monthsPanel.setBorder(BorderFactory.createTitledBorder(TextPool
        .getString("titleSelectLockedMonths")));

    // One checkbox per month of the business year, laid out in a 4 x 3 grid.
    for (final Date d : businessYear) {
      final String monthName = TextPool.getMonth(d.getMonth()) + " "
          + d.getYear();
      final JCheckBox checkbox = new JCheckBox(monthName);
      checkbox.setSelected(monthLockManager.isLocked(businessYear, d));
      // Only months the user actually toggles are entered in the map; months left untouched are
      // absent from the map passed to putLocks.
      checkbox.addActionListener(e -> {
        // The map key is the calendar month number from the business year, not the position of the
        // checkbox.
        newlockmap.put(businessYear.getCalendarMonthNumber(d), checkbox
            .isSelected());
      });
      monthsPanel.add(checkbox);
    }

    final JPanel commentPanel = new JPanel(new BorderLayout());
    commentPanel.setBorder(BorderFactory.createTitledBorder(
        TextPool.getString("titleLockMonthsReason")));
    final IconValidationPanel input = new SimpleNonEmptyIconValidationPanel(
        commentInput);
    // OK becomes available again while typing, because a lock needs a non-empty reason.
    new TextFieldInputUpdater(commentInput, e -> enableActions());
    input.update();
    commentPanel.add(BorderLayout.CENTER, input);

    setLayout(new BorderLayout());
    add(BorderLayout.CENTER, monthsPanel);
    add(BorderLayout.SOUTH, commentPanel);
  }

  @Override
  public void dialogOpens() {
    // okAction is set only after construction, so the initial enabled state is applied when the
    // dialog opens.
    enableActions();
  }

  @Override
  public void setOkAction(final Action okAction) {
    this.okAction = okAction;
  }

  /**
   * Enables the OK action if the comment is not empty.
   */
  private void enableActions() {
    // Typing before setOkAction has been called is ignored here.
    if (okAction != null) {
      okAction.setEnabled(!commentInput.getText().isEmpty());
    }
  }

  @Override
  public String getTitle() {
    return TextPool.getString("titleLockMonthsMonthslist");
  }

  @Override
  public void saveDialogData() {
    monthLockManager.putLocks(businessYear, newlockmap, commentInput.getText());
  }
}
