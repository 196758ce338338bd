package de.fenbebex.eur.data.date;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.TextPool;

/**
 * The time frame selector offers a possibility to select a small time frame
 * easily.
 */
public enum TimeFrameSelector {

  /**
   * Each constant carries a fixed int value, which fromValue maps back to the constant; changing
   * the numbers breaks the mapping for values already stored elsewhere.
   */
  CURRENT_MONTH(0) {
    @Override
    public boolean select(final TimeFrame timeframe) {
      if (timeframe == null) {
        return false;
      }
      // Only frames that are months can match, so a quarter or year that contains today is
      // rejected here.
      if (!timeframe.isMonth()) {
        return false;
      }
      final Date now = Date.getDate();
      return timeframe.isInTimeFrame(now);
    }

    @Override
    public String toString() {
      return TextPool.getString("labelTimeFrameSelectorMonthCurr");
    }

  },

  PREVIOUS_MONTH(1) {
    @Override
    public boolean select(final TimeFrame timeframe) {
      if (timeframe == null) {
        return false;
      }
      if (!timeframe.isMonth()) {
        return false;
      }
      final Date now = Date.getDate();
      // The reference date is today moved back one month, so the frame must contain some day of
      // the previous month.
      final Date prevoiousMonth = now.previousMonth();
      return timeframe.isInTimeFrame(prevoiousMonth);
    }

    @Override
    public String toString() {
      return TextPool.getString("labelTimeFrameSelectorMonthPrev");
    }

  },

  CURRENT_QUARTER(2) {

    @Override
    public boolean select(final TimeFrame timeframe) {
      if (timeframe == null) {
        return false;
      }
      if (!timeframe.isQuarter()) {
        return false;
      }
      final Date now = Date.getDate();
      return timeframe.isInTimeFrame(now);
    }

    @Override
    public String toString() {
      return TextPool.getString("labelTimeFrameSelectorQuarterCurr");
    }
  },

  PREVIOUS_QUARTER(3) {

    @Override
    public boolean select(final TimeFrame timeframe) {
      if (timeframe == null) {
        return false;
      }
      if (!timeframe.isQuarter()) {
        return false;
      }
      final Date now = Date.getDate();
      // The reference date is today moved back one quarter, so the frame must contain a day of the
      // previous quarter.
      final Date previousQuarter = now.previousQuarter();
      return timeframe.isInTimeFrame(previousQuarter);
    }

    @Override
    public String toString() {
      return TextPool.getString("labelTimeFrameSelectorQuarterPrev");
    }
  },

  CURRENT_YEAR(4) {

    @Override
    public boolean select(final TimeFrame timeframe) {
      if (timeframe == null) {
        return false;
      }
      if (!timeframe.isYear()) {
        return false;
      }
      final Date now = Date.getDate();
      return timeframe.isInTimeFrame(now);
    }

    @Override
    public String toString() {
      return TextPool.getString("labelTimeFrameSelectorBusinessYear");
    }
  }

  ;

  /**
   * The int value passed to each constant above; fromValue looks it up.
   */
  private int value;

  /**
   * Returns the selector of the given value.
   * @param value The value of the selector.
   * @return the selector or <code>null</code>.
   */
  public static TimeFrameSelector fromValue(int value) {
    // A linear search over the five constants; the first constant whose value matches is returned,
    // and an unknown value yields null.
    for (TimeFrameSelector s : TimeFrameSelector.values()) {
      if (s.value == value) {
        return s;
      }
    }
    return null;
  }

  private TimeFrameSelector(int value) {
    this.value = value;
  }

  /**
   * Returns the value of the selector.
   * @return the value of the selector.
   */
  public int getValue() {
    return value;
  }

  /**
   * Tests whether the given time frame matches this selector.
   * @param timeframe The time frame to test for this selector.
   * @return <code>true</code>, if the given time frame may be assigned to this
   *         selector.
   */
  public abstract boolean select(final TimeFrame timeframe);

}
