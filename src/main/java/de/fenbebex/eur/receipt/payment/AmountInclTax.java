/*
 * Treats the stored amount as gross: it is returned unchanged, the tax portion comes from Payments
 * for the given percentage, and net is gross minus that portion. It serializes as an amount
 * element whose tax attribute is incl.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class AmountInclTax extends Amount
{
  public AmountInclTax(BigDecimal amount)
  {
    super(amount);
  }

  @Override
  public BigDecimal getAmountIncludingTax(BigDecimal taxPercent)
  {
    return amount;
  }

  @Override
  public BigDecimal getAmountExcludingTax(BigDecimal taxPercent)
  {
    // Subtracts the same value that getAmountTax returns, so net plus tax equals the stored gross
    // amount.
    return amount.subtract(Payments.taxAmountFromAmountIncludingTax(amount, taxPercent));
  }

  @Override
  public BigDecimal getAmountTax(BigDecimal taxPercent)
  {
    return Payments.taxAmountFromAmountIncludingTax(amount, taxPercent);
  }

  @Override
  public void writeToXml(XMLStreamWriter writer) throws XMLStreamException
  {
    XmlTools.writeXmlElement(writer, XML_AMOUNT, amount.toString(), XML_AMOUNT_ATT_TAX, XML_AMOUNT_ATT_TAX_INCL);
  }

  /**
   * Gross amounts do not have the tax excluded, so this returns false.
   */
  @Override
  public boolean taxIsExcludedInOriginalAmount()
  {
    return false;
  }

  @Override
  public Type getType()
  {
    return Type.INCLUDING_TAX;
  }

  @Override
  protected Amount createAmount(BigDecimal amount)
  {
    return new AmountInclTax(amount);
  }
}
