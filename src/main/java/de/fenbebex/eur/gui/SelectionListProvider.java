package de.fenbebex.eur.gui;

import java.util.List;

/**
 * Interface for selecting already defined/used timeframes, for example for
 * selecting a timeframe for printing of several ones.
 *
 * @param <T> target class
 */
public interface SelectionListProvider<T>
{
    /**
     * @return all timeframes the user had defined till now, for offering them
     *         in a selection list
     */
    public List<T> getTimeFrameList();
    
    /**
     * Writes back changes made to the timeframe back to the storage object if
     * method {@code #getTimeFrameList()} does not return copies.
     *
     * @param writeBack new timeframe
     */
    public void putTimeFrame(T writeBack);
}
