/*
 * Builds the yearly depreciation report as an HTML document, plus one CSV file per booking
 * account. work() picks the receipts that are depreciated in the data center's business year and
 * groups each one under a single booking account. It then calls createDepreciationListForAccount
 * once per account, in ascending account order; each call renders one table, writes its CSV copy
 * and stores the account's column totals in summaryMap. createSummaryTable then reads summaryMap
 * to render one row per account and a grand total row, so it must run after all account tables.
 * Results go into a TransferBundle, and with test data enabled the per-receipt figures are also
 * kept in resultMap.
 */
package de.fenbebex.eur.kernels;

import com.google.gson.reflect.TypeToken;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.DepreciationSorter;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.formatter.ValueAddedFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueAtEndOfYearFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueAtStartOfYearFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueDepreciationFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueExpiresFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueExtraDepreciationFormatter;
import de.fenbebex.eur.depreciation.formatter.ValueInvestmentFormatter;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.builder.AmountSummer;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDescriptionFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptElementFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.eur.test.Testable;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlFactory;
import de.fenbebex.htmltools.HtmlLink;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.CollectionUtils;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.TransferBundle;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.io.output.FileWriterWithEncoding;

/**
 * This is the "kernel" for the creation of the output to display the
 * depreciation list in HTML format.
 * 
 * @see TransferBundle
 *
 */
public class KernelDepreciationList extends AbstractKernel<TransferBundle> implements Testable<Map<Integer, KernelDepreciationList.DepreciationResult>>{
	
	/**
	 * The key to access the {@link HtmlContext} with the formatted depreciation list
	 * from the {@link TransferBundle} that is the result of this kernel.
	 */
	public static final String RESULT_HTML_DATA = "htmldata";
	
	/**
	 * The key to access the {@link Map} with the calculated depreciations
	 * from the {@link TransferBundle} that is the result of this kernel.
	 */
	public static final String RESULT_RESULT_MAP = "resultmap";
	
	/**
	 * Taken from the data center in the constructor; work() asks it for the receipts of the
	 * business year's time frame.
	 */
	private final ReceiptGroupManager receiptGroupManager;
	/**
	 * Optional; when null, each account's receipts keep the order in which work() collected them.
	 */
	private final DepreciationSorter sorter;
	
	/**
	 * Simple class to hold the result of the depreciation calculation for one receipt.
	 */
	@SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
	public static class DepreciationResult{		
		/** the value at the start of the business year */
		public BigDecimal valueAtStartOfYear;
		/** the value depreciated in this business year */
		public BigDecimal valueDepreciatedThisYear;
		/** the value that was added in this business year */
		public BigDecimal valueAddedThisYear;
		/** the value that was removed from this receipt (in this business year) */
		public BigDecimal valueExpiredThisYear;
		/** the value at the end of the business year after depreciation */
		public BigDecimal valueAtEndOfYear;
		
		/**
		 * The constructor.
		 * 
		 * @param valueAtStartOfYear the value at the start of the business year
		 * @param valueAddedThisYear the value that was added in this business year
		 * @param valueDepreciatedThisYear the value depreciated in this business year
		 * @param valueExpiredThisYear the value that was removed in this business year
		 * @param valueAtEndOfYear the value at the end of the business year after depreciation
		 */
		public DepreciationResult(BigDecimal valueAtStartOfYear, BigDecimal valueAddedThisYear, BigDecimal valueDepreciatedThisYear, BigDecimal valueExpiredThisYear,  BigDecimal valueAtEndOfYear) {
			// The parameter order differs from the field order, since added comes second, so
			// callers must pass start, added, depreciated, expired, end.
			this.valueAtStartOfYear = valueAtStartOfYear;
			this.valueAddedThisYear = valueAddedThisYear;
			this.valueDepreciatedThisYear = valueDepreciatedThisYear;
			this.valueExpiredThisYear = valueExpiredThisYear;
			this.valueAtEndOfYear = valueAtEndOfYear;
		}


