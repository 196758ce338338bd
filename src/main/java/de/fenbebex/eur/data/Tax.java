package de.fenbebex.eur.data;

import de.fenbebex.idbuilder.IDPool;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * Represents an entry in the tax list.
 * 
 * The Tax class does <i>deliberately not</i> implement {@code Cloneable} and 
 * does not provide a protected or public {@code clone} method.
 * 
 */
public class Tax {

    public static final String XML_TAX_TAX = "tax";
    private static final String XML_TAX_PERCENT = "percent";
    private static final String XML_TAX_KEY = "key";
    private static final String XML_TAX_ID = "id";
    
    private String key;
    private String percentText;
    private BigDecimal percent;
    private BigDecimal multiplier;
    private IDPool<Tax> idPool;

    /**
     * Every Tax built through this constructor is tied to a non-null ID pool; a null pool fails
     * here rather than later in getID or toString.
     */
    private Tax(IDPool<Tax> idPool) {
        if(idPool == null)
            throw new IllegalArgumentException("IDPool is null");
        this.idPool = idPool;
    }
    
    /**
     * 
     * Creates a new Tax object with the given text and percentage value of the 
     * tax without setting the ID pool. The caller must set the ID pool 
     * (e.g. when reading tax objects from XML).
     * @param description  The description of the tax item
     * @param percent   The percentage value of the tax, e.g. 19.00 for a 
     * standard 19%
     */
    private Tax(String description, String percent) {
        this.key = description;
        this.percentText = percent;
        this.percent = Numbers.getBigDecimalFromString(percent, EurConstants.ZERO);
        // The multiplier is one plus the percentage as a fraction, so 19.00 gives 0.1900 + 1 =
        // 1.1900 and an unparsable text gives 1.
        this.multiplier = this.percent.scaleByPowerOfTen(-2).add(EurConstants.ONE);
    }
    
    /**
     * 
     * Creates a new Tax object with the given text and percentage value of 
     * the tax.
     * @param taxList  The tax list whose ID pool is used
     * @param description  The description of the tax item
     * @param percent   The percentage value of the tax, e.g. 19.00 for a 
     * standard 19%
     */
    public Tax(TaxList taxList, String description, String percent) {
        this(taxList.getIDPool());
        this.key = description;
        this.percentText = percent;
        this.percent = Numbers.getBigDecimalFromString(percent, EurConstants.ZERO);
        this.multiplier = this.percent.scaleByPowerOfTen(-2).add(EurConstants.ONE);
    }
    
    public BigDecimal getPercent() {
        return percent;
    }

    public BigDecimal getMultiplier() {
        return multiplier;
    }
    
    public String getReadable() {
        return key + " (" + percentText + "%)";
    }
    
    public String getTaxKey() {
	return key + " (" + percentText + "%)";
    }
    
    public String getText() {
	return key;
    }
    
    public String getPercentText() {
	return percentText + "%";
    }
    
    @Override
    public String toString() {
        return idPool.getID(this) + ": " + key + ", " + percentText + "%";
    }
    
    /**
     * 
     * Writes contents of a tax to a given XMLStreamWriter.
     * This method must be called by some other object that is already 
     * writing a "taxlist" element.
     * @param writer Writer to write XML to.
     */
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(XML_TAX_TAX);
        writer.writeAttribute(XML_TAX_ID, idPool.getID(this).toString());
        XmlTools.writeXmlElement(writer, XML_TAX_PERCENT, percentText);
        XmlTools.writeXmlElement(writer, XML_TAX_KEY, key);
        writer.writeEndElement();
    }
    
    /**
     * Reads a tax from XML and returns the Tax object. This method will return 
     * {@code null} if it is not called at the start element of a "tax" element. 
     * @param reader    The XMLStreamReader
     * @param taxList    The TaxList object that this object will be assigned to.
     * @return  The Tax object or {@code null}, if the Tax object could not be 
     * read.
     * @throws XMLStreamException   Thrown upon errors during XML parsing.
     */
    public static Tax readFromXML(XMLStreamReader reader, TaxList taxList) 
	    throws XMLStreamException {
        // Returns null unless the reader is positioned on a "tax" start element.
        if(!XmlTools.isStartElement(reader, XML_TAX_TAX))
            return null;
        
        String taxPercent = null;
        String taxDescription = null;
        
        String id = XmlTools.getAttributeValue(reader, XML_TAX_ID);
        
        // Consumes events up to the matching "tax" end element, so the caller resumes after this
        // tax.
        while(reader.hasNext()) {
            reader.next();
            if(XmlTools.isEndElement(reader, XML_TAX_TAX)) 
                break;
            if(XmlTools.isStartElement(reader, XML_TAX_PERCENT))
                taxPercent = reader.getElementText();
            if(XmlTools.isStartElement(reader, XML_TAX_KEY))
                taxDescription = reader.getElementText();
        }
        
        // An entry missing either the percent or the key element is dropped instead of being
        // created with defaults.
        if(taxPercent == null || taxDescription == null)
            return null;
        
        Tax tax = new Tax(taxDescription, taxPercent);
        // The pool is set on every read tax, but an ID is only registered when the attribute is
        // present and non-empty.
        tax.idPool = taxList.getIDPool();
        if(id != null && !id.isEmpty())
            taxList.getIDPool().add(tax, Integer.parseInt(id));
        
        return tax;
    }
    
    /**
     * 
     * Gets the ID of this object.
     * @return The ID of this object.
     */
    public Integer getID() {
        return idPool.getID(this);
    }
    
    /**
     * Builds a copy in the given list's pool; the copy is registered there under this
     * object's ID.
     */
    Object clone(TaxList taxList) {
        Tax res = new Tax(taxList, key, percentText);
        // Adds the copy to the given list's pool under this object's current ID.
        taxList.getIDPool().add(res, idPool.getID(this));
        return res;
    }
    
}
