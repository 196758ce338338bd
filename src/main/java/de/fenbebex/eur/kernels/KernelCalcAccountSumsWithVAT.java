/*
 * Builds a report of per-account sums for a business year and time frame, with amounts excluding
 * tax and the tax parts split by tax account, and returns it as an HTML context plus a CSV table
 * in a TransferBundle. work() picks receipts through the calculation mode and passes every payment
 * of each eligible receipt to addToAccount. addToAccount and addToTaxItem fill four instance
 * collections: sums, tax items, used accounts and used tax accounts. work() then reads those
 * collections to build the account table, its total row and a VAT summary table. Call
 * setCalculationMode before work() to change which receipts are read.
 */
package de.fenbebex.eur.kernels;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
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
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.TransferBundle;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The kernel class for the calculation of result per account for VAT.
 *
 */
public class KernelCalcAccountSumsWithVAT
    extends AbstractKernel<TransferBundle>
{
    
    /**
     * Keys under which work() stores the HTML context and the CSV table in the returned bundle;
     * callers read the results by these names.
     */
    public static final String RESULT_HTML_DATA = "htmldata";
    public static final String RESULT_CSV_DATA = "csvdata";
    
    /**
     * CSS class names put on table cells; they match selectors in the style sheet built inside
     * work().
     */
    private static final String CSS_CLASS_CELL_TEXT = "cell_text";
    private static final String CSS_CLASS_CELL_NUMBER = "cell_number";
    /**
     * The print style sheet hides elements with this class; the CSV link at the end of the report
     * uses it.
     */
    private static final String CSS_CLASS_NOPRINT = "noprint";
    /**
     * Holds two classes separated by a space, so a total cell matches both the td.cell_sum and the
     * td.total rules and gets monospace, right aligned and bold text.
     */
    private static final String CSS_CLASS_CELL_SUM_TOTAL = "cell_sum total";
    private static final String CSS_CLASS_CELL_SUM = "cell_sum";
    private static final String CSS_CLASS_SORTTABLE_NUMERIC = "sorttable_numeric";
    private static final String ALIGNMENT_RIGHT = "right";
    private static final String BORDER_TYPE_NONE = "none";
    
    /**
     * Keyed by booking account number. addToAccount adds a key here in the same step as it adds
     * the number to accountsUsed, so every used account has a sum and the lookup in work() finds
     * one.
     */
    private Map<Integer, BigDecimal> accountSumItemsExcludingTax; // sum of item per account excluding tax part
    /**
     * Outer key is the booking account number. An entry exists only if some payment on that
     * account carried a non-null tax account, so work() must check for null.
     */
    private Map<Integer, Map<TaxAccount, BigDecimal>> accountTaxItems; // tax part for each tax account for each account
    /**
     * Natural ordering of TaxAccount fixes the order of the tax columns, identically in the HTML
     * and CSV tables.
     */
    private SortedSet<TaxAccount> taxAccountsUsed; // all tax accounts used
    /**
     * Sorted ascending, so table rows appear in account number order.
     */
    private SortedSet<Integer> accountsUsed; // set of all booking account used
    /**
     * When false, addToAccount skips any payment whose booking account is a tax account, so such
     * accounts get no row, no sum and no tax items.
     */
    private final boolean showTaxAccounts; // show tax accounts in the result
    
    /**
     * Assigned at the start of work(); it is null until then.
     */
    private AccountList<BookingAccount> accountList;
    private final ReceiptGroupManager receiptGroupManager;
    private final PoolManager poolManager;
    private final DataCenter dataCenter;
    
    private final TimeFrame timeFrame;
    private final String timeFrameText;
    /**
     * Defaults to EXACT; it decides which receipts work() reads and is printed as a line in the
     * report.
     */
    private ReceiptGroups.CalculationMode calculationMode = ReceiptGroups.CalculationMode.EXACT;
    
    private final LocalizationManager reportLocalization;
    
    /**
     * Reads the receipt group manager, pool manager and report localization from the data center
     * once. The time frame text is used only as a heading.
     */
    public KernelCalcAccountSumsWithVAT(DataCenter dataCenter, TimeFrame timeFrame,
            String timeFrameText, boolean showTaxAccounts) {
        this.dataCenter = dataCenter;
        this.receiptGroupManager = dataCenter.getReceiptGroupManager();
        this.poolManager = dataCenter.getPoolManager();
        this.timeFrame = timeFrame;
        this.timeFrameText = timeFrameText;
        this.showTaxAccounts = showTaxAccounts;
        this.reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
    }
    
    /**
     * Performs calculations.
     * @return bundle containing the HTML and CSV result
     */
    @Override
    public TransferBundle work()
        throws Exception
    {
        
        // Receipts come from the calculation mode for the data center's business year, limited by
        // the time frame.
        Collection<AbstractReceipt> receiptsToProcess = calculationMode.getReceipts(
                receiptGroupManager, poolManager, dataCenter.getBusinessYear(), timeFrame);
        
        this.accountList = dataCenter.getBookingAccountList();
        
        // New collections are created on each call, so running work() twice does not add the first
        // run's sums to the second.
        this.accountSumItemsExcludingTax = new HashMap<>();
        this.accountTaxItems = new HashMap<>();
        this.accountsUsed = new TreeSet<>();
        this.taxAccountsUsed = new TreeSet<>();
        
        // iterate over all receipts to calculate relevant information
        for (Receipt r : receiptsToProcess)
        {
            
            // Receipts that are not eligible add nothing: no payment, no row and no tax column.
            if (r.isEligibleForCalculation())
            {
                
                // get all payments of the business year
                Collection<Payment> payments = r.getSupplementedPayments(dataCenter.getBusinessYear());
                
                // add or adjust result items
                for (Payment payment : payments)
                {
                    // Each payment is one of the receipt's supplemented payments for the business
                    // year; it updates the sums and tax items and marks its accounts as used.
                    addToAccount(payment);
                }
                
            }
            
        } // iterate all receipts
        
        // style definitions
        String accountCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n" + 
                "h1 { }\n" +
                "h3 { }\n" +
                "td.general_label { font-weight:bold; font-size:80%; }\n" + 
                "td.general_contents { font-size:80%; }\n" + 
                "th { background-color:#e0e0e0; }\n" + 
                "tr.row_even { background-color:#f0f0f0; }\n" + 
                "td.row_odd { background-color:#ffffff; }\n" + 
                "td." + CSS_CLASS_CELL_SUM + " { font-family:monospace; text-align:right; white-space:nowrap; }\n" +
                "td.total { font-weight:bold; }";
        
        // Applied only for print media; it hides the CSV link and anything else marked noprint.
        String accountCssPrint = 
                "." + CSS_CLASS_NOPRINT + " { display:none; }\n";
        
        // total domains
        BigDecimal incomingExcludingTax = EurConstants.ZERO;
        // Running totals over the rows. An account flagged both incoming and outgoing adds its sum
        // to both totals, and one with neither flag adds to neither.
        BigDecimal outgoingExcludingTax = EurConstants.ZERO;
        // Seeded with zero for every used tax account, so the lookup when adding a row's tax
        // amount never returns null.
        Map<TaxAccount, BigDecimal> taxItemTotal = new HashMap<>(); // total tax part for each tax account
        for (TaxAccount taxAccount : taxAccountsUsed)
        {
            taxItemTotal.put(taxAccount, EurConstants.ZERO);
        }
        
        // prepare HTML writer and set parameters
        HtmlContext html = new HtmlContext();
        HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
        HtmlContentsHelper.addCopyToClipboard(html, "number");
        // The report needs these script libraries, for example for the copy-to-clipboard helper
        // registered above.
        html.addJavaScriptLib("jQuery");
        html.addJavaScriptLib("OutputNumbers");
        html.setTitle(TextPool.getString("htmlTitleAccountSumsWithVAT"));
        html.addStyleSheet(null, accountCss);
        html.addStyleSheet("print", accountCssPrint);
        // Settings box with the display settings form, placed before the print icon and the
        // headings.
        html.addElement(createSettingsBox(html));
        
        html.addElement(HtmlContentsHelper.createPrintIcon(html));
        html.addElement("h1", null, null, null, TextPool.getString("htmlTitleAccountSumsWithVAT"));
        html.addElement("h3", null, null, null, timeFrameText);
        html.addElement("p", null, null, null, calculationMode.toString());
        
        html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
        
        html.addLineBreak();
        
        // table for accounts
        final int colIncoming = 2;
        // Column layout: 0 account number, 1 description, 2 incoming, 3 outgoing, then one column
        // per used tax account from index 4. For example, two tax accounts take columns 4 and 5.
        final int colOutgoing = 3;
        final int taxItemsStart = 4;
        HtmlTable accountsHtmlTable = new HtmlTable(html, true);
        accountsHtmlTable.addCssStyle("width", "100%");
        accountsHtmlTable.setCellspacing("0px");
        accountsHtmlTable.setCellpadding("4px");
        accountsHtmlTable.setBorder("none");
        accountsHtmlTable.setContents(0, 0, TextPool.getString("htmlTextAccountNumber"));
        accountsHtmlTable.setHeadline(0, 0, true);
        accountsHtmlTable.setContents(1, 0, TextPool.getString("htmlTextAccountDesc"));
        accountsHtmlTable.setHeadline(1, 0, true);
        // The outgoing header is set before the incoming one, but the column index alone fixes its
        // position, so outgoing still sits to the right of incoming.
        accountsHtmlTable.setContents(colOutgoing, 0, TextPool.getString("htmlTextAmountOutgoing"));
        accountsHtmlTable.setHeadline(colOutgoing, 0, true);
        accountsHtmlTable.setAlign(colOutgoing, 0, ALIGNMENT_RIGHT);
        accountsHtmlTable.setCssClass(colOutgoing, 0, CSS_CLASS_SORTTABLE_NUMERIC);
        // Number header cells are kept narrow and unwrapped so the description column takes the
        // spare width.
        setCellStyle(accountsHtmlTable, colOutgoing, 0);
        accountsHtmlTable.setContents(colIncoming, 0, TextPool.getString("htmlTextAmountIncoming"));
        accountsHtmlTable.setHeadline(colIncoming, 0, true);
        accountsHtmlTable.setAlign(colIncoming, 0, ALIGNMENT_RIGHT);
        accountsHtmlTable.setCssClass(colIncoming, 0, CSS_CLASS_SORTTABLE_NUMERIC);
        setCellStyle(accountsHtmlTable, colIncoming, 0);
        // Each tax column is headed by its tax account's percent; toPlainString keeps scientific
        // notation out, so a percent of 7 shows as "7%".
        int col = taxItemsStart;
        for (TaxAccount taxAccount : taxAccountsUsed)
        {
            accountsHtmlTable.setContents(col, 0, taxAccount.getPercent().toPlainString() + "%");
            accountsHtmlTable.setHeadline(col, 0, true);
            accountsHtmlTable.setAlign(col, 0, ALIGNMENT_RIGHT);
            accountsHtmlTable.setCssClass(col, 0, CSS_CLASS_SORTTABLE_NUMERIC);
            setCellStyle(accountsHtmlTable, col, 0);
            col++; // next column
        }
        // Row 0 is the header row; data rows start at 1.
        accountsHtmlTable.setRowAsHeader(0, true);
        
        // table for CSV file
        CsvTable accountsCsvTable = new CsvTable();
        // Separator and number format settings are applied before any content is written.
        CsvSettingsManager.applyCsvSettings(accountsCsvTable);
        accountsCsvTable.setContents(0, 0, TextPool.getString("htmlTextAccountNumber"));
        accountsCsvTable.setContents(1, 0, TextPool.getString("htmlTextAccountDesc"));
        accountsCsvTable.setContents(colOutgoing, 0, TextPool.getString("htmlTextAmountOutgoing"));
        accountsCsvTable.setContents(colIncoming, 0, TextPool.getString("htmlTextAmountIncoming"));
        // Tax columns are set up in the same order as in the HTML table so both outputs line up.
        col = taxItemsStart; // start from statistics results column
        for (TaxAccount taxAccount : taxAccountsUsed)
        {
            accountsCsvTable.setContents(col, 0, taxAccount.getPercent().toPlainString() + "%");
            col++; // next column
        }
        
        // housekeeping
        int yHtml = 1; // position for HTML table row
        // Both counters start at 1 below the header and advance together. A skipped account
        // advances neither, so rows never leave gaps.
        int yCsv = 1; // position for CSV table row
        
        // iterate accounts and fill contents into table
        for (Integer account : accountsUsed)
        {
            
            // get all details about this account
            BookingAccount a = accountList.getByAccountNumber(account);
            // An account number that has no entry in the booking account list gets no row in
            // either table and counts toward no total.
            if (a == null)
                continue;
            
            // determine even/odd row
            boolean even = (yHtml % 2 == 0);
            // Parity comes from the HTML row index: the first data row (yHtml = 1) is row_odd and
            // the second is row_even.
            if (even)
            {
                accountsHtmlTable.setRowCssClass(yHtml, "row_even");
            }
                else
                    {
                        accountsHtmlTable.setRowCssClass(yHtml, "row_odd");
                    }
            
            // value for booking account
            accountsHtmlTable.setContents(0, yHtml, Integer.toString(a.getAccountNumber()));
            accountsHtmlTable.setCssClass(0, yHtml, CSS_CLASS_CELL_NUMBER);
            accountsHtmlTable.setContents(1, yHtml, a.getAccountName());
            accountsHtmlTable.setCssClass(1, yHtml, CSS_CLASS_CELL_TEXT);
            
            // value(s) for amount
            BigDecimal accountSumExcludingTax = accountSumItemsExcludingTax.get(a.getAccountNumber());
            // The sum is never null here because addToAccount creates it for each used account. It
            // is shown in the incoming column, the outgoing column, both or neither, depending on
            // the account's flags.
            if (a.isIncomingAccount())
            {
                incomingExcludingTax = incomingExcludingTax.add(accountSumExcludingTax);
                accountsHtmlTable.setContents(colIncoming, yHtml, 
                        HtmlContentsHelper.createHtmlElementForValue(reportLocalization,
                                accountSumExcludingTax));
                accountsHtmlTable.setCssClass(colIncoming, yHtml, CSS_CLASS_CELL_SUM);
            }
            if (a.isOutgoingAccount())
            {
                outgoingExcludingTax = outgoingExcludingTax.add(accountSumExcludingTax);
                accountsHtmlTable.setContents(colOutgoing, yHtml,
                        HtmlContentsHelper.createHtmlElementForValue(reportLocalization,
                                accountSumExcludingTax));
                accountsHtmlTable.setCssClass(colOutgoing, yHtml, CSS_CLASS_CELL_SUM);
            }
            
            // value(s) for tax items
            col = taxItemsStart; // start from statistics result column
            // first, get all tax items for this account
            Map<TaxAccount, BigDecimal> currentTaxItems = accountTaxItems.get(account);
            // Null when no payment on this account had a tax account; the row's tax cells then
            // stay empty.
            if (currentTaxItems != null)
            {
                // second, iterate over all tax accounts
                for (TaxAccount taxAccount : taxAccountsUsed)
                {
                    // value
                    BigDecimal amount = currentTaxItems.get(taxAccount);
                    
                    // set only if value is found AND it is different from zero
                    if (amount != null && !Numbers.isZero(amount))
                    {
                        accountsHtmlTable.setContents(col, yHtml, 
                                HtmlContentsHelper.createHtmlElementForValue(reportLocalization,
                                        amount));
                        accountsHtmlTable.setCssClass(col, yHtml, CSS_CLASS_CELL_SUM);
                        
                        // add to total for this tax account
                        BigDecimal current = taxItemTotal.get(taxAccount);
                        // Only non-zero amounts are shown and totaled; zero amounts are left as
                        // blank cells.
                        current = current.add(amount);
                        taxItemTotal.put(taxAccount, current);
                    }
                    // The column advances even when a cell stays empty, so each value stays under
                    // its own tax account's header.
                    col++; // next column
                }
            }
            
            // The HTML row index is advanced before the CSV row is written; the CSV part uses yCsv
            // and does not read yHtml.
            yHtml++; // next row
            
            // same for CSV
            accountsCsvTable.setContents(0, yCsv, Integer.toString(a.getAccountNumber()));
            accountsCsvTable.setContents(1, yCsv, a.getAccountName());
            if (a.isIncomingAccount())
            {
                // The CSV gets the same sum, formatted by numberToCsvString under the CSV settings
                // instead of as an HTML value element.
                accountsCsvTable.setContents(colIncoming, yCsv, CsvSettingsManager
                        .numberToCsvString(accountSumItemsExcludingTax.get(a.getAccountNumber())));
            }
            if (a.isOutgoingAccount())
            {
                accountsCsvTable.setContents(colOutgoing, yCsv, CsvSettingsManager
                        .numberToCsvString(accountSumItemsExcludingTax.get(a.getAccountNumber())));
            }
            col = taxItemsStart; // start from statistics results column
            // Reuses the tax map fetched for the HTML row, with the same non-zero rule and column
            // stepping, so the CSV matches the HTML.
            if (currentTaxItems != null)
            {
                for (TaxAccount taxAccount : taxAccountsUsed)
                {
                    BigDecimal amount = currentTaxItems.get(taxAccount);
                    if (amount != null && !Numbers.isZero(amount))
                    {
                        accountsCsvTable.setContents(col, yCsv, CsvSettingsManager.numberToCsvString(amount));
                    }
                    col++;
                }
            }
            // The CSV table has no total row; only the HTML table gets one.
            yCsv++; // next line
            
        } // iterate all booking accounts
        
        // total row
        accountsHtmlTable.setContents(colOutgoing, yHtml, 
                HtmlContentsHelper.createHtmlElementForValue(reportLocalization, outgoingExcludingTax));
        // The total row is the index after the last data row. Columns 0 and 1 stay empty, and a
        // tax column stays empty if its total is zero.
        accountsHtmlTable.setCssClass(colOutgoing, yHtml, CSS_CLASS_CELL_SUM_TOTAL);
        accountsHtmlTable.setContents(colIncoming, yHtml,
                HtmlContentsHelper.createHtmlElementForValue(reportLocalization, incomingExcludingTax));
        accountsHtmlTable.setCssClass(colIncoming, yHtml, CSS_CLASS_CELL_SUM_TOTAL);
        col = taxItemsStart; // start from statistics results column
        for (TaxAccount taxAccount : taxAccountsUsed)
        {
            BigDecimal amount = taxItemTotal.get(taxAccount);
            if (amount != null && !Numbers.isZero(amount))
            {
                accountsHtmlTable.setContents(col, yHtml, 
                        HtmlContentsHelper.createHtmlElementForValue(reportLocalization, amount));
                accountsHtmlTable.setCssClass(col, yHtml, CSS_CLASS_CELL_SUM_TOTAL);
            }
            col++; // next column
        }
        // The total row is marked as footer, separate from the data rows.
        accountsHtmlTable.setRowAsFooter(yHtml, true);
        
        // Split by the tax account's flags: incoming tax accounts give the VAT to report and
        // outgoing ones the VAT paid. A tax account with both flags adds to both totals.
        BigDecimal totalVATIncoming = EurConstants.ZERO; // VAT to be reported (incoming tax accounts)
        BigDecimal totalVATOutgoing = EurConstants.ZERO; // VAT as payed (outgoing tax accounts)
        
        // iterate all tax accounts
        for (TaxAccount taxAccount : taxAccountsUsed)
        {
            // get amount for this tax account and add differently to VAT expenses or incoming
            // based on whether is it an incoming or an outgoing tax account
            BigDecimal amount = taxItemTotal.get(taxAccount);
            if (amount != null && !Numbers.isZero(amount))
            {
                if (taxAccount.isIncomingTax())
                {
                    totalVATIncoming = totalVATIncoming.add(amount);
                }
                if (taxAccount.isOutgoingTax())
                {
                    totalVATOutgoing = totalVATOutgoing.add(amount);
                }
            }
        } // iterate all tax accounts
        
        // create HTML table for summary (VAT status)
        HtmlTable summaryTable = new HtmlTable(html);
        // Separate summary table below the account table; only non-zero tax totals contribute to
        // it.
        summaryTable.addCssStyle("margin-top", "2ex");
        summaryTable.setBorder("1px solid gray");
        summaryTable.setCellpadding("2px");
        
        // Column 0 holds the labels and column 1 the values. The heading cell spans two columns,
        // and rows 1 to 3 pair a label with its value.
        summaryTable.setContents(0, 0, TextPool.getString("htmlTextSummary"));
        summaryTable.setHeadline(0, 0, true);
        summaryTable.setColspan(0, 0, 2);
        summaryTable.setContents(0, 1, TextPool.getString("htmlTextTaxVat"));
        summaryTable.setContents(0, 2, TextPool.getString("htmlTextTaxPaidVat"));
        summaryTable.setContents(0, 3, TextPool.getString("htmlTextSumTax"));
        
        summaryTable.setContents(1, 1,
                HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalVATIncoming));
        summaryTable.setContents(1, 2,
                HtmlContentsHelper.createHtmlElementForValue(reportLocalization, totalVATOutgoing));
        // The balance is reported minus paid VAT; for example, 190.00 reported and 76.00 paid
        // gives 114.00, and a negative result means more VAT was paid.
        summaryTable.setContents(1, 3, HtmlContentsHelper.createHtmlElementForValue(
                    reportLocalization, totalVATIncoming.subtract(totalVATOutgoing)));
        summaryTable.setCssClass(1, 1, CSS_CLASS_CELL_SUM_TOTAL);
        summaryTable.setCssClass(1, 2, CSS_CLASS_CELL_SUM_TOTAL);
        summaryTable.setCssClass(1, 3, CSS_CLASS_CELL_SUM_TOTAL);
        
        // finally add the HTML table to the HTML output
        html.addElement(accountsHtmlTable);
        html.addElement(summaryTable);
        
        html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));
        
        // add the results to the bundle
        TransferBundle bundle = new TransferBundle();
        bundle.putData(RESULT_HTML_DATA, html);
        // The CSV table is stored as it stands; the link added next is built from this same table.
        bundle.putData(RESULT_CSV_DATA, accountsCsvTable);
        
        // before returning, add the CSV link to the HTML table
        html.addElement(CsvUtilities.getCsvLink(accountsCsvTable, "p", CSS_CLASS_NOPRINT,
                TextPool.getString("htmlTextLinkToCsv"), TextPool.getString("filenameAccountSumsWithVAT")));
        
        // The bundle holds the HTML context and the CSV table under the two result keys.
        return bundle;
    }
    
    /** Sets the style of a cell to prevent it from wrapping.
     * @param table
     * @param x
     * @param y
     */
    private void setCellStyle(HtmlTable table, int x, int y) {
        // try to trick table column size mechanism
        table.addCssStyle(x, y, "width", "1px");
        // A 1px width together with no-wrap makes the browser shrink the column to its widest
        // content instead of sharing spare width with it.
        table.setNoWrap(x, y, true);
    }
    
    /** Creates the output box for settings. */
    private CollapsibleBox createSettingsBox(HtmlContext htmlContext)
    {
        // Wraps the shared display settings form in the standard collapsible settings box.
        CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
        box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
        return box;
    }
    
    /** Handles the given payment and adds it to the account sums.
     * @param payment
     */
    private void addToAccount(Payment payment)
        {
                // Every payment must name a booking account; otherwise requireNonNull throws a
                // NullPointerException with this message and work() aborts.
                BookingAccount account = payment.getBookingAccount();
                Objects.requireNonNull(account, "Account reference in Payment should not be null");
                if (account.isTaxAccount() && !showTaxAccounts)
                {
                    return; // don't add result if it is a tax account, but doesn't need to be shown
                }
                
        // no problem --> add or update the amount for this account
        Integer accountNumber = account.getAccountNumber();
                // Registering the account number here is what gives it a row, even when its sums
                // come to zero.
                accountsUsed.add(accountNumber);
        // putIfAbsent guarantees the get below is non-null. For example, payments of 100.00 and
        // 50.00 excluding tax on one account leave 150.00.
        accountSumItemsExcludingTax.putIfAbsent(accountNumber, EurConstants.ZERO);
        BigDecimal amountExcludingTax = payment.getAmountExcludingTax();
        BigDecimal newAccountSum = accountSumItemsExcludingTax.get(accountNumber).add(amountExcludingTax);
        accountSumItemsExcludingTax.put(accountNumber, newAccountSum);
        
        // tax part
        addToTaxItem(accountNumber, payment.getTaxAccountIncoming(), payment.getAmountTaxIncoming());
        // The incoming and outgoing tax parts are both recorded against the same booking account,
        // each under its own tax account; either may be absent.
        addToTaxItem(accountNumber, payment.getTaxAccountOutgoing(), payment.getAmountTaxOutgoing());
        
        } // addToAccount
    
    private void addToTaxItem(Integer bookingAccountNumber, TaxAccount taxAccount, BigDecimal amount)
    {
        // A null tax account means this payment has no tax part of that kind: it adds no tax item
        // and does not create a tax column.
        if (taxAccount == null) {
            return; // no item
        }
        taxAccountsUsed.add(taxAccount);
        
        // Creates the inner map on the first tax item for the booking account, so the get below is
        // non-null.
        accountTaxItems.computeIfAbsent(bookingAccountNumber, number -> new HashMap<>());
        Map<TaxAccount, BigDecimal> item = accountTaxItems.get(bookingAccountNumber);
        // Amounts add up per tax account; for example, 19.00 and 9.50 on the same tax account give
        // 28.50.
        BigDecimal current = item.getOrDefault(taxAccount, EurConstants.ZERO);
        
        // add new amount and store
        current = current.add(amount);
        item.put(taxAccount, current);
    }
    
    /**
     * Takes effect only for a later call to work(); it changes which receipts are read and the
     * mode line in the report.
     */
    public void setCalculationMode(ReceiptGroups.CalculationMode calculationMode) {
        this.calculationMode = calculationMode;
    }
    
}
