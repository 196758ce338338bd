package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * A snippet used in a calculation part of an {@link XMLPlugin}. There are two possible forms:
 * A simple calculation element or a Sum of snippets.
 * 
 * 
 *
 */
public abstract class AbstractXMLPluginCalculationElement {
	/**
	 * Defaults make a freshly created element add its value once: plus sign, factor one.
	 */
	protected CalcPrefix prefix = CalcPrefix.PLUS;

	public CalcPrefix getPrefix() {
		return prefix;
	}

	public void setPrefix(CalcPrefix prefix) {
		this.prefix = prefix;
	}

	protected BigDecimal factor = Numbers.BIG_DECIMAL_ONE;

	public BigDecimal getFactor() {
		return factor;
	}

	public void setFactor(BigDecimal factor) {
		this.factor = factor;
	}

	public abstract String getCalculationPodString();

	public abstract String getExplanationString();

	public abstract String getPrintOutputString();

	public static final String XML_PLUGIN_SUM_ELEMENT = "element";
	public static final String XML_PLUGIN_SUM_ELEMENT_ATT_TYPE = "type";
	protected static final String XML_ELEMENT_CALC_PREFIX = "prefix";
	protected static final String XML_ELEMENT_CALC_FACTOR = "factor";

	public abstract void writeToXML(XMLStreamWriter writer)
			throws XMLStreamException;
	
	public abstract AbstractXMLPluginCalculationElement getCopy();

	/**
	 * This is a subclass part of the Factory pattern.
	 * 
	 * @param reader
	 * @return either a {@link XMLPluginCalculationElement} or a {@link XMLPluginSnippetAsCalculationElement}
	 * @throws XMLStreamException
	 */

	public static AbstractXMLPluginCalculationElement readFromXML(XMLStreamReader reader)
			throws XMLStreamException {
		// Returns null unless positioned on an element start tag; an unknown or missing type
		// attribute also yields null.
		if (!XmlTools.isStartElement(reader, XML_PLUGIN_SUM_ELEMENT))
			return null;

		String type = XmlTools.getAttributeValue(reader,
				XML_PLUGIN_SUM_ELEMENT_ATT_TYPE);
		AbstractXMLPluginCalculationElement result = null;
		if ("simple".equals(type)) { //$NON-NLS-1$
			result = XMLPluginCalculationElement.readFromXML(reader);
		}
		if ("sum" //$NON-NLS-1$
				.equals(type)) {
			result = XMLPluginSnippetAsCalculationElement.readFromXML(reader);
		}
		return result;
	}
}
