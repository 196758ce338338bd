package de.fenbebex.guitools.dialogs;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * The abstract implementation of an assistant panel allows to override only
 * those methods really needed.
 *
 */
public abstract class AbstractSimpleAssistantPanel extends JPanel implements SimpleAssistantPanel {

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void setNextAction(Action okAction) {

    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void panelNowShowing(boolean isShowing) {

    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void setFinished(boolean finished) {

    }

    /**
     * {@inheritDoc} This implementation always returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean isFinished() {
        // SimpleAssistant saves only when every panel reports finished, so a subclass keeping this
        // default never gets saveDialogData from the assistant's finish button.
        return false;
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void saveDialogData() {

    }

    /**
     * {@inheritDoc} This implementation always returns <code>null</code>.
     *
     * @return <code>null</code>
     */
    @Override
    public String getTitle() {
        // SimpleAssistant uses the title both as the card key and as the page border text, so
        // subclasses shown there should return a distinct, non-null title.
        return null;
    }

    /**
     * {@inheritDoc} This implementation returns itself.
     */
    @Override
    public JPanel getComponent() {
        // The panel is its own content, so a subclass adds its components to itself.
        return this;
    }

    /**
     * {@inheritDoc} This implementation always returns <code>null</code>.
     *
     * @return <code>null</code>
     */
    @Override
    public String getInformationText() {
        return null;
    }

    /**
     * {@inheritDoc} This implementation always allows cancelling.
     *
     * @return <code>true</code>
     */
    @Override
    public boolean mayBeCancelled() {
        // Allowing cancel here means one overriding panel that returns false is enough to block
        // cancelling the whole assistant.
        return true;
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void dispose() {
    }

}
