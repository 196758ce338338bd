/*
 * Holds one payment line of a receipt: account, net, gross and tax amounts, tax percent, tax key
 * and description. The package-private constructor takes net and tax and derives the gross amount,
 * so outside this package a payment is obtained through PaymentFactory or readFromXML. Only the
 * account can be changed from outside the package. The two static helpers compute a tax amount
 * rounded to cents from a gross or a net amount. writeToXML and readFromXML form a round trip over
 * a payment element whose amount children are told apart by a tax attribute.
 */
package de.fenbebex.eur.receipt;

import de.fenbebex.eur.data.Constants;
import de.fenbebex.eur.data.Tax;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class is used to store payment data internally or reading it from xml
 * files.
 *
 */
public class Payment {
  /**
   * The attribute name, the tax-only attribute value and the tax element all share the text "tax",
   * which readFromXML relies on when it compares the attribute value against XML_PAYMENT_TAX.
   */
  public static final String XML_PAYMENT_PAYMENT = "payment";
  private static final String XML_PAYMENT_AMOUNT = "amount";
  private static final String XML_PAYMENT_ATT_TAX_INCL = "incl";
  private static final String XML_PAYMENT_ATT_TAX_EXCL = "excl";
  private static final String XML_PAYMENT_ATT_TAX_ONLY = "tax";
  private static final String XML_PAYMENT_TAX = "tax";
  private static final String XML_PAYMENT_TAX_PERCENT = "percent";
  private static final String XML_PAYMENT_TAX_KEY = "key";
  private static final String XML_PAYMENT_ACCOUNT = "account";
  private static final String XML_PAYMENT_DESC = "description";

  private BigDecimal amountExcludingTax;
  private BigDecimal amountIncudingTax;
  private BigDecimal amountTax;
  private BigDecimal percentTax;
  private String taxKey;
  private int account;
  private String text;

  /**
   * The gross amount is never an input: it is always set to net plus tax, so the three amounts
   * agree when built here. Both amountExcludingTax and amountTax must be non-null, since add is
   * called with them.
   */
  Payment(final int account, final BigDecimal amountExcludingTax, final BigDecimal amountTax,
          final BigDecimal percentTax, final String taxKey, final String text) {
    setAccount(account);
    setAmountExcludingTax(amountExcludingTax);
    setAmountIncludingTax(amountExcludingTax.add(amountTax));
    setAmountTax(amountTax);
    setPercentTax(percentTax);
    setTaxKey(taxKey);
    setText(text);
  }

  /**
   * @return the amountWithoutTax
   */
  public BigDecimal getAmountExcludingTax() {
    return amountExcludingTax;
  }

  /**
   * @param amountWithoutTax the amountWithoutTax to set
   */
  void setAmountExcludingTax(final BigDecimal amountWithoutTax) {
    this.amountExcludingTax = amountWithoutTax;
  }

  /**
   * @return the amountWithTax
   */
  public BigDecimal getAmountIncludingTax() {
    return amountIncudingTax;
  }

  /**
   * @param amountWithTax the amountIncludingTax to set
   */
  void setAmountIncludingTax(final BigDecimal amountWithTax) {
    this.amountIncudingTax = amountWithTax;
  }

  /**
   * @return the amountTax
   */
  public BigDecimal getAmountTax() {
    return amountTax;
  }

  /**
   * @param amountTax the amountTax to set
   */
  void setAmountTax(final BigDecimal amountTax) {
    this.amountTax = amountTax;
  }

  /**
   * @return the percentTax
   */
  public BigDecimal getPercentTax() {
    return percentTax;
  }

  /**
   * @param percentTax the percentTax to set
   */
  void setPercentTax(final BigDecimal percentTax) {
    this.percentTax = percentTax;
  }

  /**
   * @return the taxKey
   */
  public String getTaxKey() {
    return taxKey;
  }

  /**
   * @param taxKey the taxKey to set
   */
  void setTaxKey(final String taxKey) {
    this.taxKey = taxKey;
  }

  /**
   * Copies only the percent and the tax's text as tax key; the stored amounts are not recalculated
   * and may no longer fit the new percent.
   */
  void setTax(final Tax tax) {
    setPercentTax(tax.getPercent());
    setTaxKey(tax.getText());
  }

  /**
   * @return the account
   */
  public int getAccount() {
    return account;
  }

  /**
   * @param account the account to set
   */
  public void setAccount(final int account) {
    this.account = account;
  }

