package de.fenbebex.eur.receipt.payment.formatter;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.eur.receipt.payment.Payment;

import java.util.List;

/**
 * This helper class handles the formatting of payments in simple and complex receipts
 */
public class SplitReceiptPaymentFormatter {
    
    /** The payment formatter that handles the payments */
    private PaymentFormatter paymentFormatter;
    /** The receipt formatter that handles all payments as contents of the receipt*/
    private ReceiptContentsFormatter receiptContentsFormatter;
    /** The localization manager for the application */
    private LocalizationManager localizationManager;
    
    /**
     * Constructor for SplitReceiptPaymentFormatter
     * @param l The localization manager for the application
     */
    public SplitReceiptPaymentFormatter(LocalizationManager l) {
        // This constructor sets no formatter, so getFormattedContents always returns an empty
        // string.
        localizationManager = l;
    }
    
    /**
     * Constructor for SplitReceiptPaymentFormatter
     * @param f The payment formatter to be used
     * @param l The localization manager for the application
     */
    public SplitReceiptPaymentFormatter(PaymentFormatter f, LocalizationManager l) {
        // Chaining keeps the localization manager assignment in one place.
        this(l);
        paymentFormatter = f;
    }
    
    /**
     * Constructor for SplitReceiptPaymentFormatter
     * @param f The receipt formatter to be used
     */
    public SplitReceiptPaymentFormatter(ReceiptContentsFormatter f) {
        // The localization manager stays null here and is passed as null to the receipt formatter.
        receiptContentsFormatter = f;
    }
    
    /**
     * Format one payment of the specified receipt using the localization manager
     * @param r The receipt which contains the payments and the possibly tax information
     * @param paymentNumber The number of the payment
     * @return The textual description of this payment
     */
    public String getFormattedContents(SplitReceipt r, int paymentNumber) {
        // A receipt formatter takes priority over a payment formatter. The whole receipt is
        // formatted, and paymentNumber is ignored.
        if(receiptContentsFormatter != null) {
            return receiptContentsFormatter.getFormattedReceiptContentsAsText(localizationManager, r);
        }
        else if(paymentFormatter != null) {        
            List<Payment> payments = r.getPayments();
            // An index outside 0..size-1, including an index into an empty payment list, falls
            // through to the empty string instead of throwing.
            if(paymentNumber>= 0 && paymentNumber<payments.size()) {
                Payment payment = payments.get(paymentNumber);
                return paymentFormatter.getFormattedPaymentContentsAsText(localizationManager, payment);
            }
        }
        // Returned when no formatter is set or the index is out of range.
        return "";
    }
    
}
