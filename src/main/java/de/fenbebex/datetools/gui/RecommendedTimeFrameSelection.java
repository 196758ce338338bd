/*
 * Combo box listing every TimeFrameSelector constant in declaration order; getTimeFrameSelector
 * returns the current choice cast back to that type.
 */
package de.fenbebex.datetools.gui;

import de.fenbebex.eur.data.date.TimeFrameSelector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class RecommendedTimeFrameSelection extends JComboBox<TimeFrameSelector> {

	public RecommendedTimeFrameSelection() {
		TimeFrameSelector[] listvalues = TimeFrameSelector.values();
		this.setModel(new DefaultComboBoxModel<>(listvalues));
	}
	
	public TimeFrameSelector getTimeFrameSelector() {
		return (TimeFrameSelector) getSelectedItem();
	}
}
