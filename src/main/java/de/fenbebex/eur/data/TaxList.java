package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.idbuilder.IDPool;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * This subclass of {@code ArrayList} represents a Taxlist. It is not an 
 * observable object.
 * 
 */
@SuppressFBWarnings
public final class TaxList extends ArrayList<Tax> {

    public static final String XML_TAXLIST_TAXLIST = "taxlist";
    
    private String taxListTitle;
    private final IDPool<Tax> idPool = new IDPool<>();
    
    /**
     * To be used for creating objects whose Tax objects are defined later.
     * The list gets the default title for unnamed tax lists.
     */
    public TaxList() {
        // The title comes from the text pool, so it depends on the current language resources.
        this.taxListTitle = TextPool.getString("titleUnnamedTaxList");
    }
    
    /**
     * 
     * Creates a new taxlist with the given name.
     * @param taxlistTitle The name
     */
    public TaxList(String taxlistTitle) {
	setTaxListTitle(taxlistTitle);
    }
    
    /**
     * 
     * Writes the TaxList object as a "taxlist" element.
     * @param writer    The XMLStreamWriter
     */
    @Deprecated
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(XML_TAXLIST_TAXLIST);
        for(int i = 0; i < size(); i++)
            super.get(i).writeToXML(writer);
        writer.writeEndElement();
    }
    
    /**
     * 
     * Reads a TaxList from XML up to the end of the "taxlist" element.
     * @param reader    The XMLStreamReader
     */
    public static TaxList readFromXML(XMLStreamReader reader) 
	    throws XMLStreamException {
        
        final Logger logger = Logger.getLogger(TaxList.class.getName());
        // Checked once so the message string for each entry is only built when FINEST is enabled.
        final boolean loggerIsLoggingFinest = logger.isLoggable(Level.FINEST);
        TaxList result = new TaxList();

        // Loops until the "taxlist" end element; the reader must already be inside that element,
        // and a document without it ends in an exception from next().
        while(!XmlTools.isEndElement(reader, XML_TAXLIST_TAXLIST)) {
            
            if(XmlTools.isStartElement(reader, Tax.XML_TAX_TAX)) {
                logger.finer("-> Found a tax data set");
                // Tax.readFromXML leaves the reader on the "tax" end element, which the next()
                // below steps past.
                Tax newTax = Tax.readFromXML(reader, result);
                if(newTax != null) {
                    if(loggerIsLoggingFinest)
                        logger.finest("-> -> " + newTax.toString());
                    result.add(newTax);
                }
            }

            reader.next();
        }
        
        return result;
    }
    
    /**
     * 
     * Gets the title of this tax list.
     */
    @Deprecated
    public String getTaxListTitle() {
        return taxListTitle;
    }

    /**
     * 
     * Sets the title of this tax list.
     */
    @Deprecated
    public void setTaxListTitle(String taxListTitle) {
        this.taxListTitle = taxListTitle;
    }

    /**
     * 
     * Finds the Tax with a given ID.
     * @param id    The ID
     * @return  The Tax or {@code null}
     */
    @Deprecated
    public Tax getTaxFromID(Integer id) {
	return idPool.find(id);
    }
    
    /**
     * 
     * Gets the ID pool for this object.
     * @return The ID pool
     */
    IDPool<Tax> getIDPool() {
        return idPool;
    }
    
    /**
     * 
     * Removes an entry from the list.
     * @param t The tax entry to remove.
     * @return  true if the tax was found, false if not.
     */
    @Deprecated
    @Override
    public boolean remove(Object t) {
	if(!(t instanceof Tax))
	    return false;
	// The ID is released only when the entry was actually in the list; other objects return false
	// untouched.
	if(super.remove(t)) {
            idPool.remove((Tax)t);
	    return true;
        }
	else
	    return false;
    }
    
    /**
     * 
     * Returns the list's title for toString().
     */
    @Override
    public String toString() {
	return getTaxListTitle();
    }

    /**
     * 
     * Clones the object. The IDPool is reset.
     * @return  The clone.
     */
    @Override
    public Object clone() {
        // The clone starts with a fresh ID pool and the default title; each copied tax keeps its
        // ID in the new pool, the title is not carried over.
        TaxList res = new TaxList();
        for(Tax tax: this) {
            res.add((Tax)tax.clone(res));
        }
        return res;
    }
    
}
