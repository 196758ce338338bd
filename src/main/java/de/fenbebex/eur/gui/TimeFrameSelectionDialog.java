package de.fenbebex.eur.gui;

import de.fenbebex.guitools.StandardDialog;

import java.awt.Frame;

/**
 * A dialog to select time frames.
 *
 */
public class TimeFrameSelectionDialog extends StandardDialog {

    /** the panel for this dialog */
    private TimeFrameSelectionPanel tsp;

    /**
     * Creates the time frame selection dialog recognizing the owning frame. The
     * dialog will have the months and the quarters listed.
     *
     * @param parent the owning frame
     */
    public TimeFrameSelectionDialog(Frame parent) {
        super(parent, TextPool.getString("titleTimeSelectionDialog"));
        // The panel holds the combo box and the result, and this dialog only forwards to it.
        tsp = new TimeFrameSelectionPanel(parent);
        addPanel(tsp);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Returns the selected time frame.
     *
     * @return the time frame
     */
    public int getSelectedTimeFrame() {
        // This stays -1 until the panel has saved its data.
        return tsp.getSelectedTimeFrame();
    }

    /**
     * Returns the textual representation of the selected time frame.
     *
     * @return the selected time frame
     */
    public String getSelectedTimeFrameText() {
        return tsp.getSelectedTimeFrameText();
    }

}