  /**
   * @return the text
   */
  public String getText() {
    return text;
  }

  /**
   * @param text the text to set
   */
  void setText(final String text) {
    this.text = text;
  }

  /**
   * The gross is multiplied by one hundred before dividing by 1 + percent/100, because divide
   * rounds HALF_EVEN to the dividend's scale; shifting the quotient back two places keeps two
   * extra decimals for the net part. Example: 119.00 at 19 percent gives a net part of 100.0000, a
   * tax of 19.0000, rounded HALF_UP to 19.00.
   */
  public static BigDecimal taxAmountFromAmountIncludingTax(
      final BigDecimal amountIncludingTax, final BigDecimal taxPercent) {
    return amountIncludingTax.subtract(amountIncludingTax.multiply(Constants.ONEHUNDRED)
        .divide(Constants.ONE.add(taxPercent.scaleByPowerOfTen(-2)), RoundingMode.HALF_EVEN)
        .scaleByPowerOfTen(-2)).setScale(2, RoundingMode.HALF_UP);
  }

  /**
   * Net amount times percent, shifted two places down and rounded HALF_UP to cents: 100.00 at 19
   * percent gives 1900.00, then 19.0000, then 19.00.
   */
  public static BigDecimal taxAmountFromAmountExcludingTax(final BigDecimal amountExcludingTax,
      final BigDecimal taxPercent) {
    return amountExcludingTax.multiply(taxPercent).scaleByPowerOfTen(-2).setScale(2, RoundingMode.HALF_UP);
  }

  /**
   * Writes account, description, all three amounts and a nested tax element with percent and key.
   * Every amount and the percent are written with toString, so they must be set.
   */
  public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
    // Write entry.
    writer.writeStartElement(XML_PAYMENT_PAYMENT);

    // Write account.
    XmlTools.writeXmlElement(writer, XML_PAYMENT_ACCOUNT, getAccount(), null);
    // Write description
    XmlTools.writeXmlElement(writer, XML_PAYMENT_DESC, getText(), null);

    // Write amounts
    // Excluding tax
    XmlTools.writeXmlElement(writer, XML_PAYMENT_AMOUNT, getAmountExcludingTax().toString(),
        new Attribute[]{new Attribute(XML_PAYMENT_TAX, XML_PAYMENT_ATT_TAX_EXCL)});
    // Including tax
    XmlTools.writeXmlElement(writer, XML_PAYMENT_AMOUNT, getAmountIncludingTax().toString(),
        new Attribute[]{new Attribute(XML_PAYMENT_TAX, XML_PAYMENT_ATT_TAX_INCL)});
    // Tax only
    XmlTools.writeXmlElement(writer, XML_PAYMENT_AMOUNT, getAmountTax().toString(),
        new Attribute[]{new Attribute(XML_PAYMENT_TAX, XML_PAYMENT_ATT_TAX_ONLY)});

    // Write tax information
    writer.writeStartElement(XML_PAYMENT_TAX);
    XmlTools.writeXmlElement(writer, XML_PAYMENT_TAX_PERCENT, getPercentTax().toString(), null);
    XmlTools.writeXmlElement(writer, XML_PAYMENT_TAX_KEY, getTaxKey(), null);
    writer.writeEndElement();