		/**
		 * Combines only the end, start and depreciated values, the same fields equals compares, so
		 * equal objects get equal hash codes; a null field counts as 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((valueAtEndOfYear == null) ? 0 : valueAtEndOfYear.hashCode());
			result = prime * result + ((valueAtStartOfYear == null) ? 0 : valueAtStartOfYear.hashCode());
			result = prime * result + ((valueDepreciatedThisYear == null) ? 0 : valueDepreciatedThisYear.hashCode());
			return result;
		}


		/**
		 * Two results are equal when their start, depreciated and end values match by
		 * BigDecimal.equals, which also compares scale, so 1.0 and 1.00 differ; the added and
		 * expired values are not compared.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DepreciationResult other = (DepreciationResult) obj;
			if (valueAtEndOfYear == null) {
				if (other.valueAtEndOfYear != null)
					return false;
			} else if (!valueAtEndOfYear.equals(other.valueAtEndOfYear))
				return false;
			if (valueAtStartOfYear == null) {
				if (other.valueAtStartOfYear != null)
					return false;
			} else if (!valueAtStartOfYear.equals(other.valueAtStartOfYear))
				return false;
			if (valueDepreciatedThisYear == null) {
				if (other.valueDepreciatedThisYear != null)
					return false;
			} else if (!valueDepreciatedThisYear.equals(other.valueDepreciatedThisYear))
				return false;
			return true;
		}		
		
	}
	
	/**
	 * Holds seven running totals for one account, or for all accounts in the grand total; the
	 * fields start as null, so every setter must be called before add or createSummaryRow reads
	 * them.
	 */
	private static class Summary{
		private AmountSummer totalInvestment;
		private AmountSummer totalAmountDepreciated;
		private AmountSummer totalAmountNewItems;
		private AmountSummer totalExtraDepreciation;
		private AmountSummer totalValueAtStartOfYear;
		private AmountSummer totalAmountRemoved;
		private AmountSummer totalValueAtEndOfYear;
		
		public void setTotalInvestment(AmountSummer totalInvestment) {
			this.totalInvestment = totalInvestment;
		}
		public AmountSummer getTotalInvestment() {
			return totalInvestment;
		}
		public AmountSummer getTotalAmountDepreciated() {
			return totalAmountDepreciated;
		}
		public void setTotalAmountDepreciated(AmountSummer totalAmountDepreciated) {
			this.totalAmountDepreciated = totalAmountDepreciated;
		}
		public AmountSummer getTotalExtraDepreciation() {
			return totalExtraDepreciation;
		}
		public void setTotalExtraDepreciation(AmountSummer totalExtraDepreciation) {
			this.totalExtraDepreciation = totalExtraDepreciation;
		}
		public AmountSummer getTotalValueAtStartOfYear() {
			return totalValueAtStartOfYear;
		}
		public void setTotalValueAtStartOfYear(AmountSummer totalValueAtStartOfYear) {
			this.totalValueAtStartOfYear = totalValueAtStartOfYear;
		}
		public AmountSummer getTotalAmountRemoved() {
			return totalAmountRemoved;
		}
		public void setTotalAmountRemoved(AmountSummer totalAmountRemoved) {
			this.totalAmountRemoved = totalAmountRemoved;
		}
		public AmountSummer getTotalValueAtEndOfYear() {
			return totalValueAtEndOfYear;
		}
		public void setTotalValueAtEndOfYear(AmountSummer totalValueAtEndOfYear) {
			this.totalValueAtEndOfYear = totalValueAtEndOfYear;
		}
		
		public AmountSummer getTotalAmountNewItems() {
			return totalAmountNewItems;
		}
		public void setTotalAmountNewItems(AmountSummer totalAmountNewItems) {
			this.totalAmountNewItems = totalAmountNewItems;
		}
		
		/**
		 * Adds each total of the given summary into the matching total of this one, so both
		 * summaries need all seven summers set; createSummaryTable uses it to build the grand
		 * total from the per-account summaries.
		 */
		public void add(Summary summary) {
			totalInvestment.add(summary.getTotalInvestment().getTotal());
			totalAmountDepreciated.add(summary.getTotalAmountDepreciated().getTotal());
			totalAmountNewItems.add(summary.getTotalAmountNewItems().getTotal());
			totalExtraDepreciation.add(summary.getTotalExtraDepreciation().getTotal());
			totalValueAtStartOfYear.add(summary.getTotalValueAtStartOfYear().getTotal());
			totalAmountRemoved.add(summary.getTotalAmountRemoved().getTotal());
			totalValueAtEndOfYear.add(summary.getTotalValueAtEndOfYear().getTotal());
		}
		
	}
	
