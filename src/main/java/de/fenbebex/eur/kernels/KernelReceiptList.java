/*
 * Produces the receipt list report. work sets up an HTML page with scripts, localization, a
 * settings box and headings, and registers the receipt filters chosen by the constructor flags. It
 * then calls addTableForAccount once per filtered account, or once with a null account for all
 * accounts. Each call collects the time frame's receipts from receipt groups and pools, narrows
 * and sorts them, and runs them through a ReceiptWalker that feeds one HTML table builder and two
 * CSV builders in one pass. The page is returned under RESULT_HTML_DATA, and the CSV tables appear
 * only as download links on it.
 */
package de.fenbebex.eur.kernels;

import com.google.gson.reflect.TypeToken;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.CsvUtilities;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.builder.CsvReceiptListBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptTableBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptWalker;
import de.fenbebex.eur.receipt.builder.SplitReceiptOutputType;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.filter.ReceiptFilter;
import de.fenbebex.eur.receipt.filter.ReceiptFilterAccountsList;
import de.fenbebex.eur.receipt.filter.ReceiptFilterNotDeleted;
import de.fenbebex.eur.receipt.filter.ReceiptFilterPaid;
import de.fenbebex.eur.receipt.filter.ReceiptListFilter;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.eur.test.Testable;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.TransferBundle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KernelReceiptList extends AbstractKernel<TransferBundle> implements Testable<Map<Integer,List<String>>>{

	public static final String RESULT_HTML_DATA = "htmldata";

	public static final String RESULT_CSV_DATA = "csvdata";

	private final ReceiptGroupManager receiptGroupManager;

	private final PoolManager poolManager;

	private final TimeFrame timeFrame;

	private final String timeFrameText;

	private final List<BookingAccount> accFilter;

	private final ReceiptComparator receiptComparator;

	/**
	 * Built up in work before any table is created and shared by every table of that run.
	 */
	private final List<ReceiptFilter> receiptFilters = new ArrayList<ReceiptFilter>();

	private final boolean showHistoryDateEntered;

	private final boolean showHistoryDateLastChanged;

	private final Set<ReceiptOutputOptions> receiptOutputOptions;

	private final boolean sortAccountFiltered;

	private final DataCenter dataCenter;

	private final BusinessYear businessYear;

    /**
     * Keyed by account number, with -1 for the combined table. A later table for the same number
     * replaces the earlier entry.
     */
    private final Map<Integer, List<String>> testableResult = new HashMap<Integer, List<String>>();

	private final boolean includeUnpaidReceipts;

	private final boolean includeDeletedReceipts;

	/**
	 * accFilter may be null, meaning no account restriction. receiptComparator may be null, which
	 * leaves receipts unsorted.
	 */
	public KernelReceiptList(
			DataCenter dataCenter,
			TimeFrame timeFrame,
			String timeFrameText,
			Set<ReceiptOutputOptions> receiptOutputOptions,
			List<BookingAccount> accFilter,
			boolean sortAccountFiltered,
			ReceiptComparator receiptComparator,
			boolean showHistoryDateEntered,
			boolean showHistoryDateLastChanged,
			boolean includeDeletedReceipts,
			boolean includeUnpaidReceipts) {
		this.dataCenter = dataCenter;
		this.receiptOutputOptions = receiptOutputOptions;
		this.businessYear = dataCenter.getBusinessYear();
		this.receiptGroupManager = dataCenter.getReceiptGroupManager();
		this.poolManager = dataCenter.getPoolManager();
		this.timeFrame = timeFrame;
		this.timeFrameText = timeFrameText;
		this.accFilter = accFilter;
		this.sortAccountFiltered = sortAccountFiltered;
		this.receiptComparator = receiptComparator;
		this.showHistoryDateEntered = showHistoryDateEntered;
		this.showHistoryDateLastChanged = showHistoryDateLastChanged;
		this.includeDeletedReceipts = includeDeletedReceipts;
		this.includeUnpaidReceipts = includeUnpaidReceipts;
	}

	@Override
	public TransferBundle work() {
		String journalCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n"
				+ "h1 { }\n"
				+ "h3 { }\n";

		String journalCssPrint = ".noprint { display:none; }";

		HtmlContext html = new HtmlContext();
		html.addJavaScriptLib("jQuery");
		html.addJavaScriptLib("OutputNumbers");

		LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);

		HtmlContentsHelper.addCopyToClipboard(html, "number");

		html.addElement(createSettingsBox(html));
		html.addElement(HtmlContentsHelper.createPrintIcon(html));
		html.setTitle(TextPool.getString("htmlTitleReceiptList"));
		html.addStyleSheet(null, journalCss);
		html.addStyleSheet("print", journalCssPrint);
		html.addElement("h1", null, null, null, TextPool.getString("htmlTitleReceiptList"));
		html.addElement("h3", null, null, null, timeFrameText);
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();
		html.addElement(HtmlContentsHelper.createNoScriptBlock(html));
		// Filters are added only for restrictions actually requested. With no account list and
		// both include flags set, the list stays empty and filtering is skipped later.
		if (accFilter != null) {
			receiptFilters.add(new ReceiptFilterAccountsList(accFilter));
		}
		if (!includeDeletedReceipts) {
			receiptFilters.add(new ReceiptFilterNotDeleted());
		}
		if (!includeUnpaidReceipts) {
			receiptFilters.add(new ReceiptFilterPaid());
		}
		// With an account list and sortAccountFiltered set, each account gets its own heading,
		// table and CSV links. Otherwise one combined table is built with a null account, still
		// limited to the listed accounts by the filter above.
		if ((accFilter != null) && sortAccountFiltered) {
			for (Account account : accFilter) {
				addTableForAccount(html, account);
			}
		} else {
			addTableForAccount(html, null);
		}

		TransferBundle bundle = new TransferBundle();
		bundle.putData(RESULT_HTML_DATA, html);
		return bundle;
	}

	private CollapsibleBox createSettingsBox(HtmlContext htmlContext) {
		CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
		box.addHtmlElement(HtmlContentsHelper.addSwitchDeleted(htmlContext));
		box.addHtmlElement(HtmlContentsHelper.addSwitchUnpaid(htmlContext));
		box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
		return box;
	}

	private void addTableForAccount(HtmlContext html, Account account) {
		// -1 marks the combined table: it skips the per-account removal step and serves as its key
		// in testableResult.
		int accountNumber = -1;
		if (account != null) {
			accountNumber = account.getAccountNumber();
		}

		// receipts will be filtered in this kernel, so initialize
		List<AbstractReceipt> receiptsToProcess = receiptGroupManager.getReceiptCollectionByTimeFrame(timeFrame);
		// Pool receipts in the time frame are appended to the group receipts, so one list holds
		// both.
		receiptsToProcess.addAll(poolManager.getReceiptCollectionByTimeFrame(timeFrame));

		// For a single-account table, receipts that do not add to that booking account are removed
		// through the iterator, which avoids a ConcurrentModificationException while looping.
		if ((account != null) && (accountNumber >= 0)){
			for (Iterator<AbstractReceipt> i = receiptsToProcess.iterator(); i.hasNext();) {
				Receipt r = i.next();
				if (!r.addsToBookingAccount(accountNumber)) {
					i.remove();
				}
			}
		}

		// Filtering returns a list that replaces the current one. Sorting runs afterwards, so only
		// the kept receipts are ordered.
		if (!receiptFilters.isEmpty()) {
			receiptsToProcess = ReceiptListFilter.filterReceiptList(receiptsToProcess, receiptFilters);
		}
		if (receiptComparator != null) {
			Collections.sort(receiptsToProcess, receiptComparator);
		}

		html.addElement("h4", null, null, null,
				(account == null ?
						TextPool.getString("htmlTextAccountFilterAllAccounts") :
							TextPool.getString("htmlTextAccountFilterSingleAccount") + account.toString()));

		// The summary is always shown. The two history date columns are added only when their
		// flags are set.
		EnumSet<ReceiptTableBuilder.ReceiptTableOutputOptions> optionsSet = EnumSet.of(ReceiptTableBuilder.ReceiptTableOutputOptions.SHOW_SUMMARY);

		if (showHistoryDateEntered) {
			optionsSet.add(ReceiptTableBuilder.ReceiptTableOutputOptions.SHOW_DATE_ENTERED);
		}
		if (showHistoryDateLastChanged) {
			optionsSet.add(ReceiptTableBuilder.ReceiptTableOutputOptions.SHOW_DATE_LAST_CHANGED);
		}

		// The walker passes each receipt of the final list to every registered processor, so the
		// HTML table and both CSV variants see the same receipts in the same order.
		ReceiptWalker walker = new ReceiptWalker(receiptsToProcess);

		LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		LocalizationManager csvLocalization = LocalizationManagerFactory.getCsvLocalization(dataCenter);
		ReceiptTableBuilder htmlBuilder = new ReceiptTableBuilder.Builder(html, reportLocalization, businessYear)
			.withAccountFilter(account)
			.withTableOutputOptions(optionsSet)
			.withReceiptOutputOptions(receiptOutputOptions)
			.build();

		// The two CSV builders differ only in how split receipts are written, SHORT or LONG, and
		// both use the CSV localization rather than the report one.
		CsvReceiptListBuilder csvBuilderSplitReceiptsShort = new CsvReceiptListBuilder(csvLocalization, businessYear, account, true, SplitReceiptOutputType.SHORT);
		CsvReceiptListBuilder csvBuilderSplitReceiptsLong = new CsvReceiptListBuilder(csvLocalization, businessYear, account, true, SplitReceiptOutputType.LONG);

		walker.addReceiptProcessor(htmlBuilder);
		walker.addReceiptProcessor(csvBuilderSplitReceiptsShort);
		walker.addReceiptProcessor(csvBuilderSplitReceiptsLong);

		// Results are read only after run, once the processors have seen all receipts.
		walker.run();

		HtmlTable table = htmlBuilder.getResult();
		html.addElement(table);

		// For testing code
		testableResult.put(Integer.valueOf(accountNumber), table.getTestableResult());

		CsvTable csvTableSplitReceiptsShort = csvBuilderSplitReceiptsShort.getResult();
		// CSV settings are applied to each table after it is built and before it becomes a link.
		CsvSettingsManager.applyCsvSettings(csvTableSplitReceiptsShort);

		CsvTable csvTableSplitReceiptsLong = csvBuilderSplitReceiptsLong.getResult();
		CsvSettingsManager.applyCsvSettings(csvTableSplitReceiptsLong);

		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));

		html.addElement(getCsvLink(csvTableSplitReceiptsShort,
				TextPool.getString("htmlTextLinkToCsvSplitReceiptsShort"),
				TextPool.getString("filenameReceiptListShort")));
		html.addElement(getCsvLink(csvTableSplitReceiptsLong,
				TextPool.getString("htmlTextLinkToCsvSplitReceiptsLong"),
				TextPool.getString("filenameReceiptListLong")));
	}

	/**
	 * Wraps the link in a paragraph. If CsvUtilities returns no link, null is returned instead of
	 * an empty paragraph.
	 */
	private HtmlBodyElement getCsvLink(CsvTable csvTable, String linktext, String filename) {
		HtmlBodyElement csvlink = CsvUtilities.getCsvLink(
				csvTable, "span", "noprint",
				linktext, filename);
		HtmlContainer result = null;
		if (csvlink != null) {
			result = new HtmlContainer("p");
			result.addHtmlElement(csvlink);
		}
		return result;
	}

	// Methods for Testable

	@Override
	public Type getTestableResultType() {
        // The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
        // lose, so Gson can rebuild the result with its key and element types.
        return new TypeToken<HashMap<Integer, List<String>>>() {}.getType();
	}

	@Override
	public Map<Integer, List<String>> getTestableResult() {
		// Returns the live map, which holds entries only after work has run.
		return testableResult;
	}
}
