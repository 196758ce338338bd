package de.fenbebex.eur.kernels;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.builder.ReceiptTableBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptWalker;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlLink;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.output.FileWriterWithEncoding;

/**
 * Creates a list of all depreciation pools contained in the dataCenter and of
 * all entries within a pool. The html output lists all receipt that where made
 * within one business year.
 *
 */
public class KernelPoolList extends AbstractKernel<TransferBundle> {

	/**
	 * The transfer object contains the html representation of the pool list under
	 * this key.
	 */
	public static final String RESULT_HTML_DATA = "htmldata";
	/**
	 * The transfer object contains the csv representation of the pool list under
	 * this key.
	 */
	public static final String RESULT_CSV_DATA = "csvdata";
	/**
	 * The transfer object contains the result map under this key.
	 */
	public static final String RESULT_RESULT_MAP = "resultmap";

	/**
	 * The poolManager that contains the deprecition pools of the dataCenter
	 * corresponding to the business year
	 */
	private final PoolManager poolManager;

	/**
	 * Set this to true if test data is generated, this activaties the creation of
	 * the result map ({@link #resultMap}).
	 */
	private final boolean createTestData;

	/**
	 * The result of the depreciation calculation given for each item in the pool
	 * list. This object is accessible from the outside, used to perform unit
	 * tests.
	 */
	@SuppressFBWarnings(value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
	public static class DepreciationResult {
		/**
		 * The value of the receipt at the start of the business year.
		 */
		public BigDecimal valueAtStartOfYear;
		/**
		 * The value depreciated in the business year.
		 */
		public BigDecimal valueDepreciatedThisYear;
		/**
		 * The value of the receipt at the end of the business year.
		 */
		public BigDecimal valueAtEndOfYear;

		/**
		 * Creates a new depreciation result
		 *
		 * @param valueAtStartOfYear
		 *            The value of the receipt at the start of the business year
		 * @param valueDepreciatedThisYear
		 *            The value depreciated in the business year
		 * @param valueAtEndOfYear
		 *            The value of the receipt at the end of the business year
		 */
		public DepreciationResult(final BigDecimal valueAtStartOfYear, final BigDecimal valueDepreciatedThisYear,
				final BigDecimal valueAtEndOfYear) {
			super();
			this.valueAtStartOfYear = valueAtStartOfYear;
			this.valueDepreciatedThisYear = valueDepreciatedThisYear;
			this.valueAtEndOfYear = valueAtEndOfYear;
		}

	}

	/**
	 * Whether or not to expand the pool
	 */
	private boolean expandPools = true;

	/**
	 * The result map contains the result of the depreciation calculation for each
	 * item. This map is generated only if the boolean {@link #createTestData} is
	 * set to true. This map may be used for unit tests.
	 */
	private Map<Integer, DepreciationResult> resultMap;

	/**
	 * The current localization setting for report output.
	 */
	private final LocalizationManager reportLocalization;

	/**
	 * The dataCenter in which the depreciation pools are to be found
	 */
	private final DataCenter dataCenter;

	/**
	 * Whether and how to display parts of the receipt
	 */
	private final Set<ReceiptOutputOptions> receiptOutputOptions;

	/**
	 * Constructor
	 *
	 * @param poolManager
	 *            The poolManager that contains the depreciation pools
	 * @param dataCenter
	 *            The dataCenter that contains the depreciation pools
	 * @param receiptOutputOptions
	 *            Whether and how to display parts of the receipt
	 * @param expandPools
	 *            Whether or not to expand the pool
	 * @param createTestData
	 *            This is set to true if the result map is containing valid data.
	 */
	public KernelPoolList(final PoolManager poolManager, final DataCenter dataCenter,
			final Set<ReceiptOutputOptions> receiptOutputOptions, final boolean expandPools,
			final boolean createTestData) {
		super();
		this.poolManager = poolManager;
		this.dataCenter = dataCenter;
		this.receiptOutputOptions = receiptOutputOptions;
		this.expandPools = expandPools;
		this.createTestData = createTestData;

		if (createTestData) {
			resultMap = new HashMap<>();
		}

		reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
	}

	/**
	 * Creates a list of all depreciation pools within the dataCenter, and of all
	 * receipts contained in each pool. The data is stored in a transfer object
	 * provided to the caller. For each pool the entries are listed, a summary of
	 * start values, depreciations this year, final removals and end value is
	 * contained as well.
	 *
	 * @return the transfer object containing the result of the work. Stored under
	 *         the keys {@link #RESULT_HTML_DATA}, {@link #RESULT_CSV_DATA},
	 *         {@link #RESULT_RESULT_MAP} (only if a result map was created).
	 */
	@Override
	public TransferBundle work() {
		// Receipts are collected first so that one pass can build both the per-pool detail tables
		// and the summary rows in the same order; the order of pools follows the order of years
		// returned by the pool manager.
		final List<AbstractReceipt> receiptsToProcess = new ArrayList<>();
		// add all pools to work
		final List<BusinessYear> yearsWithNewPools = poolManager.getContainedYears();
		for (final BusinessYear year : yearsWithNewPools) {
			receiptsToProcess.add(poolManager.getDepreciationPoolForYear(year));
		}

		// create output
		String poolCss = """
				body { font-family:Verdana,Arial,Helvetia,sans-serif; }
				h1 { }
				h3 { }
				table.fullwidth { width:100%; }
				td.general_label { font-weight:bold; font-size:90%; }
				td.general_contents { font-size:90%; }
				th { background-color:#e0e0e0; font-size:90%; }
				tr.row_even { background-color:#f0f0f0; font-size:90%; }
				tr.row_odd { background-color:#ffffff; font-size:90%; }
				.deleted { text-decoration:line-through; }
				.totalPaid { display:none; }
				.totalUnpaid { display:none; }
				.minitable { font-size:90%; }
				td.leftcell { border-right:solid 1px black; }
				td.rightcell { }
				td.midcell { border-right:solid 1px black; }
				td.expired { border-top:solid 1px black; border-bottom:solid 1px black; }
				td.total { font-weight:bold; font-size:90%; }
				.amount { font-family:monospace; white-space:nowrap; text-align:right; }""";
		final String poolCssPrint = """
				.noprint { display:none; }
				""";

		final String title = TextPool.getString("htmlTitlePoolList") + " " + dataCenter.getBusinessYear();
		final HtmlContext html = new HtmlContext();
		HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
		HtmlContentsHelper.addCopyToClipboard(html, "number");
		html.setTitle(title);
		html.addStyleSheet(null, poolCss);
		html.addStyleSheet("print", poolCssPrint);
		html.addElement(createSettingsBox(html));
		html.addElement(HtmlContentsHelper.createPrintIcon(html));
		html.addElement("h1", null, null, null, title);
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();

		final BusinessYear businessYear = dataCenter.getBusinessYear();

		final String[] COLUMNS_POOL_LIST = TextPool.getArray("COLUMNS_POOL_LIST");
		final HtmlTable htmlTable = new HtmlTable(html);
		final CsvTable csvTable = new CsvTable();
		CsvSettingsManager.applyCsvSettings(csvTable);
		htmlTable.addCssClass("fullwidth");
		htmlTable.setBorder("1px solid black");
		htmlTable.setCellspacing("0px");
		htmlTable.setRowAsHeader(0, true);
		for (int i = 0; i < COLUMNS_POOL_LIST.length; i++) {
			htmlTable.setContents(i, 0, COLUMNS_POOL_LIST[i]);
			htmlTable.setHeadline(i, 0, true);
			csvTable.setContents(i, 0, COLUMNS_POOL_LIST[i]);
		}

		int y = 1;
		BigDecimal totalAmountDepreciated = EurConstants.ZERO;
		BigDecimal totalValueAtStartOfYear = EurConstants.ZERO;
		BigDecimal totalAmountRemoved = EurConstants.ZERO;
		BigDecimal totalValueAtEndOfYear = EurConstants.ZERO;

		for (final Receipt r : receiptsToProcess) {
			// The cast always succeeds here because the list is filled only with pools from the
			// pool manager.
			final DepreciationPool pool = (DepreciationPool) r;

			// Expanding a pool only adds its detail table above the summary; the summary row for
			// the pool is written either way.
			if (expandPools) {
				html.addElement("h3", null, null, null, pool.toString());

				// print the pool data (via walker)
				final ReceiptWalker walker = new ReceiptWalker(pool.getReceiptList());
				final ReceiptTableBuilder builder = new ReceiptTableBuilder.Builder(html, reportLocalization,
						businessYear).withReceiptOutputOptions(receiptOutputOptions).build();
				walker.addReceiptProcessor(builder);
				walker.run();
				final HtmlTable table = builder.getResult();
				table.addCssClass("fullwidth");

				html.addElement(table);
			}

			// Row numbering starts at 1 because row 0 holds the column headings, so the first pool
			// gets "row_odd".
			if (y % 2 == 0) {
				htmlTable.setRowCssClass(y, "row_even");
			} else {
				htmlTable.setRowCssClass(y, "row_odd");
			}

			// get calculated data
			final DepreciationInfoRecord info = r.getDepreciationStrategy().getInfoRecord(businessYear);
			if (info != null) {
				final BigDecimal valueAtStartOfYear = info.getAmountStartOfYear();
				final BigDecimal valueDepreciatedThisYear = info.getDepreciation();
				final BigDecimal valueAtEndOfYear = info.getAmountEndOfYear();

				// write the result to the map
				if (createTestData) {
					final DepreciationResult dr = new DepreciationResult(valueAtStartOfYear, valueDepreciatedThisYear,
							valueAtEndOfYear);
					// Keyed by receipt number, so two pools with the same number would leave only
					// the later result in the map.
					resultMap.put(r.getNumber(), dr);
				}

				// A pool is in its final year when its strategy does not depreciate it in the
				// following year; its depreciation then counts as a removal rather than as regular
				// depreciation.
				final boolean isFinalDepreciationYear = !r.getDepreciationStrategy()
						.isDepreciatedInYear(businessYear.followingYear());
				// add to totals
				if (isFinalDepreciationYear) {
					totalAmountRemoved = totalAmountRemoved.add(valueDepreciatedThisYear);
				} else {
					totalAmountDepreciated = totalAmountDepreciated.add(valueDepreciatedThisYear);
				}
				// Start and end values are summed for every pool with an info record, whether or
				// not it is in its final year.
				totalValueAtStartOfYear = totalValueAtStartOfYear.add(valueAtStartOfYear);
				totalValueAtEndOfYear = totalValueAtEndOfYear.add(valueAtEndOfYear);

				// write data to data cells
				String csvContents;
				// Column positions follow the order of the COLUMNS_POOL_LIST headings: year,
				// amount excluding tax, start value, depreciation, removal and end value. Any
				// extra heading gets empty cells through the default branch.
				for (int x = 0; x < COLUMNS_POOL_LIST.length; x++) {
					switch (x) {
					case 0:
						// The year column shows the year of the pool's date only, not the full
						// date.
						htmlTable.setContents(x, y, Integer.toString(r.getDate().getYear()));
						csvContents = Integer.toString(r.getDate().getYear());
						htmlTable.setAlign(x, y, "right");
						break;
					case 1:
						htmlTable.setContents(x, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization,
								(BigDecimal) r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX)));
						csvContents = CsvSettingsManager
								.numberToCsvString((BigDecimal) r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));
						htmlTable.setCssClass(x, y, "amount");
						break;
					case 2:
						htmlTable.setContents(x, y,
								HtmlContentsHelper.createHtmlElementForValue(reportLocalization, valueAtStartOfYear));
						csvContents = CsvSettingsManager.numberToCsvString(valueAtStartOfYear);
						htmlTable.setCssClass(x, y, "amount");
						break;
					case 3:
						// Columns 3 and 4 are mutually exclusive: a value appears in the
						// depreciation column or in the removal column, matching how the totals
						// are split.
						if (isFinalDepreciationYear) {
							htmlTable.setContents(x, y, "");
						} else {
							htmlTable.setContents(x, y,
									HtmlContentsHelper.createHtmlElementForValue(reportLocalization, valueDepreciatedThisYear));
						}
						csvContents = isFinalDepreciationYear ? "" : CsvSettingsManager.numberToCsvString(valueDepreciatedThisYear);
						htmlTable.setCssClass(x, y, "amount");
						break;
					case 4:
						if (isFinalDepreciationYear) {
							htmlTable.setContents(x, y,
									HtmlContentsHelper.createHtmlElementForValue(reportLocalization, valueDepreciatedThisYear));
						} else {
							htmlTable.setContents(x, y, "");
						}
						csvContents = isFinalDepreciationYear ? CsvSettingsManager.numberToCsvString(valueDepreciatedThisYear) : "";
						htmlTable.setCssClass(x, y, "amount");
						break;
					case 5:
						htmlTable.setContents(x, y,
								HtmlContentsHelper.createHtmlElementForValue(reportLocalization, valueAtEndOfYear));
						csvContents = CsvSettingsManager.numberToCsvString(valueAtEndOfYear);
						htmlTable.setCssClass(x, y, "amount");
						break;
					default:
						htmlTable.setContents(x, y, "");
						csvContents = "";
						break;
					}
					// Styles are applied per cell so the "deleted" strike-through from the
					// stylesheet covers the whole row.
					if (r.isDeleted()) {
						htmlTable.addCssClass(x, y, "deleted");
					}
					if (r.isPaid()) {
						htmlTable.addCssClass(x, y, "unpaid");
					}
					htmlTable.setVAlign(x, y, "top");

					csvTable.setContents(x, y, csvContents);
				}
			}

