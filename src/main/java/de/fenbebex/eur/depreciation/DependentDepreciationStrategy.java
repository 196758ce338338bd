/*
 * Attaches a receipt to the depreciation of a master receipt rather than depreciating it on its
 * own. Almost all state is read from or written to the master's strategy. The dependent receipt is
 * the key into that strategy's dependent-receipts map, and the record found there supplies the
 * date added and an expiry date and reason for this receipt alone. Calculation, extra
 * depreciation, XML output and setting the receipt date do nothing or return null or false here,
 * and the start year, type and expiry account come from the master strategy.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.Payments;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlSimpleElement;
import de.fenbebex.tools.observer.Observable;

import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Used for adding a receipt to the receipts depreciated by another one.
 *
 */
public final class DependentDepreciationStrategy
  extends AbstractDepreciationStrategy {
  
  /**
   * The key for looking up this receipt's record in the master strategy's dependent-receipts map;
   * a receipt missing from that map gives a null record.
   */
  private AbstractReceipt dependentReceipt;
  
  public DependentDepreciationStrategy(AbstractReceipt masterReceipt, AbstractReceipt dependentReceipt) {
    super(null, 0, masterReceipt);
    this.dependentReceipt = dependentReceipt;
  }
  
  @Override
  public void update(Observable o, Object arg) {
    // Change notices from anything other than the master receipt are passed on to the master
    // receipt's observers. The test for the master itself stops the master's own notices from
    // being sent back to it again.
    if (o != getMasterReceipt()) {
      getMasterReceipt().setChanged();
      getMasterReceipt().notifyObservers();
    }
  }
  
  @Override
  public void setOriginalReceiptDate(Date originalReceiptDate, BusinessYear currentBusinessYear) {
    // empty
  }
  
  @Override
  public void setOriginalReceiptDate(int year, int month, int day, BusinessYear currentBusinessYear) {
    // empty
  }
  
  @Override
  public Date getOriginalReceiptDate() {
    // The date the receipt was added to the master stands in for the receipt date, so the setters
    // above have nothing to store.
    return getDependentDepreciationRecordFor(dependentReceipt).getDateAdded();
  }
  
  @Override
  public void setMasterReceipt(AbstractReceipt receipt) {
    super.setMasterReceipt(receipt);
  }
  
  public void setDependentReceipt(AbstractReceipt receipt) {
    dependentReceipt = receipt;
  }
  
  @Override
  public void supplementPayments(BusinessYear currentBusinessYear, Collection<Payment> payments) {
    // The given collection is always emptied. It only receives the tax slices of the dependent
    // receipt's payments in the business year that contains the date added.
    payments.clear();
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = getDependentDepreciationRecordFor(dependentReceipt);
    if (currentBusinessYear.containsDate(record.getDateAdded()))
      payments.addAll(Payments.getTaxSlicesFromPayments(record.getReceipt().getPayments()));
  }
  
  @Override
  public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
    // not supported
  }
  
  @Override
  public BusinessYear getStartYear() {
    return getMasterReceipt().getDepreciationStrategy().getStartYear();
  }
  
  @Override
  public boolean hasExtraDepreciation() {
    return false;
  }
  
  
  @Override
  public DepreciationInfoRecord getInfoRecord(BusinessYear year) {
    return null;
  }
  
  @Override
  public boolean canHaveExtraDepreciation() {
    return false;
  }
  
  @Override
  public ExtraDepreciation getExtraDepreciation() {
    return null;
  }
  
  @Override
	public void setExtraDepreciation(ExtraDepreciation extraDepreciation) {
    // not supported - dependent
  }
  
  @Override
  public AbstractDepreciationStrategy getCopy() {
    final DependentDepreciationStrategy res = new DependentDepreciationStrategy(getMasterReceipt(), dependentReceipt);
    return res;
  }
  
  @Override
  public Date getExpiresDate() {
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = getDependentDepreciationRecordFor(dependentReceipt);
    // An expiry date stored for this receipt takes precedence; otherwise the master's expiry date
    // applies.
    if (record != null && record.getDateExpires() != null)
      return record.getDateExpires();
    return getMasterReceipt().getDepreciationStrategy().getExpiresDate();
  }
  
  @Override
  public void setExpiresDate(Date expiresDate) {
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = getDependentDepreciationRecordFor(dependentReceipt);
    if (record != null)
      record.setDateExpires(expiresDate);
    // If the receipt has no record, nothing is stored, yet observers are still notified.
    setChanged();
    notifyObservers();
  }
  
  @Override
  public String getExpiresReason() {
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = getDependentDepreciationRecordFor(dependentReceipt);
    if (record != null)
      return record.getReasonExpires();
    return null;
  }
  
  @Override
  public void setExpiresReason(String expiresReason) {
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = getDependentDepreciationRecordFor(dependentReceipt);
    if (record != null) {
      record.setReasonExpires(expiresReason);
      // Unlike setExpiresDate, this only marks the object as changed and does not notify
      // observers.
      setChanged();
    }
  }
  
  @Override
  public BookingAccount getExpiresAccount() {
    return getMasterReceipt().getDepreciationStrategy().getExpiresAccount();
  }
  
  @Override
  public void setExpiresAccount(BookingAccount expiresAccount) {
    // The account is shared with the master strategy, so setting it here changes it for the master
    // and all of its dependents.
    getMasterReceipt().getDepreciationStrategy().setExpiresAccount(expiresAccount);
    setChanged();
  }
  
  private AbstractDepreciationStrategy.DependentDepreciationRecord getDependentDepreciationRecordFor(AbstractReceipt dependentReceipt) {
    final AbstractDepreciationStrategy depreciationStrategy = getMasterReceipt().getDepreciationStrategy();
    final Map<AbstractReceipt, AbstractDepreciationStrategy.DependentDepreciationRecord> dependentReceiptsMap = depreciationStrategy.getDependentReceiptsMap();
    final AbstractDepreciationStrategy.DependentDepreciationRecord record = dependentReceiptsMap.get(dependentReceipt);
    return record;
  }
  
  @Override
  public boolean canHandleAddedReceipts() {
    return false;
  }
  
  @Override
  protected DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year) {
    return null;
  }
  
  @Override
  public HtmlBodyElement getDepreciationTableAsHTML(BusinessYear currentYear,
                                                    LocalizationManager screenLocalization) {
    // Instead of a table, shows one paragraph with a localized text that includes the master
    // receipt's number.
    return new HtmlSimpleElement("p", null, null, null,
        String.format(TextPool.getString("textAddedToDepreciationOf"), getMasterReceipt().getNumber()));
  }
  
  @Override
  public DepreciationType getType() {
    return getMasterReceipt().getDepreciationStrategy().getType();
  }
  
}
