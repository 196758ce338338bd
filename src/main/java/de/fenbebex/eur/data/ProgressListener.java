package de.fenbebex.eur.data;

/**
 * Providing this interface allows receiving update information for a progress
 * bar.
 * 
 */
public interface ProgressListener {

    /**
     * Updates the progress information.
     * 
     * @param progress
     *            The percentage of the progress task which is completed.
     * @param statusInformation
     *            The status information that should be displayed.
     */
    public void updateProgressInformation(int progress,
            String statusInformation);

    /**
     * @param b
     *            If true, the progress bar will be made visible, otherwise it
     *            will be hidden.
     */
    public void setProgressVisible(boolean b);

}
