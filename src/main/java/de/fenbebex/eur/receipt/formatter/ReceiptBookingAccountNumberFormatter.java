/*
 * Formats the booking account numbers a receipt was added to, fetched through the base class's
 * getReceiptInfo. The text form comes from ToStringHelper, and the HTML form is a text node
 * holding the same string. The base class gets a null business year, which the ReceiptInfo
 * provider does not use, and the inherited settings give right alignment with wrapping allowed.
 */
package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.ToStringHelper;

/**
 * This formatter is responsible for properly formatting the booking account
 * numbers associated to an instance of a Receipt.
 */

public class ReceiptBookingAccountNumberFormatter
      extends AbstractReceiptContentsFormatter {

   public final ToStringHelper toStringHelper = new ToStringHelper();

   public ReceiptBookingAccountNumberFormatter() {
      super(null, ReceiptInfo.GET_INFO_BOOKING_ACCOUNT_NUMBERS_ADDED_TO);
   }

   @Override
   public String getFormattedReceiptContentsAsText(
         final LocalizationManager localizationManager, final Receipt r) {
      // This id is not in the amount set, so getReceiptInfo returns the provider's value
      // unchanged, with no summing or negation.
      final Object accountInformation = getReceiptInfo(r);
      return this.toStringHelper.toString(accountInformation);
   }

   @Override
   public HtmlBodyElement getFormattedReceiptContentsAsHtml(
         final LocalizationManager localizationManager,
         final BusinessYear businessYear, final Receipt r) {
      return new HtmlText(getFormattedReceiptContentsAsText(localizationManager, r));
   }

}
