package de.fenbebex.eur.receipt.builder;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.eur.receipt.Receipts;
import de.fenbebex.eur.receipt.filter.ReceiptFilter;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.htmltools.HtmlBodyElement;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Summiert die Beträge der {@link Receipt}-Objekte auf.
 */
public class ReceiptElementSummer implements ReceiptProcessor {
	
	/**
	 * Exactly one of INFO_ID and SLICE_ID is non-null, chosen by the constructor overload. Both
	 * are summed per payment in processReceipt.
	 */
	private final ReceiptInfo INFO_ID;
	private final ReceiptSliceInfo SLICE_ID;
	private final AmountSummer summer;
	private ReceiptFilter[] filters;
	private Account account;
	private final BusinessYear businessYear;
	
	/**
	 * Constructor for summing without HTML formatting.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info to summarize
	 */
	public ReceiptElementSummer (BusinessYear businessYear, ReceiptInfo id) {
		// With assertions disabled, a null year is accepted here and fails later in
		// getSupplementedPayments.
		assert businessYear != null;
		this.businessYear = businessYear;
		INFO_ID = id;
		SLICE_ID = null;
		summer = new AmountSummer();
	}
	
	/**
	 * Constructor for summing with HTML formatting.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info to summarize
	 * @param cssClass CSS class name of the HTML element the amount shall be assigned to
	 */
	public ReceiptElementSummer(BusinessYear businessYear, ReceiptInfo id, String cssClass) {
		assert businessYear != null;
		this.businessYear = businessYear;
		INFO_ID = id;
		SLICE_ID = null;
		summer = new AmountSummer(cssClass);
	}

	/**
	 * Constructor for summing with HTML formatting and ReceiptFilter.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info to summarize
	 * @param cssClass CSS class name of the HTML element the amount shall be assigned to
	 * @param filters Custom filters used for this summer
	 */
	public ReceiptElementSummer(BusinessYear businessYear, ReceiptInfo id, String cssClass, ReceiptFilter...filters) {
		this(businessYear, id, cssClass);
		this.filters = filters;
	}

	/**
	 * Constructor for summing without HTML formatting.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info slice to summarize
	 */
	public ReceiptElementSummer(BusinessYear businessYear, ReceiptSliceInfo id) {
		assert businessYear != null;
		this.businessYear = businessYear;
		INFO_ID = null;
		SLICE_ID = id;
		summer = new AmountSummer();
	}

	/**
	 * Constructor for summing with HTML formatting.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info slice to summarize
	 * @param cssClass CSS class name of the HTML element the amount shall be assigned to
	 */
	public ReceiptElementSummer(BusinessYear businessYear, ReceiptSliceInfo id, String cssClass) {
		assert businessYear != null;
		this.businessYear = businessYear;
		INFO_ID = null;
		SLICE_ID = id;
		summer = new AmountSummer(cssClass);
	}

	/**
	 * Constructor for summing with HTML formatting and ReceiptFilter.
	 * @param businessYear Business year for which payments are calculated
	 * @param id ID for the info slice to summarize
	 * @param cssClass CSS class name of the HTML element the amount shall be assigned to
	 * @param filters Custom filters used for this summer
	 */
	public ReceiptElementSummer(BusinessYear businessYear, ReceiptSliceInfo id, String cssClass, ReceiptFilter...filters) {
		this(businessYear, id, cssClass);
		this.filters = filters;
	}

	/**
	 * Filter a certain {@link Account}.
	 * @param account {@link Account} to sum.
	 */
	public void setAccountToProcess(Account account) {
		this.account = account;
	}

	@Override
	public void processReceipt(Receipt r) {
		// Every filter must accept the receipt; the first rejection skips it entirely.
		if (filters != null) {
			for (ReceiptFilter filter : filters) {
				if (!filter.useReceipt(r)) {
					return;
				}
			}
		}
		// Payments are removed in place through the iterator. This relies on
		// getSupplementedPayments returning a modifiable collection. A payment is kept when it
		// books to the account or uses it as a tax account.
		Collection<Payment> payments = r.getSupplementedPayments(businessYear);
		if (account != null) {
			Iterator<Payment> i = payments.iterator();
			while (i.hasNext()) {
				Payment p = i.next();
				if (!p.usesBookingAccount(account) && !p.usesTaxAccount(account)) {
					i.remove();
				}
			}
		}
		for (Payment p : payments) {
			if (INFO_ID != null) {
				BigDecimal amount;
				switch (INFO_ID) {
				case GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX:
					amount = p.getAmountExcludingTax();
					break;
				case GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX:
					amount = p.getAmountIncludingTax();
					break;
				case GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING:
					amount = p.getAmountTaxIncoming();
					break;
				case GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING:
					amount = p.getAmountTaxOutgoing();
					break;
				// Any ID other than the four amount kinds throws for each payment, so it surfaces
				// only once a receipt has at least one payment.
				default:
					throw new InvalidParameterException("Invalid ID passed to ReceiptElementSummer");
				}
				// Receipts.subtractAmount decides the sign per receipt and ID. For example,
				// payments of 100 and 50 on a subtracting receipt lower the total by 150.
				if (Receipts.subtractAmount(r, INFO_ID)) {
					summer.subtract(amount);
				} else {
					summer.add(amount);
				}
			}
			if (SLICE_ID != null) {
				BigDecimal amount;
				switch (SLICE_ID) {
				case GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX:
					amount = p.getAmountExcludingTax();
					break;
				case GET_INFO_RECEIPT_SLICE_INCLUDING_TAX:
					amount = p.getAmountIncludingTax();
					break;
				case GET_INFO_RECEIPT_SLICE_TAX_INCOMING:
					amount = p.getAmountTaxIncoming();
					break;
				case GET_INFO_RECEIPT_SLICE_TAX_OUTGOING:
					amount = p.getAmountTaxOutgoing();
					break;
				default:
					throw new InvalidParameterException("Invalid ID passed to ReceiptElementSummer");
				}
				if (Receipts.subtractAmount(r, SLICE_ID)) {
					summer.subtract(amount);
				} else {
					summer.add(amount);
				}
			}
		}
	}

	public BigDecimal getTotal() {
		return summer.getTotal();
	}

	public String getTotalAsText(LocalizationManager localizationManager, boolean addCurrency) {
		return summer.getTotalAsText(localizationManager, addCurrency);
	}

	public HtmlBodyElement getTotalAsHtml(LocalizationManager localizationManager) {
		return summer.getTotalAsHtml(localizationManager);
	}
}
