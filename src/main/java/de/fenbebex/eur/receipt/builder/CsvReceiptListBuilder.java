/*
 * Fills the inherited csvTable with one header row and then data rows for the receipts passed to
 * processReceipt. The constructor writes localized column titles into row 0 and builds formatter
 * arrays whose indexes match those titles: one turns a whole receipt into a row, and, only in LONG
 * mode, one turns a single payment of a split receipt into a row. processReceipt optionally skips
 * deleted receipts. It then writes one row per receipt (SHORT mode, or a simple receipt in LONG
 * mode) or one row per business-year payment (a split receipt in LONG mode), advancing the shared
 * row counter. getResult hands back the table built so far.
 */
package de.fenbebex.eur.receipt.builder;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.formatter.ConstantReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.LambdaReceiptFormatter;
import de.fenbebex.eur.receipt.formatter.PaymentNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptBookingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDateFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptElementFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxIncomingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxOutgoingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxPercentFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTextFormatter;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountExcludingTaxFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountIncludingTaxFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountTaxIncomingFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountTaxOutgoingFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentBookingAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentDescriptionFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentIncomingTaxAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentOutgoingTaxAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.SplitReceiptPaymentFormatter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Builds the CSV output even in cases when one {@link Receipt} results in multiple outputs.
 */
public class CsvReceiptListBuilder extends CsvResultBuilder {

	/**
	 * Formatters for whole-receipt rows; entry x fills column x, so this order must stay aligned
	 * with COLUMN_TITLES (19 entries each).
	 */
	private final ReceiptContentsFormatter[] RECEIPT_COLUMN_FORMATTER;
	/**
	 * Per-payment formatters for split receipts in LONG mode, and null in any other mode; it has
	 * the same 19 columns as the receipt formatters.
	 */
	private final SplitReceiptPaymentFormatter[] SPLIT_RECEIPT_COLUMN_FORMATTER;

	/**
	 * True by default, so deleted receipts are written unless the five-argument constructor passes
	 * false.
	 */
	private boolean showDeletedReceipts = true;

	private final BusinessYear businessYear;

	/**
	 * Index of the next table row to write; it starts at 1 because row 0 holds the column titles,
	 * and it is incremented after each written row.
	 */
	private int row = 1;

	private final LocalizationManager csvLocalization;
	private final SplitReceiptOutputType splitReceiptOutputType;

	/**
	 * Used by the date and original-receipt-date columns; it comes from the CSV date setting,
	 * falling back to the general date format when that setting is null.
	 */
	private Date.DateFormat dateFormat;

