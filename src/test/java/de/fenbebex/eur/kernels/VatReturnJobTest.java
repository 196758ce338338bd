/*
 * Checks KernelCalcTax in two set-ups. One takes a quarter of the shared year, where the kernel
 * helper collects the frame's receipts from the receipt group and the pool and maps the business
 * year to its tax accounts. The other reads a 2023 year file through KernelReadEuxFile and mixes
 * its receipts with the 2024 ones in a frame across the turn of the year. That test passes tax
 * accounts per business year and runs with accounts combined and kept apart. Sums come from
 * getTestableResult under keys made of a tax account's toString plus "-amount" or "-tax"; the
 * remaining tax is read from the HTML element with id remainingTax.
 */
package de.fenbebex.eur.kernels;

import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.TransferBundle;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 16: Calculation ▸ VAT advance return, with the options ActionCalcTax passes to KernelCalcTax.
 */
public class VatReturnJobTest {

	/**
	 * Holds the 2023 year file; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder ();

	/** The time-frame combo box: receipts and pool of the quarter, the file's own tax accounts. */
	@Test
	public void quarterWithAndWithoutVatRounding () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		try {
			// A March sale adds to the first quarter's 19 % base: 100.00 + 10.75 = 110.75.
			TestData.addReceipt (dc, Date.getDate (2024, 3, 3), 500, 500, "10.75", "Small sale");
			TimeFrame quarter = TimeFrame.getQuarterFrame (1, 2024);
			AccountList<TaxAccount> taxAccounts = dc.getTaxAccountList ();
			// Tax account 500's string is the key prefix for its results.
			String out19 = taxAccounts.getByAccountNumber (500).toString ();

			KernelCalcTax exact = kernel (dc, quarter, false);
			HtmlContext html = exact.executeWork ();
			Map<String, BigDecimal> result = exact.getTestableResult ();
			assertEquals (new BigDecimal ("110.75"), result.get (out19 + "-amount"));
			// 110.75 × 19 % = 21.0425, which rounds to 21.04.
			assertEquals (new BigDecimal ("21.04"), result.get (out19 + "-tax"));
			assertEquals (new BigDecimal ("14.00"), result.get (taxAccounts.getByAccountNumber (510).toString () + "-tax"));
			assertEquals (new BigDecimal ("9.50"), result.get (taxAccounts.getByAccountNumber (100).toString () + "-tax"));
			assertEquals (new BigDecimal ("2.10"), result.get (taxAccounts.getByAccountNumber (110).toString () + "-tax"));
			// 21.04 + 14.00 - 9.50 - 2.10
			assertEquals ("23.44", ReportTestYear.valueOfId (html.toStringBuffer (), "remainingTax"));

			// rounding down to whole euros: 110.00 at 19 % gives 20.90
			KernelCalcTax rounded = kernel (dc, quarter, true);
			// With rounding on, the base goes down to 110.00, so its tax is 20.90 and the
			// remaining tax is 20.90 + 14.00 − 9.50 − 2.10 = 23.30.
			html = rounded.executeWork ();
			assertEquals (new BigDecimal ("110.00"), rounded.getTestableResult ().get (out19 + "-amount"));
			assertEquals (new BigDecimal ("20.90"), rounded.getTestableResult ().get (out19 + "-tax"));
			assertEquals ("23.30", ReportTestYear.valueOfId (html.toStringBuffer (), "remainingTax"));
		} finally {
			dc.dispose ();
		}
	}

	/**
	 * The extendable time-frame panel: the receipts of another year file, read as the panel reads
	 * it, over a frame across the turn of the year; accounts combined or kept apart.
	 */
	@Test
	public void otherYearFileAcrossTheTurnOfTheYear () throws Exception {
		// The 2023 file is written and its DataCenter disposed, so its receipts reach the kernel
		// only by reading the file back.
		DataCenter previous = TestData.newYear (2023);
		File previousFile = new File (folder.getRoot (), "2023.eux");
		TestData.addReceipt (previous, Date.getDate (2023, 12, 5), 500, 500, "50.00", "December sale");
		previous.writeAllData (previousFile.getPath (), false);
		previous.dispose ();

		// The file context is closed right away; only the receipt and tax-account lists from the
		// bundle are used.
		TransferBundle bundle = new KernelReadEuxFile (previousFile.getPath (), true, true, false, true).executeWork ();
		((FileContext) bundle.get ("FILE_CONTEXT")).close ();
		@SuppressWarnings ("unchecked")
		List<AbstractReceipt> previousReceipts = (List<AbstractReceipt>) bundle.get ("RECEIPTS_LIST");
		@SuppressWarnings ("unchecked")
		AccountList<TaxAccount> previousTaxAccounts = (AccountList<TaxAccount>) bundle.get ("TAX_LIST");

		DataCenter dc = ReportTestYear.create ();
		try {
			// From 1 December 2023 to 31 January 2024: the December sale and the two January sales
			// fall inside it, and the February expenses do not.
			TimeFrame frame = TimeFrame.getArbitraryFrame (new Range (Date.getDate (2023, 12, 1), Date.getDate (2024, 1, 31)));
			List<AbstractReceipt> receipts = new ArrayList<> ();
			for (AbstractReceipt r : previousReceipts) {
				if (frame.isInTimeFrame (r.getDate ())) {
					receipts.add (r);
				}
			}
			for (AbstractReceipt r : dc.getReceiptGroupManager ().getAllReceiptsGroup ().getReceiptList ()) {
				if (frame.isInTimeFrame (r.getDate ())) {
					receipts.add (r);
				}
			}
			Map<BusinessYear, AccountList<TaxAccount>> taxAccounts = new HashMap<> ();
			// Each receipt's business year maps to the tax accounts of its own file.
			taxAccounts.put (BusinessYear.getBusinessYear (2023), previousTaxAccounts);
			taxAccounts.put (dc.getBusinessYear (), dc.getTaxAccountList ());

			// Combined, the 19 % accounts of both years merge: 50.00 + 100.00 = 150.00 at 19 %
			// gives 9.50 + 19.00 = 28.50.
			KernelCalcTax combined = new KernelCalcTax (receipts, dc, dc.getBookingAccountList (), taxAccounts, frame, "", true, false);
			String html = combined.executeWork ().toStringBuffer ().toString ();
			String out19 = dc.getTaxAccountList ().getByAccountNumber (500).toString ();
			assertEquals (new BigDecimal ("150.00"), combined.getTestableResult ().get (out19 + "-amount"));
			assertEquals (new BigDecimal ("28.50"), combined.getTestableResult ().get (out19 + "-tax"));
			// Splitting on the marker gives one piece more than there are rows. Here that is two
			// rows, 19 % and 7 %.
			assertEquals (2, html.split ("class=\"taxrow\"").length - 1);
			// 28.50 + 14.00, with no expenses in the frame.
			assertEquals ("42.50", ReportTestYear.valueOfId (html, "remainingTax"));

			String apart = new KernelCalcTax (receipts, dc, dc.getBookingAccountList (), taxAccounts, frame, "", false, false)
					.executeWork ().toStringBuffer ().toString ();
			// Kept apart, the 2023 and 2024 19 % accounts get a row each, next to the 7 % row.
			assertEquals (3, apart.split ("class=\"taxrow\"").length - 1);
		} finally {
			dc.dispose ();
		}
	}

	/**
	 * Collects the frame's receipts from the receipt group and the pool, with the file's own tax
	 * accounts and accounts combined.
	 */
	private static KernelCalcTax kernel (DataCenter dc, TimeFrame frame, boolean rounding) {
		List<AbstractReceipt> receipts = dc.getReceiptGroupManager ().getReceiptCollectionByTimeFrame (frame);
		receipts.addAll (dc.getPoolManager ().getReceiptCollectionByTimeFrame (frame));
		Map<BusinessYear, AccountList<TaxAccount>> taxAccounts = new HashMap<> ();
		taxAccounts.put (dc.getBusinessYear (), dc.getTaxAccountList ());
		return new KernelCalcTax (receipts, dc, dc.getBookingAccountList (), taxAccounts, frame, "Q1", true, rounding);
	}
}
