/*
 * Sums the amounts of booking payments per account for the receipts that the calculation mode
 * selects within a time frame. It then renders the sums as an HTML report, with one table for
 * incoming accounts, one for outgoing accounts and a totals table, and as a CSV table of the same
 * accounts. work() first gathers the receipts and fixes the column layout. Next it feeds every
 * payment through addToAccount, which fills two sum maps and a sorted set of used account numbers.
 * Last it builds both outputs from that state. The calculation mode has to be set before work()
 * runs, because work() reads it to pick the receipts.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.CsvUtilities;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.ReceiptGroups;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.TransferBundle;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Calculates all the account sums within a certain time frame.
 */
public class KernelCalcAccountSums extends AbstractKernel<TransferBundle> {
    /**
     * Key for {@link TransferBundle}.
     */
    public static final String RESULT_HTML_DATA = "htmldata";
    /**
     * Key for {@link TransferBundle}.
     */
    public static final String RESULT_CSV_DATA = "csvdata";
    private static final String CSS_CLASS_CELL_TEXT = "cell_text";
    private static final String CSS_CLASS_CELL_NUMBER = "cell_number";
    private static final String CSS_CLASS_NOPRINT = "noprint";
    private static final String CSS_CLASS_CELL_SUM_TOTAL = "cell_sum total";
    private static final String CSS_CLASS_CELL_SUM = "cell_sum";
    private static final String CSS_CLASS_SORTTABLE_NUMERIC = "sorttable_numeric";
    private static final String ALIGNMENT_RIGHT = "right";
    private static final String BORDER_TYPE_NONE = "none";
    // Input data:
    private final boolean calcSumsExcludingTax;
    /**
     * Not final because work() switches it on when neither sum column was requested.
     */
    private boolean calcSumsIncludingTax;
    private final boolean showTaxAccounts;
    /**
     * Both sum maps are keyed by account number and filled only by addToAccount. That method
     * always seeds both maps together, so an account present in one is present in the other.
     */
    private Map<Integer, BigDecimal> accountSumItemsExcludingTax;
    private Map<Integer, BigDecimal> accountSumItemsIncludingTax;
    /**
     * A TreeSet, so accounts are listed in ascending account-number order in every table and in
     * the CSV output.
     */
    private SortedSet<Integer> accountsUsed;
    /**
     * Columns 0 and 1 always hold the account number and name, so the sum columns are set to 2 or
     * 3 at the start of work().
     */
    private int columnNumberExcludingTax;
    private int columnNumberIncludingTax;
    private AccountList<BookingAccount> accountList;
    private final ReceiptGroupManager receiptGroupManager;
    private final PoolManager poolManager;
    private final DataCenter dataCenter;
    private final TimeFrame timeFrame;
    private final String timeFrameText;
    /**
     * Defaults to EXACT unless setCalculationMode is called before work().
     */
    private ReceiptGroups.CalculationMode calculationMode = ReceiptGroups.CalculationMode.EXACT;
    private final LocalizationManager reportLocalization;

    /**
     * Constructor.
     *
     * @param dataCenter             EUR data
     * @param timeFrame              the timeframe of the output
     * @param timeFrameText          the text description of the timeframe of the output
     * @param calcSumsExcludingTax true if the sums (excluding tax) should be printed
     * @param calcSumsIncludingTax true if the sums (including tax) should be printed
     * @param showTaxAccounts        true if tax accounts should be included in calculation
     */
    public KernelCalcAccountSums(final DataCenter dataCenter, final TimeFrame timeFrame, final String timeFrameText, final boolean calcSumsExcludingTax, final boolean calcSumsIncludingTax, final boolean showTaxAccounts) {
        this.dataCenter = dataCenter;
        this.receiptGroupManager = dataCenter.getReceiptGroupManager();
        this.poolManager = dataCenter.getPoolManager();
        this.timeFrame = timeFrame;
        this.timeFrameText = timeFrameText;
        this.calcSumsExcludingTax = calcSumsExcludingTax;
        this.calcSumsIncludingTax = calcSumsIncludingTax;
        this.showTaxAccounts = showTaxAccounts;
        this.reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
    }

