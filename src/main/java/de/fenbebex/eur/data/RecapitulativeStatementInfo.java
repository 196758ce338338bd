/*
 * Holds the VAT ID and statement type of a recapitulative statement and moves them to and from one
 * XML element named recapstatement with vatid and type attributes. writeToXml stores the type
 * through its XML value, and readFromXML maps it back via
 * RecapitulativeStatementType.fromXmlValue, so the two mappings must stay in step. readFromXML
 * expects the reader to be positioned on that element.
 */
package de.fenbebex.eur.data;

import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlTools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Meta info of a recapulative statement, consisting of the VAT ID
 * and the statement type
 *
 */
public class RecapitulativeStatementInfo {

    public static final String XML_RECAP_STATEMENT_INFO = "recapstatement";
    private static final String XML_RECAP_STATEMENT_INFO_ATT_VATID = "vatid";
    private static final String XML_RECAP_STATEMENT_INFO_ATT_TYPE = "type";

    private String vatId;
    private RecapitulativeStatementType type;

    public RecapitulativeStatementInfo(String vatId, RecapitulativeStatementType type) {
        this.vatId = vatId;
        this.type = type;
    }

    public String getVatId() {
        return vatId;
    }
    public void setVatId(String vatId) {
        this.vatId = vatId;
    }
    public RecapitulativeStatementType getType() {
        return type;
    }
    public void setType(RecapitulativeStatementType type) {
        this.type = type;
    }

    /**
     * writes the information to XML
     *
     * @param writer the XML writer
     * @throws XMLStreamException on write errors
     */
    public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        Attribute vatid = new Attribute(XML_RECAP_STATEMENT_INFO_ATT_VATID, vatId);
        // this.type is written explicitly because the local variable type shadows the field; the
        // field must be non-null here, since getXmlValue is called on it.
        Attribute type = new Attribute(XML_RECAP_STATEMENT_INFO_ATT_TYPE, this.type.getXmlValue());
        XmlTools.writeXmlElement(writer, XML_RECAP_STATEMENT_INFO, null, new Attribute[]{vatid, type});
    }

    public static RecapitulativeStatementInfo readFromXML(XMLStreamReader reader) throws XMLStreamException {
        // Returns null instead of throwing when the reader is not on a recapstatement start
        // element, and also when either attribute is missing, so callers must check for null.
        if (!XmlTools.isStartElement(reader, RecapitulativeStatementInfo.XML_RECAP_STATEMENT_INFO))
            return null;
        else {
            String vatid = XmlTools.getAttributeValue(reader, RecapitulativeStatementInfo.XML_RECAP_STATEMENT_INFO_ATT_VATID);
            String type = XmlTools.getAttributeValue(reader, RecapitulativeStatementInfo.XML_RECAP_STATEMENT_INFO_ATT_TYPE);
            if (vatid != null && type != null) {
                return new RecapitulativeStatementInfo(vatid, RecapitulativeStatementType.fromXmlValue(type));
            } else {
                return null;
            }
        }
    }

    /**
     * Creates a new object that reuses the same vatId and type references rather than duplicating
     * them.
     */
    public RecapitulativeStatementInfo getCopy() {
        return new RecapitulativeStatementInfo(vatId, type);

    }
}
