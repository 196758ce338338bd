package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.receipt.payment.Payment;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A receipt is ordered and identified within a group by its number.
 */
public interface Receipt extends Comparable<Receipt> {	
	
	/** root element:*/
	String XML_RECEIPT_RECEIPT = "receipt";
	
	/** type of this receipt (simple, cancellation, ...)*/
	String XML_RECEIPT_TYPE = "type";
	
	/** the receipt number*/
	String XML_RECEIPT_NUMBER = "number";
	
	/** the receipt timestamp (internal use only)*/
	String XML_RECEIPT_TIMESTAMP = "timestamp";
	
	/** the id of the receipt, could be anything (invoice number, customer name, ...)*/
	String XML_RECEIPT_ID = "id";
	
	/** the user-defined description of the receipt*/
	String XML_RECEIPT_DESC = "description";
	
	/** if this receipt was deleted (bool)*/
	String XML_RECEIPT_ATT_DELETED = "deleted";
	
	/** if this receipt was paid (bool)*/
	String XML_RECEIPT_ATT_PAID = "paid";
	
	// /////////////////////////////////////////////////
	// information about the data of the receipt
	// /////////////////////////////////////////////////
    
    boolean addsToBookingAccount(int accountNumber);
    
    boolean addsToTax();
    
    BigDecimal amountExcludingTaxAddedToBookingAccount(int accountNumber);
    
    BigDecimal amountTaxAddedToAccount(int accountNumber);
    
    BigDecimal amountAddedToTaxAccount(int accountNumber);
    
    BigDecimal taxAddedToTaxAccount(int accountNumber);
    
    BigDecimal amountTotalExcludingTax();
    
    BigDecimal amountTotalTaxIncoming();
    
    BigDecimal amountTotalTaxOutgoing();
    
    List<Payment> getSupplementedPayments(BusinessYear businessYear);
    
    SortedSet<Integer> getAllBookingAccountNumbers();
    
    SortedSet<Integer> getAllTaxAccountNumbers();
    
    SortedSet<Integer> getIncomingTaxAccountNumbers();
    
    SortedSet<Integer> getOutgoingTaxAccountNumbers();
    
    Collection<Payment> getPayments();
    
    // /////////////////////////////////////////////////
    // other information
    // /////////////////////////////////////////////////
    
    String getReceiptDescription();
    
    void setReceiptDescription(String description);
    
    Date getDate();
    
    int getNumber();
    
    String getId();
    
    Object getReceiptInfo(ReceiptInfo info);
    
    /**
     * This returns information for the given business year only.
     */
    Object getSliceInfo(BusinessYear businessYear, ReceiptSliceInfo sliceInfo);
    
    ReceiptSanityInfo getSanityState();
    
    
    // /////////////////////////////////////////////////////
    // state-information about the receipt depending on its type
    // /////////////////////////////////////////////////////
    
    boolean isIncomingReceipt();
    
    boolean isOutgoingReceipt();
    
    boolean isEditable();
    
    /**
     * Resolves dependencies to other receipts using the given group of all receipts.
     * Does nothing by default.
     */
    default void resolveDependentReceipts(ReceiptGroup allReceiptsGroup) {}
    
    /**
     * Deleted or unpaid receipts are excluded from calculations.
     */
    default boolean isEligibleForCalculation() { return !isDeleted() && isPaid(); };
    
    boolean isDeleted();
    
    void setDeleted(boolean deleted);
    
    boolean isPaid();
    
    void setPaid(boolean paid);
    
	
    // /////////////////////////////////////////////////
    // other
    // /////////////////////////////////////////////////
    
    void setPayments(Collection<Payment> payments);
    
    boolean hasDepreciationStrategy();
    
    /**
     * Callers should check hasDepreciationStrategy first.
     */
    AbstractDepreciationStrategy getDepreciationStrategy();
    
    void setDepreciationStrategy(AbstractDepreciationStrategy strategy);

	void writeToXML(XMLStreamWriter writer) throws XMLStreamException;
    
    // /////////////////////////////////////////////////
    // IMPLEMENTATION
    // /////////////////////////////////////////////////
    
    /** 
     * Compares this receipt with another receipt
     * 
     * @return <code>getNumber()-other.getNumber()</code>
     */
    @Override
    default int compareTo(Receipt other) {
    	// This gives ascending order by receipt number. For example, numbers 3 and 7 give -4, so 3
    	// sorts first.
    	return getNumber() - other.getNumber();
	}
	
}
