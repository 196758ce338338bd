/*
 * Builds a VAT summary report from a list of receipts and renders it as HTML. work() filters the
 * receipts and classifies each one by the type of its booking accounts. For each tax account on a
 * receipt, it finds the account valid in the receipt's business year and sums tax and net amounts
 * into per-account maps for incoming and outgoing tax. Those maps can then be merged by account
 * number, percent and type, and the incoming amounts can be rounded with their tax recomputed. The
 * result is a two-section table plus the remaining tax, and testableResultMap is filled along the
 * way; getTestableResult reads it, so it is null until work() has run.
 */
package de.fenbebex.eur.kernels;

import com.google.gson.reflect.TypeToken;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.BookingAccount.AccountType;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.test.Testable;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlForm;
import de.fenbebex.htmltools.HtmlInput;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The testable result is a map from a tax account's toString() plus "-amount" or "-tax" to the
 * summed value shown in the report.
 */
public class KernelCalcTax extends AbstractKernel<HtmlContext> implements Testable<Map<String, BigDecimal >> {
	private static final String ALIGNMENT_RIGHT = "right";
	private static final String ALIGNMENT_CENTER = "center";
	private static final String ALIGNMENT_LEFT = "left";
	private static final String CSS_CLASS_TAX_ROW = "taxrow";
	private static final String CSS_CLASS_FINAL_RESULT = "final_result";
	private static final String CSS_CLASS_AMOUNT_RESULT = "amount_result";
	private static final String CSS_CLASS_LABEL_RESULT = "label_result";
	private static final String CSS_CLASS_AMOUNT_TAX = "amount_tax";
	private static final String CSS_CLASS_LABEL_TAX = "label_tax";
	private static final String CSS_CLASS_HEADLINE = "headline";
	private static final String CSS_CLASS_NOPRINT = "noprint";
	/**
	 * Element ids placed on the total cells of the table, which the included scripts can address.
	 */
	private static final String ID_INCOMING_AMOUNT_TOTAL = "incomingAmountTotal";
	private static final String ID_INCOMING_TAX_TOTAL = "incomingTaxTotal";
	private static final String ID_OUTGOING_TAX_TOTAL = "outgoingTaxTotal";
	private static final String ID_REMAINING_TAX = "remainingTax";
	/**
	 * Data attribute names: the last three go on the body with localization values, while
	 * ATTR_DATA_AMOUNT goes on individual cells with an unformatted plain-string number.
	 */
	private static final String ATTR_DATA_AMOUNT = "amount";
	private static final String ATTR_DATA_CURRENCY = "currency";
	private static final String ATTR_DATA_DECIMAL_SEPARATOR = "decimalseparator";
	private static final String ATTR_DATA_GROUP_SYMBOL = "groupseparator";

	/**
	 * Column indexes shared by both sections; the checkbox column is only filled for incoming rows
	 * and carries the noprint class.
	 */
	private static final int COL_LABEL = 0;
	private static final int COL_AMOUNT = 1;
	private static final int COL_TAX = 2;
	private static final int COL_CHECKBOX = 3;

	private final List<AbstractReceipt> receiptsToProcess;
	private final TimeFrame timeFrame;
	private final String timeFrameText;
	private final AccountList<BookingAccount> bookingAccountList;
	/**
	 * One tax account list per business year; getTaxAccountByDateAndAccountNumber picks the list
	 * whose year contains the receipt date.
	 */
	private final Map<BusinessYear, AccountList<TaxAccount>> taxAccountList;
	/**
	 * Not final because it is created inside work(); it stays null until work() has run.
	 */
	private Map<String, BigDecimal> testableResultMap;
	/**
	 * When true, tax accounts that match in number, percent and type are merged into one row after
	 * summing.
	 */
	private final boolean combineAccounts;
	/**
	 * When true, incoming net amounts are rounded per account strategy and their tax is recomputed
	 * from the rounded amount.
	 */
	private final boolean applyRounding;
	private final LocalizationManager reportLocalization;
	private final DataCenter dataCenter;

