package de.fenbebex.guitools.dialogs;

import java.awt.Component;

import javax.swing.Action;

/**
 * Use <code>SimpleAssistantPanelAdapterForStandardDialog</code> to adapt a
 * {@link SimpleAssistantPanel} to the {@link StandardDialogPanel} interface to
 * display it in a {@link StandardDialog}.
 *
 */
public class SimpleAssistantPanelAdapterForStandardDialog implements StandardDialogPanel {

    /**
     * All calls but dialogOpens are forwarded to this panel.
     */
    private final SimpleAssistantPanel panel;

    public SimpleAssistantPanelAdapterForStandardDialog(SimpleAssistantPanel panel) {
        this.panel = panel;
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation does nothing on this call.
     */
    @Override
    public void dialogOpens() {

    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation forwards this call to the {@link SimpleAssistantPanel}.
     */
    @Override
    public void saveDialogData() {
        // Forwarded unconditionally; the assistant's allFinished check does not apply in a
        // StandardDialog.
        panel.saveDialogData();
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation redirects to the corresponding
     * {@link SimpleAssistantPanel#getComponent()} call.
     */
    @Override
    public Component getComponent() {
        return panel.getComponent();
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation redirects to the corresponding
     * {@link SimpleAssistantPanel#getTitle()} call.
     */
    @Override
    public String getTitle() {
        return panel.getTitle();
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation redirects to the corresponding
     * {@link SimpleAssistantPanel#setNextAction(Action)} call.
     */
    @Override
    public void setOkAction(Action okAction) {
        // The dialog's OK action becomes the panel's next action, so a panel triggering next
        // confirms the dialog.
        panel.setNextAction(okAction);
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation redirects to the corresponding
     * {@link SimpleAssistantPanel#dispose()} call.
     */
    @Override
    public void dispose() {
        panel.dispose();
    }

    /**
     * {@inheritDoc} This <code>SimpleAssistantPanelAdapterForStandardDialog</code>
     * implementation redirects to the corresponding
     * {@link SimpleAssistantPanel#mayBeCancelled()} call.
     *
     * @return <code>true</code> if the dialog is allowed to be closed with
     * "Cancel".
     */
    @Override
    public boolean mayBeCancelled() {
        // Lets the wrapped panel veto cancelling the StandardDialog.
        return panel.mayBeCancelled();
    }

}
