package de.fenbebex.guitools.dialogs;

import java.awt.Window;

/**
 * Used for example by {@link StandardDialog} or {@link SimpleAssistant} to ask
 * for confirmation of the cancellation of the dialog.
 *
 */
@FunctionalInterface
public interface DialogCancelStrategy {

    /**
     * Called to ask for a confirmation if the dialog may close.
     *
     * @return <code>true</code> if the dialog should be closed.
     */
    public boolean cancelConfirmed(Window parent);

}