	/**
	 * Filled by createDepreciationListForAccount with one entry per account number and read by
	 * createSummaryTable; a second entry for the same account would replace the first.
	 */
	private final Map<Integer, Summary> summaryMap = new HashMap<>();
	
	/**
	 * When true, resultMap is created and filled with one DepreciationResult per receipt number.
	 */
	private final boolean createTestData;
	/**
	 * Stays null unless createTestData is true; it is keyed by receipt number, so a later receipt
	 * with the same number replaces an earlier one.
	 */
	private Map<Integer, DepreciationResult> resultMap;
	
	/**
	 * Alignment per column index of an account table; the ten entries line up with the ten
	 * formatters from getContentsFormatters, with columns one and two left-aligned and the amount
	 * columns right-aligned.
	 */
	private final String[] COLUMN_ALIGNMENT = {
			"right",
			"left",		
			"left",
			"right",
			"right",
			"right",
			"right",
			"right",
			"right",
			"right"
	};
	
	/**
	 * No-wrap flag per column index, in the same order; the seven amount columns from index three
	 * on do not wrap.
	 */
	private final boolean[] COLUMN_NOWRAP = {
			false,
			false,
			false,
			true,
			true,
			true,
			true,
			true,
			true,
			true
	};

	/**
	 * Localization used for HTML cells and totals; CSV cells use a separate CSV localization that
	 * is fetched for each account table.
	 */
	private final LocalizationManager reportLocalization;
	private final DataCenter dataCenter;
	/**
	 * May be null; when it is not, the constructor adds SHOW_DEPRECIATION_DEPENDENT_RECEIPTS, and
	 * the set is handed to the description formatter.
	 */
	private final Set<ReceiptOutputOptions> receiptOutputOptions;
	
	/**
	 * The constructor of the kernel.
	 * 
	 * @param dataCenter the reference to the {@link DataCenter} instance
	 * that contains all required data for this kernel
	 * @param receiptOutputOptions a set of flags that control the output format of the receipts
	 * @param sorter an optional {@link DepreciationSorter} to sort the receipts
	 * within a given account; may be {@code null}
	 * @param createTestData a flag to enable the creation of "test data".
	 * When set to {@code true} then the calculated depreciation infos are
	 * put in a map that can be used by a unit test.
	 */
	public KernelDepreciationList(DataCenter dataCenter, Set<ReceiptOutputOptions> receiptOutputOptions, DepreciationSorter sorter, boolean createTestData) {
		this.dataCenter = dataCenter;
		this.receiptOutputOptions = receiptOutputOptions;
		this.receiptGroupManager = dataCenter.getReceiptGroupManager();
		this.sorter = sorter;
		this.createTestData = createTestData;
		// The map is only needed by tests, so it is not allocated otherwise, and getTestableResult
		// then returns null.
		if(createTestData){
			this.resultMap = new HashMap<>();
		}
		this.reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		// The flag is added to the caller's own set, so the caller sees it afterwards; the set
		// must allow adding elements.
		if(this.receiptOutputOptions != null){
			this.receiptOutputOptions.add(ReceiptOutputOptions.SHOW_DEPRECIATION_DEPENDENT_RECEIPTS);
		}
	}
	
