package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.xmltools.XmlTools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * Specification for all {@link EurPlugin} plugins.
 * 
 *
 */
public abstract class AbstractEurPlugin implements EurPlugin {

	
	@Override
	public abstract AbstractEurPlugin getCopy();

	/**
	 * Shows the plugin title
	 */
	@Override
	public String toString() {
		return getPluginTitle();
	}
	
	@Override
	public abstract void writeToXML(XMLStreamWriter writer) throws XMLStreamException;
	
	/**
	 * This is a subclass part of the Factory pattern.
	 * 
	 * @param reader
	 * @param accountList 
	 * @param taxList 
	 * @return a plugin of the subclass type
	 * @throws Exception
	 */

	public static AbstractEurPlugin readFromXML(XMLStreamReader reader, AccountList<BookingAccount> accountList, AccountList<TaxAccount> taxList) throws Exception {
		// Returns null unless the reader is positioned on a plugin start element.
		if(!XmlTools.isStartElement(reader, XML_PLUGIN_PLUGIN))
			return null;
		String type = XmlTools.getAttributeValue(reader, XML_PLUGIN_ATT_TYPE);
		
		AbstractEurPlugin result = null;
		// A missing type attribute is treated as a plain plugin. Any type other than "plain" or
		// "xml" yields null.
		if(type == null || PlainHTMLPlugin.XML_PLAIN_PLUGIN_ATT_TYPE.equals(type)){
			result = PlainHTMLPlugin.readFromXML(reader);
		}
		if("xml".equals(type)){ //$NON-NLS-1$
			result = XMLPlugin.readFromXML(reader, accountList, taxList);
		}
		return result;
	}

}
