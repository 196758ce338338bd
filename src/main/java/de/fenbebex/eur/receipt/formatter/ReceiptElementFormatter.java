/*
 * Renders one receipt value, selected by the ReceiptInfo given to the superclass, as text: amounts
 * as plain decimal strings, dates in the date format from the settings, and anything else through
 * toString. The HTML variant wraps the same text.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;

import java.math.BigDecimal;

public class ReceiptElementFormatter extends AbstractReceiptContentsFormatter
{
  public ReceiptElementFormatter(BusinessYear businessYear, ReceiptInfo id)
  {
    super(businessYear, id);
  }

  public ReceiptElementFormatter(BusinessYear businessYear, ReceiptInfo id, Account account)
  {
    super(businessYear, id, account);
  }

  @Override
  public String getFormattedReceiptContentsAsText(LocalizationManager localizationManager, Receipt r)
  {
    // Amounts use toPlainString, which avoids exponent notation; for example, a BigDecimal of 1E+3
    // prints as "1000".
    if (isAmountResult())
    {
      return(((BigDecimal)getReceiptInfo(r)).toPlainString());
    }
    else if (isDateResult())
    {
      // The date format is read from the settings on every call, so a changed setting applies to
      // the next rendering.
      Date.DateFormat dateFormat = SettingsManager.getInstance().getDateFormat();
      Date date = (Date)getReceiptInfo(r);

      return(date.formatDate(dateFormat));
    }

    // als String
    return(getReceiptInfo(r).toString());
  }

  @Override
  public HtmlBodyElement getFormattedReceiptContentsAsHtml(LocalizationManager localizationManager, BusinessYear businessYear, Receipt r)
  {
    return(new HtmlText(getFormattedReceiptContentsAsText(localizationManager,r)));
  }
}