	/**
	 * @param businessYear Business year to process only {@link Payment} that fall into this year in long format.
	 */
	public CsvReceiptListBuilder(LocalizationManager csvLocalization, BusinessYear businessYear, Account accountFilter,
			SplitReceiptOutputType splitReceiptOutputType) {
		super();
		this.csvLocalization = csvLocalization;
		this.businessYear = businessYear;
		this.splitReceiptOutputType = splitReceiptOutputType;
		// COLUMNS_MAIN is picked by index, skipping entries 5 and 6, with extra TextPool titles
		// placed in between so the header order matches the formatter arrays below.
		final String[] COLUMNS_MAIN = TextPool.getArray("COLUMNS_MAIN");
		final String[] COLUMN_TITLES = new String[]{
				COLUMNS_MAIN[0],
				TextPool.getString("labelColumnPaymentNumber"), // Number
				COLUMNS_MAIN[1],
				TextPool.getString("titleCsvColumnOriginalReceiptDate"), // Original Receipt Date
				COLUMNS_MAIN[2],
				COLUMNS_MAIN[3],
				COLUMNS_MAIN[4],
				COLUMNS_MAIN[7],
				COLUMNS_MAIN[8],
				COLUMNS_MAIN[9],
				TextPool.getString("labelColumnTaxAccountIncoming"), // Tax Input Account
				COLUMNS_MAIN[10],
				TextPool.getString("labelColumnTaxAccountOutgoing"), // Tax Output Account
				COLUMNS_MAIN[11],
				TextPool.getString("titleCsvColumnTotalExclTax"), // Total Excl. Tax
				TextPool.getString("titleCsvColumnTotalInclTax"), // Total Incl. Tax
				TextPool.getString("titleCsvColumnTotalTax"), // Total Tax Amount
				TextPool.getString("labelDeleted"), // Deleted
				TextPool.getString("labelPaid") // Paid
		};
		// Title i goes to column i of row 0.
		for (int i = 0; i < COLUMN_TITLES.length; i++) {
			csvTable.setContents(i, 0, COLUMN_TITLES[i]);
		}
		this.dateFormat = SettingsManager.getInstance().getCsvDateFormat();
		if (this.dateFormat == null) {
			this.dateFormat = SettingsManager.getInstance().getDateFormat();
		}
		// Column 1 (payment number) is an empty constant here, since only payment rows of split
		// receipts get a number. The original-date column and the three original-amount columns
		// (14 to 16) are filled only for receipts with a depreciation strategy.
		RECEIPT_COLUMN_FORMATTER = new ReceiptContentsFormatter[] {
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_NUMBER),
				new ConstantReceiptContentsFormatter(""), // payment number
				new ReceiptDateFormatter(this.dateFormat),
				new LambdaReceiptFormatter(r -> getOriginalReceiptDate(r)),
				new ReceiptBookingAccountNumberFormatter(),
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_ID),
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_DESCRIPTION),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX, accountFilter),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_INCLUDING_TAX, accountFilter),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_INCOMING, accountFilter),
				new ReceiptTaxIncomingAccountNumberFormatter(),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_OUTGOING, accountFilter),
				new ReceiptTaxOutgoingAccountNumberFormatter(),
				new ReceiptTaxPercentFormatter("; "),
				new LambdaReceiptFormatter(r -> getOriginalAmountInfo(r, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX)),
				new LambdaReceiptFormatter(r -> getOriginalAmountInfo(r, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX)),
				new LambdaReceiptFormatter(r -> getOriginalAmountInfo(r, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING)),
				new LambdaReceiptFormatter(r -> Boolean.toString(r.isDeleted())),
				new LambdaReceiptFormatter(r -> Boolean.toString(r.isPaid())),
		};
		// Columns describing the receipt as a whole reuse the receipt formatters at indexes 0, 2,
		// 3, 5, 13, 17 and 18 by wrapping them. The payment number, booking account, description,
		// amounts and tax accounts come from the individual payment instead.
		if (this.splitReceiptOutputType == SplitReceiptOutputType.LONG) {
			SPLIT_RECEIPT_COLUMN_FORMATTER = new SplitReceiptPaymentFormatter[] {
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[0]), // number
					new PaymentNumberFormatter(this.csvLocalization), // payment number
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[2]), // date
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[3]), // original receipt date
					new SplitReceiptPaymentFormatter(new PaymentBookingAccountNumberFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[5]), // ID
					new SplitReceiptPaymentFormatter(new PaymentDescriptionFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentAmountExcludingTaxFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentAmountIncludingTaxFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentAmountTaxIncomingFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentIncomingTaxAccountNumberFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentAmountTaxOutgoingFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(new PaymentOutgoingTaxAccountNumberFormatter(), this.csvLocalization),
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[13]),
					null, // Original Amount Excluding Tax
					null, // Original Amount Including Tax
					null, // Original Amount Output Tax
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[17]), // Deleted
					new SplitReceiptPaymentFormatter(RECEIPT_COLUMN_FORMATTER[18]) // Paid
			};
		} else {
			// SHORT mode never reads this array, because processReceiptShort uses only
			// RECEIPT_COLUMN_FORMATTER.
			SPLIT_RECEIPT_COLUMN_FORMATTER = null;
		}
	}

	public CsvReceiptListBuilder(LocalizationManager csvLocalization, BusinessYear businessYear, Account accountFilter,
			boolean showDeletedReceipts, SplitReceiptOutputType splitReceiptOutputType) {
		// Delegates all header and formatter setup, then overrides the deleted-receipt default.
		this(csvLocalization, businessYear, accountFilter, splitReceiptOutputType);
		this.showDeletedReceipts = showDeletedReceipts;
	}

	/**
	 * For depreciated receipts, returns the requested receipt amount negated and passed through
	 * amountToPlainString; for example, -1200.00 becomes 1200.00 before formatting. All other
	 * receipts get an empty cell.
	 */
	private String getOriginalAmountInfo(Receipt r, ReceiptInfo receiptInfo) {
		if (r.hasDepreciationStrategy()) {
			BigDecimal amount = (BigDecimal)r.getReceiptInfo(receiptInfo);
			return csvLocalization.amountToPlainString(amount.negate());
		}
		return "";
	}

	/**
	 * Depreciated receipts get their strategy's original receipt date in this builder's date
	 * format; all others get an empty cell.
	 */
	private String getOriginalReceiptDate(Receipt r) {
		if (r.hasDepreciationStrategy()) {
			DepreciationStrategy ds = r.getDepreciationStrategy();
			Date purchaseDate = ds.getOriginalReceiptDate();
			return dateFormat.getFormattedDate(purchaseDate);
		}
		return "";
	}

	@Override
	public void processReceipt(Receipt r) {
		// The filter runs before either output mode, so a skipped receipt uses no row.
		if (!showDeletedReceipts && r.isDeleted()) {
			// Ignore
			return;
		}
		// Any output type other than SHORT or LONG writes nothing and leaves row unchanged.
		switch(splitReceiptOutputType) {
		case SHORT:
			processReceiptShort(r);
			break;
		case LONG:
			processReceiptLong(r);
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one row per receipt, split receipts included; each column is produced by the
	 * matching whole-receipt formatter.
	 */
	private void processReceiptShort(Receipt r) {
		for (int x = 0; x < RECEIPT_COLUMN_FORMATTER.length; x++) {
			String csvContents = RECEIPT_COLUMN_FORMATTER[x].getFormattedReceiptContentsAsText(csvLocalization, r);
			csvTable.setContents(x, row, csvContents);
		}
		row++;
	}

	private void processReceiptLong(Receipt r) {
		// A simple receipt produces the same single row it would in SHORT mode.
		if (r instanceof SimpleReceipt) {
			for (int x = 0; x < RECEIPT_COLUMN_FORMATTER.length; x++) {
				String csvContents = RECEIPT_COLUMN_FORMATTER[x].getFormattedReceiptContentsAsText(csvLocalization, r);
				csvTable.setContents(x, row, csvContents);
			}
			row++;
		} else if (r instanceof SplitReceipt) {
			SplitReceipt receipt = (SplitReceipt)r;
			// Only payments supplemented for this builder's business year become rows, so a split
			// receipt with no payments in that year adds no row. Payment i is formatted by index
			// against the split receipt; three payments give three consecutive rows.
			List<Payment> payments = r.getSupplementedPayments(businessYear);
			for (int i = 0; i < payments.size(); i++) {
				for (int x = 0; x < SPLIT_RECEIPT_COLUMN_FORMATTER.length; x++) {
					// Null entries leave that cell unwritten, so the original-amount columns 14 to
					// 16 get no value in payment rows.
					if (SPLIT_RECEIPT_COLUMN_FORMATTER[x] != null) {
						String csvContents = SPLIT_RECEIPT_COLUMN_FORMATTER[x].getFormattedContents(receipt, i);
						csvTable.setContents(x, row, csvContents);
					}
				}
				row++;
			}
		}
	}

	/**
	 * Returns the same table instance the builder writes to, so later processReceipt calls still
	 * change what the caller holds.
	 */
	public CsvTable getResult() {
		return csvTable;
	}
}
