package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.data.date.TimeFrameSelector;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.ListModel;

/**
 * This class implements a time frame selection in a combo box.
 */
public class TimeFrameSelectionComboBox extends AbstractTimeFrameSelection {

    /**
     * ComboBox of time frames for selection
     */
    private JComboBox<TimeFrameHolder> timeFrameList;

    /**
     * @param parent The frame owning the panel used for getting visual settings for
     * the dialogs.
     * @param businessYear A business year object containing all time frame
     * information for the business year the user is working on.
     */
    public TimeFrameSelectionComboBox(Frame parent, BusinessYear businessYear) {
        super(parent, businessYear);
        createComponentTree();
    }

    /**
     * @param parent
     * The frame owning the panel used for getting visual settings for
     * the dialogs.
     * @param businessYear A business year object containing all time frame information.
     * @param recommendedTimeFrame A recommended time frame.
     */
    public TimeFrameSelectionComboBox(Frame parent, BusinessYear businessYear, TimeFrameSelector recommendedTimeFrame ) {
        super(parent, businessYear, recommendedTimeFrame);
        createComponentTree();
    }

    /**
     * Creates the time frame selection component.
     */
    private void createComponentTree() {
        timeFrameList = new JComboBox<>();
        // Fill the combo box with the available time frames.
        for (TimeFrame f: getTimeFrames()) {
            timeFrameList.addItem(new TimeFrameHolder(f));
        }
        // The trailing entry wraps no time frame, so it is always the last item and the list is
        // never empty even with no time frames.
        timeFrameList.addItem(new TimeFrameHolder(null));
        add(BorderLayout.CENTER, timeFrameList);
    }

    @Override
    public void dialogOpens() {
        // By default the second last entry is selected.
        timeFrameList.setSelectedIndex(timeFrameList.getItemCount() - 2);
        ListModel<TimeFrameHolder> model = timeFrameList.getModel();
        int recommendedIndex = getRecommendedTimeFrameIndex(model);
        // A negative index means no recommendation matched, so the default selection stays.
        if (recommendedIndex >= 0) {
            timeFrameList.setSelectedIndex(recommendedIndex);
        }
    }

    @Override
    public void saveDialogData() {
        // The cast is needed because getSelectedItem returns Object; if nothing is selected,
        // selected is null and the next line throws.
        TimeFrameHolder selected = (TimeFrameHolder)timeFrameList.getSelectedItem();
        // The trailing entry yields a null time frame, which is passed on as the selection.
        TimeFrame selectedTimeFrame = selected.timeFrame;
        setSelectedTimeFrame(selectedTimeFrame);
    }
}
