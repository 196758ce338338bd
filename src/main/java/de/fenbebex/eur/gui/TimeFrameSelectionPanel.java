package de.fenbebex.eur.gui;

import de.fenbebex.guitools.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

/**
 * Panel for the timeframe selection.
 *
 */
public class TimeFrameSelectionPanel extends AbstractStandardDialogPanel {

    private JComboBox timeFrameList;
    /** The time frame to be selected, if any selected */
    private int selectedTimeFrame = -1;
    /** The string representation of the selected timeframe, if any selected */
    private String selectedTimeFrameText = null;

    /**
     * Creates the panel with its elements.
     * @param parent the parent window of the panel
     */
    public TimeFrameSelectionPanel(Window parent) {
        // The combo box lists TextPool.TIMEFRAMES in its fixed order: months, quarters, year. The
        // switch below depends on that order.
        timeFrameList = new JComboBox(TextPool.TIMEFRAMES);
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createTitledBorder(
                TextPool.getString("titleTimeSelectionDialog")));

        add("Center", timeFrameList);
    }

    /**
     * Gets the selected time frame.
     *
     * @return the time frame, or -1 if no selection has been done yet
     */
    public int getSelectedTimeFrame() {
        return selectedTimeFrame;
    }

    /**
     * Gets the textual representation of the time frame.
     *
     * @return the time frame as text
     */
    public String getSelectedTimeFrameText() {
        return selectedTimeFrameText;
    }

    /**
     * Selects the last entry (the whole year).
     */
    public void dialogOpens() {
        // By the TIMEFRAMES layout, the last entry is the whole year.
        timeFrameList.setSelectedIndex(timeFrameList.getItemCount() - 1);
    }

    /**
     * Saves the selected data.
     */
    public void saveDialogData() {
        int selected = timeFrameList.getSelectedIndex();

        selectedTimeFrameText = timeFrameList.getSelectedItem().toString();

        switch (selected) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            // The 0-based index plus one gives the month constant, so index 0 becomes JANUARY (1)
            // and index 11 becomes DECEMBER (12).
            selectedTimeFrame = selected + 1;

            break;

        // Indices 12-16 assume exactly four quarter entries. Any other index leaves the previous
        // selection unchanged.
        case 12:
            selectedTimeFrame = TimeFrame.FIRST_QUARTER;

            break;

        case 13:
            selectedTimeFrame = TimeFrame.SECOND_QUARTER;

            break;

        case 14:
            selectedTimeFrame = TimeFrame.THIRD_QUARTER;

            break;

        case 15:
            selectedTimeFrame = TimeFrame.FOURTH_QUARTER;

            break;

        case 16:
            selectedTimeFrame = TimeFrame.WHOLE_YEAR;
        }
    }

    /**
     * The title of the panel.
     *
     * @return the title of this panel
     */
    public String getTitle() {
        return TextPool.getString("titleTimeSelectionDialog");
    }
}