    writer.writeEndElement();
  }

  public static Payment readFromXML(XMLStreamReader reader) throws XMLStreamException {
    // The reader must stand on a payment start element, otherwise null is returned without
    // reading; after a complete element the reader is left on the payment end element.
    if ((reader.isStartElement()) && reader.hasName()
        && reader.getName().toString().equals(XML_PAYMENT_PAYMENT)) {
      // Starts at -1 so that a payment without an account element fails the check below;
      // unparseable account text is read with 0 as the fallback.
      int account = -1;
      BigDecimal amountExcludingTax = null;
      BigDecimal amountIncludingTax = null;
      BigDecimal amountTax = null;
      BigDecimal percentTax = null;
      String taxKey = null;
      String text = null;
      while (reader.hasNext()) {
        reader.next();
        if (XmlTools.isEndElement(reader, XML_PAYMENT_PAYMENT)) {
          break;
        }
        // getElementText moves the reader to the end of the child element, so each child is
        // consumed once before the loop takes the next event.
        if (XmlTools.isStartElement(reader, XML_PAYMENT_ACCOUNT)) {
          account = Numbers.getIntFromString(reader.getElementText(), 0);
        }
        if (XmlTools.isStartElement(reader, XML_PAYMENT_AMOUNT)) {
          Map<String, String> attr = XmlTools.getAttributes(reader);
          // An amount element without the tax attribute is skipped.
          if (attr.containsKey(XML_PAYMENT_TAX)) {
            String value = attr.get(XML_PAYMENT_TAX);
            if (value.equals(XML_PAYMENT_ATT_TAX_EXCL)) {
              amountExcludingTax = Numbers.getBigDecimalFromString(reader.getElementText(), null);
            }
            if (value.equals(XML_PAYMENT_ATT_TAX_INCL)) {
              amountIncludingTax = Numbers.getBigDecimalFromString(reader.getElementText(), null);
            }
            if (value.equals(XML_PAYMENT_TAX)) {
              amountTax = Numbers.getBigDecimalFromString(reader.getElementText(), null);
            }
          }
        }
        if (XmlTools.isStartElement(reader, XML_PAYMENT_TAX_PERCENT)) {
          percentTax = Numbers.getBigDecimalFromString(reader.getElementText(), null);
        }
        if (XmlTools.isStartElement(reader, XML_PAYMENT_TAX_KEY)) {
          taxKey = reader.getElementText();
        }
        if (XmlTools.isStartElement(reader, XML_PAYMENT_DESC)) {
          text = reader.getElementText();
        }

      }
      // Derive a missing amount from the other two.
      if (amountExcludingTax == null && amountIncludingTax != null && amountTax != null) {
        // A stored gross of 119.00 and tax of 19.00 yield a net of 100.00. A stored gross is
        // otherwise discarded, because the constructor recomputes it from net and tax.
        amountExcludingTax = amountIncludingTax.subtract(amountTax);
      }
      if (amountTax == null && amountIncludingTax != null && amountExcludingTax != null) {
        amountTax = amountIncludingTax.subtract(amountExcludingTax);
      }
      // A missing net or tax amount, percent, tax key, description or account makes the whole
      // payment unreadable.
      if (account >= 0 && amountExcludingTax != null && amountTax != null
          && percentTax != null && taxKey != null
          && text != null) {

        return new Payment(account, amountExcludingTax, amountTax, percentTax,
            taxKey, text);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public int hashCode() {
    // Combines the same seven fields that equals compares, so equal payments share a hash code.
    final int prime = 31;
    int result = 1;
    result = prime * result + account;
    result = prime * result + ((amountExcludingTax == null) ? 0 : amountExcludingTax.hashCode());
    result = prime * result + ((amountIncudingTax == null) ? 0 : amountIncudingTax.hashCode());
    result = prime * result + ((amountTax == null) ? 0 : amountTax.hashCode());
    result = prime * result + ((percentTax == null) ? 0 : percentTax.hashCode());
    result = prime * result + ((taxKey == null) ? 0 : taxKey.hashCode());
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Payment other = (Payment) obj;
    if (account != other.account) {
      return false;
    }
    // BigDecimal.equals compares scale as well as value, so 19.0 and 19.00 make two payments
    // unequal.
    if (amountExcludingTax == null) {
      if (other.amountExcludingTax != null) {
        return false;
      }
    } else if (!amountExcludingTax.equals(other.amountExcludingTax)) {
      return false;
    }
    if (amountIncudingTax == null) {
      if (other.amountIncudingTax != null) {
        return false;
      }
    } else if (!amountIncudingTax.equals(other.amountIncudingTax)) {
      return false;
    }
    if (amountTax == null) {
      if (other.amountTax != null) {
        return false;
      }
    } else if (!amountTax.equals(other.amountTax)) {
      return false;
    }
    if (percentTax == null) {
      if (other.percentTax != null) {
        return false;
      }
    } else if (!percentTax.equals(other.percentTax)) {
      return false;
    }
    if (taxKey == null) {
      if (other.taxKey != null) {
        return false;
      }
    } else if (!taxKey.equals(other.taxKey)) {
      return false;
    }
    if (text == null) {
      if (other.text != null) {
        return false;
      }
    } else if (!text.equals(other.text)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Produces account, colon, then net/gross/tax in plain notation, e.g. 7: 100.00/119.00/19.00.
    return new StringBuilder(String.valueOf(this.account)).append(": ").append(this.amountExcludingTax.toPlainString())
        .append("/").append(this.amountIncudingTax.toPlainString()).append("/")
        .append(this.amountTax.toPlainString()).toString();
  }

}
