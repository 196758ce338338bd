package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.tools.observer.Observer;
import de.fenbebex.tools.observer.StrongObservable;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base class for panels used for input of multiple payments.
 */
public abstract class MultiplePaymentsInputPanel extends JPanel {

  //////////////////////////////////////////////////////////////////////

  static class InputPanelObservable extends StrongObservable {
    /**
     * Overridden only to widen access so this panel can mark the observable as changed.
     */
    @Override
    protected void setChanged() {
      super.setChanged();
    }
  }

  private final InputPanelObservable observable = new InputPanelObservable();

  //////////////////////////////////////////////////////////////////////

  public MultiplePaymentsInputPanel() {}

  //////////////////////////////////////////////////////////////////////

  /**
   * @param paymentsChain the payments in the chain
   */
  abstract void setPaymentsChain(List<Payment> paymentsChain);

  /**
   * Resets (clears) all input components of this panel.
   */
  public abstract void resetInputs();

  /**
   * @param template {@link Receipt}
   */
  public abstract void setReceiptContents(final Receipt template);

  /**
   * Enable or disable editing.
   * @param editEnabled <code>true</code> to enable editing
   */
  abstract void setEditMode(boolean editEnabled);

  /**
   * Set the amount for the input panel.
   * @param amount the amount to set
   */
  abstract void setAmount(BigDecimal amount);

  /**
   * @return the panel's title
   */
  public abstract String getTitle();

  /**
   * @return a list of {@link Payment}s
   */
  public abstract List<Payment> getPayments();

  /**
   * @return an optional message to be displayed after changes of this panel. May be <code>null</code>.
   */
  public abstract String getMessage();

  //////////////////////////////////////////////////////////////////////

  /**
   * Notify registered {@link Observer}s about changes in the selection and amount data.
   */
  public void notifyObservers() {
    // The observable must be marked as changed first, or the notification below may not reach the
    // observers.
    observable.setChanged();
    observable.notifyObservers(this);
  }

  public void addObserver(final Observer o) {
    observable.addObserver(o);
  }

  protected void updateInfo() {
    notifyObservers();
  }

  /**
   * Update the selection components.
   */
  public abstract void updateSelectionComponents();

  public void dispose() {}

  //////////////////////////////////////////////////////////////////////

}
