/*
 * Runs KernelMonthlySummary over the shared report year with every table block and without tax
 * accounts. It checks January and February sums through getTestableResult, then checks the same
 * tax amounts in the linked CSV file. Tax columns are located by their localized headers, not by
 * position. The cells helper splits a line with whatever separator CsvSettingsManager applies.
 */
package de.fenbebex.eur.kernels;

import static org.junit.Assert.assertEquals;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.TextPool;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Job 19: Calculation ▸ Monthly summary with all blocks, without tax accounts (the dialog's
 * defaults).
 */
public class MonthlySummaryJobTest {

	@Test
	public void monthTotalsAndTaxColumns () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		try {
			KernelMonthlySummary kernel = new KernelMonthlySummary (dc, false, KernelMonthlySummary.TableBlocks.values ());
			CharSequence html = kernel.executeWork ().toStringBuffer ();
			Map<String, BigDecimal> result = kernel.getTestableResult ();
			// January's net sales 100.00 + 200.00 plus tax 19.00 + 14.00 give 333.00.
			assertEquals (new BigDecimal ("333.00"), result.get ("month_1_income_including_tax"));
			assertEquals (new BigDecimal ("33.00"), result.get ("month_1_incoming_tax"));
			// February's expenses are 50.00 + 30.00 net, and their input tax is 9.50 + 2.10 =
			// 11.60.
			assertEquals (new BigDecimal ("80.00"), result.get ("month_2_expenses_excluding_tax"));
			assertEquals (new BigDecimal ("11.60"), result.get ("month_2_outgoing_tax"));

			// header, then one row per month; output tax shows under its own heading
			List<String> csv = ReportTestYear.linkedCsvFiles (html, StandardCharsets.UTF_8).get (0);
			// A header line plus twelve month lines.
			assertEquals (13, csv.size ());
			List<String> header = cells (csv.get (0));
			int outputTax = header.indexOf (TextPool.getString ("htmlTextTaxVat"));
			int inputTax = header.indexOf (TextPool.getString ("htmlTextTaxPaidVat"));
			// Row 1 is January and row 2 is February, compared in the CSV number format.
			assertEquals (CsvSettingsManager.numberToCsvString (new BigDecimal ("33.00")), cells (csv.get (1)).get (outputTax));
			assertEquals (CsvSettingsManager.numberToCsvString (new BigDecimal ("11.60")), cells (csv.get (2)).get (inputTax));
		} finally {
			dc.dispose ();
		}
	}

	/** Splits a line with the separator the CSV settings give. */
	private static List<String> cells (String line) {
		CsvTable settings = new CsvTable ();
		CsvSettingsManager.applyCsvSettings (settings);
		// Quotes are removed before splitting, and Pattern.quote keeps a separator such as "." or
		// "|" from being read as a regex.
		return Arrays.asList (line.replace ("\"", "").split (Pattern.quote (settings.getSeparator ())));
	}
}
