/*
 * Treats the stored amount as net: the net value is returned unchanged, the tax comes from
 * Payments for the given percentage, and gross is net plus that tax. It serializes as an amount
 * element with the tax attribute set to incl's counterpart, excl.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class AmountExclTax extends Amount
{
  public AmountExclTax(BigDecimal amount)
  {
    super(amount);
  }

  @Override
  public BigDecimal getAmountExcludingTax(BigDecimal taxPercent)
  {
    return amount;
  }

  @Override
  public BigDecimal getAmountIncludingTax(BigDecimal taxPercent)
  {
    // Gross is built with the same tax helper that getAmountTax uses, so gross minus tax equals
    // the stored net value.
    return amount.add(Payments.taxAmountFromAmountExcludingTax(amount, taxPercent));
  }

  @Override
  public BigDecimal getAmountTax(BigDecimal taxPercent)
  {
    return Payments.taxAmountFromAmountExcludingTax(amount, taxPercent);
  }

  @Override
  public void writeToXml(XMLStreamWriter writer) throws XMLStreamException
  {
    XmlTools.writeXmlElement(writer, XML_AMOUNT, amount.toString(), XML_AMOUNT_ATT_TAX, XML_AMOUNT_ATT_TAX_EXCL);
  }

  /**
   * Only this subclass answers true.
   */
  @Override
  public boolean taxIsExcludedInOriginalAmount()
  {
    return true;
  }

  @Override
  public Type getType()
  {
    return Type.EXCLUDING_TAX;
  }

  @Override
  protected Amount createAmount(BigDecimal amount)
  {
    return new AmountExclTax(amount);
  }
}
