package de.fenbebex.eur.gui;

import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * A selection panel which lets the user choose
 * whether to show the date entered, the date last changed or both.
 */
public class HistorySelectionPanel extends AbstractStandardDialogPanel { 
	/** Checkbox for selecting the date entered to be displayed. */
	private final JCheckBox checkboxDateEntered = new JCheckBox(TextPool.getString("labelShowHistoryDateEntered"));
	/** Checkbox for selecting the date last changed to be displayed. */
    private final JCheckBox checkboxDateLastChanged = new JCheckBox(TextPool.getString("labelShowHistoryDateLastChanged"));
	
	/** Creates the panel and defines its layout. */
    public HistorySelectionPanel() {
		// The border title names the whole group; the two checkboxes are independent, so both, one
		// or neither can be selected.
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelShowHistory")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Both checkboxes start unselected, so by default neither date is shown.
		add(checkboxDateEntered);
	    add(checkboxDateLastChanged);
	}

	/** @return true if the date entered is selected for displaying */
    public boolean isSelectedDateEntered() {
		return checkboxDateEntered.isSelected();
	}

	/** @return true if the date last changed is selected for displaying */
    public boolean isSelectedDateLastChanged() {
		return checkboxDateLastChanged.isSelected();
	}
}
