/*
 * Combo box of every RoundingStrategy constant; localized titles are handed to the enum before the
 * model is built.
 */
package de.fenbebex.eur.data.gui;

import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.gui.TextPool;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class RoundingStrategySelection extends JComboBox<RoundingStrategy> {

  public RoundingStrategySelection() {
    final String[] titles = TextPool.getArray("ROUNDING_STRATEGIES");
    RoundingStrategy.setTitles(titles);
    setModel(new DefaultComboBoxModel<RoundingStrategy>(RoundingStrategy
        .values()));
  }

  public RoundingStrategy getSelectedStrategy() {
    return (RoundingStrategy) getSelectedItem();
  }
}
