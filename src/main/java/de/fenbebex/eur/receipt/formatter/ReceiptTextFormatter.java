/*
 * Formats a numeric receipt value selected by a ReceiptInfo or ReceiptSliceInfo id, optionally
 * restricted to an account, in two ways: as a CSV number for text output and as a localized
 * currency string for HTML output. Each of the four constructors only forwards its arguments to
 * the base class, which supplies getReceiptInfo. Both output paths read the same value, so they
 * always agree on the amount.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

import java.math.BigDecimal;

public class ReceiptTextFormatter extends AbstractReceiptContentsFormatter {

  //////////////////////////////////////////////////////////////////////

  public ReceiptTextFormatter(final BusinessYear businessYear, final ReceiptInfo id) {
    super(businessYear, id);
  }

  public ReceiptTextFormatter(final BusinessYear businessYear, final ReceiptInfo id, final Account account) {
    super(businessYear, id, account);
  }

  public ReceiptTextFormatter(final BusinessYear businessYear, final ReceiptSliceInfo id) {
    super(businessYear, id);
  }

  public ReceiptTextFormatter(final BusinessYear businessYear, final ReceiptSliceInfo id, final Account account) {
    super(businessYear, id, account);
  }

  //////////////////////////////////////////////////////////////////////

  /**
   * @param r receipt to use
   * @return amount formatted as CSV number
   */
  @Override
  public String getFormattedReceiptContentsAsText(final LocalizationManager localizationManager,
                                                  final Receipt r) {
    // The selected info must be a BigDecimal; any other type makes this cast throw
    // ClassCastException.
    final BigDecimal amount = (BigDecimal) getReceiptInfo(r);
    // The CSV format comes from CsvSettingsManager, not from the localization manager passed in,
    // so it is independent of the screen locale.
    return CsvSettingsManager.numberToCsvString(amount);
  }

  /**
   * @param r {@link Receipt} to use
   * @return {@link HtmlBodyElement}
   */
  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(final LocalizationManager localizationManager,
                                                           final BusinessYear ignored, final Receipt r) {
    // Same cast as in the text path, with the same requirement that the value is a BigDecimal.
    final BigDecimal amount = (BigDecimal) getReceiptInfo(r);
    // The currency formatting follows the given localization manager.
    final String formattedText = localizationManager.amountToCurrencyString(amount, true);
    return new HtmlText(formattedText);
  }

  //////////////////////////////////////////////////////////////////////

}
