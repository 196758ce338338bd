package de.fenbebex.eur.kernels;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.date.TimeFrame;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small year file the report tests share, with the sums a hand calculation gives.
 * <p>
 * 2024, currency EUR: January income 100.00 at 19 % (account 500, tax 19.00) and 200.00 at 7 %
 * (tax 14.00); February expenses 50.00 at 19 % (account 111, tax 9.50) and 30.00 at 7 %
 * (account 115, tax 2.10). Output tax 33.00, input tax 11.60, remaining 21.40; net result 220.00.
 */
public final class ReportTestYear {

	private ReportTestYear () {
	}

	/**
	 * Each call builds a new year file, and the tests dispose it in finally. The third argument is
	 * the booking account and the fourth the tax account. Going by VatReturnJobTest, 500 and 510
	 * are the 19 % and 7 % output tax accounts, and 100 and 110 the input ones.
	 */
	public static DataCenter create () {
		DataCenter dc = TestData.newYear (2024);
		dc.setCurrency ("EUR");
		TestData.addReceipt (dc, Date.getDate (2024, 1, 15), 500, 500, "100.00", "Sale 19");
		TestData.addReceipt (dc, Date.getDate (2024, 1, 20), 500, 510, "200.00", "Sale 7");
		TestData.addReceipt (dc, Date.getDate (2024, 2, 10), 111, 100, "50.00", "Paper");
		TestData.addReceipt (dc, Date.getDate (2024, 2, 12), 115, 110, "30.00", "Books");
		return dc;
	}

	public static TimeFrame year (DataCenter dc) {
		return TimeFrame.getYearFrame (dc.getBusinessYear ());
	}

	/**
	 * The lines of each CSV file the page links to (the links name files in the temp folder, as
	 * CsvUtilities writes them).
	 */
	public static List<List<String>> linkedCsvFiles (CharSequence html, Charset charset) throws IOException {
		List<List<String>> files = new ArrayList<> ();
		// Only names without a slash match, so links into folders or to other hosts are skipped.
		// Each name is read from the temp folder.
		Matcher m = Pattern.compile ("href=\"([^\"/]+\\.csv)\"").matcher (html);
		while (m.find ()) {
			File file = new File (System.getProperty ("java.io.tmpdir"), m.group (1));
			files.add (Files.readAllLines (file.toPath (), charset));
		}
		return files;
	}

	/**
	 * The data-value of the amount in the element with the given id, e.g. "21.40".
	 */
	public static String valueOfId (CharSequence html, String id) {
		// The first data-value after the id is taken, even from a nested element. Without DOTALL
		// it must be on the same line as the id. Returns null when either is missing.
		Matcher m = Pattern.compile ("id=\"" + id + "\"[^>]*>.*?data-value=\"([^\"]*)\"").matcher (html);
		return m.find () ? m.group (1) : null;
	}
}
