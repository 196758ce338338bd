/*
 * Lets the user pick a decimal and a grouping separator and shows a sample amount formatted with
 * the current pair. The constructor's order matters: localized names are stored on the enum
 * constants, then the combo boxes are built, and only then is the sample computed, because it
 * reads both boxes' selections. A JComboBox built from a non-empty array selects its first item,
 * so both getters return a value from the start.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.NumberDecimalSeparator;
import de.fenbebex.eur.data.NumberGroupingSeparator;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.events.ItemEvents;

import java.awt.GridBagLayout;
import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NumberFormatPanel extends JPanel {

  private JComboBox<NumberDecimalSeparator> decimalSeparatorInput;

  private JComboBox<NumberGroupingSeparator> groupingSeparatorInput;

  private JLabel exampleOutput;

  public NumberFormatPanel() {
    setDisplayNames();
    createComponentTree();
    connectListeners();
    updateExampleOutput();
  }

  /**
   * The i-th localized name goes to the i-th constant in declaration order, so each text-pool
   * array must list names in the enum's order. The names are stored on the enum constants
   * themselves, so every other user of these enums sees them too.
   */
  private void setDisplayNames() {
    final String[] decimalSeparatorNames = TextPool
        .getArray("NUMBERS_DECIMAL_SEPARATORS");
    for (int i = 0; i < decimalSeparatorNames.length; i++) {
      NumberDecimalSeparator.values()[i].setDisplayName(decimalSeparatorNames[i]);
    }
    final String[] groupingSeparatorNames = TextPool
        .getArray("NUMBERS_GROUPING_SEPARATORS");
    for (int i = 0; i < groupingSeparatorNames.length; i++) {
      NumberGroupingSeparator.values()[i].setDisplayName(groupingSeparatorNames[i]);
    }
  }

  private void createComponentTree() {
    final GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);

    decimalSeparatorInput = new JComboBox<NumberDecimalSeparator>(
        NumberDecimalSeparator.values());
    groupingSeparatorInput = new JComboBox<NumberGroupingSeparator>(
        NumberGroupingSeparator.values());

    GuiTools.addComponent(this, gbl, new JLabel(TextPool
        .getString("labelNumberDecimalSeparator")), 0, 0, 1, 1, 0.0, 0.0);
    GuiTools.addComponent(this, gbl, decimalSeparatorInput, 1, 0, 1, 1, 1.0,
        0.0);

    GuiTools.addComponent(this, gbl, new JLabel(TextPool
        .getString("labelNumberGroupingSeparator")), 0, 1, 1, 1, 0.0, 0.0);
    GuiTools.addComponent(this, gbl, groupingSeparatorInput, 1, 1, 1, 1, 1.0,
        0.0);

    exampleOutput = new JLabel();
    GuiTools.addComponent(this, gbl, new JLabel(TextPool
        .getString("labelNumberFormatExample")), 0, 2, 1, 1, 0.0, 0.0);
    // The sample label spans two grid columns.
    GuiTools.addComponent(this, gbl, exampleOutput, 1, 2, 2, 1, 1.0, 0.0);
  }

  private void connectListeners() {
    // A selection in either combo box reformats the sample.
    ItemEvents.onItemSelected(decimalSeparatorInput, e -> updateExampleOutput());
    ItemEvents.onItemSelected(groupingSeparatorInput, e -> updateExampleOutput());
  }

  public void setDecimalSeparator(final NumberDecimalSeparator decimalSeparator) {
    decimalSeparatorInput.setSelectedItem(decimalSeparator);
  }

  public void setGroupingSeparator(final NumberGroupingSeparator groupingSeparator) {
    groupingSeparatorInput.setSelectedItem(groupingSeparator);
  }

  public NumberDecimalSeparator getDecimalSeparator() {
    return (NumberDecimalSeparator) decimalSeparatorInput.getSelectedItem();
  }

  public NumberGroupingSeparator getGroupingSeparator() {
    return (NumberGroupingSeparator) groupingSeparatorInput.getSelectedItem();
  }

  private void updateExampleOutput() {
    final NumberDecimalSeparator decimalSep = getDecimalSeparator();
    final NumberGroupingSeparator groupingSep = getGroupingSeparator();
    // The fixed amount 1234.56 has four integer digits, so the grouping separator has a place to
    // appear, and two decimals, which show the decimal separator.
    final String example = LocalizationManager.amountToPlainString(
        new BigDecimal("1234.56"), groupingSep.getSeparator(), decimalSep
            .getSeparator());
    exampleOutput.setText(example);
  }
}
