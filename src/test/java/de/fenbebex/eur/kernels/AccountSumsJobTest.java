package de.fenbebex.eur.kernels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.TransferBundle;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/**
 * Job 17: Calculation ▸ Account sums and Account sums with VAT over the business year, net and
 * gross columns, no tax accounts, as the dialogs pass them.
 */
public class AccountSumsJobTest {

	@Test
	public void sumsPerAccountWithCsvLink () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		try {
			TransferBundle bundle = new KernelCalcAccountSums (dc, ReportTestYear.year (dc), "2024", true, true, false).executeWork ();
			String html = ((HtmlContext) bundle.get (KernelCalcAccountSums.RESULT_HTML_DATA)).toStringBuffer ().toString ();
			// Amounts are matched in the data-value attributes, which do not depend on the display
			// number format.
			for (String amount : new String[] {"300.00", "333.00", "59.50", "32.10", "220.00", "241.40"}) {
				assertTrue (amount, html.contains ("data-value=\"" + amount + "\""));
			}
			// one row per account (500, 111, 115) under the header, in the table and in the linked file
			assertEquals (4, lines ((CsvTable) bundle.get (KernelCalcAccountSums.RESULT_CSV_DATA)));
			// The HTML links one CSV file, holding the same four lines as the table.
			List<List<String>> csv = ReportTestYear.linkedCsvFiles (html, StandardCharsets.UTF_8);
			assertEquals (1, csv.size ());
			assertEquals (4, csv.get (0).size ());

			// The VAT variant must give the same four CSV lines, with the tax amounts in its HTML.
			bundle = new KernelCalcAccountSumsWithVAT (dc, ReportTestYear.year (dc), "2024", false).executeWork ();
			html = ((HtmlContext) bundle.get (KernelCalcAccountSumsWithVAT.RESULT_HTML_DATA)).toStringBuffer ().toString ();
			for (String amount : new String[] {"33.00", "11.60", "21.40"}) {
				assertTrue (amount, html.contains ("data-value=\"" + amount + "\""));
			}
			assertEquals (4, lines ((CsvTable) bundle.get (KernelCalcAccountSumsWithVAT.RESULT_CSV_DATA)));
			assertEquals (4, ReportTestYear.linkedCsvFiles (html, StandardCharsets.UTF_8).get (0).size ());
		} finally {
			dc.dispose ();
		}
	}

	private static int lines (CsvTable table) {
		// Trim drops the final line break so it adds no empty line; the pattern accepts both line
		// ends.
		return table.toCsvString ().toString ().trim ().split ("\r?\n").length;
	}
}