	public KernelCalcTax(List<AbstractReceipt> receiptsToProcess, DataCenter dataCenter,
			AccountList<BookingAccount> bookingAccountList, Map<BusinessYear, AccountList<TaxAccount>> taxAccountListMap,
			TimeFrame timeFrame, String timeFrameText, boolean combineAccounts, boolean applyRounding) {
		this.receiptsToProcess = receiptsToProcess;
		this.dataCenter = dataCenter;
		this.timeFrame = timeFrame;
		this.timeFrameText = timeFrameText;
		this.bookingAccountList = bookingAccountList;
		this.taxAccountList = taxAccountListMap;
		this.combineAccounts = combineAccounts;
		this.applyRounding = applyRounding;

		// Supplies currency and separators for every formatted value and for the body data
		// attributes.
		this.reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
	}

	@Override
	public HtmlContext work() throws Exception {
		// Identity keys keep TaxAccount objects from different business-year lists apart even if
		// they compare equal; merging them is left to reduceTaxItems.
		Map<TaxAccount, BigDecimal> incomingTaxItems = new IdentityHashMap<>();
		Map<TaxAccount, BigDecimal> incomingAmountItems = new IdentityHashMap<>();
		Map<TaxAccount, BigDecimal> outgoingTaxItems = new IdentityHashMap<>();
		Map<TaxAccount, BigDecimal> outgoingAmountItems = new IdentityHashMap<>();
		// Accounts that received tax from a receipt whose type does not match the tax direction,
		// so their amount sum lacks that receipt's amount; such accounts are excluded from
		// rounding.
		Set<TaxAccount> containsVirtualAmounts = new HashSet<>();

		// process all receipts
		for (Receipt r : receiptsToProcess) {
			// skip all receipts that are not eligible for the calculation
			if ((!r.isEligibleForCalculation())
					||
					// special handling for receipts with depreciation strategy: only their original date will be part of
					// the calculation when in selected time frame
					(r.hasDepreciationStrategy()
							&& !timeFrame.isInTimeFrame(r.getDepreciationStrategy().getOriginalReceiptDate()))) {
				// A depreciated receipt counts only when its original receipt date lies in the
				// time frame; otherwise it is skipped entirely.
				continue;
			}

			// we check what type of receipt it is
			Collection<Integer> accounts = r.getAllBookingAccountNumbers();
			// The receipt type comes from the first booking account number that resolves; unknown
			// numbers return null and are passed over.
			Set<AccountType> receiptType = null;
			for (Integer i : accounts) {
				BookingAccount bookingAccount = bookingAccountList.getByAccountNumber(i);
				if (receiptType == null && bookingAccount != null) {
					receiptType = bookingAccount.getAccountType();
				}
				// Only checked when assertions are enabled; it expects every booking account of a
				// receipt to have the same type as the first.
				assert receiptType == null || receiptType.equals(bookingAccount.getAccountType()) : "Receipt of type "
						+ r.getClass() + " contains accounts of multiple type";
			}

			// A receipt booked on tax accounts themselves contributes neither tax nor amount.
			// A receipt without any known booking account has no type and is skipped as well.
			if (receiptType == null || receiptType.contains(AccountType.TAX_ACCOUNT)) {
				// VAT accounts are skipped
				continue;
			}

			// now we handle the tax
			Collection<Integer> allTaxAccountNumbers = r.getAllTaxAccountNumbers();
			for (Integer taxAccountNumber : allTaxAccountNumbers) {
				// The lookup uses the receipt's date, so the same number can map to different
				// TaxAccount objects in different years.
				TaxAccount taxAccount = getTaxAccountByDateAndAccountNumber(r, taxAccountNumber);
				if (taxAccount != null) {
					// The incoming and outgoing checks are independent, so an account flagged as
					// both adds the same tax to both sections.
					if (taxAccount.isIncomingTax()) {
						// Both maps are seeded together so every key in the tax map also has an
						// amount entry; rendering later calls get() and add() on the amount map
						// without a null check.
						if (!incomingTaxItems.containsKey(taxAccount)) {
							incomingTaxItems.put(taxAccount, EurConstants.ZERO);
							incomingAmountItems.put(taxAccount, EurConstants.ZERO);
						}
						// Example: a receipt adding 19.00 to an incoming account that already
						// holds 38.00 raises that entry to 57.00.
						BigDecimal taxRelatedToTaxAccount = r.taxAddedToTaxAccount(taxAccountNumber);
						BigDecimal newTaxSum = incomingTaxItems.get(taxAccount).add(taxRelatedToTaxAccount);
						incomingTaxItems.put(taxAccount, newTaxSum);
						// Net amounts count only for receipts booked on incoming accounts; other
						// receipts add tax without amount, which makes the amount incomplete.
						if (receiptType.contains(AccountType.INCOMING_ACCOUNT)) {
							BigDecimal amountRelatedToTaxAccount = r.amountAddedToTaxAccount(taxAccountNumber);
							BigDecimal newIncomeSum = incomingAmountItems.get(taxAccount)
									.add(amountRelatedToTaxAccount);
							incomingAmountItems.put(taxAccount, newIncomeSum);
						} else {
							containsVirtualAmounts.add(taxAccount);
						}
					}

					// Mirrors the incoming branch, but counts amounts only from receipts booked on
					// outgoing accounts.
					if (taxAccount.isOutgoingTax()) {
						if (!outgoingTaxItems.containsKey(taxAccount)) {
							outgoingTaxItems.put(taxAccount, EurConstants.ZERO);
							outgoingAmountItems.put(taxAccount, EurConstants.ZERO);
						}
						BigDecimal taxRelatedToTaxAccount = r.taxAddedToTaxAccount(taxAccountNumber);
						BigDecimal newTaxSum = outgoingTaxItems.get(taxAccount).add(taxRelatedToTaxAccount);
						outgoingTaxItems.put(taxAccount, newTaxSum);
						if (receiptType.contains(AccountType.OUTGOING_ACCOUNT)) {
							BigDecimal amountRelatedToTaxAccount = r.amountAddedToTaxAccount(taxAccountNumber);
							BigDecimal newSpendingSum = outgoingAmountItems.get(taxAccount)
									.add(amountRelatedToTaxAccount);
							outgoingAmountItems.put(taxAccount, newSpendingSum);
						} else {
							containsVirtualAmounts.add(taxAccount);
						}
					}

				}
			}
		}

		// All four maps are reduced by the same rule; because tax and amount entries were seeded
		// in pairs, the merged keys stay aligned.
		if (combineAccounts) {
			incomingTaxItems = reduceTaxItems(incomingTaxItems);
			outgoingTaxItems = reduceTaxItems(outgoingTaxItems);
			incomingAmountItems = reduceTaxItems(incomingAmountItems);
			outgoingAmountItems = reduceTaxItems(outgoingAmountItems);
		}

		// Only the incoming side is rounded; outgoing sums are left as summed.
		if (applyRounding) {
			// only incoming amounts without virtual amounts can be rounded
			for (Map.Entry<TaxAccount, BigDecimal> incomingAmountItem : incomingAmountItems.entrySet()) {
				TaxAccount taxAccount = incomingAmountItem.getKey();
				if (!containsVirtualAmounts.contains(taxAccount)) {
					RoundingStrategy roundingStrategy = taxAccount.getRoundingStrategy();
					if (roundingStrategy != RoundingStrategy.NONE) {
						// amount
						BigDecimal roundedAmount = roundingStrategy.round(incomingAmountItem.getValue());
						incomingAmountItem.setValue(roundedAmount);

						// tax
						BigDecimal taxForRoundedAmount = roundedAmount.multiply(taxAccount.getPercent())
								.divide(EurConstants.ONEHUNDRED, 12,
										RoundingMode.HALF_UP)
								.setScale(2, RoundingMode.HALF_UP);
						incomingTaxItems.put(taxAccount, taxForRoundedAmount);
					}
				}
			}
		}

		// create testable result
		testableResultMap = new HashMap<>();

		// Inline styles keyed to the CSS class constants used on the table cells below.
		String taxCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n" + "h1 { }\n" + "h3 { }\n"
				+ "td { color:black; }\n" + "td.general_label { font-weight:bold; font-size:80%; }\n"
				+ "td.general_contents { font-size:80%; }\n" + "th { background-color:#e0e0e0; }\n"
				+ "td.headline { background-color:#e0e0e0; }\n" + "td.label_tax { }\n"
				+ "td.label_result { font-weight:bold; background-color:#ffffa0; }\n"
				+ "td.amount_tax { font-family:monospace; }\n"
				+ "td.amount_result { font-family:monospace; font-weight:bold; background-color:#ffffa0; }\n"
				+ "td.final_result { font-family:monospace; font-weight:bold; background-color:#ffff66; }\n"
				+ "tr.skip td { color:silver; }\n";

		// when printing some of the elements have to be suppressed
		String accountCssPrint = ".noprint { display:none; }\n";

		HtmlContext html = new HtmlContext();
		// Script libraries loaded into the page; the data attributes and ids set below are
		// available to them.
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("TaxCalc");
		html.addJavaScriptLib("OutputNumbers");
		HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
		HtmlContentsHelper.addCopyToClipboard(html, "number");
		// localization data used by the javascript calculations
		html.putBodyDataAttribute(ATTR_DATA_CURRENCY, reportLocalization.getCurrency());
		html.putBodyDataAttribute(ATTR_DATA_DECIMAL_SEPARATOR, reportLocalization.getDecimalSeparator().getSeparator());
		html.putBodyDataAttribute(ATTR_DATA_GROUP_SYMBOL, reportLocalization.getGroupingSeparator().getSeparator());
		html.setTitle(TextPool.getString("htmlTitleCalcTax"));
		html.addStyleSheet(null, taxCss);
		html.addStyleSheet("print", accountCssPrint);
		html.addElement(createSettingsBox(html));
		html.addElement(HtmlContentsHelper.createPrintIcon(html));
		html.addElement(new HtmlSimpleElement("h1", null, null, null, TextPool.getString("htmlTitleCalcTax")));
		html.addElement(new HtmlSimpleElement("h3", null, null, null, timeFrameText));
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();

		// Header cells sit in row 0; every later row index comes from the running counter y.
		HtmlTable taxTable = new HtmlTable();
		taxTable.setCellspacing("0px");
		taxTable.setCellpadding("4px");

		// set columns for both sections
		BigDecimal incomeAmountAll = EurConstants.ZERO;
		BigDecimal incomeTaxAll = EurConstants.ZERO;
		BigDecimal spendingsAmountAll = EurConstants.ZERO;
		BigDecimal spendingsTaxAll = EurConstants.ZERO;
		taxTable.setContents(COL_LABEL, 0, TextPool.getString("htmlTextTaxVat"));
		taxTable.setHeadline(COL_LABEL, 0, true);
		taxTable.setAlign(COL_LABEL, 0, ALIGNMENT_LEFT);
		taxTable.setCssClass(COL_LABEL, 0, CSS_CLASS_HEADLINE);
		taxTable.setContents(COL_AMOUNT, 0, TextPool.getString("htmlTextPayments"));
		taxTable.setAlign(COL_AMOUNT, 0, ALIGNMENT_CENTER);
		taxTable.setCssClass(COL_AMOUNT, 0, CSS_CLASS_HEADLINE);
		taxTable.setContents(COL_TAX, 0, TextPool.getString("htmlTextTax"));
		taxTable.setAlign(COL_TAX, 0, ALIGNMENT_CENTER);
		taxTable.setCssClass(COL_TAX, 0, CSS_CLASS_HEADLINE);

		int y = 1;
		// Rows are ordered by TaxAccount's natural ordering, not by the map's iteration order.
		List<TaxAccount> taxAccounts = new ArrayList<>(incomingTaxItems.keySet());
		Collections.sort(taxAccounts);
		for (TaxAccount account : taxAccounts) {
			BigDecimal taxValue = incomingTaxItems.get(account);
			BigDecimal amountValue = incomingAmountItems.get(account);
			// Example: an account named "VAT" with percent 19 gives "VAT (19%)"; toPlainString
			// avoids exponent notation such as 1E+1.
			String taxAccountDescription = account.getAccountName() + " (" + account.getPercent().toPlainString() + "%)";
			taxTable.addRowCssClass(y, CSS_CLASS_TAX_ROW);
			taxTable.setContents(COL_LABEL, y, taxAccountDescription); // description
			taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_TAX);

			taxTable.setContents(COL_AMOUNT, y,
					HtmlContentsHelper.createHtmlElementForValue(reportLocalization, amountValue)); // net payments
			// The raw number is stored next to the formatted text, so the value is readable
			// without parsing localized separators.
			taxTable.putDataAttribute(COL_AMOUNT, y, ATTR_DATA_AMOUNT, amountValue.toPlainString());
			taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_AMOUNT_TAX);
			taxTable.setAlign(COL_AMOUNT, y, ALIGNMENT_RIGHT);
			incomeAmountAll = incomeAmountAll.add(amountValue);

