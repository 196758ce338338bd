package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.htmltools.HtmlAlignment;
import de.fenbebex.htmltools.HtmlBodyElement;

/**
 * All implementations of this interface are capable of properly formatting a
 * receipt (attribute) in textual form and in HTML form.
 */

public interface ReceiptContentsFormatter {

   /**
    * This method formats a Receipt object and returns the formated contents as
    * a string.
    *
    * @param r
    *        is the Receipt object which shall be formated.
    * @return the formated string.
    */
   String getFormattedReceiptContentsAsText(LocalizationManager localizationManager,
         Receipt r);

   /**
    * This method formats a Receipt object and returns the formated contents as
    * a HTML object.
    *
    * @param businessYear
    *        the business year in which the receipt shall be placed.
    * @param r
    *        is the Receipt object which shall be formated.
    * @return the formated HTML object.
    */
   HtmlBodyElement getFormattedReceiptContentsAsHtml(
         LocalizationManager localizationManager, BusinessYear businessYear,
         Receipt r);

   /**
    * This method returns the best suitable horizontal alignment for the
    * formatted output within a html table.
    */
   HtmlAlignment getHtmlAlignment();

   /**
    * This method returns whether or not this formatting shall use word
    * wrapping.
    *
    * @return true, if no wrapping shall be used, otherwise false.
    */
   boolean nowrap();

}
