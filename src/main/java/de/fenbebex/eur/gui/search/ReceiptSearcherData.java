package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Class for reading and writing {@link AbstractReceiptSearcher} objects and their attributes to an XML stream.
 *
 *
 */
public class ReceiptSearcherData
{
	/** XML element name for storing a {@link ReceiptSearcherData} according to search index. */
	public static final String XML_SEARCH_ITEM = "searchitem";

	/**
	 * The map is kept by reference. It holds at least "type" and, optionally, "inverted" and the
	 * searcher's own keys.
	 */
	private final Map<String, String> attributes;

	/**
	 * Creates the data object from the given attributes.
	 *
	 * @param attributes The attributes of {@link AbstractReceiptSearcher} objects held in this object.
	 */
	public ReceiptSearcherData(final Map<String, String> attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * Create an instance of a {@link ReceiptSearcherData} by analyzing the XML item to be an {@link AbstractReceiptSearcher}.
	 *
	 * @param reader XML reader for reading the item.
	 * @return a {@link ReceiptSearcherData} object built from an instance consistent with the XML stream or null if the stream does
	 *         not begin with a suitable {@link AbstractReceiptSearcher}.
	 */
	public static ReceiptSearcherData readFromXml(final XMLStreamReader reader)
	{
		// Only checks the current event; the reader is not advanced past the element here.
		if (!XmlTools.isStartElement(reader, XML_SEARCH_ITEM))
		{
			return null;
		}
		final Map<String, String> attributes = XmlTools.getAttributes(reader);

		final ReceiptSearcherData result = new ReceiptSearcherData(attributes);
		return result;
	}

	/**
	 * Create an instance of {@link AbstractReceiptSearcher} described by this {@link ReceiptSearcherData} object.
	 *
	 * @param dataCenter Reference to the dataCenter, which shall be passed to the {@link AbstractReceiptSearcher} on construction.
	 * @return an instance of {@link AbstractReceiptSearcher} according to the attributes of this object or null.
	 */
	public AbstractReceiptSearcher getSearcher(final DataCenter dataCenter)
	{
		// createFromAttributes already applies the "inverted" attribute, so the call below sets
		// the same value a second time.
		final AbstractReceiptSearcher searcher = ReceiptSearcherFactory.createFromAttributes(attributes, dataCenter);
		if (searcher != null)
		{
			searcher.setInverted(Numbers.getBooleanFromString(attributes.get("inverted"), false));
		}
		return searcher;
	}

	/**
	 * Write an XML representation of this object.
	 *
	 * @param writer XML writer for writing this object.
	 * @throws XMLStreamException on error with the stream writing process.
	 */
	public void writeToXml(final XMLStreamWriter writer) throws XMLStreamException
	{
		writer.writeStartElement(XML_SEARCH_ITEM);
		// The element holds only attributes, so every searcher setting has to be a string value in
		// the map.
		XmlTools.writeXmlAttributes(writer, attributes);
		writer.writeEndElement();
	}
}
