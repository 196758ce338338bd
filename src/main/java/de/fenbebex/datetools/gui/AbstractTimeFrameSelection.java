/*
 * Base panel for a dialog that picks a time frame inside a business year. The constructor builds
 * the candidate list once: a month frame for each Date the business year yields when iterated,
 * then calendar quarters, then one frame for the whole year. Subclasses list these as
 * TimeFrameHolder entries and report the user's choice through setSelectedTimeFrame. A null choice
 * opens a start/end date query and stores the result in SettingsManager. An optional
 * TimeFrameSelector marks which list entry is recommended.
 */
package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.data.date.TimeFrameSelector;
import de.fenbebex.eur.gui.StartEndDateSelectionPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ListModel;

@SuppressWarnings("serial")
public abstract class AbstractTimeFrameSelection extends AbstractStandardDialogPanel {

    /**
     * List entry wrapping a TimeFrame; a null frame stands for a freely chosen span and shows the
     * TextPool label for it.
     */
    static class TimeFrameHolder {

        TimeFrame timeFrame;

        TimeFrameHolder(TimeFrame timeFrame) {
            this.timeFrame = timeFrame;
        }

        @Override
        public String toString() {
            if (timeFrame != null) {
                return timeFrame.toString();
            }
            return TextPool.getString("labelArbitraryTimeframe");
        }
    }

    /**
     * Serves both as the border title and as the value of getTitle.
     */
    private final static String TITLE_TIME_SELECTION_DIALOG = TextPool.getString("titleTimeSelectionDialog");

    private TimeFrame selectedTimeFrame = null;
    /**
     * Left unchanged when the user supplies no frame in the free-span path of
     * setSelectedTimeFrame.
     */
    private String selectedTimeFrameText;

    private final BusinessYear businessYear;

    private final Frame parent;

    /**
     * Liste der wahlbaren Zeitraume (Monate, Quartale, Jahr)
     */
    private final List<TimeFrame> timeFrames;

    private TimeFrameSelector timeFrameSelector;

    public AbstractTimeFrameSelection(Frame parent, BusinessYear businessYear) {
        this.parent = parent;
        this.businessYear = businessYear;
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createTitledBorder(TITLE_TIME_SELECTION_DIALOG));
        // liste aufbauen
        timeFrames = new ArrayList<>();
        // monate in liste
        for (Date date : this.businessYear) {
            timeFrames.add(TimeFrame.getMonthFrame(date.getMonth(), date.getYear()));
        }
        // quartale
        for (int year = this.businessYear.getDateStart().getYear(); year <= this.businessYear.getDateEnd().getYear(); year++) {
            for (int quarter = 1; quarter <= 4; quarter++) {
                TimeFrame q = TimeFrame.getQuarterFrame(quarter, year);
                if (this.businessYear.getRange().contains(q.getRange())) {
                    timeFrames.add(q);
                }
            }
        }
        // jahr
        timeFrames.add(TimeFrame.getYearFrame(this.businessYear));
    }

    /**
     * Delegates first, so the candidate list exists before the selector is set.
     */
    public AbstractTimeFrameSelection(Frame parent, BusinessYear businessYear, TimeFrameSelector reccommendedTimeFrame) {
        this(parent, businessYear);
        timeFrameSelector = reccommendedTimeFrame;
    }

    public void setTimeFrameSelector(TimeFrameSelector timeFrameSelector) {
        this.timeFrameSelector = timeFrameSelector;
    }

    List<TimeFrame> getTimeFrames() {
        return timeFrames;
    }

    /**
     * A non-null frame is taken as is, with its toString as the text. Null asks the user for a
     * span bounded by the business year. A span with a range is stored in SettingsManager and
     * formatted with the configured date format. A frame without a range clears the selection. If
     * no frame comes back at all, the selection is null and the previous text stays.
     */
    public void setSelectedTimeFrame(TimeFrame timeFrame) {
        if (timeFrame != null) {
            selectedTimeFrame = timeFrame;
            selectedTimeFrameText = selectedTimeFrame.toString();
        } else {
            selectedTimeFrame = getArbitraryTimeFrame();
            if (selectedTimeFrame != null) {
                Range range = selectedTimeFrame.getRange();
                if (range != null) {
                    SettingsManager.getInstance().putTimeFrame(range);
                    selectedTimeFrameText = range.toString(SettingsManager.getInstance().getDateFormat());
                } else {
                    selectedTimeFrame = null;
                }
            }
        }
    }

    public TimeFrame getSelectedTimeFrame() {
        return selectedTimeFrame;
    }

    public String getSelectedTimeFrameText() {
        return selectedTimeFrameText;
    }

    @Override
    public String getTitle() {
        return TITLE_TIME_SELECTION_DIALOG;
    }

    /**
     * Limits the query to the business year's start and end dates and wraps the returned range
     * with TimeFrame.getArbitraryFrame.
     */
    private TimeFrame getArbitraryTimeFrame() {
        Range range = StartEndDateSelectionPanel.queryDateRange(parent, businessYear.getDateStart(), businessYear.getDateEnd(),
                SettingsManager.getInstance().getDateFormat(), SettingsManager.getInstance());
        return TimeFrame.getArbitraryFrame(range);
    }

    /**
     * Indicates, if timeFrame is one of the recommended ones
     *
     * @param timeFrame
     * @return true if the time frame selector selects timeFrame
     */
    private boolean isRecommendedTimeFrame(TimeFrame timeFrame) {
        // Without a selector, nothing is recommended, so getRecommendedTimeFrameIndex returns -1.
        if (timeFrameSelector == null) {
            return false;
        }
        return timeFrameSelector.select(timeFrame);
    }

    /**
     * Finds the index position of the recommended timeframe
     *
     * @param model the model that lists the timeframes
     * @return the index position of the timeframe, -1 if not found
     */
    protected int getRecommendedTimeFrameIndex(ListModel<TimeFrameHolder> model) {

        // Scans in list order and returns the first entry the selector accepts.
        for (int i = 0; i < model.getSize(); i++) {
            TimeFrameHolder holder = model.getElementAt(i);
            if (isRecommendedTimeFrame(holder.timeFrame)) {
                return i;
            }
        }
        return -1;
    }

}
