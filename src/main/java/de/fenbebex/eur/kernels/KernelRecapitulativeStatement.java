/*
 * Builds a recapitulative statement report for one time frame. Receipts from the full receipt
 * group and the current depreciation pool are filtered by selectReceipt. Their net amounts are
 * summed per VAT ID, separately for each statement type, and the totals are written row by row
 * into an HTML table and a CSV table. Only the HTML context is returned, under RESULT_HTML_DATA,
 * and the CSV reaches the page as an ISO-8859-15 download link.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.data.CsvUtilities;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.RecapitulativeStatementInfo;
import de.fenbebex.eur.data.RecapitulativeStatementType;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.BigDecimalIDSummer;
import de.fenbebex.tools.TransferBundle;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class KernelRecapitulativeStatement extends AbstractKernel<TransferBundle> {

	public static final String RESULT_HTML_DATA = "htmldata";

	public static final String RESULT_CSV_DATA = "csvdata";

	private final ReceiptGroupManager receiptGroupManager;

	private final PoolManager poolManager;

	private final TimeFrame timeFrame;

	private final String timeFrameText;

	private final DataCenter dataCenter;

	public KernelRecapitulativeStatement(DataCenter dataCenter, TimeFrame timeFrame, String timeFrameText) {
		this.dataCenter = dataCenter;
		this.receiptGroupManager = dataCenter.getReceiptGroupManager();
		this.poolManager = dataCenter.getPoolManager();
		this.timeFrame = timeFrame;
		this.timeFrameText = timeFrameText;
	}

	@Override
	public TransferBundle work() {

		Collection<AbstractReceipt> receipts = new ArrayList<>();
		// Both sources pass through the same selectReceipt check and are merged into one list
		// before summing.
		for (AbstractReceipt r : receiptGroupManager.getAllReceiptsGroup().getReceiptList()) {
			if (selectReceipt(r)) {
				receipts.add(r);
			}
		}
		for (AbstractReceipt r : poolManager.getCurrentDepreciationPool().getReceiptList()) {
			if (selectReceipt(r)) {
				receipts.add(r);
			}
		}
		// There is one summer per statement type, indexed by the enum ordinal. A raw array is
		// needed because Java cannot create arrays of a generic type, so this assignment is
		// unchecked.
		BigDecimalIDSummer<String>[] idSummerArray = new BigDecimalIDSummer[RecapitulativeStatementType.values().length];
		for (int i = 0; i < idSummerArray.length; i++) {
			idSummerArray[i] = new BigDecimalIDSummer<>();
		}

		for (AbstractReceipt r : receipts) {
			RecapitulativeStatementInfo info = r.getRecapitulativeStatementInfo();
			// getRecapitulativeStatementInfo is non-null here because selectReceipt rejected
			// receipts without it.
			BigDecimal amount = (BigDecimal)r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX);
			String vatid = info.getVatId();
			RecapitulativeStatementType type = info.getType();
			BigDecimalIDSummer<String> idAmountMap = idSummerArray[type.ordinal()];
			// Amounts for the same VAT ID within one type accumulate, so receipts of 100 and 50
			// for one ID give a single row of 150.
			idAmountMap.addTo(vatid, amount);
		}

		String HEADER_HTML[] = TextPool.getArray("COLUMNS_RECAP_STMT_HTML");
		String HEADER_CSV[] = TextPool.getArray("COLUMNS_RECAP_STMT_CSV");

		HtmlContext html = new HtmlContext();
		HtmlTable htmlTable = new HtmlTable(html);
		htmlTable.setRowAsHeader(0, true);
		htmlTable.setBorder("1px solid black");
		htmlTable.setCellspacing("0");
		for (int i = 0; i < HEADER_HTML.length; i++) {
			htmlTable.setContents(i, 0, HEADER_HTML[i]);
			htmlTable.setHeadline(i, 0, true);
		}

		CsvTable csv = new CsvTable();
		csv.setSeparator(",");
		csv.addTopLine("#v1.1");
		for (int i = 0; i < HEADER_CSV.length; i++) {
			csv.setContents(i, 0, HEADER_CSV[i]);
		}

		// Row 0 holds the headers in both tables, so data rows start at 1 and y keeps HTML and CSV
		// rows aligned. Types appear in enum declaration order.
		int y = 1;
		for (RecapitulativeStatementType type : RecapitulativeStatementType.values()) {
			BigDecimalIDSummer<String> idSummer = idSummerArray[type.ordinal()];
			for (Map.Entry<String, BigDecimal> entry : idSummer) {
				// The key is split into a two-character country prefix and the rest, so substring
				// throws on any key shorter than two characters.
				String country = entry.getKey().substring(0, 2);
				String vatid = entry.getKey().substring(2);
				BigDecimal amount = entry.getValue();
				// longValue drops the fraction toward zero instead of rounding: 1234.99 becomes
				// "1234" and -5.70 becomes "-5".
				String amountRounded = String.valueOf(amount.longValue());
				htmlTable.setContents(0, y, country);
				htmlTable.setContents(1, y, vatid);
				htmlTable.setContents(2, y, amountRounded);
				htmlTable.setAlign(2, y, "right");
				htmlTable.setContents(3, y, type.toString());
				csv.setContents(0, y, country);
				csv.setContents(1, y, vatid);
				csv.setContents(2, y, amountRounded);
				// HTML shows the type's toString, while the CSV uses toCsvValue.
				csv.setContents(3, y, type.toCsvValue());
				y++;
			}
		}

		String journalCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n"
				+ "h1 { }\n"
				+ "h3 { }\n"
				+ "th { background-color:#e0e0e0; }\n"
				+ ".amount { font-family:monospace; white-space:nowrap; }";

		String journalCssPrint = ".noprint { display:none; }";

		html.setTitle(TextPool.getString("htmlTitleRecapStmt"));
		html.addStyleSheet(null, journalCss);
		html.addStyleSheet("print", journalCssPrint);
		html.addElement(HtmlContentsHelper.createPrintIcon(html));
		html.addElement("h1", null, null, null, TextPool.getString("htmlTitleRecapStmt"));
		html.addElement("h3", null, null, null, timeFrameText);
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();
		html.addElement(htmlTable);
		html.addLineBreak();
		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));

		// The CSV is attached as a link inside a paragraph with class noprint, which the print
		// stylesheet hides.
		html.addElement(CsvUtilities.getCsvLink(csv,
				"p", "noprint",
				TextPool.getString("htmlTextLinkToRecapStmtCsv"),
				TextPool.getString("filenameRecapStmt"),
				Charset.forName("ISO-8859-15")));

		TransferBundle bundle = new TransferBundle();
		bundle.putData(RESULT_HTML_DATA, html);
		return bundle;
	}

	private boolean selectReceipt(AbstractReceipt r) {
		// The null check on the info runs before work reads it, and && short-circuits on the first
		// failing condition.
		return timeFrame.isInTimeFrame(r.getDate()) && (r.getRecapitulativeStatementInfo() != null) && r.isEligibleForCalculation();
	}
}
