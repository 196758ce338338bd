package de.fenbebex.eur.gui.undo;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;

/**
 * This class is an undoable edit which replaces a receipt by a paid part
 * and an unpaid part.
 */
public class PartialPaymentEdit extends EditReceiptEdit {
    
    /**
     * Holds the receipt which represents the not yet paid part from the
     * partial paid receipt.
     */
    private final AbstractReceipt remainingPaymentReceipt;
    
    /**
     * Constructs a new instance of <code>PartialPaymentEdit</code>.
     * @param oldReceipt the "old" receipt which should be replaced by the two
     * new ones.
     * @param partialPaymentReceipt the receipt which replaces the old one. It
     * represents the already paid part.
     * @param remainingPaymentReceipt the receipt which is added to replace the
     * old one, being the remaining payment that is not paid yet.
     * @param owner the {@link de.fenbebex.eur.receipt.ReceiptGroupManager} of
     * the old receipt.
     */
    public PartialPaymentEdit(
            AbstractReceipt oldReceipt,
            AbstractReceipt partialPaymentReceipt,
            AbstractReceipt remainingPaymentReceipt,
            ReceiptGroupManager owner) {
        // The base edit swaps oldReceipt and partialPaymentReceipt. Only the remaining payment
        // receipt is handled in this class.
        super(oldReceipt, partialPaymentReceipt, owner);
        this.remainingPaymentReceipt = remainingPaymentReceipt;
    }
    
    @Override
    public String getPresentationName() {
        return String.format(TextPool.getString("undoPartialPaymentReceipt"), getOldReceipt().getNumber());
    }

    @Override
    public void undo() {
        // Remove the added remaining payment receipt
        getReceiptOwner().remove(remainingPaymentReceipt);
        getReceiptOwner().recountReceiptNumber();
        // The remaining receipt is removed before the old receipt is restored. The owner thus
        // never holds the old receipt together with either part.
        super.undo();
    }
    
    @Override
    public void redo() {
        // Redo mirrors undo in reverse order: the paid part replaces the old receipt first, then
        // the remaining part is added.
        super.redo();
        // Add the removed remaining payment receipt
        getReceiptOwner().add(remainingPaymentReceipt);
        getReceiptOwner().recountReceiptNumber();
        // The remaining receipt gets no history touch; only its observers are notified.
        remainingPaymentReceipt.setChanged();
        remainingPaymentReceipt.notifyObservers();
    }
}
