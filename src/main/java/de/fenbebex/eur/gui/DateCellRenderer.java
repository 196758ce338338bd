/*
 * Table cell renderer that shows Date values as text, in the date format read from the settings on
 * each call, and leaves all other values to default rendering.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.SettingsManager;

import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
  
  /** 
   * Creates a new DateCellRenderer.
   */
  public DateCellRenderer() {
  }
  
  @Override
  public void setValue(Object value) {
    if(value != null && value instanceof Date) {
      Date date = (Date) value;
      String text = date.formatDate(SettingsManager.getInstance().getDateFormat());
      this.setText(text);
    } else {
      super.setValue(value);
    }
  }
}
