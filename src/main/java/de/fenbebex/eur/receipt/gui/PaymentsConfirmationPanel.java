/*
 * Shows one editable amount row per payment, filled with the payment's original amount, and turns
 * the edited values back into new payments. The i-th input field belongs to the i-th payment, and
 * getNewPaymentsList relies on that order. Every edit re-checks that no field is empty before OK
 * is enabled. Each new payment is built according to its payment's amount type, so the typed value
 * counts as net, gross or tax only, as the original did.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.payment.Amount;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.payment.Payments;
import de.fenbebex.guitools.ClipboardTools;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.CalculatorButton;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A generic panel for confirmation of amounts.
 * 
 */
public class PaymentsConfirmationPanel extends AbstractStandardDialogPanel {

    /**
     * Same order as amountInput, which is filled in the same loop.
     */
    private final List<Payment> payments;

    private final List<JTextField> amountInput = new ArrayList<>();

    /**
     * Label for each amount type, shown only for payments that carry tax.
     */
    final Map<Amount.Type, String> typeMap = new EnumMap<>(Amount.Type.class);

    private Action okAction;

    private final LocalizationManager localizationManager;

    public PaymentsConfirmationPanel(LocalizationManager localizationManager, //
            List<Payment> payments) {

        typeMap.put(Amount.Type.EXCLUDING_TAX, TextPool.getString("labelAmountExclTax"));
        typeMap.put(Amount.Type.INCLUDING_TAX, TextPool.getString("labelAmountInclTax"));
        typeMap.put(Amount.Type.TAX_ONLY, TextPool.getString("labelAmountTaxOnly"));

        this.localizationManager = localizationManager;
        this.payments = payments;

        createComponentTree();
    }

    private void createComponentTree() {

        setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSplitReceiptConfirmAmounts")));

        JPanel panel = new JPanel();

        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);

        // Grid row of the current payment, one row per payment.
        int y = 0;

        for (Payment p : payments) {

            JFloatField input = new JFloatField(10);

            input.setHorizontalAlignment(JTextField.RIGHT);

            input.setDecimalSeparator(JFloatField.DecimalSeparator
                    .fromString(localizationManager.getDecimalSeparator().getSeparator()));

            // Any edit in the field re-checks whether OK may be enabled.
            new TextFieldInputUpdater(input, f -> {
                enableOkAction();
            });

            Amount amount = p.getAmount();

            BigDecimal value = amount.getOriginalAmount();
            // The field starts with the original amount, fully selected so typing replaces it.
            input.setText(localizationManager.amountToCurrencyString(value, false));
            input.selectAll();

            amountInput.add(input);

            GuiTools.addComponent(panel, layout, new JLabel(p.getText()), 0, y, 1, 1, 0.8, 0);
            GuiTools.addComponent(panel, layout, input, 1, y, 1, 1, 0.2, 0);
            GuiTools.addComponent(panel, layout, new JLabel(localizationManager.getCurrency()), 2, y, 1, 1, 0, 0);

            // The calculator for the field is offered both as a button and in the field's
            // clipboard popup menu.
            final CalculatorButton calculatorButton = new CalculatorButton(input);
            calculatorButton.setTooltipFormat(localizationManager.getMoneyNumberFormat());
            ClipboardTools.addClipboardToPopupMenu(input,
                    List.of(calculatorButton.getCalculatorAction()));

            // Payments with tax show their amount type in column 3 and the calculator in column 4;
            // zero-tax payments move the calculator to column 3.
            if (!Payments.isZeroTaxPayment(p)) {
                
                GuiTools.addComponent(panel, layout, new JLabel(typeMap.get(amount.getType())), //
                        3, y, 1, 1, 0, 0);
    
                GuiTools.addComponent(panel, layout, calculatorButton, 4, y, 1, 1, 0,
                        0);
                
            } else {
                
                // zero tax payments get no label for the amount type
                GuiTools.addComponent(panel, layout, calculatorButton, 3, y, 1, 1, 0,
                        0);
            }

            y++;
        }

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(panel));
    }

    /**
     * Does nothing until an OK action is set; only emptiness is checked, not whether the text is a
     * valid number.
     */
    private void enableOkAction() {

        if (okAction != null) {

            // the input fields have to have a value
            for (JTextField textField : amountInput) {

                if (textField.getText().isEmpty()) {

                    okAction.setEnabled(false);
                    return;
                }
            }

            okAction.setEnabled(true);
        }
    }

    @Override
    public void setOkAction(Action okAction) {

        this.okAction = okAction;
    }

    /**
     * Parses each field after turning a comma into a dot, so "12,50" becomes 12.50; text that is
     * still not a number makes the BigDecimal constructor throw NumberFormatException.
     */
    public List<Payment> getNewPaymentsList() {

        List<Payment> result = new ArrayList<>();

        for (int i = 0; i < amountInput.size(); i++) {

            JTextField input = amountInput.get(i);
            Payment p = payments.get(i);

            // the input may use a comma as decimal separator
            BigDecimal newAmount = new BigDecimal(input.getText().replace(",", "."));

            Payment newPayment = createPaymentWithNewAmount(p, newAmount);

            // A payment whose amount type has no matching case yields null and is left out of the
            // result.
            if (newPayment != null) {

                result.add(newPayment);
            }
        }

        return result;
    }

    /**
     * Builds a payment with the same accounts and text whose new amount is read in the original
     * payment's amount type; any other type gives null.
     */
    private Payment createPaymentWithNewAmount(Payment p, BigDecimal newAmount) {

        Payment newPayment = null;

        switch (p.getAmount().getType()) {

        case EXCLUDING_TAX:

            newPayment = PaymentFactory.createPaymentFromAmountExcludingTax(p.getBookingAccount(),
                    p.getTaxAccountIncoming(), p.getTaxAccountOutgoing(), newAmount, p.getText());

            break;

        case INCLUDING_TAX:

            newPayment = PaymentFactory.createPaymentFromAmountIncludingTax(p.getBookingAccount(),
                    p.getTaxAccountIncoming(), p.getTaxAccountOutgoing(), newAmount, p.getText());

            break;

        case TAX_ONLY:

            newPayment = PaymentFactory.createPaymentFromTaxOnlyAmount(p.getBookingAccount(),
                    p.getTaxAccountIncoming(), p.getTaxAccountOutgoing(), newAmount, p.getText());
            break;

        default:
            break;
        }

        return newPayment;
    }
}
