/*
 * Treats the stored amount as pure tax with no net part. taxPercent is ignored by all three
 * getters: net is EurConstants.ZERO, and gross and tax both equal the stored amount. It serializes
 * with the tax attribute set to tax.
 */
package de.fenbebex.eur.receipt.payment;

import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class AmountTax extends Amount
{
  public AmountTax(BigDecimal amount)
  {
    super(amount);
  }

  @Override
  public BigDecimal getAmountExcludingTax(BigDecimal taxPercent)
  {
    return EurConstants.ZERO;
  }

  @Override
  public BigDecimal getAmountIncludingTax(BigDecimal taxPercent)
  {
    return amount;
  }

  @Override
  public BigDecimal getAmountTax(BigDecimal taxPercent)
  {
    return amount;
  }

  @Override
  public void writeToXml(XMLStreamWriter writer) throws XMLStreamException
  {
    XmlTools.writeXmlElement(writer, XML_AMOUNT, amount.toString(), XML_AMOUNT_ATT_TAX, XML_AMOUNT_ATT_TAX_ONLY);
  }

  /**
   * Returns false like the gross type, even though the net value here is zero.
   */
  @Override
  public boolean taxIsExcludedInOriginalAmount()
  {
    return false;
  }

  @Override
  public Type getType()
  {
    return Type.TAX_ONLY;
  }

  /**
   * Negating a tax-only amount yields another tax-only amount.
   */
  @Override
  protected Amount createAmount(BigDecimal amount)
  {
    return new AmountTax(amount);
  }
}
