/*
 * Adds two assets to the shared report year: a laptop on linear depreciation and a chair moved to
 * the pool. It then runs KernelDepreciationList and KernelPoolList. The numbers come from each
 * kernel's result map, and the CSV lines come from the files the HTML links to. An anonymous
 * HttpServerFileAccess installed on HtmlView records each file passed to addLinkedFile, so the
 * test can count the CSV files the two kernels hand on. HtmlView.setHttpServer is a static
 * setting, so the finally block puts a plain HttpServerFileAccess back.
 */
package de.fenbebex.eur.kernels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.file.HttpServerFileAccess;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.tools.TransferBundle;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Job 20: Calculation ▸ Depreciation list and Pool list. A laptop of 3000.00 bought in February,
 * linear over 3 years (11 of 12 months in the first year: 916.67), and a chair of 500.00 moved to
 * the pool (a fifth a year: 100.00). Their CSV files are handed to the report server too.
 */
public class DepreciationReportsJobTest {

	@Test
	public void assetListAndPoolList () throws Exception {
		DataCenter dc = ReportTestYear.create ();
		List<File> linked = new ArrayList<> ();
		// The recorder only collects files; it is what linked.size () counts at the end.
		HtmlView.setHttpServer (new HttpServerFileAccess () {
			@Override
			public void addLinkedFile (File file) {
				linked.add (file);
			}
		});
		try {
			// Bought on 15 February, the laptop is counted for February to December, 11 months of
			// 2024.
			SimpleReceipt laptop = TestData.addReceipt (dc, Date.getDate (2024, 2, 15), 320, 100, "3000.00", "Laptop");
			// Linear over 3 years gives 1000.00 a year, so 1000.00 × 11 / 12 = 916.666… rounds to
			// 916.67 for this year.
			laptop.setDepreciationStrategy (DepreciationFactoryFromGui.createDepreciationStrategy (
					dc, laptop, DepreciationType.LINEAR, 3, laptop.getDate (), dc.getBusinessYear ()));
			SimpleReceipt chair = TestData.addReceipt (dc, Date.getDate (2024, 1, 25), 350, 100, "500.00", "Chair");
			// Once in the pool, the chair leaves the asset list, so the asset map holds only the
			// laptop.
			dc.getReceiptGroupManager ().moveReceiptToPool (chair);

			TransferBundle bundle = new KernelDepreciationList (dc, SettingsManager.getInstance ().getReceiptOutputOptions (), null, true).executeWork ();
			@SuppressWarnings ("unchecked")
			Map<Integer, KernelDepreciationList.DepreciationResult> assets =
					(Map<Integer, KernelDepreciationList.DepreciationResult>) bundle.get (KernelDepreciationList.RESULT_RESULT_MAP);
			assertEquals (1, assets.size ());
			assertEquals (new BigDecimal ("916.67"), assets.get (laptop.getNumber ()).valueDepreciatedThisYear);
			// 3000.00 − 916.67 = 2083.33 left at year end.
			assertEquals (new BigDecimal ("2083.33"), assets.get (laptop.getNumber ()).valueAtEndOfYear);
			List<List<String>> csv = ReportTestYear.linkedCsvFiles (((HtmlContext) bundle.get (KernelDepreciationList.RESULT_HTML_DATA)).toStringBuffer (), StandardCharsets.UTF_8);
			// A header line plus one line for the laptop.
			assertEquals (2, csv.get (0).size ());
			// in the CSV number format, as in the pool list's CSV
			assertTrue (csv.get (0).get (1).contains (CsvSettingsManager.numberToCsvString (new BigDecimal ("3000.00"))));

			bundle = new KernelPoolList (dc.getPoolManager (), dc, SettingsManager.getInstance ().getReceiptOutputOptions (), true, true).executeWork ();
			@SuppressWarnings ("unchecked")
			Map<Integer, KernelPoolList.DepreciationResult> pools =
					(Map<Integer, KernelPoolList.DepreciationResult>) bundle.get (KernelPoolList.RESULT_RESULT_MAP);
			assertEquals (1, pools.size ());
			// There is one pool, so the first value is the only one.
			KernelPoolList.DepreciationResult pool = pools.values ().iterator ().next ();
			// compareTo ignores scale, so 100.0 and 100.00 both pass, unlike the equals checks on
			// the laptop. The pool takes a fifth of 500.00, leaving 400.00.
			assertEquals (0, new BigDecimal ("100.00").compareTo (pool.valueDepreciatedThisYear));
			assertEquals (0, new BigDecimal ("400.00").compareTo (pool.valueAtEndOfYear));
			csv = ReportTestYear.linkedCsvFiles (((HtmlContext) bundle.get (KernelPoolList.RESULT_HTML_DATA)).toStringBuffer (), StandardCharsets.UTF_8);
			assertEquals (2, csv.get (0).size ());

			// Each kernel hands one CSV file to the server, so there are two in all.
			assertEquals (2, linked.size ());
			assertTrue (linked.get (0).getName ().endsWith (".csv") && linked.get (1).getName ().endsWith (".csv"));
		} finally {
			// This runs in finally, so a failed assertion does not leave the recorder installed
			// for other tests.
			HtmlView.setHttpServer (new HttpServerFileAccess ());
			dc.dispose ();
		}
	}
}
