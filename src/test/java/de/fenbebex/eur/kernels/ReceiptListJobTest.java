/*
 * Runs KernelReceiptList over the shared report year with combinations of its dialog's options and
 * counts the lines of each linked CSV file. Receipt 4 is set unpaid first, so including or leaving
 * out unpaid receipts changes the counts.
 */
package de.fenbebex.eur.kernels;

import static org.junit.Assert.assertEquals;

import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.htmltools.HtmlContext;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Job 18: Calculation ▸ Receipt list with the options of its dialog: all accounts or one account,
 * unpaid receipts in or out; two CSV links (split receipts short and long).
 */
public class ReceiptListJobTest {

	@Test
	public void listWithBothCsvLinks () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		try {
			AbstractReceipt unpaid = dc.getReceiptGroupManager ().getReceiptByReceiptNumber (4);
			unpaid.setPaid (false);

			// All accounts with unpaid receipts gives two files (split receipts short and long),
			// each a header plus 4 receipts.
			List<List<String>> csv = csvOf (list (dc, null, true));
			assertEquals (2, csv.size ());
			assertEquals (5, csv.get (0).size ());
			assertEquals (5, csv.get (1).size ());

			// Without unpaid receipts, receipt 4 drops out: 3 lines plus the header.
			assertEquals (4, csvOf (list (dc, null, false)).get (0).size ());

			BookingAccount income = dc.getBookingAccountList ().getByAccountNumber (500);
			// Account 500 holds only the two January sales, so the file has 3 lines.
			assertEquals (3, csvOf (list (dc, Collections.singletonList (income), true)).get (0).size ());
		} finally {
			dc.dispose ();
		}
	}

	private static HtmlContext list (DataCenter dc, List<BookingAccount> accounts, boolean includeUnpaid) throws Exception {
		// The account filter is switched on only when an account list is passed.
		return (HtmlContext) new KernelReceiptList (dc, ReportTestYear.year (dc), "2024",
				SettingsManager.getInstance ().getReceiptOutputOptions (), accounts, accounts != null, null,
				false, false, false, includeUnpaid).executeWork ().get (KernelReceiptList.RESULT_HTML_DATA);
	}

	private static List<List<String>> csvOf (HtmlContext html) throws Exception {
		return ReportTestYear.linkedCsvFiles (html.toStringBuffer (), StandardCharsets.UTF_8);
	}
}
