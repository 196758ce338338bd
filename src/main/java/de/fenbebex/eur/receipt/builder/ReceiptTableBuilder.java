/*
 * Renders a list of receipts as an HTML table with optional history columns and optional total
 * rows. The nested Builder collects the options, and build() sets the date and summary flags
 * first, because both addTableHeader and setupFormatters read them. addTableHeader writes header
 * row 0 and counts the history columns, and setupFormatters picks one formatter per body column.
 * Each processReceipt call fills the row at the shared row counter, using the formatters in list
 * order, and feeds the receipt to all eight summers. getResult appends the three total rows at
 * most once, taking the width of their label from the header's history-column count.
 */
package de.fenbebex.eur.receipt.builder;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.eur.receipt.filter.ReceiptFilterNotDeleted;
import de.fenbebex.eur.receipt.filter.ReceiptFilterPaid;
import de.fenbebex.eur.receipt.formatter.ReceiptAmountFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptBookingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDateEnteredFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDateFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDateLastChangedFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptDescriptionFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptElementFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.eur.receipt.formatter.ReceiptStatusFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxPercentFormatter;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.htmltools.CssStyleSheet;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlImage;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Rows are written into htmlTable in the order the receipts arrive, and row 0 always holds the
 * header, so the first receipt lands in row 1.
 */
public class ReceiptTableBuilder extends HtmlResultBuilder {
	
	/**
	 * Different possibilities for some output to be included
	 */
	public enum ReceiptTableOutputOptions {
		/**
		 * Adds a date-entered column right after the date column, both in the header and in each
		 * body row.
		 */
		SHOW_DATE_ENTERED,
		/**
		 * Adds a date-last-changed column after the date column, and after date-entered when both
		 * options are set.
		 */
		SHOW_DATE_LAST_CHANGED,
		/**
		 * Makes getResult append three total rows, for all, paid and unpaid receipts.
		 */
		SHOW_SUMMARY,
	};

