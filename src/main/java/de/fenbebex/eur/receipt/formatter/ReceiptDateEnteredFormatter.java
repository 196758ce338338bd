package de.fenbebex.eur.receipt.formatter;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.date.History;

/**
 * This receipt formatter formats the date on which a receipt was entered into
 * the booking protocol.
 */

public class ReceiptDateEnteredFormatter extends ReceiptHistoryFormatter {

   public ReceiptDateEnteredFormatter(final Date.DateFormat dateFormat) {
      super(dateFormat);
   }

   @Override
   protected Date getDate(final History h) {
      assert h != null : "History reference equals null";
      return h.firstDateIsStartDate() ? h.getFirstDate() : null;
   }

}
