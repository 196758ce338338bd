package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.data.date.TimeFrameSelector;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * This class implements a time frame selection visualized as a list.
 */
public class TimeFrameSelectionList extends AbstractTimeFrameSelection {

    /**
     * The list of the available time frames.
     */
    private JList<TimeFrameHolder> timeFrameList;

    /**
     * Constructs a new TimeFrameSelectionList.
     * @param parent
     * The frame owning the panel used for getting visual settings for
     * the dialogs.
     * @param businessYear
     * A business year object containing all time frame information.
     */
    public TimeFrameSelectionList(Frame parent, BusinessYear businessYear) {
        super(parent, businessYear);
        createComponentTree();
    }

    public TimeFrameSelectionList(Frame parent, BusinessYear businessYear, TimeFrameSelector recommendedTimeFrame ) {
        super(parent, businessYear, recommendedTimeFrame);
        createComponentTree();
    }

    /**
     * Creates the time frame selection list.
     */
    private void createComponentTree() {
        final DefaultListModel<TimeFrameHolder> model = new DefaultListModel<>();
        for (final TimeFrame f : getTimeFrames()) {
            model.addElement(new TimeFrameHolder(f));
        }
        // This null entry stays last, so the default index below points at the last real time
        // frame.
        model.addElement(new TimeFrameHolder(null));
        timeFrameList = new JList<>(model);
        timeFrameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Size minus 2 picks the last real time frame; with no time frames it is -1 and nothing is
        // selected.
        timeFrameList.setSelectedIndex(timeFrameList.getModel().getSize() - 2);
        add(BorderLayout.CENTER, new JScrollPane(timeFrameList));
    }

    @Override
    public void dialogOpens() {
        ListModel<TimeFrameHolder> model = timeFrameList.getModel();
        int recommendedIndex = getRecommendedTimeFrameIndex(model);
        // Only a matching recommendation overrides the default chosen at construction time.
        if (recommendedIndex >= 0) {
            timeFrameList.setSelectedIndex(recommendedIndex);
        }
    }

    @Override
    public void saveDialogData() {
        // getSelectedValue returns null when nothing is selected, which makes the next line throw.
        TimeFrameHolder selected = timeFrameList.getSelectedValue();
        TimeFrame selectedTimeFrame = selected.timeFrame;
        setSelectedTimeFrame(selectedTimeFrame);
    }

}
