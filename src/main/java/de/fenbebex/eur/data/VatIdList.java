/*
 * Holds VAT ID entries, each pairing an ID number with a company name, and converts the whole list
 * to and from one XML element. Each entry is a child element carrying both values as attributes.
 * Reading fills a fresh list through an element builder keyed by element name, and drops entries
 * that lack either value.
 */
package de.fenbebex.eur.data;

import de.fenbebex.xmltools.Attribute;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * List of VAT IDs.
 * 
 */
public class VatIdList extends ArrayList<VatId> {

    public static final String XML_VATID_LIST = "vatidlist";
    private static final String XML_VATID = "vatid";
    private static final String XML_VATID_ATT_ID = "id";
    private static final String XML_VATID_ATT_COMPANY = "company";
    
    public VatIdList() {
        super();
    }
    
    public VatIdList(List<VatId> list) {
        super(list);
    }
    
    public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        // Each entry becomes one vatid child of the vatidlist element, with its ID number and
        // company name as the id and company attributes.
        XmlTools.writeListToXMLAttributes(writer, this, vatid -> new Attribute[]{
            new Attribute(XML_VATID_ATT_ID, vatid.getIdNumber()),
            new Attribute(XML_VATID_ATT_COMPANY, vatid.getCompanyName())
        }, XML_VATID_LIST, XML_VATID);
    }
    
    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    public static VatIdList readFromXml(XMLStreamReader reader) 
            throws XMLStreamException {
        // Null means the reader is not on a vatidlist start element; VatIdManager then keeps its
        // current list.
        if(!XmlTools.isStartElement(reader, XML_VATID_LIST))
            return null;
        
        // set up parser
        XmlObjectBuilder<VatIdList> builder = new XmlObjectBuilder<>();
        builder.putProcessor(XML_VATID, (xmlreader, list) -> {
            String vatid = XmlTools.getAttributeValue(reader, XML_VATID_ATT_ID);
            String company = XmlTools.getAttributeValue(reader, XML_VATID_ATT_COMPANY);
            // Both attributes must be present and non-empty, otherwise the element is skipped; the
            // VatId constructor takes the company name first.
            if(!(vatid == null || vatid.isEmpty() || company == null || 
                    company.isEmpty())) {
                VatId newVatId = new VatId(company, vatid);
                list.add(newVatId);
            }
        });
        
        VatIdList vatIdList = new VatIdList();
        builder.processReader(reader, vatIdList, XML_VATID_LIST);
        builder.dispose();
        return vatIdList;
    }
    
}
