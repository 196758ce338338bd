package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.AbstractReceiptOwner;
import de.fenbebex.eur.data.Constants;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.DepreciationFactory;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class to hold depreciation configurations of more than one depreciation item
 * in one account.
 *
 * Generally, there is no Id.
 *
 */
public class OldDepreciationPool extends AbstractReceipt implements ReceiptOwner, Observer {
  public static final String XML_RECEIPT_ATT_TYPE = "pool";

  private static final String XML_RECEIPT_POOL_ACCOUNT = "account";

  /**
   * Zero means "not yet chosen": add() then takes the first account of the first receipt that
   * reports one.
   */
  private int account;
  /**
   * Receipts in insertion order; replace() finds the old receipt by its position in this list.
   */
  private ArrayList<AbstractReceipt> receipts;
  /**
   * Cached sums of paid, undeleted receipts; null means stale. add, replace and setDeleted null
   * them, and calculateTotalAmount fills both together.
   */
  private BigDecimal totalAmount = null;
  private BigDecimal totalTax = null;


  /**
   * Constructor. A depreciation pool has only one account to be credited. If
   * the account is 0, it will be set by the first added receipt.
   *
   * @param year int the year number
   * @param account int the account to be credited
   * @param numYears int the number of depreciation years
   */
  public OldDepreciationPool(final int year, final int account,
      final int numYears) {
    // The two-argument constructor installs a strategy too; this one replaces it with one that
    // also knows the number of years.
    this(year, account);
    setDepreciationStrategy(new PoolDepreciationStrategy(year, numYears, this));

  }

  /**
   * Constructor. A depreciation pool has only one account to be credited. If
   * the account is 0, it will be set by the first added receipt.
   *
   * @param year int the year number
   * @param account int the account to be credited
   */
  public OldDepreciationPool(final int year, final int account) {
    super();
    // A pool is always dated on the last day of its year, so the year alone identifies it.
    setDate(Date.getDate(year, 12, 31));
    this.account = account;
    this.receipts = new ArrayList<AbstractReceipt>();

    setDepreciationStrategy(new PoolDepreciationStrategy(year, this));
  }

  @Override
  public void add(final AbstractReceipt r) {
    // Clear the cached totals before the list changes, so the next read sums the new receipt as
    // well.
    totalAmount = null;
    totalTax = null;
    // Marks the receipt's number as used so it is not handed out again to another receipt.
    ReceiptNumberManager.getInstance().setReceiptNumberUsed(r.getNumber());

    // Observing the receipt lets later edits to it recompute the totals through update().
    r.addObserver(this);
    this.receipts.add(r);
    // Only the first receipt with an account decides it; receipts added after that keep their own
    // accounts but the pool's stays fixed.
    if (this.account == 0) {
      Collection<Integer> receiptAccounts = r.accountNumbersAddedTo();
      if (receiptAccounts != null) {
        Iterator<Integer> i = receiptAccounts.iterator();
        if (i.hasNext()) {
          this.account = i.next();
        }
      }
    }
    setChanged();
    notifyObservers();
  }

  public void addAll(Collection<AbstractReceipt> receipts) {
    for (AbstractReceipt r : receipts) {
      add(r);
    }
  }

  @Override
  public void replace(AbstractReceipt oldReceipt, AbstractReceipt newReceipt) {
    if (oldReceipt != null && newReceipt != null) {
      totalAmount = null;
      totalTax = null;
      // The old receipt is looked up by its position in the list; one not in the pool throws
      // IndexOutOfBoundsException. The new receipt is observed in its place.
      this.receipts.set(this.receipts.indexOf(oldReceipt), newReceipt);
      oldReceipt.deleteObserver(this);
      newReceipt.addObserver(this);
      setChanged();
      notifyObservers();
    }

  }

  public int getPoolReceiptCount() {
    return this.receipts.size();
  }

  public AbstractReceipt getPoolReceiptByIndex(final int index) {
    return this.receipts.get(index);
  }

  @Override
  public List<AbstractReceipt> getReceiptList() {
    // Read-only view; changes must go through add or replace so the caches are reset.
    return Collections.unmodifiableList(this.receipts);
  }

  @Override
  public void setDeleted(boolean isDeleted) {
    // Deleting a pool does not touch the cache's inputs, but the totals are dropped so they are
    // rebuilt on the next read.
    totalAmount = null;
    totalTax = null;
    super.setDeleted(isDeleted);
  }

