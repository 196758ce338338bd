/*
 * Wraps a Payment and forwards each Payment query to it unchanged. It adds two flags, isAmountUsed
 * and isTaxUsed, which start false and change only through their setters. The wrapper itself never
 * reads or alters these flags, so callers alone decide when a part counts as used. writeToXML is
 * the one member that is not forwarded.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.receipt.ReceiptSanityInfo;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CheckablePayment implements Payment
{
  /**
   * The delegate for all queries. The constructor does not check it for null, so a null delegate
   * fails only on the first forwarded call, with a NullPointerException.
   */
  private final Payment payment;

  /**
   * Independent of the wrapped payment's values; no query method below looks at these flags.
   */
  private boolean isAmountUsed;
  private boolean isTaxUsed;


  public CheckablePayment(Payment payment)
  {
    this.payment = payment;
  }

  public boolean isAmountUsed()
  {
    return isAmountUsed;
  }

  public void setAmountUsed(boolean isAmountUsed)
  {
    this.isAmountUsed = isAmountUsed;
  }

  public boolean isTaxUsed()
  {
    return isTaxUsed;
  }

  public void setTaxUsed(boolean isTaxUsed)
  {
    this.isTaxUsed = isTaxUsed;
  }

  /**
   * Returns whatever the wrapped payment returns; no copy is made here.
   */
  @Override
  public Amount getAmount()
  {
    return payment.getAmount();
  }

  @Override
  public BigDecimal getAmountExcludingTax()
  {
    return payment.getAmountExcludingTax();
  }

  @Override
  public BigDecimal getAmountIncludingTax()
  {
    return payment.getAmountIncludingTax();
  }

  /**
   * The tax-account overloads pass their argument straight through; the wrapper adds no filtering
   * of its own.
   */
  @Override
  public BigDecimal getAmountIncludingTax(TaxAccount taxAccount)
  {
    return payment.getAmountIncludingTax(taxAccount);
  }

  @Override
  public BigDecimal getAmountTaxIncoming()
  {
    return payment.getAmountTaxIncoming();
  }

  @Override
  public BigDecimal getAmountTaxOutgoing()
  {
    return payment.getAmountTaxOutgoing();
  }

  @Override
  public BigDecimal getAmountTax(TaxAccount taxAccount)
  {
    return payment.getAmountTax(taxAccount);
  }

  /**
   * The percentage lookups also delegate, using the account list the caller supplies.
   */
  @Override
  public BigDecimal getPercentTaxIncoming(AccountList<TaxAccount> taxAccounts)
  {
    return payment.getPercentTaxIncoming(taxAccounts);
  }

  @Override
  public BigDecimal getPercentTaxOutgoing(AccountList<TaxAccount> taxAccounts)
  {
    return payment.getPercentTaxOutgoing(taxAccounts);
  }

  @Override
  public BookingAccount getBookingAccount()
  {
    return payment.getBookingAccount();
  }

  @Override
  public TaxAccount getTaxAccountIncoming()
  {
    return payment.getTaxAccountIncoming();
  }

  @Override
  public TaxAccount getTaxAccountOutgoing()
  {
    return payment.getTaxAccountOutgoing();
  }

  @Override
  public String getText()
  {
    return payment.getText();
  }

  @Override
  public boolean usesBookingAccount(Account account)
  {
    return payment.usesBookingAccount(account);
  }

  @Override
  public boolean usesBookingAccount(int accountNumber)
  {
    return payment.usesBookingAccount(accountNumber);
  }

  @Override
  public boolean usesTaxAccount(Account account)
  {
    return payment.usesTaxAccount(account);
  }

  @Override
  public boolean usesTaxAccount(int accountNumber)
  {
    return payment.usesTaxAccount(accountNumber);
  }

  @Override
  public String getTaxInfoAsString()
  {
    return payment.getTaxInfoAsString();
  }

  @Override
  public ReceiptSanityInfo getSanityState()
  {
    return payment.getSanityState();
  }

  /**
   * Unlike every other Payment method, this one is not forwarded, so writing through the wrapper
   * produces no XML for the payment.
   */
  @Override
  public void writeToXML(XMLStreamWriter writer) throws XMLStreamException
  {
    // Do nothing
  }
}