    /**
     * Builds the report and returns a bundle holding the HTML context under RESULT_HTML_DATA and
     * the CSV table under RESULT_CSV_DATA. Each call resets the sum maps and the used-account set
     * before summing, so sums from an earlier run are not carried over.
     */
    @Override
    public TransferBundle work() throws Exception {
        // The receipts come from the current calculation mode for the business year and time
        // frame. Changing the mode after this point has no effect on the sums.
        final Collection<AbstractReceipt> receiptsToProcess = calculationMode.getReceipts(receiptGroupManager, poolManager, dataCenter.getBusinessYear(), timeFrame);
        accountList = dataCenter.getBookingAccountList();
        // With neither column requested, the including-tax column is shown, so the tables always
        // carry at least one sum column.
        if (!calcSumsExcludingTax && !calcSumsIncludingTax) {
            calcSumsIncludingTax = true;
        }
        // Example: with both flags true, excluding tax goes to column 2 and including tax to
        // column 3. With only including tax it moves to column 2, so no empty column is left.
        if (calcSumsExcludingTax) {
            columnNumberExcludingTax = 2;
        }
        if (calcSumsIncludingTax) {
            if (calcSumsExcludingTax) {
                columnNumberIncludingTax = 3;
            } else {
                columnNumberIncludingTax = 2;
            }
        }
        accountSumItemsExcludingTax = new HashMap<>();
        accountSumItemsIncludingTax = new HashMap<>();
        accountsUsed = new TreeSet<>();
        // Only receipts that report themselves as eligible contribute. Each one adds its
        // supplemented payments for the business year, one call to addToAccount per payment.
        for (final Receipt r : receiptsToProcess) {
            if (r.isEligibleForCalculation()) {
                final Collection<Payment> payments = r.getSupplementedPayments(dataCenter.getBusinessYear());
                for (final Payment payment : payments) {
                    addToAccount(payment);
                }
            }
        }
        final String accountCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\nh1 { }\nh3 { }\ntd.general_label { font-weight:bold; font-size:80%; }\ntd.general_contents { font-size:80%; }\nth { background-color:#e0e0e0; }\n" + "tr.row_even { background-color:#f0f0f0; }\ntd.row_odd { background-color:#ffffff; }\ntd.cell_sum { font-family:monospace; text-align:right; white-space:nowrap; }\n" + "td.total { font-weight:bold; }";
        final String accountCssPrint = ".noprint { display:none; }\n";
        // Running totals for the footer rows and the totals table. Both tax variants are summed
        // whichever columns are shown.
        BigDecimal incomingExcludingTax = EurConstants.ZERO;
        BigDecimal incomingIncludingTax = EurConstants.ZERO;
        BigDecimal outgoingExcludingTax = EurConstants.ZERO;
        BigDecimal outgoingIncludingTax = EurConstants.ZERO;
        final HtmlContext html = new HtmlContext();
        HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
        HtmlContentsHelper.addCopyToClipboard(html, "number");
        html.addJavaScriptLib("jQuery");
        html.addJavaScriptLib("OutputNumbers");
        html.setTitle(TextPool.getString("htmlTitleAccountSums"));
        html.addStyleSheet(null, accountCss);
        html.addStyleSheet("print", accountCssPrint);
        html.addElement(createSettingsBox(html));
        html.addElement(HtmlContentsHelper.createPrintIcon(html));
        html.addElement("h1", null, null, null, TextPool.getString("htmlTitleAccountSums"));
        html.addElement("h3", null, null, null, timeFrameText);
        html.addElement("p", null, null, null, calculationMode.toString());
        html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
        html.addLineBreak();
        // createTable reads the column numbers, so it must run after they were fixed above.
        final HtmlTable outgoingAccountsHtmlTable = createTable(html);
        final HtmlTable incomingAccountsHtmlTable = createTable(html);
        final CsvTable accountsCsvTable = new CsvTable();
        CsvSettingsManager.applyCsvSettings(accountsCsvTable);
        // Row 0 of the CSV table is its header. Its sum columns use the same numbers as the HTML
        // tables.
        accountsCsvTable.setContents(0, 0, TextPool.getString("htmlTextAccountNumber"));
        accountsCsvTable.setContents(1, 0, TextPool.getString("htmlTextAccountDesc"));
        if (calcSumsExcludingTax) {
            accountsCsvTable.setContents(columnNumberExcludingTax, 0, TextPool.getString("htmlTextAccountSum")
                    + " (" + TextPool.getString("labelInfoAmountExcludingTax") + ")");
        }
        if (calcSumsIncludingTax) {
            accountsCsvTable.setContents(columnNumberIncludingTax, 0, TextPool.getString("htmlTextAccountSum")
                    + " (" + TextPool.getString("labelInfoAmountIncludingTax") + ")");
        }
        // Row 0 of each table is the header, so data starts at row 1. After the loop each counter
        // points to the row right after its last data row, and that row becomes the footer.
        int yOut = 1;
        int yIn = 1;
        int yCsv = 1;
        for (final Integer account : accountsUsed) {
            // An account number with no matching booking account is skipped entirely, in the HTML
            // tables as well as in the CSV output.
            final BookingAccount a = accountList.getByAccountNumber(account);
            if (a != null) {
                // If an account is neither incoming nor outgoing, targetTable stays null. It then
                // appears only in the CSV table and adds nothing to the totals.
                HtmlTable targetTable = null;
                boolean even = false;
                int y = 0;
                if (a.isIncomingAccount()) {
                    targetTable = incomingAccountsHtmlTable;
                    // Row shading alternates by row number within each table, so the incoming and
                    // outgoing tables are striped independently.
                    even = (yIn % 2 == 0);
                    y = yIn++;
                }
                if (a.isOutgoingAccount()) {
                    targetTable = outgoingAccountsHtmlTable;
                    even = (yOut % 2 == 0);
                    y = yOut++;
                }
                if (targetTable != null) {
                    if (even) {
                        targetTable.setRowCssClass(y, "row_even");
                    } else {
                        targetTable.setRowCssClass(y, "row_odd");
                    }
                    targetTable.setContents(0, y, Integer.toString(a.getAccountNumber()));
                    targetTable.setCssClass(0, y, CSS_CLASS_CELL_NUMBER);
                    targetTable.setContents(1, y, a.getAccountName());
                    targetTable.setCssClass(1, y, CSS_CLASS_CELL_TEXT);
                    // Neither lookup returns null here, because every number in accountsUsed was
                    // seeded with zero in both maps by addToAccount.
                    final BigDecimal accountSumExcludingTax = accountSumItemsExcludingTax.get(a.getAccountNumber());
                    final BigDecimal accountSumIncludingTax = accountSumItemsIncludingTax.get(a.getAccountNumber());
                    if (a.isIncomingAccount()) {
                        incomingExcludingTax = incomingExcludingTax.add(accountSumExcludingTax);
                        incomingIncludingTax = incomingIncludingTax.add(accountSumIncludingTax);
                    }
                    if (a.isOutgoingAccount()) {
                        outgoingExcludingTax = outgoingExcludingTax.add(accountSumExcludingTax);
                        outgoingIncludingTax = outgoingIncludingTax.add(accountSumIncludingTax);
                    }
                    if (calcSumsExcludingTax) {
                        targetTable.setContents(columnNumberExcludingTax, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, accountSumExcludingTax));
                        targetTable.setCssClass(columnNumberExcludingTax, y, CSS_CLASS_CELL_SUM);
                    }
                    if (calcSumsIncludingTax) {
                        targetTable.setContents(columnNumberIncludingTax, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, accountSumIncludingTax));
                        targetTable.setCssClass(columnNumberIncludingTax, y, CSS_CLASS_CELL_SUM);
                    }
                }
                // The CSV row is written for every known account, whatever its direction, and uses
                // its own row counter.
                accountsCsvTable.setContents(0, yCsv, Integer.toString(a.getAccountNumber()));
                accountsCsvTable.setContents(1, yCsv, a.getAccountName());
                if (calcSumsExcludingTax) {
                    accountsCsvTable.setContents(columnNumberExcludingTax, yCsv, CsvSettingsManager.numberToCsvString(accountSumItemsExcludingTax.get(a.getAccountNumber())));
                }
                if (calcSumsIncludingTax) {
                    accountsCsvTable.setContents(columnNumberIncludingTax, yCsv, CsvSettingsManager.numberToCsvString(accountSumItemsIncludingTax.get(a.getAccountNumber())));
                }
                ++yCsv;
            }
        }
        // The footer row holds only the column totals. Its number and name cells stay empty.
        if (calcSumsExcludingTax) {
            outgoingAccountsHtmlTable.setContents(columnNumberExcludingTax, yOut, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, outgoingExcludingTax));
            outgoingAccountsHtmlTable.setCssClass(columnNumberExcludingTax, yOut, CSS_CLASS_CELL_SUM_TOTAL);
            incomingAccountsHtmlTable.setContents(columnNumberExcludingTax, yIn, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingExcludingTax));
            incomingAccountsHtmlTable.setCssClass(columnNumberExcludingTax, yIn, CSS_CLASS_CELL_SUM_TOTAL);
        }
        if (calcSumsIncludingTax) {
            outgoingAccountsHtmlTable.setContents(columnNumberIncludingTax, yOut, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, outgoingIncludingTax));
            outgoingAccountsHtmlTable.setCssClass(columnNumberIncludingTax, yOut, CSS_CLASS_CELL_SUM_TOTAL);
            incomingAccountsHtmlTable.setContents(columnNumberIncludingTax, yIn, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingIncludingTax));
            incomingAccountsHtmlTable.setCssClass(columnNumberIncludingTax, yIn, CSS_CLASS_CELL_SUM_TOTAL);
        }
        // Marks the row after the last data row as footer. If a table got no accounts, this is row
        // 1, right below the header.
        outgoingAccountsHtmlTable.setRowAsFooter(yOut, true);
        incomingAccountsHtmlTable.setRowAsFooter(yIn, true);
        // The totals table has a header in row 0, incoming in row 1, outgoing in row 2 and the net
        // result in row 3. It uses the same sum columns as the account tables.
        final HtmlTable totalsTable = new HtmlTable(html);
        totalsTable.addCssStyle("width", "100%");
        totalsTable.setCellspacing("0px");
        totalsTable.setCellpadding("4px");
        totalsTable.setBorder(BORDER_TYPE_NONE);
        totalsTable.setHeadline(0, 0, true);
        totalsTable.setContents(0, 0, "&nbsp;");
        totalsTable.setHeadline(1, 0, true);
        totalsTable.setContents(1, 0, "&nbsp;");
        if (calcSumsExcludingTax) {
            totalsTable.setContents(columnNumberExcludingTax, 0, TextPool.getString("labelInfoAmountExcludingTax"));
            totalsTable.setHeadline(columnNumberExcludingTax, 0, true);
            totalsTable.setAlign(columnNumberExcludingTax, 0, ALIGNMENT_RIGHT);
            totalsTable.setCssClass(columnNumberExcludingTax, 0, CSS_CLASS_SORTTABLE_NUMERIC);
            setCellStyle(totalsTable, columnNumberExcludingTax, 0);
        }
        if (calcSumsIncludingTax) {
            totalsTable.setContents(columnNumberIncludingTax, 0, TextPool.getString("labelInfoAmountIncludingTax"));
            totalsTable.setHeadline(columnNumberIncludingTax, 0, true);
            totalsTable.setAlign(columnNumberIncludingTax, 0, ALIGNMENT_RIGHT);
            totalsTable.setCssClass(columnNumberIncludingTax, 0, CSS_CLASS_SORTTABLE_NUMERIC);
            setCellStyle(totalsTable, columnNumberIncludingTax, 0);
        }
        totalsTable.setRowAsHeader(0, true);
        totalsTable.setContents(0, 1, TextPool.getString("htmlTextTotalIncoming"));
        totalsTable.setContents(0, 2, TextPool.getString("htmlTextTotalOutgoing"));
        totalsTable.setContents(0, 3, TextPool.getString("htmlTextTotal"));
        if (calcSumsExcludingTax) {
            totalsTable.setContents(columnNumberExcludingTax, 1, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingExcludingTax));
            // Outgoing is shown negated and the net is incoming minus outgoing. Example: incoming
            // 1000 and outgoing 400 give rows of 1000, -400 and 600.
            totalsTable.setContents(columnNumberExcludingTax, 2, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, outgoingExcludingTax.negate()));
            totalsTable.setContents(columnNumberExcludingTax, 3, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingExcludingTax.subtract(outgoingExcludingTax)));
            totalsTable.setCssClass(columnNumberExcludingTax, 1, CSS_CLASS_CELL_SUM);
            totalsTable.setCssClass(columnNumberExcludingTax, 2, CSS_CLASS_CELL_SUM);
            totalsTable.setCssClass(columnNumberExcludingTax, 3, CSS_CLASS_CELL_SUM_TOTAL);
        }
        if (calcSumsIncludingTax) {
            totalsTable.setContents(columnNumberIncludingTax, 1, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingIncludingTax));
            totalsTable.setContents(columnNumberIncludingTax, 2, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, outgoingIncludingTax.negate()));
            totalsTable.setContents(columnNumberIncludingTax, 3, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingIncludingTax.subtract(outgoingIncludingTax)));
            totalsTable.setCssClass(columnNumberIncludingTax, 1, CSS_CLASS_CELL_SUM);
            totalsTable.setCssClass(columnNumberIncludingTax, 2, CSS_CLASS_CELL_SUM);
            totalsTable.setCssClass(columnNumberIncludingTax, 3, CSS_CLASS_CELL_SUM_TOTAL);
        }
        // A one-column layout table that stacks, in order, the income heading, income table,
        // spending heading, spending table, a spacer and the totals table.
        final HtmlTable surroundingTable = new HtmlTable(html);
        surroundingTable.setCellpadding("0");
        surroundingTable.setCellspacing("0");
        surroundingTable.setBorder(BORDER_TYPE_NONE);
        surroundingTable.setContents(0, 0, new HtmlSimpleElement("h3", null, null, null, TextPool.getString("accountTypeIncome")));
        surroundingTable.setContents(0, 1, incomingAccountsHtmlTable);
        surroundingTable.setContents(0, 2, new HtmlSimpleElement("h3", null, null, null, TextPool.getString("accountTypeSpending")));
        surroundingTable.setContents(0, 3, outgoingAccountsHtmlTable);
        surroundingTable.setContents(0, 4, "&nbsp;");
        surroundingTable.setContents(0, 5, totalsTable);
        html.addElement(surroundingTable);
        html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));
        // The CSV link is added to the HTML context after the context was put into the bundle.
        final TransferBundle bundle = new TransferBundle();
        bundle.putData(RESULT_HTML_DATA, html);
        bundle.putData(RESULT_CSV_DATA, accountsCsvTable);
        html.addElement(CsvUtilities.getCsvLink(accountsCsvTable, "p", CSS_CLASS_NOPRINT,
                TextPool.getString("htmlTextLinkToCsv"), TextPool.getString("filenameAccountSums")));
        return bundle;
    }

    /**
     * A collapsible settings box holding the display settings form from HtmlContentsHelper.
     */
    private CollapsibleBox createSettingsBox(final HtmlContext htmlContext) {
        final CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
        box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
        return box;
    }

    /**
     * Builds an empty account table with only its header row. Which sum columns appear depends on
     * the flags and column numbers that work() sets, so it is only meaningful after that setup.
     */
    private HtmlTable createTable(final HtmlContext html) {
        final HtmlTable table = new HtmlTable(html, true);
        table.addCssStyle("width", "100%");
        table.setCellspacing("0px");
        table.setCellpadding("4px");
        table.setBorder(BORDER_TYPE_NONE);
        table.setContents(0, 0, TextPool.getString("htmlTextAccountNumber"));
        table.setHeadline(0, 0, true);
        table.setContents(1, 0, TextPool.getString("htmlTextAccountDesc"));
        table.setHeadline(1, 0, true);
        if (calcSumsExcludingTax) {
            table.setContents(columnNumberExcludingTax, 0, TextPool.getString("htmlTextAccountSum")
                    + " (" + TextPool.getString("labelInfoAmountExcludingTax") + ")");
            table.setHeadline(columnNumberExcludingTax, 0, true);
            table.setAlign(columnNumberExcludingTax, 0, ALIGNMENT_RIGHT);
            table.setCssClass(columnNumberExcludingTax, 0, CSS_CLASS_SORTTABLE_NUMERIC);
            setCellStyle(table, columnNumberExcludingTax, 0);
        }
        if (calcSumsIncludingTax) {
            table.setContents(columnNumberIncludingTax, 0, TextPool.getString("htmlTextAccountSum")
                    + " (" + TextPool.getString("labelInfoAmountIncludingTax") + ")");
            table.setHeadline(columnNumberIncludingTax, 0, true);
            table.setAlign(columnNumberIncludingTax, 0, ALIGNMENT_RIGHT);
            table.setCssClass(columnNumberIncludingTax, 0, CSS_CLASS_SORTTABLE_NUMERIC);
            setCellStyle(table, columnNumberIncludingTax, 0);
        }
        table.setRowAsHeader(0, true);
        return table;
    }

    /**
     * A width of 1px together with no-wrap keeps the column as narrow as its content allows.
     */
    private void setCellStyle(final HtmlTable table, final int x, final int y) {
        table.addCssStyle(x, y, "width", "1px");
        table.setNoWrap(x, y, true);
    }

    /**
     * Adds one payment to the per-account sums and records its account as used. If the payment has
     * no booking account, requireNonNull throws a NullPointerException with the given message.
     * Payments to tax accounts are ignored unless showTaxAccounts is set, so those accounts never
     * reach the tables or the CSV output.
     */
    private void addToAccount(final Payment payment) {
        final BookingAccount account = payment.getBookingAccount();
        Objects.requireNonNull(account, "Account reference in Payment should not be null");
        if (account.isTaxAccount() && !showTaxAccounts) {
            return;
        }
        final Integer accountNumber = account.getAccountNumber();
        accountsUsed.add(accountNumber);
        // Both maps are seeded with zero on first sight of an account, so the additions below
        // never read null. This also keeps the two maps in step.
        accountSumItemsExcludingTax.putIfAbsent(accountNumber, EurConstants.ZERO);
        accountSumItemsIncludingTax.putIfAbsent(accountNumber, EurConstants.ZERO);
        BigDecimal amountExcludingTax = payment.getAmountExcludingTax();
        // Example: two payments to one account of 100 and 50 excluding tax give 0 + 100 = 100,
        // then 100 + 50 = 150 in that account's entry.
        BigDecimal newAccountSum = accountSumItemsExcludingTax.get(accountNumber).add(amountExcludingTax);
        accountSumItemsExcludingTax.put(accountNumber, newAccountSum);
        final BigDecimal amountIncludingTax = payment.getAmountIncludingTax();
        newAccountSum = accountSumItemsIncludingTax.get(accountNumber).add(amountIncludingTax);
        accountSumItemsIncludingTax.put(accountNumber, newAccountSum);
    }

    /**
     * Get the {@link ReceiptGroups.CalculationMode}.
     *
     * @return the {@link ReceiptGroups.CalculationMode}
     */
    public ReceiptGroups.CalculationMode getCalculationMode() {
        return calculationMode;
    }

    /**
     * Set the {@link ReceiptGroups.CalculationMode}.
     *
     * @param calculationMode the {@link ReceiptGroups.CalculationMode}
     */
    public void setCalculationMode(final ReceiptGroups.CalculationMode calculationMode) {
        // Takes effect only for a later call to work(), which reads the mode when it selects the
        // receipts.
        this.calculationMode = calculationMode;
    }
}