	@Override
	public TransferBundle work() {
		BusinessYear businessYear = dataCenter.getBusinessYear();
		
		Collection<AbstractReceipt> receiptsInTimeFrame = receiptGroupManager.getReceiptCollectionByTimeFrame(TimeFrame.getYearFrame(businessYear));
		// The hasDepreciationStrategy filter runs first, so getDepreciationStrategy is only called
		// on receipts that have a strategy.
		Collection<AbstractReceipt> receiptsToProcess = receiptsInTimeFrame.stream()
				.filter(AbstractReceipt::hasDepreciationStrategy)
				.filter(r -> r.getDepreciationStrategy().isDepreciatedInYear(businessYear))
				.collect(Collectors.toList());
		
		// Account used for extra depreciation bookings; a receipt booked on it and on another
		// account is grouped under the other account.
		Integer extraDepreciationAccountNumber = dataCenter.getDefaultBookingAccountNumber(ExtraDepreciation.class);
		
		Map<Integer, List<AbstractReceipt>> receiptsAccountMap = new HashMap<>();
		for(AbstractReceipt r : receiptsToProcess){
			// check if this is an "extra depreciation" and the account is set accordingly
			SortedSet<Integer> allAccountNumbers = r.getAllBookingAccountNumbers();
			// The extra account is only removed when another account remains, so a receipt booked
			// solely on it is still grouped, under that account. For example, accounts {100, 200}
			// with 200 as the extra account leave {100}.
			if(allAccountNumbers.size() > 1){
				allAccountNumbers.remove(extraDepreciationAccountNumber);
			}
			
			// The receipt is listed under one account taken from the remaining set, so a receipt
			// with several other accounts appears in only one account table.
			Integer firstAccountNumber = CollectionUtils.anyOf(allAccountNumbers).get();
			// The account's list is created on first use, so every key in the map has at least one
			// receipt.
			List<AbstractReceipt> receiptCollectionForAccount = receiptsAccountMap.get(firstAccountNumber);
			if(receiptCollectionForAccount == null){
				receiptCollectionForAccount = new ArrayList<>();
				receiptsAccountMap.put(firstAccountNumber, receiptCollectionForAccount);
			}
			receiptCollectionForAccount.add(r);
		}
				
		HtmlContext html = new HtmlContext();
		
		// Style sheets, settings box, heading and general data are added first so they come before
		// the account tables in the document.
		addDocumentStart(html);
		
		// A TreeSet gives ascending account order, since HashMap iteration order is unspecified.
		SortedSet<Integer> accountNumbers = new TreeSet<>(receiptsAccountMap.keySet());
		for(Integer accountNumber : accountNumbers){
			List<AbstractReceipt> receiptsList = receiptsAccountMap.get(accountNumber);
			createDepreciationListForAccount(receiptsList, html, accountNumber);
		}
		// Must follow the loop, because summaryMap is only filled by
		// createDepreciationListForAccount.
		createSummaryTable(html, summaryMap);
		
		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));
		
	    TransferBundle bundle = new TransferBundle();
	    bundle.putData(RESULT_HTML_DATA, html);
	    // The result map is only put into the bundle in test mode; otherwise the bundle holds just
	    // the HTML.
	    if(createTestData){
	    	bundle.putData(RESULT_RESULT_MAP, resultMap);
	    }
	    
