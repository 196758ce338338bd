/*
 * Splits one receipt into a paid receipt for an entered partial amount and an unpaid receipt for
 * the rest. Two receipt input helpers are loaded from the same receipt, one marked paid and one
 * unpaid, and both share the one date chooser shown here. Edits to the amount, date and
 * description fields only re-evaluate whether the OK action is enabled. Each receipt getter first
 * recomputes both payment chains in proportion to the entered amount and then asks its helper to
 * build the receipt. setOkAction has to be called before the dialog opens or any field changes,
 * since enableActions uses okAction directly.
 */
package de.fenbebex.eur.receipt.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdateListener;
import de.fenbebex.guitools.events.TextFieldInputUpdater;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Panel for entering the values for the partial payments.
 * 
 */
public class PartialPaidReceiptPanel extends AbstractStandardDialogPanel
        implements TextFieldInputUpdateListener {

    /**
     * Smallest accepted partial amount, and the step subtracted from the total for the upper bound
     * shown next to the amount field.
     */
    private final BigDecimal ONE_CENT = new BigDecimal("0.01");

    /**
     * Builds the receipt for the part that is paid now.
     */
    private AbstractReceiptInput creatorOriginalReceipt;

    /**
     * Builds the unpaid receipt for the remainder, which gets a fresh receipt number.
     */
    private AbstractReceiptInput creatorRemainingPaymentReceipt;

    private JSplitPane partialPaymentPanel;

    private final JDateChooser dateInput;

    private JFloatField inputPartialAmount;

    private JTextField inputDescriptionPartialPayment;

    private JTextField inputDescriptionRemainingPayment;

    /**
     * Payments as loaded from the receipt; updateAmounts always splits from this list and never
     * replaces it, so repeated splits do not compound.
     */
    private List<DefaultPayment> originalPaymentsChain;

    /**
     * Sum of all payments including tax, e.g. 100.00 plus 19.00 gives 119.00; the partial amount
     * must stay below it, and it is the divisor when splitting.
     */
    private BigDecimal originalTotalAmount;

    private Action okAction;

    private final DataCenter dataCenter;

    public PartialPaidReceiptPanel(DataCenter dataCenter, AbstractReceipt r) {

        this.dateInput = new JDateChooser();

        this.dataCenter = dataCenter;

        // A single checker is shared by both helpers.
        DuplicateReceiptIdChecker idChecker = new DuplicateReceiptIdChecker(dataCenter);

        // use the same receipt creator to make the boxes as in the receipt dialog

        this.creatorOriginalReceipt = ReceiptInputFactory.getReceiptInputFor(dataCenter, idChecker,
                r);
        this.creatorRemainingPaymentReceipt = ReceiptInputFactory.getReceiptInputFor(dataCenter,
                idChecker, r);

        // If no helper exists for this receipt type, the constructor stops here and builds no
        // components.
        if (creatorOriginalReceipt == null || creatorRemainingPaymentReceipt == null) {

            // FIXME: issue an error
            return;
        }

        // the original receipt is marked as paid, the remaining one as unpaid
        r.setPaid(true);
        // The paid flag is switched on the passed receipt right before each load, so each helper
        // takes a different paid state; the passed receipt is left unpaid.
        creatorOriginalReceipt.setReceiptContents(r);
        r.setPaid(false);
        creatorRemainingPaymentReceipt.setReceiptContents(r);

        // Without this the remaining receipt would carry the same number as the original.
        creatorRemainingPaymentReceipt.setCurrentReceiptNumber(
                this.dataCenter.getReceiptNumberManager().getNextReceiptNumber());

        originalPaymentsChain = creatorOriginalReceipt.getPaymentsChain();

        // Starting from zero makes an empty chain total 0, so no positive amount is below it and
        // OK can never be enabled.
        originalTotalAmount = originalPaymentsChain.stream().map(Payment::getAmountIncludingTax)
                .reduce(EurConstants.ZERO, BigDecimal::add);

        // in this dialog we want both to always share the same date
        creatorOriginalReceipt.initDateInput(dateInput);

        // Both descriptions start with the original text and can be edited separately.
        inputDescriptionPartialPayment = new JTextField(26);
        inputDescriptionPartialPayment.setText(r.getReceiptDescription());

        inputDescriptionRemainingPayment = new JTextField(26);
        inputDescriptionRemainingPayment.setText(r.getReceiptDescription());

        // Must run after originalTotalAmount is known, because the amount range label is built
        // from it.
        createComponentTree(dataCenter);
        connectListeners();
    }

    @Override
    public void dialogOpens() {

        // Focus goes to the amount, and the OK state is set once before any edit.
        inputPartialAmount.requestFocus();
        enableActions();
    }

    private void createComponentTree(DataCenter dataCenter) {

        // For a total of 119.00 the label reads the range 0.01 to 118.99.
        final BigDecimal maxPayment = originalTotalAmount.subtract(ONE_CENT);

        LocalizationManager screenLocalization = LocalizationManagerFactory
                .getScreenLocalization(dataCenter);

        inputPartialAmount = new JFloatField(12);
        inputPartialAmount.setHorizontalAlignment(JTextField.RIGHT);
        // The field uses the screen's decimal separator; getPartialAmount still accepts a comma
        // either way.
        inputPartialAmount
                .setDecimalSeparator(JFloatField.DecimalSeparator
                        .fromString(screenLocalization.getDecimalSeparator().getSeparator()));

        String labelText = dataCenter.getCurrency() + " (" //
                + screenLocalization.amountToCurrencyString(ONE_CENT) //
                + " - " //
                + screenLocalization.amountToCurrencyString(maxPayment) //
                + ")";

        GridBagLayout gbl = new GridBagLayout();

        final JPanel inputPanel = new JPanel(gbl);
        inputPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelPartialPayment")));

        GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelDate") + ":"), 0,
                0, 1, 1, 0, 0);
        GuiTools.addComponent(inputPanel, gbl, this.dateInput, 1, 0, 2, 1, 0, 0);

        GuiTools.addComponent(inputPanel, gbl, new JLabel(TextPool.getString("labelAmount") + ":"),
                0, 1, 1, 1, 0, 0);
        GuiTools.addComponent(inputPanel, gbl, inputPartialAmount, 1, 1, 1, 1, 1, 0);
        GuiTools.addComponent(inputPanel, gbl, new JLabel(labelText), 2, 1, 1, 1, 0, 0);

        GuiTools.addComponent(inputPanel, gbl,
                new JLabel(TextPool.getString("labelDescriptionPartialPayment")), 0, 2, 1, 1, 0, 0);
        GuiTools.addComponent(inputPanel, gbl, inputDescriptionPartialPayment, 1, 2, 2, 1, 1, 0);

        GuiTools.addComponent(inputPanel, gbl,
                new JLabel(TextPool.getString("labelDescriptionRemainingPayment")), 0, 3, 1, 1, 0,
                0);
        GuiTools.addComponent(inputPanel, gbl, inputDescriptionRemainingPayment, 1, 3, 2, 1, 1, 0);

        final JPanel informationPanel = new JPanel(new BorderLayout());
        informationPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleInformation")));
        // Read-only HTML help text next to the inputs, scrolled to its start and held at 300
        // pixels wide with its natural height.
        JEditorPane informationDisplay = new JEditorPane("text/html",
                TextPool.getString("informationPartialPayment"));
        informationDisplay.setEditable(false);
        informationDisplay.setBackground(getBackground());
        informationDisplay.setCaretPosition(0);
        informationDisplay.setPreferredSize(new Dimension(300, informationDisplay.getPreferredSize().height));
        JScrollPane scroller = new JScrollPane(informationDisplay);
        scroller.setBorder(null);
        informationPanel.add(BorderLayout.CENTER, scroller);

        // Inputs on the left, help on the right; one-touch expansion lets the user collapse either
        // side.
        partialPaymentPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        partialPaymentPanel.setLeftComponent(inputPanel);
        partialPaymentPanel.setRightComponent(informationPanel);
        partialPaymentPanel.setOneTouchExpandable(true);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, partialPaymentPanel);
    }

    private void connectListeners() {

        // Every property change of the chooser, not only a new date, pushes its calendar to both
        // helpers and re-checks OK.
        dateInput.addPropertyChangeListener(e -> {

            // synchronize the date input with the receipt creators
            Calendar calendar = dateInput.getCalendar();
            synchronizeDateInputWithOtherProviders(calendar);

            enableActions();
        });

        // this is for the partial payment
        new TextFieldInputUpdater(inputPartialAmount, this);

        new TextFieldInputUpdater(inputDescriptionPartialPayment, this);
        new TextFieldInputUpdater(inputDescriptionRemainingPayment, this);
    }

    /**
     * Reads the typed amount, turning a comma into a dot so "12,50" becomes 12.50; empty or
     * unparseable text such as "1.234,56", which becomes "1.234.56", yields zero and so fails the
     * positivity check.
     */
    private BigDecimal getPartialAmount() {

        BigDecimal partialAmount = null;

        try {
            final String cleanValue = inputPartialAmount.getText().replace(",", ".");
            partialAmount = new BigDecimal(cleanValue);
        } catch (Exception e) {

            partialAmount = EurConstants.ZERO;
        }

        return partialAmount;
    }

    /**
     * Enables OK only when every condition holds; e.g. with a total of 119.00 an entry of 118.99
     * can pass, while 119.00 compares equal and disables it.
     */
    private void enableActions() {

        BusinessYear year = dataCenter.getBusinessYear();
        Date selectedDate = Date.getDate(dateInput.getCalendar());

        // Booking into a locked month of the business year is refused.
        boolean targetMonthLocked = dataCenter.getMonthLockManager().isLocked(year, selectedDate);
        BigDecimal partialAmount = getPartialAmount();

        // the amount has to be positive and below the original total
        // the input fields have to have a value
        // the date has to be within the business year
        // the month of the date must not be locked
        okAction.setEnabled(Numbers.isPositive(partialAmount)
                && partialAmount.compareTo(originalTotalAmount) < 0
                && !inputDescriptionPartialPayment.getText().isEmpty()
                && !inputDescriptionRemainingPayment.getText().isEmpty()
                && year.containsDate(selectedDate) && !targetMonthLocked);
    }

    /**
     * Splits each payment's net amount by the ratio of partial amount to gross total, rounded half
     * up to cents, and gives the rest of that net amount to the remaining receipt, so both parts
     * add up to the original exactly.
     */
    private void updateAmounts() {

        BigDecimal partialAmount = getPartialAmount();

        List<Payment> newOriginalPaymentsChain = new ArrayList<>(originalPaymentsChain.size());
        List<Payment> newRemainingPaymentsChain = new ArrayList<>(originalPaymentsChain.size());

        for (Payment p : originalPaymentsChain) {

            BookingAccount bookingAccount = p.getBookingAccount();
            TaxAccount taxAccountIncoming = p.getTaxAccountIncoming();
            TaxAccount taxAccountOutgoing = p.getTaxAccountOutgoing();
            String text = p.getText();

            BigDecimal paymentAmount = p.getAmountExcludingTax();

            // E.g. net 10.00, partial 33.33, total 100.00 gives 3.333, rounded to 3.33, leaving
            // 6.67 for the remainder.
            BigDecimal newOriginalPaymentAmount = paymentAmount.multiply(partialAmount).divide(
                    originalTotalAmount, 2, RoundingMode.HALF_UP);

            BigDecimal newRemainingPaymentAmount = paymentAmount.subtract(newOriginalPaymentAmount);

            // Accounts and text are copied to both new payments; the factory builds each one from
            // its net amount.
            Payment newOriginalPayment = PaymentFactory.createPaymentFromAmountExcludingTax(
                    bookingAccount, taxAccountIncoming, taxAccountOutgoing, newOriginalPaymentAmount,
                    text);

            newOriginalPaymentsChain.add(newOriginalPayment);

            Payment newRemainingPayment = PaymentFactory.createPaymentFromAmountExcludingTax(
                    bookingAccount, taxAccountIncoming, taxAccountOutgoing,
                    newRemainingPaymentAmount, text);

            newRemainingPaymentsChain.add(newRemainingPayment);
        }

        // Both helpers get their chains replaced; the stored original chain stays untouched for
        // the next call.
        creatorOriginalReceipt.setPaymentsChain(newOriginalPaymentsChain);
        creatorRemainingPaymentReceipt.setPaymentsChain(newRemainingPaymentsChain);

        enableActions();
    }

    @Override
    public void setOkAction(Action okAction) {

        this.okAction = okAction;
    }

    /**
     * Recomputes the split from the current amount before building, then sets the partial-payment
     * description on the result.
     */
    public AbstractReceipt getNewOriginalReceipt() throws ReceiptDataException {

        updateAmounts();

        AbstractReceipt result = creatorOriginalReceipt.createYourReceiptNow();
        result.setReceiptDescription(inputDescriptionPartialPayment.getText());

        return result;
    }

    /**
     * Also recomputes the split, so it gives the same chains as getNewOriginalReceipt as long as
     * the inputs are unchanged.
     */
    public AbstractReceipt getNewRemainingReceipt() throws ReceiptDataException {

        updateAmounts();

        AbstractReceipt result = creatorRemainingPaymentReceipt.createYourReceiptNow();
        result.setReceiptDescription(inputDescriptionRemainingPayment.getText());

        return result;
    }

    /**
     * Passes the same calendar to both helpers so both receipts carry one date.
     */
    public void synchronizeDateInputWithOtherProviders(Calendar date) {

        this.creatorOriginalReceipt.setDateInputValue(date);
        this.creatorRemainingPaymentReceipt.setDateInputValue(date);
    }

    /**
     * Changes in any of the three text fields only re-check OK; payment chains are recomputed when
     * a receipt is requested.
     */
    @Override
    public void textFieldHasChanged(JTextField textField) {

        // to take care about 0 values
        enableActions();
    }
}
