package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.data.date.TimeFrameSelector;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.StandardDialog;

import java.awt.Frame;

/**
 * The implementation of TimeFrameSelection that is provided by this class displays a
 * modal dialog showing a combo box of time frames that the user can select one from.
 *
 */
public class TimeFrameSelectionDialog extends StandardDialog {

    /**
     * The title for the dialog
     */
    private static final String TITLE_TIME_SELECTION_DIALOG = TextPool.getString("titleTimeSelectionDialog");

    /**
     * The panel providing the selection component and methods for data retrieval.
     */
    private final TimeFrameSelectionComboBox tsp;

    /**
     * Constructs a new TimeFrameSelectionDialog.
     * @param parent
     * The frame owning the panel used for getting visual settings for
     * the dialogs.
     * @param businessYear
     * A business year object containing all time frame information.
     * @param recommendedTimeFrame
     * A time frame selector describing a recommended time frame for
     * the user.
     */
    public TimeFrameSelectionDialog(Frame parent, BusinessYear businessYear, TimeFrameSelector recommendedTimeFrame) {
        super(parent, TITLE_TIME_SELECTION_DIALOG);
        // The panel must exist before addPanel and pack, since pack sizes the dialog from its
        // content.
        tsp = new TimeFrameSelectionComboBox(parent, businessYear, recommendedTimeFrame);
        addPanel(tsp);
        pack();
        // Positioning comes after pack so the centring uses the final dialog size.
        setLocationRelativeTo(parent);
    }

    /**
     * Constructs a new TimeFrameSelectionDialog.
     * @param parent
     * The frame owning the panel used for getting visual settings for
     * the dialogs.
     * @param businessYear
     * A business year object containing all time frame information.
     */
    public TimeFrameSelectionDialog(Frame parent, BusinessYear businessYear) {
        // A null selector means no recommendation, so the panel keeps its default selection.
        this(parent, businessYear, null);
    }

    /**
     * Returns the selected time frame.
     */
    public TimeFrame getSelectedTimeFrame() {
        return tsp.getSelectedTimeFrame();
    }

    public String getSelectedTimeFrameText() {
        return tsp.getSelectedTimeFrameText();
    }
}
