/*
 * Represents a calculation element that adds another snippet's value, scaled by the inherited
 * prefix and factor, to a sum. A reference read from XML holds only the target's display name, and
 * connectToSnippet must link it to the real snippet before any method that dereferences the
 * snippet is used (calculation, explanation, print output, writing XML). The toString variant is
 * the only text method that tolerates a missing snippet.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlTools;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class XMLPluginSnippetAsCalculationElement extends AbstractXMLPluginCalculationElement {

    /**
     * The type attribute reuses the "sum" tag name, so the reader and writer of this element agree
     * on one constant.
     */
    public static final String XML_ELEMENT_ATTR_TYPE = XMLPluginSnippet.XML_PLUGIN_SUM;

    private XMLPluginSnippet snippet;

    /**
     * Set only by the XML-reading constructor. connectToSnippet later matches it against display
     * names to find the target snippet.
     */
    private String connectedDisplayVariable;

    public XMLPluginSnippetAsCalculationElement(XMLPluginSnippet snippet) {
        this.snippet = snippet;
    }

    private XMLPluginSnippetAsCalculationElement(String displayVariable) {
        connectedDisplayVariable = displayVariable;
    }

    public XMLPluginSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(XMLPluginSnippet snippet) {
        this.snippet = snippet;
    }

    @Override
    public String getCalculationPodString() {
        StringBuilder result = new StringBuilder();

        result.append(getPrefix());
        // A factor of one is left out, so prefix plus "B" for factor 1 and prefix plus "2.5*B" for
        // factor 2.5.
        if (!Numbers.isOne(getFactor())) {
            result.append(getFactor()).append('*');
        }
        result.append(snippet.getJavascriptVariableName());

        return result.toString();
    }

    @Override
    public String getExplanationString() {
        // Unlike the calculation string, this one always includes the factor, for example prefix,
        // "1*B" and the source "B" for a factor of one.
        return "{ amount:" + getPrefix()//$NON-NLS-1$
            + getFactor() + "*" + snippet.getJavascriptVariableName()//$NON-NLS-1$
            + ", source:\"" + snippet.getDisplayVariableName() + "\" }";//$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Builds user-facing text with the display name rather than the JavaScript name, formats the
     * factor with the given locale format and adds the description in brackets.
     */
    public String toString(NumberFormat decimalFormat) {
        StringBuilder result = new StringBuilder();

        result.append(getPrefix());
        if (!Numbers.isOne(getFactor())) {
            result.append(decimalFormat.format(getFactor())).append('*');
        }
        if (snippet != null) {
            result.append(snippet.getDisplayVariableName());

            String description = snippet.getDescription();
            if (description != null && !description.isEmpty()) {
                result.append(" (").append(description).append(')'); //$NON-NLS-1$
            }
        }
        return result.toString();
    }

    @Override
    public String getPrintOutputString() {
        // Print output leaves out the prefix and factor and shows only the name and the optional
        // description.
        StringBuilder result = new StringBuilder();

        result.append(snippet.getDisplayVariableName());

        String description = snippet.getDescription();
        if (description != null && !description.isEmpty()) {
            result.append(" (").append(description).append(')'); //$NON-NLS-1$
        }

        return result.toString();
    }

    @Override
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
        // The target is stored by display name as element text, which readFromXML later reads back
        // into connectedDisplayVariable.
        writer.writeStartElement("element"); //$NON-NLS-1$
        writer.writeAttribute("type", //$NON-NLS-1$
            XMLPluginSnippetAsCalculationElement.XML_ELEMENT_ATTR_TYPE);
        writer.writeAttribute("prefix", getPrefix().toString()); //$NON-NLS-1$
        // toPlainString keeps the factor in plain notation without an exponent.
        writer.writeAttribute("factor", getFactor().toPlainString()); //$NON-NLS-1$
        writer.writeCharacters(snippet.getDisplayVariableName());
        writer.writeEndElement();
    }

    public static AbstractXMLPluginCalculationElement readFromXML(XMLStreamReader reader)
        throws XMLStreamException {
        if (!XmlTools.isStartElement(reader, "element")) { //$NON-NLS-1$
            return null;
        }

        if (!XML_ELEMENT_ATTR_TYPE.equals(XmlTools.getAttributeValue(reader,
            "type"))) { //$NON-NLS-1$
            return null;
        }

        // The attributes are captured first because getElementText moves the reader to the end
        // tag, where the attributes can no longer be read.
        Map<String, String> atts = XmlTools.getAttributes(reader);

        String displayVariableName = reader.getElementText();

        XMLPluginSnippetAsCalculationElement result = new XMLPluginSnippetAsCalculationElement(
            displayVariableName);
        // When an attribute is missing, the inherited default prefix or factor is kept.
        String prefix = atts.get("prefix"); //$NON-NLS-1$
        if (prefix != null) {
            result.prefix = CalcPrefix.getPrefix(prefix);
        }
        String factor = atts.get("factor"); //$NON-NLS-1$
        if (factor != null) {
            // A factor string that cannot be parsed falls back to one.
            result.factor = Numbers.getBigDecimalFromString(factor, Numbers.BIG_DECIMAL_ONE);
        }

        return result;
    }

    public void connectToSnippet(List<XMLPluginSnippet> snippetsList) {
        // An element that is already connected is left alone. Otherwise the first snippet with an
        // equal display name wins, and without a match the snippet stays null.
        if (this.snippet != null) {
            return;
        }

        for (XMLPluginSnippet snippet : snippetsList) {
            if (connectedDisplayVariable.equals(snippet.getDisplayVariableName())) {
                setSnippet(snippet);
                return;
            }
        }
    }

    @Override
    public AbstractXMLPluginCalculationElement getCopy() {

        // The copy points at the same snippet object and does not carry over
        // connectedDisplayVariable.
        XMLPluginSnippetAsCalculationElement result = new XMLPluginSnippetAsCalculationElement(
            snippet);

        result.prefix = prefix;
        result.factor = factor;
        // clone should never be called for this element
        // but anyway, at least - do not clone snippet itself
        assert result.snippet == snippet : "Connected snippet must not be cloned!"; //$NON-NLS-1$

        return result;
    }
}
