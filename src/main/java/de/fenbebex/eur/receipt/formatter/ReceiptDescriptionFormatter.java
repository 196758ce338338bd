/*
 * Builds the HTML shown for a receipt's description. It starts with the plain description text.
 * Depending on the output options, it then adds a list of receipts attached to the receipt's
 * depreciation, a totals table, the depreciation table (or a note naming the master receipt) and,
 * for split receipts, a table of payments. The options are fixed when the formatter is built and
 * are checked on every call. Every added block except the dependent-receipt list is preceded by a
 * horizontal rule. The text variant returns the description alone.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy.DependentDepreciationRecord;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlFactory;
import de.fenbebex.htmltools.HtmlHorizontalRule;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.htmltools.HtmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ReceiptDescriptionFormatter implements ReceiptContentsFormatter
{
  private static final String CSS_CLASS_CENTER = "center";
  private static final String ALIGNMENT_RIGHT  = "right";
  private static final String ALIGNMENT_LEFT   = "left";
  /**
   * Amount cells combine a position class (left edge, middle or right edge of a row) with the
   * amount class, so edge cells and amount cells can be styled separately.
   */
  private static final String CSS_CLASS_LEFTCELL_AMOUNT  = "leftcell amount";
  private static final String CSS_CLASS_MIDCELL_AMOUNT   = "midcell amount";
  private static final String CSS_CLASS_RIGHTCELL_AMOUNT = "rightcell amount";

  private static final String CSS_CLASS_LEFTCELL   = "leftcell";
  private static final String CSS_CLASS_MIDCELL    = "midcell";
  private static final String CSS_CLASS_RIGHTCELL  = "rightcell";
  /**
   * Column headings indexed by the COL_* ids of getPaymentsTableAsHTML, so they must follow that
   * order. Index 6 is read when the description column is shown, which needs at least seven
   * entries. Loaded once at class initialization.
   */
  private static final String[] COLUMNS_PAYMENT_MINITABLE = TextPool.getArray("COLUMNS_PAYMENT_MINITABLE");

  /**
   * Decides which optional blocks are rendered; this class never modifies it after construction.
   */
  private final Set<ReceiptOutputOptions> outputOptions;
  private final Date.DateFormat dateFormat;

  /**
   * Collects the varargs into a fresh EnumSet, so later changes to the passed array do not affect
   * this formatter. With no options, only the description is rendered.
   */
  public ReceiptDescriptionFormatter(Date.DateFormat dateFormat, ReceiptOutputOptions... options)
  {
    this.dateFormat = dateFormat;
    outputOptions = EnumSet.noneOf(ReceiptOutputOptions.class);

    for (ReceiptOutputOptions option : options) {
      outputOptions.add(option);
    }
  }

  /**
   * Stores the given set itself rather than a copy, so later changes the caller makes to that set
   * change what this formatter renders.
   */
  public ReceiptDescriptionFormatter(Date.DateFormat dateFormat, Set<ReceiptOutputOptions> options)
  {
    this.dateFormat = dateFormat;
    outputOptions = options;
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    // Blocks are appended in a fixed order: description, dependent receipts, totals, depreciation
    // table or note, payments.
    HtmlContainer htmlContainer = new HtmlContainer();

    htmlContainer.addHtmlElement(new HtmlContainer(new HtmlText(r.getReceiptDescription())));

    if (r.hasDepreciationStrategy() && outputOptions.contains(ReceiptOutputOptions.SHOW_DEPRECIATION_DEPENDENT_RECEIPTS))
    {
      // liste weiterer Belege mit Nummer und Datum anzeigen
      Map<AbstractReceipt,DependentDepreciationRecord> dependentReceipts = r.getDepreciationStrategy().getDependentReceiptsMap();

      if (!dependentReceipts.isEmpty())
      {
        // Sorts the dependent records ascending by the date they were added, so the list reads
        // oldest first whatever the map's iteration order.
        List<DependentDepreciationRecord> records = dependentReceipts.values().stream().sorted((final DependentDepreciationRecord rec1, final DependentDepreciationRecord rec2) -> rec1.getDateAdded().compareTo(rec2.getDateAdded())).collect(Collectors.toList());

        HtmlContainer container = new HtmlContainer();

        for (DependentDepreciationRecord record : records)
        {
          // Inserts a line break only between entries, never before the first, because the
          // container starts empty.
          if (container.getNumberOfElements() > 0)
          {
            container.addHtmlElement(HtmlFactory.BR);
          }

          // Each entry shows the dependent receipt's number and the date it was added, formatted
          // with this formatter's date format, e.g. "+ Beleg Nr. 17 seit " followed by that date.
          container.addHtmlElement(new HtmlText("+ Beleg Nr. "+record.getReceipt().getNumber()+" seit "+record.getDateAdded().formatDate(dateFormat))); // NON-NLS
        }

        htmlContainer.addHtmlElement(container);
      }
    }

    // Each depreciation block checks hasDepreciationStrategy itself, so the three options can be
    // enabled independently and are ignored for receipts without a strategy.
    if (r.hasDepreciationStrategy() && outputOptions.contains(ReceiptOutputOptions.SHOW_DEPRECIATION_TOTAL_AMOUNT))
    {
      htmlContainer.addHtmlElement(new HtmlHorizontalRule());

      htmlContainer.addHtmlElement(getTotalAmountsTable(localizationManager, r));
    }

    if (r.hasDepreciationStrategy() && outputOptions.contains(ReceiptOutputOptions.SHOW_DEPRECIATION_STRATEGY))
    {
      AbstractDepreciationStrategy ds = r.getDepreciationStrategy();
      htmlContainer.addHtmlElement(new HtmlHorizontalRule());

      // Only the master receipt of a depreciation shows the full table. A receipt merely attached
      // to it gets a paragraph with the master receipt's number inserted into the localized
      // template via String.format.
      if (ds.isMasterReceipt(r))
      {
        htmlContainer.addHtmlElement(ds.getDepreciationTableAsHTML(businessYear, localizationManager));
      }
      else
      {
        // nur Hinweis anzeigen, dass dieser Beleg an einen anderen Beleg drangehangen wird
        htmlContainer.addHtmlElement(new HtmlSimpleElement("p", null, null, null, String.format(TextPool.getString("textAddedToDepreciationOf"), r.getDepreciationStrategy().getMasterReceipt().getNumber()))); // NON-NLS
      }
    }

    if (outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS))
    {
      Collection<Payment> payments = r.getPayments();

      // Receipts with zero or one payment get no table; only receipts with two or more payments
      // do.
      if (payments.size() > 1) // nur für Splitbelege
      {
        htmlContainer.addHtmlElement(new HtmlHorizontalRule());

        // Each SPLIT_RECEIPT_SHOW_DETAILS_* option is passed as the matching column flag. Without
        // the SPLIT_RECEIPT_SHOW_DETAILS option, those flags have no effect.
        htmlContainer.addHtmlElement(getPaymentsTableAsHTML(payments,localizationManager,
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_ACCOUNT),
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_EXCL_TAX),
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_INCL_TAX),
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_AMOUNT_TAX),
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_TAX),
            outputOptions.contains(ReceiptOutputOptions.SPLIT_RECEIPT_SHOW_DETAILS_DESCRIPTION)));
      }
    }

    return htmlContainer;
  }

  /**
   * Returns a three-column table. Row 0 holds bold headings and row 1 the receipt's totals
   * excluding tax, including tax, and outgoing tax. setContents takes the column first, then the
   * row.
   */
  private static HtmlBodyElement getTotalAmountsTable(final LocalizationManager lm, final Receipt r)
  {
    HtmlTable table = new HtmlTable();
    table.addCssClass("minitable");
    table.setCellspacing("0px");
    table.setCellpadding("2px");
    table.setRowAsHeader(0,true);

    table.setContents(0,0,HtmlTools.bold(TextPool.getString("titleReceiptListColumnTotalExclTax")));
    table.setCssClass(0,0,CSS_CLASS_LEFTCELL);
    table.setContents(1,0,HtmlTools.bold(TextPool.getString("titleReceiptListColumnTotalInclTax")));
    table.setCssClass(1,0,CSS_CLASS_MIDCELL);
    table.setContents(2,0,HtmlTools.bold(TextPool.getString("titleReceiptListColumnTotalTax")));
    table.setCssClass(2,0,CSS_CLASS_RIGHTCELL);

    // getReceiptInfo returns Object; each value is cast to BigDecimal, so any other type throws
    // ClassCastException here.
    table.setContents(0,1, HtmlContentsHelper.createHtmlElementForValue(lm, (BigDecimal)r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX)));
    table.setCssClass(0,1,CSS_CLASS_LEFTCELL_AMOUNT);
    table.setContents(1,1, HtmlContentsHelper.createHtmlElementForValue(lm, (BigDecimal)r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_INCLUDING_TAX)));
    table.setCssClass(1,1,CSS_CLASS_MIDCELL_AMOUNT);
    table.setContents(2,1, HtmlContentsHelper.createHtmlElementForValue(lm, (BigDecimal)r.getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_TAX_OUTGOING)));
    table.setCssClass(2,1,CSS_CLASS_RIGHTCELL_AMOUNT);

    // Right-aligns only the three amount cells in row 1; the heading row keeps the table's default
    // alignment.
    for (int i = 0 ; i < 3 ; ++i)
    {
      table.setAlign(i, 1, ALIGNMENT_RIGHT);
    }

    return table;
  }

  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    return r.getReceiptDescription();
  }

  protected Object getReceiptInfo(Receipt r)
  {
    return null;
  }

  @Override
  public HtmlAlignment getHtmlAlignment()
  {
    return (HtmlAlignment.LEFT);
  }

  @Override
  public boolean nowrap()
  {
    return false;
  }

  /**
   * Builds a table with a header row plus one row per payment, in the collection's iteration
   * order. The possible columns are account, excluding tax, including tax, incoming tax, outgoing
   * tax, tax rate and description, always in that order, each present only when its flag is set.
   * The switch has no default because every id added to colsToShow has a case.
   */
  @SuppressFBWarnings("SF_SWITCH_NO_DEFAULT")
  public static HtmlBodyElement getPaymentsTableAsHTML(final Collection<Payment> payments, final LocalizationManager localizationmanager, final boolean showAccount, final boolean showAmountExcTax, final boolean showAmountIncTax, final boolean showAmountTax, final boolean showTax, final boolean showDescription)
  {
    final int COL_ACCOUNT = 0;
    final int COL_AMOUNT_EXC_TAX = 1;
    final int COL_AMOUNT_INC_TAX = 2;
    final int COL_AMOUNT_TAX_IN = 3;
    final int COL_AMOUNT_TAX_OUT = 4;
    final int COL_TAX = 5;
    final int COL_DESC = 6;

    // Parallel lists: entry j gives the data column id and the alignment of table column j. For
    // example, showAccount plus showDescription give colsToShow [0, 6] and alignment [right,
    // left].
    List<Integer> colsToShow = new ArrayList<>();
    List<String> alignment = new ArrayList<>();

    if (showAccount)
    {
      colsToShow.add(COL_ACCOUNT);
      alignment.add(ALIGNMENT_RIGHT);
    }

    if (showAmountExcTax)
    {
      colsToShow.add(COL_AMOUNT_EXC_TAX);
      alignment.add(ALIGNMENT_RIGHT);
    }

    if (showAmountIncTax)
    {
      colsToShow.add(COL_AMOUNT_INC_TAX);
      alignment.add(ALIGNMENT_RIGHT);
    }

    // This one flag adds two columns, incoming tax amount first and then outgoing tax amount.
    if (showAmountTax)
    {
      // Eingangssteuer
      colsToShow.add(COL_AMOUNT_TAX_IN);
      alignment.add(ALIGNMENT_RIGHT);

      // Ausgangssteur
      colsToShow.add(COL_AMOUNT_TAX_OUT);
      alignment.add(ALIGNMENT_RIGHT);
    }

    if (showTax)
    {
      colsToShow.add(COL_TAX);
      alignment.add(ALIGNMENT_RIGHT);
    }

    if (showDescription)
    {
      colsToShow.add(COL_DESC);
      alignment.add(ALIGNMENT_LEFT);
    }

    HtmlTable paymentsTable = new HtmlTable();
    paymentsTable.addCssClass("minitable");
    paymentsTable.setCellspacing("0px");
    paymentsTable.setCellpadding("2px"); // Abstand zwischen Tabellenzellen und Text
    paymentsTable.setRowAsHeader(0,true);

    // Header cells are bold, centered and get the middle-cell class; the heading text is looked up
    // by the column's id, not by its table position.
    for (int j = 0 ; j < colsToShow.size() ; ++j)
    {
      paymentsTable.setContents(j,0,HtmlTools.bold(COLUMNS_PAYMENT_MINITABLE[colsToShow.get(j)]));
      paymentsTable.setAlign(j,0,CSS_CLASS_CENTER);
      paymentsTable.setCssClass(j,0,CSS_CLASS_MIDCELL);
    }

    // Applied after the loop so the edge classes replace midcell. With a single column, both calls
    // hit column 0 and rightcell wins.
    paymentsTable.setCssClass(0,0,CSS_CLASS_LEFTCELL);
    paymentsTable.setCssClass(colsToShow.size()-1, 0, CSS_CLASS_RIGHTCELL);

    // Row 0 is the header, so payments start at row 1.
    int row = 1;

    for (Payment p : payments)
    {
      for (int col = 0 ; col < colsToShow.size() ; ++col)
      {
        // Translates the table column into its data column. With colsToShow [0, 6], table column 1
        // receives the payment text.
        switch (colsToShow.get(col))
        {
          case COL_ACCOUNT:
            paymentsTable.setContents(col,row,Integer.toString(p.getBookingAccount().getAccountNumber()));
            break;
          case COL_AMOUNT_EXC_TAX:
            paymentsTable.setContents(col,row, HtmlContentsHelper.createHtmlElementForValue(localizationmanager, p.getAmountExcludingTax()));
            break;
          case COL_AMOUNT_INC_TAX:
            paymentsTable.setContents(col,row, HtmlContentsHelper.createHtmlElementForValue(localizationmanager, p.getAmountIncludingTax()));
            break;
          case COL_AMOUNT_TAX_IN:
            paymentsTable.setContents(col, row, HtmlContentsHelper.createHtmlElementForValue(localizationmanager, p.getAmountTaxIncoming()));
            break;
          case COL_AMOUNT_TAX_OUT:
            paymentsTable.setContents(col, row, HtmlContentsHelper.createHtmlElementForValue(localizationmanager, p.getAmountTaxOutgoing()));
            break;
          case COL_TAX:
            // The incoming tax account takes precedence over the outgoing one. If neither is set,
            // the cell gets no contents, though alignment and class are still applied. For
            // example, a percent of 19.00 becomes "&nbsp;19.00%".
            if (p.getTaxAccountIncoming() != null)
            {
              paymentsTable.setContents(col,row, "&nbsp;"+p.getTaxAccountIncoming().getPercent().toPlainString()+"%"); // NON-NLS
            }
            else if (p.getTaxAccountOutgoing() != null)
            {
              paymentsTable.setContents(col,row, "&nbsp;"+p.getTaxAccountOutgoing().getPercent().toPlainString()+"%"); // NON-NLS
            }
            break;
          case COL_DESC:
            // A null text leaves just the non-breaking space in the cell.
            paymentsTable.setContents(col,row, "&nbsp;"+((p.getText() != null) ? p.getText() : "")); // NON-NLS
            break;
        }

        // Every cell gets its column's alignment and the midcell amount class, including
        // description cells. The two lines after the loop then replace the class on the row's
        // first and last cells.
        paymentsTable.setAlign(col,row,alignment.get(col));
        paymentsTable.setCssClass(col,row,CSS_CLASS_MIDCELL_AMOUNT);
      }

      paymentsTable.setCssClass(0,row,CSS_CLASS_LEFTCELL);
      paymentsTable.setCssClass(colsToShow.size()-1, row, CSS_CLASS_RIGHTCELL);

      ++row;
    }

    return paymentsTable;
  }
}