			taxTable.setContents(COL_TAX, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, taxValue)); // tax
			taxTable.putDataAttribute(COL_TAX, y, ATTR_DATA_AMOUNT, taxValue.toPlainString());
			taxTable.setCssClass(COL_TAX, y, CSS_CLASS_AMOUNT_TAX);
			taxTable.setAlign(COL_TAX, y, ALIGNMENT_RIGHT);
			incomeTaxAll = incomeTaxAll.add(taxValue);

			// Keys come from toString(), so an outgoing account with the same string later
			// overwrites these entries.
			testableResultMap.put(account.toString() + "-amount", amountValue);
			testableResultMap.put(account.toString() + "-tax", taxValue);

			// Each incoming row gets a checkbox that starts checked and is wrapped in its own
			// form; the noprint class hides it when printing.
			HtmlInput checkbox = new HtmlInput("checkbox");
			checkbox.setChecked(true);
			checkbox.setTitle(TextPool.getString("labelTaxSelectForCalculation"));
			HtmlForm miniForm = new HtmlForm();
			miniForm.addHtmlElement(checkbox);
			taxTable.setContents(COL_CHECKBOX, y, miniForm);
			taxTable.setCssClass(COL_CHECKBOX, y, CSS_CLASS_NOPRINT);

			y++;
		}

		// Totals rows: the payments total goes in the amount column, and the tax total goes in the
		// tax column of the next row.
		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextSumPayments"));
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setContents(COL_AMOUNT, y,
				HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomeAmountAll));
		taxTable.setId(COL_AMOUNT, y, ID_INCOMING_AMOUNT_TOTAL);
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_AMOUNT_RESULT);
		taxTable.setAlign(COL_AMOUNT, y, ALIGNMENT_RIGHT);
		y++;

		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextSumTax"));
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setContents(COL_TAX, y,
				HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomeTaxAll));
		taxTable.setId(COL_TAX, y, ID_INCOMING_TAX_TOTAL);
		taxTable.setCssClass(COL_TAX, y, CSS_CLASS_AMOUNT_RESULT);
		taxTable.setAlign(COL_TAX, y, ALIGNMENT_RIGHT);
		y++;

		// add empty line
		taxTable.setContents(COL_LABEL, y, "<br>");
		y++;

		// OTHER HALF OF THE TABLE
		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextTaxPaidVat"));
		taxTable.setHeadline(COL_LABEL, y, true);
		taxTable.setAlign(COL_LABEL, y, ALIGNMENT_LEFT);
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_HEADLINE);
		taxTable.setContents(COL_AMOUNT, y, TextPool.getString("htmlTextPayments"));
		taxTable.setAlign(COL_AMOUNT, y, ALIGNMENT_CENTER);
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_HEADLINE);
		taxTable.setContents(COL_TAX, y, TextPool.getString("htmlTextTax"));
		taxTable.setAlign(COL_TAX, y, ALIGNMENT_CENTER);
		taxTable.setCssClass(COL_TAX, y, CSS_CLASS_HEADLINE);
		y++;

		// Outgoing rows differ from incoming ones: there is no taxrow class, no checkbox and no
		// data amount per cell, and cells do not wrap.
		taxAccounts = new ArrayList<>(outgoingTaxItems.keySet());
		Collections.sort(taxAccounts);
		for (TaxAccount account : taxAccounts) {
			BigDecimal taxValue = outgoingTaxItems.get(account);
			BigDecimal amountValue = outgoingAmountItems.get(account);
			String taxAccountDescription = account.getAccountName() + " (" + account.getPercent().toPlainString() + "%)";
			taxTable.setContents(COL_LABEL, y, taxAccountDescription); // description
			taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_TAX);
			taxTable.setContents(COL_AMOUNT, y,
					HtmlContentsHelper.createHtmlElementForValue(reportLocalization, amountValue)); // net payments
			taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_AMOUNT_TAX);
			taxTable.setAlign(COL_AMOUNT, y, ALIGNMENT_RIGHT);
			taxTable.setNoWrap(COL_AMOUNT, y, true);
			spendingsAmountAll = spendingsAmountAll.add(amountValue);

			taxTable.setContents(COL_TAX, y,
					HtmlContentsHelper.createHtmlElementForValue(reportLocalization, taxValue)); // tax
			taxTable.setCssClass(COL_TAX, y, CSS_CLASS_AMOUNT_TAX);
			taxTable.setAlign(COL_TAX, y, ALIGNMENT_RIGHT);
			taxTable.setNoWrap(COL_TAX, y, true);
			spendingsTaxAll = spendingsTaxAll.add(taxValue);

			y++;

			// These puts share the key scheme of the incoming loop, so matching toString() values
			// replace the incoming entries.
			testableResultMap.put(account.toString() + "-amount", amountValue);
			testableResultMap.put(account.toString() + "-tax", taxValue);
		}

		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextSumPayments"));
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setContents(COL_AMOUNT, y,
				HtmlContentsHelper.createHtmlElementForValue(reportLocalization, spendingsAmountAll));
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_AMOUNT_RESULT);
		taxTable.setAlign(COL_AMOUNT, y, ALIGNMENT_RIGHT);
		taxTable.setNoWrap(COL_AMOUNT, y, true);
		y++;

		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextSumTax"));
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_LABEL_RESULT);
		taxTable.setContents(COL_TAX, y,
				HtmlContentsHelper.createHtmlElementForValue(reportLocalization, spendingsTaxAll));
		// Only this outgoing cell carries the raw amount, next to the incoming per-row cells.
		taxTable.putDataAttribute(COL_TAX, y, ATTR_DATA_AMOUNT, spendingsTaxAll.toPlainString());
		taxTable.setId(COL_TAX, y, ID_OUTGOING_TAX_TOTAL);
		taxTable.setCssClass(COL_TAX, y, CSS_CLASS_AMOUNT_RESULT);
		taxTable.setAlign(COL_TAX, y, ALIGNMENT_RIGHT);
		taxTable.setNoWrap(COL_TAX, y, true);
		y++;

		// empty line
		taxTable.setContents(COL_LABEL, y, "<br>");
		y++;

		taxTable.setContents(COL_LABEL, y, TextPool.getString("htmlTextRemainingTax"));
		taxTable.setCssClass(COL_LABEL, y, CSS_CLASS_FINAL_RESULT);

		taxTable.setContents(COL_AMOUNT, y, "&nbsp;");
		taxTable.setCssClass(COL_AMOUNT, y, CSS_CLASS_FINAL_RESULT);

		// Remaining tax is incoming minus outgoing tax. Example: 190.00 − 57.00 = 133.00; it turns
		// negative when more tax was paid than collected.
		taxTable.setContents(COL_TAX, y, HtmlContentsHelper
				.createHtmlElementForValue(reportLocalization, incomeTaxAll.subtract(spendingsTaxAll))); // remainingTax
		taxTable.setId(COL_TAX, y, ID_REMAINING_TAX);
		taxTable.setCssClass(COL_TAX, y, CSS_CLASS_FINAL_RESULT);
		taxTable.setAlign(COL_TAX, y, ALIGNMENT_RIGHT);
		taxTable.setNoWrap(COL_TAX, y, true);

		html.addElement(taxTable);
		// The general information block is appended after the table.
		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));

		return html;
	}

	/**
	 * Wraps the shared settings box around the display settings form for this report.
	 */
	private CollapsibleBox createSettingsBox(HtmlContext htmlContext) {
		CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
		box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
		return box;
	}

	/**
	 * Returns the match from the first year containing the receipt date, even if that is null,
	 * without trying other years. It also returns null when no year contains the date, and the
	 * caller then ignores that tax.
	 */
	private TaxAccount getTaxAccountByDateAndAccountNumber(Receipt r, int accountNumber) {
		Date receiptDate = r.getDate();
		for (Entry<BusinessYear, AccountList<TaxAccount>> entry : taxAccountList.entrySet()) {
			BusinessYear year = entry.getKey();
			if (year.containsDate(receiptDate)) {
				AccountList<TaxAccount> accountList = entry.getValue();
				return accountList.getByAccountNumber(accountNumber);
			}
		}
		return null;
	}

	/**
	 * Merges entries whose accounts match in number, percent and type by keeping the earlier entry
	 * and adding the later value to it. Example: two entries for the same account, number and 19
	 * percent, holding 100.00 and 50.00 become one entry of 150.00. The work is quadratic in the
	 * number of entries.
	 */
	private Map<TaxAccount, BigDecimal> reduceTaxItems(Map<TaxAccount, BigDecimal> taxItems) {
		Set<Entry<TaxAccount, BigDecimal>> entrySet = taxItems.entrySet();
		List<Map.Entry<TaxAccount, BigDecimal>> entryList = new ArrayList<>(entrySet);
		// i is not advanced after a removal because the next entry shifts into position i; it is
		// advanced only when no earlier match exists.
		for (int i = 0; i < entryList.size();) {
			TaxAccount current = entryList.get(i).getKey();
			boolean foundDuplicate = false;
			for (int j = 0; j < i; j++) {
				TaxAccount account = entryList.get(j).getKey();
				if ((account.getAccountNumber() == current.getAccountNumber())
						&& (account.getPercent().compareTo(current.getPercent()) == 0)
						&& account.getAccountType() == current.getAccountType()) {
					// same account number --> add and remove
					BigDecimal value = entryList.get(j).getValue();
					value = value.add(entryList.get(i).getValue());
					entryList.get(j).setValue(value);
					entryList.remove(i);
					foundDuplicate = true;
					break;
				}
			}
			if (!foundDuplicate) {
				i++;
			}
		}

		// The result is a HashMap, so from here on keys are compared by equals and hashCode rather
		// than by identity.
		Map<TaxAccount, BigDecimal> result = new HashMap<>(entryList.size());
		for (Entry<TaxAccount, BigDecimal> entry : entryList) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	@Override
	public Type getTestableResultType() {
		return new TypeToken<HashMap<String, BigDecimal>>() {
		}.getType();
	}

	@Override
	public Map<String, BigDecimal> getTestableResult() {
		return testableResultMap;
	}

}
