package de.fenbebex.eur.receipt.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.gui.DateOffsetButton;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.lock.MonthLockManager;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.metadata.MetaDataItem;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptNumberListener;
import de.fenbebex.eur.receipt.ReceiptTemplate;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.guitools.taglist.JTaglistPanel;
import de.fenbebex.guitools.validators.ReplaceCharValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Base class for panels used for inputting receipts.
 */
public abstract class AbstractReceiptInput extends AbstractStandardDialogPanel implements ReceiptCreator, ReceiptCreatorFromImport,
                                                                                          ReceiptEditor, ReceiptNumberListener,
                                                                                          SynchronizedDateInputProvider {

  //////////////////////////////////////////////////////////////////////

  private JFrame parentFrame;
  protected Action okAction;
  private JTaglistPanel taglistPanel;
  private final ArrayList<SynchronizedDateInputProvider> dateInputs = new ArrayList<SynchronizedDateInputProvider>();
  private final BusinessYear businessYear;
  private RecapitulativStatementInfoReceiver recapStmtInfoReceiver;
  private boolean isClosing;
  private BigDecimal expectedTotalAmount;
  private final DataCenter dataCenter;

  //////////////////////////////////////////////////////////////////////
  // init
  //////////////////////////////////////////////////////////////////////

  /**
   * @param dataCenter {@link DataCenter} providing the business year
   */
  public AbstractReceiptInput(final DataCenter dataCenter) {
    this.dataCenter = dataCenter;
    this.businessYear = dataCenter.getBusinessYear();
  }

  public JFrame getParentFrame() {
    return parentFrame;
  }

  public void setParentFrame(final JFrame parentFrame) {
    this.parentFrame = parentFrame;
  }

  @Override
  public void setOkAction(final Action okAction) {
    this.okAction = okAction;
  }

  //////////////////////////////////////////////////////////////////////

  public void addSynchronizedDateInputProvider(final SynchronizedDateInputProvider provider) {
    // Duplicates are ignored so one provider never gets the same date twice.
    if (!dateInputs.contains(provider)) {
      dateInputs.add(provider);
    }
  }

  public void removeSynchronizedDateInputProvider(final SynchronizedDateInputProvider provider) {
    dateInputs.remove(provider);
  }

  public void synchronizeDateInputWithOtherProviders(final Calendar date) {
    for (final SynchronizedDateInputProvider provider : dateInputs) {
      if (provider != this) {
        // Deferred to the event thread so the other inputs are updated after the current event,
        // not while it is still running; this input is skipped so it does not feed its own change
        // back to itself.
        SwingUtilities.invokeLater(() -> provider.setDateInputValue(date));
      }
    }
  }

  //////////////////////////////////////////////////////////////////////

  public void initDateInput(final JDateChooser dateInput) {
    final Calendar minBusinessYearDate = businessYear.getDateStart().toJavaCalendar();
    final Calendar maxBusinessYearDate = businessYear.getDateEnd().toJavaCalendar();
    dateInput.setSelectableDateRange(minBusinessYearDate.getTime(), maxBusinessYearDate.getTime());
    dateInput.setDateFormatString(SettingsManager.getInstance().getDateFormat().getFormatString());

    // get date preset mode
    final SettingsManager.DatePresetMode mode = SettingsManager.getInstance().getDatePresetMode();
    Date initialDate;
    // latest date of all existing receipts
    final Date receiptDate = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().stream().
                                        map(AbstractReceipt::getDate).
                                        max((d1, d2) -> d1.compareTo(d2)).orElse(null);

    // Today's day and month are used when no receipt exists yet or when the TODAY preset mode is
    // set; otherwise the latest receipt date is reused.
    if (receiptDate == null || // if not existing and date last used mode is set
        mode == SettingsManager.DatePresetMode.TODAY) { // if date today mode is set 
      final Date today = Date.getDate();
      // (initialize dates for selected business year - restrict or reuse current date!)
      Date thisDayOtherYear = Date.getDate(businessYear.getDateStart().getYear(), today.getMonth(), today.getDay());
      // The business year can span two calendar years; if the date does not fall in the year of
      // the start date, the same day in the year of the end date is tried instead.
      if (!businessYear.containsDate(thisDayOtherYear)) {
        thisDayOtherYear = Date.getDate(businessYear.getDateEnd().getYear(), today.getMonth(), today.getDay()); 
      }
      initialDate = thisDayOtherYear;
    }
    else { // if exisiting and date last used mode is set
      // return last date to use for date input
      initialDate = receiptDate;
    }
    
    // check if date is locked and find next possible
    final MonthLockManager lockManager = dataCenter.getMonthLockManager();
    // A locked date is moved forward day by day to the first unlocked day.
    if (lockManager.isLocked(businessYear, initialDate)) {
      Date iteratingDate = initialDate;
      // find next unlocked date (iterate max. 1 year)
      for (int i = 0; i < 366; i++) {
        // The loop steps at most 366 days. If every date is still locked, or the first free date
        // lies outside the business year, the original date is kept.
        iteratingDate = iteratingDate.followingDay();
        if (!lockManager.isLocked( businessYear, iteratingDate)) {
          break;
        }
      }
      // if found, check if is in valid range
      if (!lockManager.isLocked(businessYear, iteratingDate) && businessYear.containsDate(iteratingDate)) {
        // then use this date
        initialDate = iteratingDate;
      }
    }

    // set initialDate as selected date
    dateInput.setCalendar(initialDate.toJavaCalendar());

    final JTextField textField = (JTextField) dateInput.getDateEditor().getUiComponent();
    // Only a non-empty text field is checked, so clearing the field does not change the state of
    // the OK button.
    new TextFieldInputUpdater(textField, tf -> {
      if (!tf.getText().isEmpty()) {
        final Calendar calendar = dateInput.getCalendar();
        validateInputs(calendar);
      }
    });
    // A comma typed in the date field is replaced by a dot.
    new ValidatorHook(textField, new ReplaceCharValidator(',', '.'));
  }

  //////////////////////////////////////////////////////////////////////

  /**
   * @param panel a panel, which can contain tags
   */
  public void setTaglistPanel(final JTaglistPanel panel) {
    this.taglistPanel = panel;
  }

  /**
   * this method delete all tags from the taglist
   */
  protected void clearTags() {
    // if a taglist panel is present and is enabled, clear all registered tags
    if (taglistPanel != null && taglistPanel.isEnabled()) {
      taglistPanel.clear();
    }
  }

  /**
   * this method add a tag to the taglist
   * @param tags list of String
   */
  protected void addTags(final List<String> tags) {
    // if a taglist panel is present and is enabled, add all registered tags
    if (taglistPanel != null && taglistPanel.isEnabled()) {
      tags.forEach(taglistPanel::addTag);
    }
  }

  //////////////////////////////////////////////////////////////////////

  /**
   * @return the list of payments, which should be displayed in the input dialog.
   */
  abstract List<DefaultPayment> getPaymentsChain();

  /**
   * @param payments the payments to show in the input dialog
   */
  abstract void setPaymentsChain(List<Payment> payments);

  /**
   * Set the editing mode of the input dialog
   */
  abstract void setEditMode(boolean enabled, boolean showHistory, boolean lockDate, boolean lockAmount);

  /**
   * add additional data for changed meta data
   * @param metaData object containing any kind of data
   * @param item item whose related content has changed
   */
  abstract void setMetaData(Object metaData, MetaDataItem item);

  /**
   * @return {@link Calendar}
   */
  protected abstract Calendar getSelectedDate();

  /**
   * @param r {@link Receipt} to check
   * @return <code>true</code> if implementation is corresponding to received instance and/or type of given receipt instance
   */
  public abstract boolean isEditorFor(final Receipt r);

  /**
   * @return {@link Class} edited template instance
   */
  public abstract Class<? extends ReceiptTemplate> getTemplateClass();

  /**
   * a notification that the parent dialog is losing focus
   */
  public void dialogLosingFocus() {
    final Calendar calendar = getSelectedDate();
    if (calendar != null) {
      synchronizeDateInputWithOtherProviders(calendar);
    }
  }

  public void validateInputs(final Calendar date) {
    if (okAction != null) {
      // OK is enabled only for a non-null date inside the business year; any date outside the
      // range disables it.
      okAction.setEnabled(date != null && businessYear.containsDate(Date.getDate(date)));
    }
  }

  /**
   * @param inputComponent       Component, on which the border graphics shall be changed
   * @param defaultBorder        border to show if nothing has changed
   * @param hasChanged           if <code>true</code>, a red border is shown
   */
  protected void markChanges(final JComponent inputComponent, final Border defaultBorder, final boolean hasChanged) {
    if (hasChanged) {
      inputComponent.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
    }
    else {
      inputComponent.setBorder(defaultBorder);
    }
  }

  protected void setRecapStmtInfo(final RecapitulativeStatementInfo info) {
    if (recapStmtInfoReceiver != null) {
      recapStmtInfoReceiver.setRecapStmtInfo(info);
    }
  }

  public void setRecapStmtInfoReceiver(final RecapitulativStatementInfoReceiver recapStmtInfoReceiver) {
    this.recapStmtInfoReceiver = recapStmtInfoReceiver;
  }
  
  public void setDialogIsClosing(final boolean closing) {
    this.isClosing = closing;
  }

  public boolean dialogIsClosing() {
    return isClosing;
  }

  /**
   * creates a panel with a row of three buttons for setting the date of the specific date input
   * @param dateInput {@link JDateChooser} wich shall be operated by the buttons
   * @return {@link JPanel} containing three {@link DateOffsetButton}s
   */
  protected JPanel getDateEditingButtonPanel(final JDateChooser dateInput) {
    final JPanel daysPanel = new JPanel(new BorderLayout(1, 0));
    daysPanel.add(BorderLayout.WEST, new DateOffsetButton(dateInput, DateOffsetButton.Offset.MINUS_ONE));
    daysPanel.add(BorderLayout.CENTER, new DateOffsetButton(dateInput, DateOffsetButton.Offset.TODAY));
    daysPanel.add(BorderLayout.EAST, new DateOffsetButton(dateInput, DateOffsetButton.Offset.PLUS_ONE));
    return daysPanel;
  }

  //////////////////////////////////////////////////////////////////////

  @Override
  public BigDecimal getExpectedTotalAmount() {
    return expectedTotalAmount;
  }

  public void setExpectedTotalAmount(final BigDecimal expectedTotalAmount) {
    this.expectedTotalAmount = expectedTotalAmount;
  }

  protected void checkExpectedTotalAmount(final BigDecimal totalAmount) throws ReceiptDataException {
    if (expectedTotalAmount == null) {
      return;
    }
    // Only absolute values are compared, so the signs of the expected and actual totals do not
    // matter. For example, with -100 and 90 the difference shown is 10.
    final int compareResult = totalAmount.abs().compareTo(expectedTotalAmount.abs());
    if (compareResult != 0) {
      final BigDecimal diffAmount = totalAmount.abs().subtract(getExpectedTotalAmount().abs()).abs();
      final String diffString = LocalizationManagerFactory.getScreenLocalization(dataCenter).
                                                           amountToCurrencyString(diffAmount);
      final String message;
      if (compareResult < 0) {
        message = TextPool.getString("msgTotalAmountTooLow");
      }
      else {
        message = TextPool.getString("msgTotalAmountTooHigh");
      }
      String[] options = new String[] {
              TextPool.getString("buttonImportReceiptDataErrorBackToInput"),
              TextPool.getString("buttonImportReceiptDataErrorCreateReceipt") };
              int res = JOptionPane.showOptionDialog(parentFrame, String.format(message, diffString),
              TextPool.getString("titleReceiptCreationError"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
              options[0]);
      // Option 0, going back to the input, throws to stop creation; choosing to create the receipt
      // or closing the dialog goes on with the mismatched total.
      if (res == 0) {
        throw new ReceiptDataException();
      }
    }
  }

  //////////////////////////////////////////////////////////////////////

}