			y++;
		}

		// The totals row is the row after the last pool, so it also follows any empty rows left by
		// pools without info records. Columns 0 and 1 stay empty there, and nothing is written to
		// the csv table for this row.
		htmlTable.setContents(2, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalValueAtStartOfYear));
		htmlTable.setContents(3, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalAmountDepreciated));
		htmlTable.setContents(4, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalAmountRemoved));
		htmlTable.setContents(5, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalValueAtEndOfYear));
		for (int x = 2; x <= 5; x++) {
			htmlTable.setAlign(x, y, "right");
			htmlTable.setNoWrap(x, y, true);
			htmlTable.setCssClass(x, y, "total");
			htmlTable.addCssClass(x, y, "amount");
		}

		html.addElement("h3", null, null, null, TextPool.getString("htmlTextSummary"));
		html.addElement(htmlTable);

		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));

		FileWriterWithEncoding writer = null;
		try {
			// The csv file gets a date prefix, and the link uses only the bare file name, so it
			// resolves only when the html is opened from the same temporary directory.
			final File file = File.createTempFile(LocalDate.now().toString() + "_eur_receipts", ".csv");
			// The file is removed when the JVM exits, so the link works only while the program is
			// running.
			file.deleteOnExit();
			HtmlView.addLinkedFile(file);
			writer = new FileWriterWithEncoding(file, StandardCharsets.UTF_8);
			writer.write(csvTable.toCsvString().toString());
			writer.flush();

			final HtmlLink link = new HtmlLink(file.getName());
			link.addHtmlElement(new HtmlText(TextPool.getString("htmlTextLinkToCsv")));
			final HtmlContainer linkContainer = new HtmlContainer("p");
			linkContainer.addCssClass("noprint");
			linkContainer.addHtmlElement(link);

			html.addElement(linkContainer);
		} catch (final IOException e1) {
			// When writing fails the report is still returned, only without the csv link.
			LoggingManager.logException(getClass(), e1);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (final IOException e2) {
					LoggingManager.logException(getClass(), e2);
				}
			}
		}

		// create the transfer object and fill with data
		final TransferBundle bundle = new TransferBundle();
		bundle.putData(RESULT_HTML_DATA, html);
		bundle.putData(RESULT_CSV_DATA, csvTable);
		// The result map exists only when createTestData is set; otherwise the key is absent from
		// the bundle.
		if (createTestData) {
			bundle.putData(RESULT_RESULT_MAP, resultMap);
		}

		return bundle;
	}

	/**
	 * Creates the settings box with the options box display parts of the receipts
	 *
	 * @param html
	 *            The html context to use
	 *
	 * @return the box
	 */
	private CollapsibleBox createSettingsBox(final HtmlContext html) {
		// The deleted switch and the display settings form are placed inside the collapsible
		// settings box that sits at the top of the report.
		final CollapsibleBox box = HtmlContentsHelper.createSettingsBox(html);
		box.addHtmlElement(HtmlContentsHelper.addSwitchDeleted(html));
		box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(html));
		return box;
	}

}
