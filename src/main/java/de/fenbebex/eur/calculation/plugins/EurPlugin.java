package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Specification for all plugins usable with the program.
 * 
 * 
 */
public interface EurPlugin {

	/**
	 * 
	 * @return the title which is used in the user interface
	 */
	public String getPluginTitle();

	/**
	 * 
	 * @param dc a reference to the central data holder
	 * @param manager a reference to the {@link LocalizationManager} for internationalisation
	 * 
	 * @return the plugin contents
	 */
	public CharSequence getPluginContents(DataCenter dc, LocalizationManager manager);

	/**
	 * 
	 * @return a new {@link EurPlugin} with all properties copied
	 */
	EurPlugin getCopy();

	/**
	 * 
	 * Saves the plugin to an XML file
	 * 
	 * @param writer
	 * @throws XMLStreamException
	 */
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException;
	
	/**
	 * Element and attribute names shared by all plugin readers and writers; changing them breaks
	 * reading previously saved files.
	 */
	public static final String XML_PLUGIN_PLUGIN = "plugin";
	public static final String XML_PLUGIN_ATT_TYPE = "type";
	public static final String XML_PLUGIN_ATT_TITLE = "title";

}