  /**
   * Returns a collection containing the account of this pool. This is the
   * only account credited.
   *
   * @return Collection<Integer>, contains the attribute account
   */
  @Override
  public Collection<Integer> accountNumbersAddedTo() {
    LinkedList<Integer> res = new LinkedList<Integer>();
    res.add(this.account);
    return res;
  }

  /**
   * Tests if the parameter specified account number is equal to the account in
   * this pool.
   *
   * @param account the account to be tested
   * @return boolean returns true if the parameter account number is equal to
   *         the account number stored in this object, false otherwise
   * @see ReceiptOwner#addsToAccount(int)
   */
  @Override
  public boolean addsToAccount(final int account) {
    if (this.account == account) {
      return true;
    }
    return false;
  }

  /**
   * Tests if this depreciation pool adds to at least one tax key.
   *
   * @return true if this pool is added to a tax
   */
  @Override
  public boolean addsToTax() {
    for (Receipt r : this.receipts) {
      if (r.addsToTax()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the amount of the payments of this depreciation pool that has been
   * added to a tax key.
   *
   * @param taxKey Tax key to check the tax for.
   * @return a BigDecimal, that represents the tax amount
   */
  @Override
  public BigDecimal amountAddedToTaxKey(final String taxKey) {
    BigDecimal res = Constants.ZERO;
    for (Receipt r : this.receipts) {
      // Only paid, undeleted receipts count here, as in taxAddedToTaxKey below.
      if (!r.isDeleted() && r.isPaid()) {
        res = res.add(r.amountAddedToTaxKey(taxKey));
      }
    }

    return res;
  }

  /**
   * Returns the sum of all payments of this depreciation pool to the
   * specified account.
   *
   * @param account int the account to check
   * @return a BigDecimal that represents the sum of all
   *         payments to the specified account
   */
  @Override
  public BigDecimal amountExcludingTaxAddedToAccount(final int account) {
    // The whole pool total belongs to the pool's one account; every other account gets zero.
    if (this.account == account) {
      if (totalAmount == null) {
        calculateTotalAmount();
      }
      return this.totalAmount;
    } else {
      return Constants.ZERO;
    }
  }

  @Override
  public BigDecimal amountTaxAddedToAccount(int account) {
    BigDecimal res = Constants.ZERO;
    for (Receipt r : this.receipts) {
      if (!r.isDeleted() && r.isPaid()) {
        res = res.add(r.amountTaxAddedToAccount(account));
      }
    }
    return res;
  }

  /**
   * Returns the total amount of all payments for this account.
   *
   * @return a BigDecimal that represents the sum of all payments
   */
  @Override
  public BigDecimal amountTotalExcludingTax() {
    if (totalAmount == null) {
      calculateTotalAmount();
    }
    return totalAmount;
  }

  /**
   * Returns the total amount of all tax for this account.
   *
   * @return a BigDecimal that represents the tax sum
   */
  @Override
  public BigDecimal amountTotalTax() {
    if (totalTax == null) {
      calculateTotalAmount();
    }
    return totalTax;
  }

  /**
   * Returns the number (ID) of this depreciation pool. The ID is the start
   * year of the depreciation strategy minus the current business year.
   *
   * @return the id of this pool
   */
  @Override
  public int getNumber() {
    // Relative number: a pool starting two years before business year 2020 (2018) gives -2, the
    // current year gives 0.
    return getDepreciationStrategy().getStartYear()
        - DataCenter.getInstance().getBusinessYear();
  }

  /**
   * Returns "Abschreibungs-Pool " and the year of this pool.
   *
   * @return the description of this pool
   */
  @Override
  public String getReceiptDescription() {
    return new StringBuilder("Abschreibungs-Pool ").append(getDate().getYear()).toString();
  }

  /**
   * The description of a depreciation pool cannot be set, so this method does
   * nothing.
   *
   * @param text
   *          the description
   */
  @Override
  public void setReceiptDescription(final String text) {
    // The description is fix.
  }

  @Override
  public String getId() {
    return "";
  }

  /**
   * Returns the values of this depreciation pool.<br>
   * number: 1<br>
   * date: 2<br>
   * ID: 3<br>
   * account: 4<br>
   * total amount including tax: 5<br>
   * total amount excluding tax: 6<br>
   * total tax: 7<br>
   * tax percents: 11<br>
   * tax keys: 12<br>
   * description: 13<br>
   * account numbers added to: 14<br>
   * payments: 15<br>
   * <br>
   * all other parts are null.
   *
   * @param item the specific information that is being asked.
   * @return an object corresponding to the specified parameter item without
   *         type and plausibility checks. Null if the parameter item is not
   *         valid.
   */
  @Override
  public Object getReceiptInfo(final int item) {
    switch (item) {
      case 1:
        return getNumber();
      case 2:
        return getDate();
      case 3:
        return getId();
      case 4:
        return this.account;
      case 5:
        if (this.totalAmount == null) {
          calculateTotalAmount();
        }
        // Including-tax total is derived from the two cached sums, both filled by the same
        // calculation.
        return this.totalAmount.add(this.totalTax);
      case 6:
        if (this.totalAmount == null) {
          calculateTotalAmount();
        }
        return this.totalAmount;
      case 7:
        if (this.totalTax == null) {
          calculateTotalAmount();
        }
        return this.totalTax;
      case 11:
        TreeSet<BigDecimal> taxes = new TreeSet<BigDecimal>();
        for (Receipt r : this.receipts) {
          // Each receipt is expected to return a collection here; a null would throw in addAll.
          // The TreeSet drops duplicate rates.
          taxes.addAll((Collection<BigDecimal>) r.getReceiptInfo(11));
        }
        return taxes;
      case 12:
        TreeSet<String> taxkeys = new TreeSet<String>();
        for (Receipt r : this.receipts) {
          taxkeys.addAll((Collection<String>) r.getReceiptInfo(12));
        }
        return taxkeys;
      case 13:
        return getReceiptDescription();
      case 14:
        return accountNumbersAddedTo();
      case 15:
        LinkedList<Payment> payments = new LinkedList<Payment>();
        for (Receipt r : this.receipts) {
          payments.addAll((Collection<Payment>) r.getReceiptInfo(15));
        }
        for (Payment p : payments) {
          // Payments are reported under the pool's account, not the account of the receipt they
          // came from. This changes the Payment objects the receipts returned.
          p.setAccount(this.account);
        }
        return payments;
      default:
        return null;
    }
  }

  public int getAccount() {
    return this.account;
  }

  public void setAccount(final int account) {
    this.account = account;
  }

  /**
   * Returns the sum of the tax the receipts of this pool added to the tax key.
   *
   * @param taxKey the tax key
   */
  @Override
  public BigDecimal taxAddedToTaxKey(final String taxKey) {
    BigDecimal res = Constants.ZERO;
    for (Receipt r : this.receipts) {
      if (!r.isDeleted() && r.isPaid()) {
        res = res.add(r.taxAddedToTaxKey(taxKey));
      }
    }
    return res;
  }

  /**
   * Returns the tax keys the receipts of this pool were added to.
   *
   * @return a TreeSet containing the tax keys the tax part of the payments
   *         was added to
   */
  @Override
  public Collection<String> taxKeysAddedTo() {
    TreeSet<String> res = new TreeSet<String>();
    for (Receipt r : this.receipts) {
      res.addAll(r.taxKeysAddedTo());
    }
    return res;
  }

  /**
   * Returns a collection of all payments of this receipt.<br />
   * <br />
   * <b>Note:</b> The account of each payment is set to the account of this
   * pool.
   *
   * @return Collection
   */
  @Override
  public Collection<Payment> getAllPayments() {
    LinkedList<Payment> payments = new LinkedList<Payment>();
    for (Receipt r : this.receipts) {
      payments.addAll(r.getAllPayments());
    }
    for (Payment p : payments) {
      p.setAccount(this.account);
    }
    // The caller sees every receipt's payments re-booked to the pool account before the base class
    // finishes the list.
    return super.getAllPayments(payments);
  }

  @Override
  public Set<Integer> getAllAccountNumbers() {
    Set<Integer> accounts = new TreeSet<Integer>();
    accounts.add(this.account);
    return accounts;
  }

  @Override
  public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
    Logger logger = Logger.getLogger(getClass().getName());
    logger.finer(new StringBuilder("Writing depreciation pool  for year ")
        .append(getDate().getYear()).toString());
    writer.writeStartElement("receipt");
    writer.writeAttribute("type", XML_RECEIPT_ATT_TYPE);
    if (isDeleted()) {
      writer.writeAttribute("deleted", "yes");
    }
    getDate().writeToXml(writer);

    XmlTools.writeXmlElement(writer, XML_RECEIPT_POOL_ACCOUNT, getAccount(), null);

    // The id of a depreciation pool is empty.
    XmlTools.writeXmlElement(writer, "id", getId(), null);

    XmlTools.writeXmlElement(writer, "description", getReceiptDescription(), null);

    if (hasDepreciationStrategy()) {
      getDepreciationStrategy().writeToXml(writer);
    }

    writer.writeStartElement("receipts");
    for (Receipt r : getReceiptList()) {
      logger.fine("Calling write");
      r.writeToXML(writer);
    }
    writer.writeEndElement();
    writer.writeEndElement();
  }

  public static OldDepreciationPool readFromXML(XMLStreamReader reader) throws XMLStreamException {
    // The logger name differs from the class name, so its level is set under that name.
    Logger logger = Logger.getLogger("de.fenbebex.eur.DepreciationPool");
    if (XmlTools.isStartElement(reader, "receipt")
        && reader.getAttributeCount() != 0) {
      Map<String, String> atts = XmlTools.getAttributes(reader);
      String type = atts.get("type");
      if (type != null && XML_RECEIPT_ATT_TYPE.equals(type)) {
        String deleted = atts.get("deleted");
        logger.finest("Depreciation pool receipt confirmed by attribute");

        /*
         * Mandatory for a pool entry. If only one is missing, then return null,
         * because the pool is not valid.
         */
        Date poolDate = null;
        int account = 0;
        String id = null;
        DepreciationStrategy strategy = null;
        List<AbstractReceipt> receipts = null;
        boolean isDeleted = "yes".equals(deleted);

        // Reads until this pool's closing receipt tag; nested elements are matched by name
        // wherever they occur.
        while (reader.hasNext()) {
          reader.next();
          if (XmlTools.isEndElement(reader, "receipt")) {
            break;
          }
          if (XmlTools.isStartElement(reader, "date")) {
            poolDate = Date.readFromXml(reader);
          }
          if (XmlTools.isStartElement(reader, XML_RECEIPT_POOL_ACCOUNT)) {
            // A missing or unreadable account becomes 0, which lets the first receipt set it
            // later.
            account = Numbers.getIntFromString(reader.getElementText(), 0);
          }
          if (XmlTools.isStartElement(reader, "id")) {
            id = reader.getElementText();
          }
          if (XmlTools.isStartElement(reader, "depreciationplan")) {
            String depreciationType = XmlTools.getOneSingleAttributeValue(reader, "type");
            if (depreciationType != null) {
              strategy = DepreciationFactory.readFromXml(reader, depreciationType);
            }
          }
          if (XmlTools.isStartElement(reader, "receipts")) {
            receipts = AbstractReceiptOwner.readFromXML(reader);
          }

        }
        // Date, id, strategy and receipts are all mandatory; if any is absent the whole pool is
        // dropped and null is returned. The account is not required.
        if (poolDate != null && id != null && strategy != null && receipts != null) {
          OldDepreciationPool newPool = new OldDepreciationPool(poolDate.getYear(),
              account, strategy.getNumYears());
          newPool.setDepreciationStrategy(strategy);
          newPool.setDeleted(isDeleted);

          // Receipts are added through add(), so they are observed, their numbers are marked used
          // and an account of 0 is derived from them.
          newPool.addAll(receipts);
          // Links the read strategy back to this pool, since it was created before the pool
          // existed.
          strategy.setReceipt(newPool);

          return newPool;
        }
        return null;
      } else {
        return null;
      }
    }
    return null;
  }

  /**
   * Calculates the total amount and the total tax of the paid, not deleted
   * receipts of this depreciation pool.
   */
  private void calculateTotalAmount() {
    // Always recomputes both sums from zero; receipts that are deleted or unpaid add nothing.
    this.totalAmount = Constants.ZERO;
    this.totalTax = Constants.ZERO;
    for (AbstractReceipt r : this.receipts) {
      if (!r.isDeleted() && r.isPaid()) {
        this.totalAmount = this.totalAmount.add(r.amountTotalExcludingTax());
        this.totalTax = this.totalTax.add(r.amountTotalTax());
      }
    }

  }

  public static boolean hasXmlTypeAttribute(String attribute) {
    return XML_RECEIPT_ATT_TYPE.equals(attribute);
  }

  @Override
  public void update(Observable o, Object arg) {
    // A watched receipt changed: recompute now and pass the change on to this pool's own
    // observers.
    calculateTotalAmount();
    setChanged();
    notifyObservers();
  }

  @Override
  public boolean isIncomingReceipt() {
    return false;
  }

  @Override
  public boolean isOutgoingReceipt() {
    return true;
  }

}