	    return bundle;
	}	
	
	/**
	 * Builds the heading from the pool's table title and the account number, and appends " - "
	 * plus the account name only when that name is not empty.
	 */
	private String getTitle(Integer accountNumber){
		String title = TextPool.getString("titleDepreciationListTable") + " " + accountNumber;
		String accountTitle = getAccountTitle(accountNumber);
		if(!accountTitle.isEmpty()){
			title += " - " + accountTitle;
		}
		return title;
	}
	
	/**
	 * Returns the name from the booking account list, or an empty string when the number is not in
	 * the list; getTitle and the summary table both rely on that empty fallback.
	 */
	private String getAccountTitle(Integer accountNumber){
		if(dataCenter.getBookingAccountList().hasAccountNumber(accountNumber)){
			Account account = dataCenter.getBookingAccountList().getByAccountNumber(accountNumber);
			return account.getAccountName();
		} else{
			return "";
		}		
	}
	
	/**
	 * Renders one account's receipts as an HTML table with a totals row and writes the same rows
	 * to a temporary CSV file linked below the table. It also records the account totals in
	 * summaryMap for the summary table.
	 */
	private void createDepreciationListForAccount(List<AbstractReceipt> receiptsToProcess, HtmlContext html, Integer accountNumber) {
		
		BusinessYear businessYear = dataCenter.getBusinessYear();
		
		// Index x of this array formats column x; the loop runs over the header array's positions,
		// so the header text array must not have more than ten entries.
		final ReceiptContentsFormatter[] COLUMN_FORMATTER = getContentsFormatters(businessYear);
		
		HtmlTable htmlTable = new HtmlTable();
		CsvTable csvTable = new CsvTable();
		
		CsvSettingsManager.applyCsvSettings(csvTable);
		// CSV cells use this localization while HTML cells use reportLocalization, so the two
		// outputs may format amounts differently.
		LocalizationManager csvLocalization = LocalizationManagerFactory.getCsvLocalization(dataCenter);
		
		setupTable(htmlTable);
		// The same header texts label both the HTML table and the CSV table in row zero.
		final String[] COLUMNS_DEPRECIATION_LIST = TextPool.getArray("COLUMNS_DEPRECIATION_LIST");
		setupTableHeader(htmlTable, COLUMNS_DEPRECIATION_LIST);		
		setupCsvHeader(csvTable, COLUMNS_DEPRECIATION_LIST);
		
		AmountSummer totalInvestment = new AmountSummer();
		AmountSummer totalAmountDepreciated = new AmountSummer();
		AmountSummer totalExtraDepreciation = new AmountSummer();
		AmountSummer totalValueAtStartOfYear = new AmountSummer();
		AmountSummer totalAmountNewItems = new AmountSummer();
		AmountSummer totalAmountRemoved = new AmountSummer();
		AmountSummer totalValueAtEndOfYear = new AmountSummer();
		
		// sort the receipts if necessary
		if(sorter != null){
			// Sorts the account's list in place before the rows are numbered.
			Collections.sort(receiptsToProcess, sorter.getComparator());
		}
		
		// Row zero holds the header, so data rows start at one; the row's parity picks its CSS
		// class, for example row 1 gets row_odd and row 2 gets row_even.
		int row = 1;
		for (Receipt r : receiptsToProcess) {
			if((row & 0x01) == 0){
				htmlTable.setRowCssClass(row, "row_even");
			}else{
				htmlTable.setRowCssClass(row, "row_odd");
			}
			
			DepreciationInfoRecord info = r.getDepreciationStrategy().getInfoRecord(businessYear);
			// A receipt without an info record for the year produces no row and adds nothing to
			// the totals; row only advances inside this branch, so the data rows stay contiguous.
			if(info != null) {
				BigDecimal valueTotalInvestment = info.getTotalInvestment();
				BigDecimal valueAtStartOfYear = info.getAmountStartOfYear();
				BigDecimal valueAdded = info.getAmountAdded();
				
				BigDecimal extraDepreciationThisYear = info.getExtraDepreciation();
				BigDecimal valueDepreciatedThisYear = info.getDepreciation();
				BigDecimal valueExpired = info.getExpiredAmount();
				BigDecimal valueAtEndOfYear = info.getAmountEndOfYear();
				
				// Save the depreciation data. This is not needed for normal operation but only for unit testing.
				if(createTestData) {
					// Arguments follow the constructor order: start, added, depreciated, expired,
					// end.
					DepreciationResult dr = new DepreciationResult(valueAtStartOfYear, valueAdded, valueDepreciatedThisYear, valueExpired, valueAtEndOfYear);
					resultMap.put(r.getNumber(), dr);
				}
				
				// Each amount is added to its account total; these seven totals feed the totals
				// row and summaryMap.
				totalInvestment.add(valueTotalInvestment);
				totalAmountRemoved.add(valueExpired);
				totalAmountDepreciated.add(valueDepreciatedThisYear);
				totalAmountNewItems.add(valueAdded);
				totalValueAtStartOfYear.add(valueAtStartOfYear);
				totalExtraDepreciation.add(extraDepreciationThisYear);
				totalValueAtEndOfYear.add(valueAtEndOfYear);
				
				for (int x=0; x< COLUMNS_DEPRECIATION_LIST.length; x++) {
					// Each formatter gets the whole receipt and extracts its own column value for
					// the business year.
					HtmlBodyElement htmlContents = COLUMN_FORMATTER[x].getFormattedReceiptContentsAsHtml(reportLocalization, businessYear, r);
					
					// Deleted and unpaid receipts keep their row but get CSS classes on every
					// cell; the style sheet strikes through deleted ones.
					if (r.isDeleted()) {
						htmlTable.addCssClass(x, row, "deleted");
					}
					if (!r.isPaid()) {
						htmlTable.addCssClass(x, row, "unpaid");
					}
					htmlTable.setContents(x, row, htmlContents);
					htmlTable.setAlign(x, row, COLUMN_ALIGNMENT[x]);
					htmlTable.setNoWrap(x, row, COLUMN_NOWRAP[x]);
					htmlTable.setVAlign(x, row, "top");
					
					// The CSV cell takes the same formatter's plain-text output with the CSV
					// localization, so both tables hold the same columns in the same rows.
					String csvContents =COLUMN_FORMATTER[x].getFormattedReceiptContentsAsText(csvLocalization, r);
					csvTable.setContents(x, row, csvContents);
				}		
				
				++row;
			}			
		}
		
		// The summary is created with all seven summers set, as Summary.add later requires.
		Summary summary = new Summary();
		summary.setTotalInvestment(totalInvestment);
		summary.setTotalValueAtStartOfYear(totalValueAtStartOfYear);
		summary.setTotalAmountNewItems(totalAmountNewItems);
		summary.setTotalExtraDepreciation(totalExtraDepreciation);
		summary.setTotalAmountDepreciated(totalAmountDepreciated);
		summary.setTotalAmountRemoved(totalAmountRemoved);
		summary.setTotalValueAtEndOfYear(totalValueAtEndOfYear);		
		summaryMap.put(accountNumber, summary);
		// Totals start at column three, under the investment column, and fill columns three to
		// nine in the order of the value formatters, on the first row after the last data row.
		createSummaryRow(htmlTable, "total", 3, row, summary);
		
		String title = getTitle(accountNumber);
		html.addElement(HtmlFactory.createHtmlBodyElement("h2", null, null, null, title));
		html.addElement(htmlTable);
		
		try {
			// The prefix combines today's ISO date, a fixed text and the account number;
			// createTempFile adds a unique part, and the file is deleted when the JVM exits.
			File file = File.createTempFile(LocalDate.now().toString() + "_eur_afa_" + accountNumber, ".csv");
			file.deleteOnExit();
			HtmlView.addLinkedFile(file);
			
			// The whole table is converted to one string and written as UTF-8.
			FileWriterWithEncoding writer = new FileWriterWithEncoding(file, StandardCharsets.UTF_8);
			writer.write(csvTable.toCsvString().toString());
			writer.flush();
			writer.close();
			
			// The link target is the bare file name, not the full path.
			HtmlLink link = new HtmlLink(file.getName());
			link.addHtmlElement(new HtmlText(TextPool.getString("htmlTextLinkToCsv")));
			
			HtmlContainer linkContainer = new HtmlContainer("p");
			// The print style sheet hides the noprint class, so the CSV link does not appear on
			// paper.
			linkContainer.addCssClass("noprint");
			linkContainer.addHtmlElement(link);
			html.addElement(linkContainer);
		} catch (IOException ex) {
			LoggingManager.logException(getClass(), ex);
		}
	}
	
	/**
	 * Writes the header texts into row zero of the CSV table, one per column.
	 */
	private void setupCsvHeader(CsvTable csvTable, String[] COLUMNS_DEPRECIATION_LIST) {
		for(int i=0; i<COLUMNS_DEPRECIATION_LIST.length; ++i) {
			csvTable.setContents(i, 0, COLUMNS_DEPRECIATION_LIST[i]);
		}		
	}

	/**
	 * Row zero cells get the header texts and are marked as headline cells.
	 */
	private void setupTableHeader(HtmlTable htmlTable, String[] COLUMNS_DEPRECIATION_LIST) {
		for(int i=0; i<COLUMNS_DEPRECIATION_LIST.length; ++i) {
			htmlTable.setContents(i, 0, COLUMNS_DEPRECIATION_LIST[i]);
			htmlTable.setHeadline(i, 0, true);
		}
	}

	/**
	 * Shared by the account tables and the summary table: a one-pixel black border, no cell
	 * spacing and row zero as the header row.
	 */
	private void setupTable(HtmlTable htmlTable) {
		htmlTable.setBorder("1px solid black");
		htmlTable.setCellspacing("0px");
		htmlTable.setRowAsHeader(0, true);
	}	
	
	/**
	 * Writes the seven totals into consecutive columns from startColumn, in the order investment,
	 * start of year, added, extra depreciation, depreciation, removed, end of year. It then
	 * right-aligns those cells without wrapping; a null cssClass leaves their classes untouched.
	 */
	private void createSummaryRow(HtmlTable table, String cssClass, int startColumn, int row, Summary summary){
		table.setContents(startColumn,      row, summary.getTotalInvestment().getTotalAsHtml(reportLocalization));		
		table.setContents(startColumn + 1,  row, summary.getTotalValueAtStartOfYear().getTotalAsHtml(reportLocalization));
		table.setContents(startColumn + 2,  row, summary.getTotalAmountNewItems().getTotalAsHtml(reportLocalization));
		table.setContents(startColumn + 3,  row, summary.getTotalExtraDepreciation().getTotalAsHtml(reportLocalization));
		table.setContents(startColumn + 4,  row, summary.getTotalAmountDepreciated().getTotalAsHtml(reportLocalization));
		table.setContents(startColumn + 5,  row, summary.getTotalAmountRemoved().getTotalAsHtml(reportLocalization));
		table.setContents(startColumn + 6,  row, summary.getTotalValueAtEndOfYear().getTotalAsHtml(reportLocalization));
		
		// The bound is inclusive: seven columns, from startColumn to startColumn plus six.
		for(int x = startColumn; x <= startColumn + 6; ++x){
			table.setNoWrap(x, row, true);
			table.setAlign(x, row, "right");
			if(cssClass != null){
				table.setCssClass(x, row, cssClass);
			}
		}
	}
	
	/**
	 * Renders one row per account from summaryMap, with number and name followed by totals from
	 * column two on, and then a grand total row summed with Summary.add.
	 */
	private void createSummaryTable(HtmlContext html, Map<Integer, Summary> summaryMap){		
		HtmlTable table = new HtmlTable();
		setupTable(table);
		
		final String[] COLUMN_TITLES = TextPool.getArray("COLUMNS_DEPRECIATION_LIST_SUMMARY");
		setupTableHeader(table, COLUMN_TITLES);
		
		// Every summer starts empty so that add can accumulate into it.
		Summary finalSummary = new Summary();
		finalSummary.setTotalInvestment(new AmountSummer());
		finalSummary.setTotalValueAtStartOfYear(new AmountSummer());
		finalSummary.setTotalAmountNewItems(new AmountSummer());
		finalSummary.setTotalExtraDepreciation(new AmountSummer());
		finalSummary.setTotalAmountDepreciated(new AmountSummer());
		finalSummary.setTotalAmountRemoved(new AmountSummer());
		finalSummary.setTotalValueAtEndOfYear(new AmountSummer());
		
		// Sorted in the same way as the account tables, so both list the accounts in the same
		// order.
		SortedSet<Integer> accounts = new TreeSet<>(summaryMap.keySet());
		int row=1;
		for(Integer accountNumber : accounts){
			Summary summary = summaryMap.get(accountNumber);
			table.setContents(0, row, accountNumber.toString());
			table.setContents(1, row, getAccountTitle(accountNumber));
			createSummaryRow(table, "amount", 2, row, summary);
			
			finalSummary.add(summary);
			
			++row;
		}
		
		// The grand total row first gets class total on its amount columns; the loop then sets
		// total and no-wrap on every header column of that row, including the first two.
		createSummaryRow(table, "total", 2, row, finalSummary);
		for(int x = 0; x < COLUMN_TITLES.length; ++x){
			table.setNoWrap(x, row, true);
			table.setCssClass(x, row, "total");
		}
		
		html.addElement(HtmlFactory.createHtmlBodyElement("h2", null, null, null, TextPool.getString("titleSummary")));
		html.addElement(table);
	}

	/**
	 * Sets up the head and the opening block of the document: localization settings,
	 * copy-to-clipboard support, title, screen and print style sheets, settings box, print icon,
	 * the heading with the business year and the general data table.
	 */
	private void addDocumentStart(HtmlContext html) {
		// The class names here match those the code sets on rows and cells: row_even, row_odd,
		// deleted, total and amount.
		String depreciationCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n" +
	            "h1 { }\n" +
	            "h3 { }\n" +
	            "td.general_label { font-weight:bold; font-size:80%; }\n" +
	            "td.general_contents { font-size:80%; }\n" +
	            "th { background-color:#e0e0e0; font-size:80%; }\n" +
	            "tr.row_even { background-color:#f0f0f0; font-size:80%; }\n" +
	            "tr.row_odd { background-color:#ffffff; font-size:80%; }\n" +
	            ".deleted { text-decoration:line-through; }\n" +
	            ".minitable { font-size:90%; }\n" +
	            "td.leftcell { border-right:solid 1px black; }\n" +
	            "td.rightcell { }\n" +
	            "td.midcell { border-right:solid 1px black; }\n" +
	            "td.expired { border-top:solid 1px black; border-bottom:solid 1px black; }\n" +
	            "td.total { font-family:monospace; font-weight:bold; text-align:right; }\n" +
	            ".amount { font-family:monospace; white-space:nowrap; }"
	    ;
		
		// Applied only when printing, where it hides elements marked noprint.
		String depreciationCssPrint = ".noprint { display:none; }\n";
	    
	    HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
	    HtmlContentsHelper.addCopyToClipboard(html, "number");
	    html.setTitle(TextPool.getString("htmlTitleDepreciationList"));
	    html.addStyleSheet("all", depreciationCss);
	    html.addStyleSheet("print", depreciationCssPrint);
	    html.addElement(createSettingsBox(html));
	    html.addElement(HtmlContentsHelper.createPrintIcon(html));
	    html.addElement(new HtmlSimpleElement("h1", null, null, null, TextPool.getString("htmlTitleDepreciationList") + " " + dataCenter.getBusinessYear()));
	    html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
	    html.addLineBreak();
	    HtmlContentsHelper.addSwitchDeleted(html);
		html.addLineBreak();
	}
	
	/**
	 * Builds the collapsible settings box and fills it with the deleted-receipts switch and the
	 * display settings form.
	 */
	private CollapsibleBox createSettingsBox(HtmlContext htmlContext){
		CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
	    box.addHtmlElement(HtmlContentsHelper.addSwitchDeleted(htmlContext));
	    box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
		return box;
	}
	
	/**
	 * This method creates an array with all {@link ReceiptContentsFormatter}s
	 * that are needed for the formatting/writing of the data.
	 * 
	 * @param businessYear the (current) business year
	 * @return an array with {@link ReceiptContentsFormatter}s
	 */
	public ReceiptContentsFormatter[] getContentsFormatters(BusinessYear businessYear){
		Date.DateFormat dateFormat = SettingsManager.getInstance().getDateFormat();
		// This order fixes the column order: number, id, description, then seven amounts;
		// COLUMN_ALIGNMENT, COLUMN_NOWRAP and createSummaryRow rely on the same order.
		return new ReceiptContentsFormatter[] {    		
			new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_NUMBER),
			new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_ID),
			new ReceiptDescriptionFormatter(dateFormat, receiptOutputOptions),
			
			new ValueInvestmentFormatter(businessYear),
			new ValueAtStartOfYearFormatter(businessYear),
			new ValueAddedFormatter(businessYear),
			new ValueExtraDepreciationFormatter(businessYear),
			new ValueDepreciationFormatter(businessYear),
			new ValueExpiresFormatter(businessYear),
			new ValueAtEndOfYearFormatter(businessYear),
		};
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic parameters, so a Gson-based test can read
	 * the map back as a HashMap from Integer to DepreciationResult.
	 */
	@Override
	public Type getTestableResultType() {
		java.lang.reflect.Type type = new TypeToken<HashMap<Integer,DepreciationResult>>() {}.getType();
		return type;
	}
	
	/**
	 * Returns the map filled during work(), or null when test data is disabled.
	 */
	@Override
	public Map<Integer, DepreciationResult> getTestableResult() {
		return resultMap;
	}
}
