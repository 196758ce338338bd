package de.fenbebex.eur.receipt;

/**
 * A call-back interface to be informed about changes within the business year data.
 *
 */
public interface DataChangeListener
{
    /**
     * This method is called if any business year information or receipt information has changed.
     */
    public void dataChanged();
}
