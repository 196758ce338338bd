/*
 * Holds one booking read from an external source: its date, id, description, amounts, direction,
 * attachment files and the file it came from. All fields are set once in a constructor. The
 * constructors accept the amounts as a list, as a single value or together with a single
 * attachment name. amountShouldBeNegative compares the payment direction with the kind of default
 * booking account set for that direction to decide the sign.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.datetools.Date;
import de.fenbebex.tools.CollectionFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ImportableReceiptData {

    private final Date date;
    private final String id;
    /**
     * Holds zero or more amounts; the single-amount constructors turn a null amount into an empty
     * list instead of null.
     */
    private final List<BigDecimal> amounts;
    private final PaymentType paymentType;
    private final String description;
    private final List<String> attachmentFilenames;
    private final String sourceFilename;

    public enum PaymentType { INCOMING, OUTGOING };

    public ImportableReceiptData(Date date, String id, String description,
            List<BigDecimal> amounts, PaymentType paymentType,
            List<String> attachmentFilenames, String sourceFilename) {
        this.date = date;
        this.id = id;
        this.description = description;
        this.amounts = amounts;
        this.paymentType = paymentType;
        this.attachmentFilenames = attachmentFilenames;
        this.sourceFilename = sourceFilename;
    }

    public ImportableReceiptData(Date date, String id, String description,
            BigDecimal amount, PaymentType paymentType,
            List<String> attachmentFilenames, String sourceFilename) {
        this.date = date;
        this.id = id;
        this.description = description;
        this.attachmentFilenames = attachmentFilenames;
        this.sourceFilename = sourceFilename;
        if (amount != null) {
            amounts = CollectionFactory.listOf(amount);
        } else {
            amounts = new ArrayList<>();
        }
        this.paymentType = paymentType;
    }

    public ImportableReceiptData(Date date, String id, String description,
            BigDecimal amount, PaymentType paymentType,
            String attachmentFilename, String sourceFilename) {
        // Passes in a fresh ArrayList that the other constructor stores by reference, so the add
        // below lands in this object's list; a null attachment name leaves the list empty.
        this(date, id, description, amount, paymentType,
                new ArrayList<>(), sourceFilename);
        if (attachmentFilename != null) {
            this.attachmentFilenames.add(attachmentFilename);
        }
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<BigDecimal> getAmounts() {
        return amounts;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public List<String> getAttachmentFilenames() {
        return attachmentFilenames;
    }

    public String getSourceFilename() {
        return sourceFilename;
    }

    /**
     * Returns the parent path of sourceFilename, or null when there is no source file or the name
     * has no parent part; "/data/bank.csv" gives "/data", "bank.csv" gives null.
     */
    public String getSourceDirectory() {
        if (sourceFilename != null) {
            File file = new File(sourceFilename);
            return file.getParent();
        }
        return null;
    }

    /**
     * Returns true when direction and account kind disagree, that is an INCOMING payment whose
     * default account is an outgoing account, or an OUTGOING payment whose default account is an
     * incoming account. A null default account for that direction yields false. defaultAccountSet
     * itself is dereferenced, so it must not be null.
     */
    public boolean amountShouldBeNegative(DefaultAccountSet defaultAccountSet) {
        return (getPaymentType() == PaymentType.INCOMING
                    && defaultAccountSet.getDefaultBookingAccountIncoming() != null
                    && defaultAccountSet.getDefaultBookingAccountIncoming().isOutgoingAccount())
                    ||
                (getPaymentType() == PaymentType.OUTGOING
                    && defaultAccountSet.getDefaultBookingAccountOutgoing() != null
                    && defaultAccountSet.getDefaultBookingAccountOutgoing().isIncomingAccount());
    }

}
