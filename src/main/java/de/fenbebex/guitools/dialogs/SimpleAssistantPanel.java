package de.fenbebex.guitools.dialogs;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * A panel to be used in an {@link SimpleAssistant}.
 *
 */
public interface SimpleAssistantPanel {

    /**
     * Sets the next action to use as the forward button in the main dialog.
     *
     * @param okAction The action to be performed on forward.
     */
    public void setNextAction(Action okAction);

    /**
     * This method is ALWAYS called by the assistant to indicate that this panel
     * is now the visible panel, or no longer the visible panel. If a dialog or
     * window is opened from this panel, this is the right place to hide or show
     * it if necessary.
     *
     * @param isShowing true if this panel is now showing.
     */
    public void panelNowShowing(boolean isShowing);

    /**
     * Called by the {@link SimpleAssistant} whenever all data is completed.
     *
     * @param finished Whether further automatic data processing may now be
     * carried out.
     */
    public void setFinished(boolean finished);

    /**
     * Checks whether this panel's input is completed.
     *
     * @return <code>true</code> if the panel is finished.
     */
    public boolean isFinished();

    /**
     * Called by the {@link SimpleAssistant} to tell this dialog that the user
     * has indeed clicked the "OK" button.
     */
    public void saveDialogData();

    /**
     * Returns the title to be used for this panel,
     *
     * @return the title
     */
    public String getTitle();

    /**
     * Returns the panel corresponding to this page. The method adds the
     * component if necessary.
     *
     * @return the panel
     */
    public JPanel getComponent();

    /**
     * Returns the additional information for this panel, typically text.
     *
     * @return The information text.
     */
    public String getInformationText();

    /**
     * Checks whether this panel may be closed. This is necessary if the panel
     * depends on others and should only end together with them.
     *
     * @return <code>true</code> if the dialog may be closed.
     */
    public boolean mayBeCancelled();

    /**
     * Closes all windows used by this panel. Called when the panel's
     * {@link SimpleAssistant} is closed.
     */
    public void dispose();

}
