package de.fenbebex.guitools.dialogs;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * The abstract implementation of a standard dialog panel allows to implement
 * only those methods really needed. Provides a <code>frame</code> reference
 * to the parent dialog.
 *
 */
public abstract class AbstractStandardDialogPanel extends JPanel implements StandardDialogPanel {

    /**
     * Stays null until the dialog calls setFrame, so subclasses must not rely on it during
     * construction.
     */
    private StandardDialog owner;

    /**
     * Sets the main dialog to that reference this panel.
     *
     * @param owner The owner.
     */
    @Override
    public void setFrame(StandardDialog owner) {
        this.owner = owner;
    }

    @Override
    public StandardDialog getFrame() {
        // May be null if setFrame was never called.
        return owner;
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void dialogOpens() {

    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void saveDialogData() {

    }

    /**
     * {@inheritDoc} This implementation returns itself.
     */
    @Override
    public Component getComponent() {
        // The panel is its own content, so a subclass adds its components to itself.
        return this;
    }

    /**
     * {@inheritDoc} This implementation always returns <code>null</code>.
     *
     * @return <code>null</code>
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     * @param okAction The {@link Action} of the dialog's OK button.
     */
    @Override
    public void setOkAction(Action okAction) {

    }

    /**
     * {@inheritDoc} This implementation always allows the dialog to be cancelled.
     *
     * @return <code>TRUE</code>
     */
    @Override
    public boolean mayBeCancelled() {
        // Returning false here keeps the owning dialog from being cancelled.
        return true;
    }

    /**
     * {@inheritDoc} This implementation does nothing.
     */
    @Override
    public void dispose() {

    }

}