	/**
	 * The indices of the columns to be shown
	 */
	private final int[] COLUMNS_TO_SHOW = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11};

	/**
	 * The formatters for the columns to show
	 */
	private ArrayList<ReceiptContentsFormatter> column_formatter;
	
	/**
	 * The ReceiptElementSummers for total amounts on all receipts included into
	 * this table
	 */
	private ReceiptElementSummer totalExcludingTaxSummer, totalIncludingTaxSummer, totalTaxIncomingSummer, totalTaxOutgoingSummer;
	/**
	 * The ReceiptElementSummers for total amounts on paid receipts included into
	 * this table
	 */
	private ReceiptElementSummer paidExcludingTaxSummer, paidIncludingTaxSummer, paidTaxIncomingSummer, paidTaxOutgoingSummer;
	/**
	 * An (unordered) array of all ReceiptElementSummers
	 */
	private ReceiptElementSummer[] summers;
	
	/**
	 * The HTML representation of the receipt list
	 */
	private final HtmlTable htmlTable = new HtmlTable(this.html, true);

	/**
	 * The next table row to fill
	 */
	private int row = 1;
	
	/**
	 * The number of history columns (date added, date last changed)
	 */
	private int numHistoryColumns;
	
	/**
	 * Flag whether 'final row' has already been added
	 */
	private boolean finalRowAdded;
	
	/**
	 * Flags whether different options are set
	 */
	private boolean showDateEntered, showDateLastChanged, showSummary;
	
	/**
	 * The LocalizationManager to use
	 */
	private final LocalizationManager localizationManager;
	/**
	 * The current business year
	 */
	private BusinessYear businessYear;

	/**
	 * Different options for the formatting of a receipt
	 */
	public Set<ReceiptOutputOptions> receiptOutputOptions;

	/**
	 * Builder for the Builder pattern to construct a ReceiptTableBuilder
	 */
	public static class Builder {
		
		private final LocalizationManager localizationManager;
		private final HtmlContext html;
		private final BusinessYear businessYear;
		/**
		 * Stays null when withAccountFilter is never called, and is then passed as null to every
		 * summer and amount formatter.
		 */
		private Account accountFilter;
		/**
		 * If this stays null, all three table flags stay false in build().
		 */
		private Set<ReceiptTableOutputOptions> receiptTableOutputOptions;
		/**
		 * If this stays null, build() gives the table an empty EnumSet instead.
		 */
		private Set<ReceiptOutputOptions> receiptOutputOptions;
		
		/**
		 * Only businessYear is checked; a null one throws IllegalArgumentException before any
		 * field is set.
		 */
		public Builder(HtmlContext html, LocalizationManager localizationManager, BusinessYear businessYear) {
			if (businessYear == null)
				throw new IllegalArgumentException("BusinessYear is null in ReceiptTablebBuilder.Builder");
			this.html = html;
			this.localizationManager = localizationManager;
			this.businessYear = businessYear;
		}
		
		public Builder withAccountFilter(Account a) {
			this.accountFilter = a;
			return this;
		}
		
		public Builder withTableOutputOptions(Set<ReceiptTableOutputOptions> options) {
			// The given set is kept by reference and only read in build(), so changing it before
			// build() changes the result.
			this.receiptTableOutputOptions = options;
			return this;
		}
		
		public Builder withTableOutputOptions(ReceiptTableOutputOptions ... options) {
			// Replaces any earlier set with a fresh one; repeated options collapse into one, and
			// no arguments means no options.
			this.receiptTableOutputOptions = EnumSet.noneOf(ReceiptTableOutputOptions.class);
			for (ReceiptTableOutputOptions option : options) {
				this.receiptTableOutputOptions.add(option);
			}
			return this;
		}
		
		public Builder withReceiptOutputOptions(Set<ReceiptOutputOptions> options) {
			// Stored by reference; build() hands this same set to the built table and to its
			// description formatter.
			this.receiptOutputOptions = options;
			return this;
		}
		
		public Builder withReceiptOutputOptions(ReceiptOutputOptions ... options) {
			this.receiptOutputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
			for (ReceiptOutputOptions option : options) {
				this.receiptOutputOptions.add(option);
			}
			return this;
		}
		
		/**
		 * Each call makes a new table and adds the stylesheets to the shared HtmlContext again.
		 */
		public ReceiptTableBuilder build() {
			ReceiptTableBuilder result = new ReceiptTableBuilder(html, localizationManager);
			result.businessYear = businessYear;
			// The flags must be set before addTableHeader and setupFormatters run, since both read
			// them to decide the column count.
			if (this.receiptTableOutputOptions != null) {
				result.showDateEntered = this.receiptTableOutputOptions.contains(ReceiptTableOutputOptions.SHOW_DATE_ENTERED);
				result.showDateLastChanged = this.receiptTableOutputOptions.contains(ReceiptTableOutputOptions.SHOW_DATE_LAST_CHANGED);
				result.showSummary = this.receiptTableOutputOptions.contains(ReceiptTableOutputOptions.SHOW_SUMMARY);
			}
			if (this.receiptOutputOptions != null) {
				result.receiptOutputOptions = this.receiptOutputOptions;
			} else {
				result.receiptOutputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);
			}
			// Order matters here: the header fills numHistoryColumns, which addFinalRow uses
			// later, and setupFormatters needs receiptOutputOptions, which is set above.
			result.addTableHeader();
			result.setupSummers(businessYear, accountFilter);
			result.setupFormatters(businessYear, accountFilter);
			return result;
		}
	}
	
	/**
	 * Constructs a new ReceiptTableBuilder
	 * 
	 * @param html			The HtmlContext to add all necessary
	 * 						StyleSheets and CssClasses to
	 * @param localizationManager	the LocalizationManager to use
	 */
	private ReceiptTableBuilder(HtmlContext html, LocalizationManager localizationManager) {
		// The constructor is private, so instances only come from Builder.build(), which completes
		// the setup.
		super(html);
		this.localizationManager = localizationManager;
	}
	
	/**
	 * Initializes the ReceiptElementSummers with the given parameters.
	 * 
	 * @param businessYear	the BusinessYear to use
	 * @param accountFilter	the Account to filter for
	 */
	private void setupSummers(BusinessYear businessYear, Account accountFilter) {
		// The four summers for all receipts each get a ReceiptFilterNotDeleted; the four paid ones
		// below also get a ReceiptFilterPaid, and the unpaid total row is the difference between
		// the two groups.
		totalExcludingTaxSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX, "amount", new ReceiptFilterNotDeleted());
		totalIncludingTaxSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX, "amount", new ReceiptFilterNotDeleted());
		totalTaxIncomingSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING, "amount", new ReceiptFilterNotDeleted());
		totalTaxOutgoingSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING, "amount", new ReceiptFilterNotDeleted());
		paidExcludingTaxSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX, "amount", new ReceiptFilterNotDeleted(), new ReceiptFilterPaid());
		paidIncludingTaxSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX, "amount", new ReceiptFilterNotDeleted(), new ReceiptFilterPaid());
		paidTaxIncomingSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_INCOMING, "amount", new ReceiptFilterNotDeleted(), new ReceiptFilterPaid());
		paidTaxOutgoingSummer = new ReceiptElementSummer(businessYear, ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING, "amount", new ReceiptFilterNotDeleted(), new ReceiptFilterPaid());
		// Collected in one array so that processReceipt and the account-filter loop reach all
		// eight summers without naming them.
		summers = new ReceiptElementSummer[] {
			totalExcludingTaxSummer, totalIncludingTaxSummer, totalTaxIncomingSummer, totalTaxOutgoingSummer,
			paidExcludingTaxSummer, paidIncludingTaxSummer, paidTaxIncomingSummer, paidTaxOutgoingSummer
		};
		for (ReceiptElementSummer summer : summers) {
			summer.setAccountToProcess(accountFilter);
		}
	}

	/**
	 * Initializes the ReceiptElementFormatters with the given parameters.
	 * 
	 * @param businessYear	the BusinessYear to use
	 * @param accountFilter	the Account to filter for
	 */
	private void setupFormatters(BusinessYear businessYear, Account accountFilter) {
		// The date format is read once here, so every date column of this table uses the same
		// format.
		Date.DateFormat dateFormat = SettingsManager.getInstance().getDateFormat();
		// List order is column order: processReceipt writes formatter i into column i, so this
		// list must match the header built from COLUMNS_TO_SHOW. For example, with both history
		// columns the ReceiptStatusFormatter at index 7 lines up with the info-icon header.
		column_formatter = new ArrayList<ReceiptContentsFormatter>();
		column_formatter.add(new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_NUMBER));
		column_formatter.add(new ReceiptDateFormatter(dateFormat));
		// Inserted after the date formatter, to match where addTableHeader puts the history
		// titles.
		if (this.showDateEntered) {
			column_formatter.add(new ReceiptDateEnteredFormatter(dateFormat));
		}
		if (this.showDateLastChanged) {
			column_formatter.add(new ReceiptDateLastChangedFormatter(dateFormat));
		}
		column_formatter.add(new ReceiptBookingAccountNumberFormatter());
		column_formatter.add(new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_ID));
		column_formatter.add(new ReceiptDescriptionFormatter(dateFormat, this.receiptOutputOptions));
		column_formatter.add(new ReceiptStatusFormatter());
		// The four amount columns get the same account filter that setupSummers gave the summers.
		column_formatter.add(new ReceiptAmountFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX, accountFilter, "amount"));
		column_formatter.add(new ReceiptAmountFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_INCLUDING_TAX, accountFilter, "amount"));
		column_formatter.add(new ReceiptAmountFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_INCOMING, accountFilter, "amount"));
		column_formatter.add(new ReceiptAmountFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_OUTGOING, accountFilter, "amount"));
		column_formatter.add(new ReceiptTaxPercentFormatter(", "));
	}

	/**
	 * @param r	the Receipt to process
	 * 
	 * @see de.fenbebex.eur.receipt.builder.ReceiptProcessor#processReceipt(de.fenbebex.eur.receipt.Receipt)
	 */
	@Override
	public void processReceipt(Receipt r) {
		// Parity comes from the table row index, so the first receipt, in row 1, gets row_odd.
		htmlTable.addRowCssClass(row, row % 2 == 0 ? "row_even" : "row_odd");
		htmlTable.addRowCssClass(row, r.isPaid() ? "paid" : "unpaid");
		// Deleted receipts still get a row; only the CSS class marks them as deleted.
		if (r.isDeleted()) { htmlTable.addRowCssClass(row, "deleted"); };
		// x is the column index and advances once per formatter, so it ends at
		// column_formatter.size().
		int x = 0;
		for (ReceiptContentsFormatter formatter : column_formatter) {
			HtmlBodyElement htmlContents = formatter.getFormattedReceiptContentsAsHtml(this.localizationManager, this.businessYear, r);
			htmlTable.setAlign(x, row, formatter.getHtmlAlignment().toString());
			if (formatter.nowrap()) { htmlTable.setNoWrap(x, row, true); }
			// Each cell is wrapped in a div that carries the paid/unpaid and deleted classes, so
			// class rules such as the .deleted strike-through apply to the cell contents.
			HtmlContainer div = new HtmlContainer().addHtmlElement(htmlContents).addCssClass(r.isPaid() ? "paid" : "unpaid");
			if (r.isDeleted()) div.addCssClass("deleted");
			htmlTable.setContents(x, row, div);
			htmlTable.setVAlign(x, row, "top");
			x++;
		}
		// Every receipt is passed to every summer; the filters given in setupSummers belong to the
		// summers themselves.
		for (ReceiptElementSummer summer : summers) {
			summer.processReceipt(r);
		}
		// The counter is advanced only after the row is complete, and addFinalRow starts its rows
		// at this value.
		row++;
	}
	
	/**
	 * Creates the table header
	 */
	private void addTableHeader() {
		// The icons are loaded as base64 strings once per header, then embedded into the
		// stylesheets below and into the info header cell.
		final String BASE64_ICON_INFO			= JesIcons.getBase64Icon("status_info.png",			IconProvider.Size.MENUSIZE);
		final String BASE64_ICON_DELETED		= JesIcons.getBase64Icon("status_deleted.png",		IconProvider.Size.MENUSIZE);
		final String BASE64_ICON_PAID			= JesIcons.getBase64Icon("status_paid.png",			IconProvider.Size.MENUSIZE);
		final String BASE64_ICON_UNPAID			= JesIcons.getBase64Icon("status_not_paid.png",		IconProvider.Size.MENUSIZE);
		final String BASE64_ICON_ATTACHMENT		= JesIcons.getBase64Icon("status_attachment.png",	IconProvider.Size.MENUSIZE);
		final String BASE64_ICON_DEPRECIATION	= JesIcons.getBase64Icon("status_depreciate.png",	IconProvider.Size.MENUSIZE);
		html.addStyleSheet(new CssStyleSheet("all",
				"td.general_label { font-weight:bold; font-size:80%; }\n" +
				"td.general_contents { font-size:80%; }\n" +
				"th { background-color:#e0e0e0; font-size:80%; }\n" +
				"table.result { width:100%; }\n" +
				"table.result tr:nth-child(even) { background-color:#f0f0f0; font-size:80%; }\n" +
				"table.result tr:nth-child(odd) { background-color:#ffffff; font-size:80%; }\n" +
				".deleted { text-decoration:line-through; }\n" +
				".totalPaid { display:none; }\n" +
				".totalUnpaid { display:none; }\n" +
				".minitable { font-size:90%; }\n" +
				"td.leftcell { border-right:solid 1px black; }\n" +
				"td.rightcell { }\n" +
				"td.midcell { border-right:solid 1px black; }\n" +
				"td.expired { border-top:solid 1px black; border-bottom:solid 1px black; }\n" +
				".amount { font-family:monospace; white-space:nowrap; }"
			)
		);
		// Gives each icon class a fixed 12px box with its icon as background, for all media.
		html.addStyleSheet(new CssStyleSheet("all",
				".amount { font-family:monospace; }\n" +
				".totalAll { font-weight:bold; }\n" +
				".totalPaid { font-weight:bold; }\n" +
				".totalUnpaid { font-weight:bold; }\n" +
				".iconPaid { width:12px; height:12px; float:left; background-image:url(" + BASE64_ICON_PAID + "); background-repeat:no-repeat; }\n" +
				".iconUnpaid { width:12px; height:12px; float:left; background-image:url(" + BASE64_ICON_UNPAID + "); background-repeat:no-repeat; }\n" +
				".iconDeleted { width:12px; height:12px; float:left; background-image:url(" + BASE64_ICON_DELETED + "); background-repeat:no-repeat; }\n" +
				".iconAttachment { width:12px; height:12px; float:left; background-image:url(" + BASE64_ICON_ATTACHMENT + "); background-repeat:no-repeat; }\n" +
				".iconDepreciation { width:12px; height:12px; float:left; background-image:url(" + BASE64_ICON_DEPRECIATION + "); background-repeat:no-repeat; }\n" +
				".iconEmpty { width:12px; height:12px; float:left; }"
			)
		);
		// For print media, the icons are also inserted as :after content.
		html.addStyleSheet(new CssStyleSheet("print",
				".iconPaid:after { content:url(" + BASE64_ICON_PAID + "); }\n" +
				".iconUnpaid:after { content:url(" + BASE64_ICON_UNPAID + "); }\n" +
				".iconDeleted:after { content:url(" + BASE64_ICON_DELETED + "); }\n" +
				".iconAttachment:after { content:url(" + BASE64_ICON_ATTACHMENT + "); }\n" +
				".iconDepreciation:after { content:url(" + BASE64_ICON_DEPRECIATION + "); }"
			)
		);
		htmlTable.setBorder("1px solid black");
		htmlTable.setCellspacing("0px");
		// Row 0 is the header; body rows start at 1, which is the initial value of the row field.
		htmlTable.setRowAsHeader(0, true);
		htmlTable.addCssClass("result");
		// COLUMNS_MAIN needs at least 12 entries, since COLUMNS_TO_SHOW indexes up to 11.
		String[] COLUMNS_MAIN = TextPool.getArray("COLUMNS_MAIN");
		int colIndex = 0;
		// i walks COLUMNS_TO_SHOW while colIndex is the actual table column; once the date column
		// is passed, colIndex runs ahead of i by the number of history columns.
		for (int i = 0; i < COLUMNS_TO_SHOW.length; i++) {
			htmlTable.setContents(colIndex, 0, COLUMNS_MAIN[COLUMNS_TO_SHOW[i]]);
			// Column value 6 shows the info icon in place of its text title.
			if (COLUMNS_TO_SHOW[i] == 6) {
				htmlTable.setContents(colIndex, 0, new HtmlImage(BASE64_ICON_INFO));
			}
			colIndex++;
			// History titles go right after the date column (value 1). For example, with both set,
			// i=2 (value 2) lands at table column 4.
			if (COLUMNS_TO_SHOW[i] == 1) {
				if (this.showDateEntered) {
					htmlTable.setContents(colIndex, 0, TextPool.getString("htmlTextColumnTitleDateEntered"));
					numHistoryColumns++;
					colIndex++;
				}
				if (this.showDateLastChanged) {
					htmlTable.setContents(colIndex, 0, TextPool.getString("htmlTextColumnTitleDateLastChanged"));
					numHistoryColumns++;
					colIndex++;
				}
			}
		}
		// colIndex now equals the header's column count, which is 11 plus numHistoryColumns.
		for (int i = 0; i < colIndex; i++) {
			htmlTable.setHeadline(i, 0, true);
		}
	}

	/**
	 * Creates three final rows with totals for ALL, PAID and UNPAID receipts
	 */
	private void addFinalRow() {
		// Index 0 is the label; the values 7 to 10 are the four amount columns in COLUMNS_TO_SHOW.
		final int[] TOTALS_COLUMNS = { 0, 7, 8, 9, 10 };
		// .totalPaid and .totalUnpaid are display:none in the first stylesheet, and the second
		// only sets their font weight, so the stylesheets here display only the all-receipts row.
		String[] rowClass = new String[] { "totalAll", "totalPaid", "totalUnpaid" };
		// Unpaid totals are derived, not summed: total minus paid in each column. For example, a
		// total of 100.00 and a paid total of 60.00 give 40.00.
		HtmlBodyElement[][] rowContents = new HtmlBodyElement[][] {
			{
				new HtmlText(TextPool.getString("htmlTextTotalAllReceipts")),
				totalExcludingTaxSummer.getTotalAsHtml(localizationManager),
				totalIncludingTaxSummer.getTotalAsHtml(localizationManager),
				totalTaxIncomingSummer.getTotalAsHtml(localizationManager),
				totalTaxOutgoingSummer.getTotalAsHtml(localizationManager),
			}, {
				new HtmlText(TextPool.getString("htmlTextTotalPaidReceipts")),
				paidExcludingTaxSummer.getTotalAsHtml(localizationManager),
				paidIncludingTaxSummer.getTotalAsHtml(localizationManager),
				paidTaxIncomingSummer.getTotalAsHtml(localizationManager),
				paidTaxOutgoingSummer.getTotalAsHtml(localizationManager),
			}, {
				new HtmlText(TextPool.getString("htmlTextTotalUnpaidReceipts")),
				new HtmlSimpleElement("span",null,"amount",null,localizationManager.amountToCurrencyString(totalExcludingTaxSummer.getTotal().subtract(paidExcludingTaxSummer.getTotal()))),
				new HtmlSimpleElement("span",null,"amount",null,localizationManager.amountToCurrencyString(totalIncludingTaxSummer.getTotal().subtract(paidIncludingTaxSummer.getTotal()))),
				new HtmlSimpleElement("span",null,"amount",null,localizationManager.amountToCurrencyString(totalTaxIncomingSummer.getTotal().subtract(paidTaxIncomingSummer.getTotal()))),
				new HtmlSimpleElement("span",null,"amount",null,localizationManager.amountToCurrencyString(totalTaxOutgoingSummer.getTotal().subtract(paidTaxOutgoingSummer.getTotal()))),
			}
		};
		// The local row is an offset from 0 to 2; this.row is the first row after the last
		// receipt, and it is not advanced here.
		for (int row = 0; row < 3; row++) {
			htmlTable.setRowAsFooter(this.row + row, true);
			// binarySearch finds 7 at index 6 in the sorted COLUMNS_TO_SHOW, so the label spans 6
			// columns plus the history columns (8 with both), which is the number of columns ahead
			// of the first amount column.
			htmlTable.setColspan(0, this.row + row, numHistoryColumns + Arrays.binarySearch(COLUMNS_TO_SHOW, TOTALS_COLUMNS[1]));
			htmlTable.setAlign(0, this.row + row, "right");
			htmlTable.setRowCssClass(this.row + row, rowClass[row]);
			for (int x = 0; x < TOTALS_COLUMNS.length; x++) {
				// x runs over the five footer cells, not over table columns; cells 1 to 4 follow
				// the spanned label.
				htmlTable.setContents(x, this.row + row, rowContents[row][x]);
				htmlTable.setAlign(x, this.row + row, "right");
				htmlTable.setNoWrap(x, this.row + row, true);
			}
		}
		// Keeps a second getResult call from adding the totals again.
		finalRowAdded = true;
	}
	
	/**
	 * @return the HtmlTable built from the processed Receipts
	 * @see de.fenbebex.eur.receipt.builder.ReceiptProcessor#getResult()
	 */
	public HtmlTable getResult() {
		// Totals are added here on the first call, reflecting every receipt processed before it.
		if (showSummary && !finalRowAdded) addFinalRow();
		return htmlTable;
	}

}
