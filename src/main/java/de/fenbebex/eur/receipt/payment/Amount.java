/*
 * Holds a non-null BigDecimal whose meaning is set by the subclass: a gross amount, a net amount
 * or a tax amount. Each subclass derives the other two values from a tax percentage. Equality and
 * hashing ignore scale but not subclass. negate keeps the subclass by calling createAmount.
 */
package de.fenbebex.eur.receipt.payment;

import java.math.BigDecimal;
import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Amount
{
  static final String XML_AMOUNT = "amount";

  /**
   * XML_AMOUNT_ATT_TAX is the attribute name every subclass writes. XML_AMOUNT_ATT_TAX_ONLY has
   * the same text but is used as an attribute value.
   */
  static final String XML_AMOUNT_ATT_TAX = "tax";
  static final String XML_AMOUNT_ATT_TAX_INCL = "incl";
  static final String XML_AMOUNT_ATT_TAX_EXCL = "excl";
  static final String XML_AMOUNT_ATT_TAX_ONLY = "tax";


  public enum Type
  {
    INCLUDING_TAX, EXCLUDING_TAX, TAX_ONLY
  }

  protected final BigDecimal amount;


  public Amount(BigDecimal amount)
  {
    if(amount == null) {
      throw new IllegalArgumentException("Amount must not be null");
    }

    this.amount = amount;
  }


  public abstract BigDecimal getAmountExcludingTax(BigDecimal taxPercent);
  public abstract BigDecimal getAmountIncludingTax(BigDecimal taxPercent);
  public abstract BigDecimal getAmountTax(BigDecimal taxPercent);

  public abstract boolean taxIsExcludedInOriginalAmount();

  public abstract Type getType();

  public abstract void writeToXml(XMLStreamWriter writer) throws XMLStreamException;


  @Override
  public int hashCode()
  {
    // Strips trailing zeros so that values equal under compareTo hash alike: 1.50 and 1.5 both
    // become 1.5, which matches equals below.
    return Objects.hashCode(amount.stripTrailingZeros());
  }

  @Override
  public boolean equals(Object obj)
  {
    if(this == obj) { return true; }
    if(obj == null) { return false; }

    // Exact class check, so an AmountExclTax of 10 and an AmountInclTax of 10 are never equal.
    if(getClass() != obj.getClass()) { return false; }

    Amount other = (Amount)obj;

    if(amount.compareTo(other.amount) != 0) { return false; }

    return true;
  }

  @Override
  public String toString()
  {
    return amount.toString();
  }

  public Amount negate()
  {
    BigDecimal newAmount = amount.negate();

    return createAmount(newAmount);
  }

  public BigDecimal getOriginalAmount()
  {
    return amount;
  }


  /**
   * Each subclass returns its own type here, which is how negate stays within the same subclass.
   */
  protected abstract Amount createAmount(BigDecimal amount);
}
