package de.fenbebex.eur.gui;

import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * Asks which amount columns to show; net amounts are preselected and gross amounts are not.
 */
public class ColumnSelectionPanel extends AbstractStandardDialogPanel {
  /**
   * Both boxes can be cleared together, so callers must handle a choice with neither column
   * selected.
   */
  private JCheckBox checkboxExcluding = new JCheckBox(TextPool.getString("labelInfoAmountExcludingTax"), true); //$NON-NLS-1$
  private JCheckBox checkboxIncluding = new JCheckBox(TextPool.getString("labelInfoAmountIncludingTax")); //$NON-NLS-1$

  /**
   * Creates a new ColumnSelectionPanel.
   */
  public ColumnSelectionPanel() {
    this.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelColumns"))); //$NON-NLS-1$
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(this.checkboxExcluding);
    this.add(this.checkboxIncluding);
  }

  /** @return true if the checkbox selecting net amounts is selected */
  public boolean isSelectedExcludingTax() {
    return this.checkboxExcluding.isSelected();
  }

  /** @return true if the checkbox selecting gross amounts is selected */
  public boolean isSelectedIncludingTax() {
    return this.checkboxIncluding.isSelected();
  }
}
