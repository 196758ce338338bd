/*
 * Represents one named sum of calculation elements, which it renders as JavaScript text for the
 * calculation or for an explanation array. It also reads and writes itself as a "sum" XML element,
 * copies itself and detects cycles among snippets that reference each other. Setting the display
 * name validates it and derives the JavaScript name, and the explanation name is built from that
 * JavaScript name. The string builders need the booking and tax account lists, because they hand
 * both lists to every account-based element before asking it for text. XML reading goes through
 * one shared builder that is held only weakly and is rebuilt whenever it has been collected.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class XMLPluginSnippet {

    public static final String XML_PLUGIN_SUM = "sum"; //$NON-NLS-1$
    public static final String XML_PLUGIN_SUM_ATT_DISPLAY_VARIABLE_NAME = "name"; //$NON-NLS-1$
    public static final String XML_PLUGIN_SUM_ATT_OUTPUT_IN_RESULT_TABLE = "output"; //$NON-NLS-1$

    public static final String XML_PLUGIN_SUM_DESCRIPTION = "description"; //$NON-NLS-1$

    public static final String XML_PLUGIN_SUM_NOTE = "note"; //$NON-NLS-1$

    public static final String XML_PLUGIN_SUM_STYLE = "style"; //$NON-NLS-1$

    /**
     * Held weakly so the garbage collector can reclaim the builder between reads, and
     * getXmlBuilder rebuilds it on demand.
     */
    private static WeakReference<XmlObjectBuilder<XMLPluginSnippet>> snippetbuilder;

    private String displayVariableName;

    /**
     * Only ever set from setDisplayVariableName, so it always mirrors the current display name
     * with spaces turned into underscores.
     */
    private String javascriptVariableName;

    /**
     * New snippets are output by default, and readFromXML also passes true as the fallback for the
     * output attribute.
     */
    private boolean outputToResultTable = true;

    private String description;

    private String note;

    private String style;

    /**
     * The getter returns this list itself, so callers that add or remove elements change this
     * snippet directly.
     */
    private final List<AbstractXMLPluginCalculationElement> elements = new ArrayList<>();

    /**
     * Both names stay null until setDisplayVariableName is called.
     */
    public XMLPluginSnippet() {
        // initialize empty PluginSnippet with no variablename yet
    }

    /**
     * Goes through the setter, so an invalid name throws SnippetNameException here.
     */
    public XMLPluginSnippet(String displayVariableName) {
        setDisplayVariableName(displayVariableName);
    }

    public List<AbstractXMLPluginCalculationElement> getXMLPluginCalculationElementList() {
        return elements;
    }

    public String getDisplayVariableName() {
        return displayVariableName;
    }

    public void setDisplayVariableName(String displayVariableName) {
        // A null name fails inside isValidVariableName with a NullPointerException from isEmpty,
        // before SnippetNameException can be thrown.
        if (!isValidVariableName(displayVariableName)) {
            throw new SnippetNameException();
        }
        this.displayVariableName = displayVariableName;
        // The JavaScript name is refreshed on every rename, for example "Net Income 2" becomes
        // "Net_Income_2".
        setJavascriptVariableName(displayVariableName);
    }

    public String getJavascriptVariableName() {
        return javascriptVariableName;
    }

    private void setJavascriptVariableName(String javascriptVariableName) {
        // replaceAll treats " " as a regex that matches only plain spaces, which is the only
        // non-alphanumeric character a valid name can hold.
        this.javascriptVariableName = javascriptVariableName.replaceAll(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getExplanationVariableName() {
        // For the JavaScript name "Net_Income" this gives "Net_Income_explanation".
        return javascriptVariableName + "_explanation"; //$NON-NLS-1$
    }

    public boolean doOutputToResultTable() {
        return outputToResultTable;
    }

    public void setOutputToResultTable(boolean outputToResultTable) {
        this.outputToResultTable = outputToResultTable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getPluginSnippetString(AccountList<BookingAccount> bookingAaccountList,
        AccountList<TaxAccount> taxAccountList, boolean explanation) {
        if (explanation) {
            return getExplanationString(bookingAaccountList, taxAccountList);
        }
        return getCalculationString(bookingAaccountList, taxAccountList);
    }

    private String getCalculationString(AccountList<BookingAccount> bookingAaccountList,
        AccountList<TaxAccount> taxAccountList) {
        StringBuilder buffer = new StringBuilder();
        // The sum starts at zero and each element's text is appended straight after it, so
        // elements must carry their own operator. A reference element with factor 2 to snippet B
        // gives "A=0" + prefix + "2*B" + ";".
        buffer.append(javascriptVariableName).append("=0"); //$NON-NLS-1$
        for (AbstractXMLPluginCalculationElement element : elements) {
            if (element instanceof XMLPluginCalculationElement) {
                XMLPluginCalculationElement xpce = (XMLPluginCalculationElement)element;
                // The element must receive the current account lists before its string is
                // requested, or it would work from whatever lists it was given last.
                xpce.setAccountList(bookingAaccountList, taxAccountList);
            }
            buffer.append(element.getCalculationPodString());
        }
        buffer.append(';');
        return buffer.toString();
    }

    private String getExplanationString(AccountList<BookingAccount> bookingAaccountList,
        AccountList<TaxAccount> taxAccountList) {
        StringBuilder buffer = new StringBuilder();
        // Builds a JavaScript array literal whose entries are the elements' explanation objects.
        buffer.append(getExplanationVariableName()).append("=[ "); //$NON-NLS-1$
        for (AbstractXMLPluginCalculationElement element : elements) {
            if (element instanceof XMLPluginCalculationElement) {
                XMLPluginCalculationElement xpce = (XMLPluginCalculationElement)element;
                xpce.setAccountList(bookingAaccountList, taxAccountList);
            }
            String explanationString = element.getExplanationString();
            // Empty explanations are skipped so the array gets no empty slots.
            if (!explanationString.isEmpty()) {
                buffer.append(explanationString).append(",");
            }
        }
        // Drops the last character, which is the trailing comma when any entry was added, or the
        // space after "[" when none was. So "X_explanation=[ a,b ];" or "X_explanation=[ ];".
        buffer.delete(buffer.length() - 1, buffer.length()).append(" ];"); //$NON-NLS-1$
        return buffer.toString();
    }

    @Override
    public String toString() {
        // Shows the display name, adds ": description" only for a non-empty description, and adds
        // a localized marker when the sum is hidden from the result table.
        StringBuilder buffer = new StringBuilder();
        buffer.append(displayVariableName);
        if (description != null && !description.isEmpty()) {
            buffer.append(": "); //$NON-NLS-1$
            buffer.append(description);
        }
        if (!outputToResultTable) {
            buffer.append(TextPool.getString("pluginSnippetTextNoOutputToResultTable")); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    /**
     * The first character must be an ASCII letter and every later one an ASCII letter, digit or
     * space. "Sum 1" passes, while "1Sum", "Sum_1" and "" fail. Trailing spaces are accepted.
     */
    public static boolean isValidVariableName(String name) {
        if (name.isEmpty()) {
            return false;
        }

        if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(name.charAt(0)) < 0) { //$NON-NLS-1$
            return false;
        }

        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 ".indexOf(c) < 0) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
        // StAX requires every attribute to follow the start element before any child content, so
        // name and output come before the text children and the elements.
        writer.writeStartElement(XML_PLUGIN_SUM);
        writer.writeAttribute(XML_PLUGIN_SUM_ATT_DISPLAY_VARIABLE_NAME, getDisplayVariableName());
        writer.writeAttribute(XML_PLUGIN_SUM_ATT_OUTPUT_IN_RESULT_TABLE,
            Boolean.toString(doOutputToResultTable()));

        XmlTools.writeXmlElement(writer, XML_PLUGIN_SUM_DESCRIPTION, getDescription());
        XmlTools.writeXmlElement(writer, XML_PLUGIN_SUM_NOTE, getNote());
        XmlTools.writeXmlElement(writer, XML_PLUGIN_SUM_STYLE, getStyle());

        for (AbstractXMLPluginCalculationElement element : elements) {
            element.writeToXML(writer);
        }
        writer.writeEndElement();
    }

    /**
     * Returns null when the reader is not on a "sum" start element. An invalid name is logged and
     * rethrown as XMLStreamException, so a bad file stops the read instead of producing an unnamed
     * snippet.
     */
    public static XMLPluginSnippet readFromXML(XMLStreamReader reader) throws XMLStreamException {
        if (!XmlTools.isStartElement(reader, XML_PLUGIN_SUM)) {
            return null;
        }
        String displayVariableName = XmlTools.getAttributeValue(reader,
            XML_PLUGIN_SUM_ATT_DISPLAY_VARIABLE_NAME);
        boolean outputToResultTable = Numbers.getBooleanFromString(XmlTools
            .getAttributeValue(reader, XML_PLUGIN_SUM_ATT_OUTPUT_IN_RESULT_TABLE),
            true);

        XMLPluginSnippet result;
        try {
            // The constructor validates the name, which is why it sits inside the try.
            result = new XMLPluginSnippet(displayVariableName);
        } catch (Exception e) {
            LoggingManager.logException(XMLPluginSnippet.class, e);
            throw new XMLStreamException(e);
        }
        result.setOutputToResultTable(outputToResultTable);

        XmlObjectBuilder<XMLPluginSnippet> builder = getXmlBuilder();
        // Hands the reader, the new snippet and the enclosing tag name to the builder. The
        // processors registered in getXmlBuilder fill in the elements, description, note and style
        // from the child elements.
        builder.processReader(reader, result, XML_PLUGIN_SUM);

        builder.release();
        return result;
    }

    /**
     * Returns the cached builder while it is still reachable. Otherwise it registers one processor
     * per child tag name, caches the new builder weakly and returns it.
     */
    private static XmlObjectBuilder<XMLPluginSnippet> getXmlBuilder() {
        XmlObjectBuilder<XMLPluginSnippet> currentbuilder = null;
        if (snippetbuilder != null) {
            currentbuilder = snippetbuilder.get();
        }
        if (currentbuilder == null) {
            XmlObjectBuilder<XMLPluginSnippet> builder = new XmlObjectBuilder<XMLPluginSnippet>();

            // element
            builder.putProcessor("element", //$NON-NLS-1$
                (xmlreader, snippet) -> {
                    AbstractXMLPluginCalculationElement element = AbstractXMLPluginCalculationElement
                        .readFromXML(xmlreader);
                    // Element readers return null for types they do not recognise, and such
                    // elements are dropped without an error.
                    if (element != null) {
                        snippet.elements.add(element);
                    }
                });

            builder.putProcessor(XML_PLUGIN_SUM_DESCRIPTION, (xmlreader, snippet) -> {
                String description = xmlreader.getElementText();
                if (description != null) {
                    snippet.setDescription(description);
                }
            });

            builder.putProcessor(XML_PLUGIN_SUM_NOTE, (xmlreader, snippet) -> {
                String note = xmlreader.getElementText();
                if (note != null) {
                    snippet.setNote(note);
                }
            });

            builder.putProcessor(XML_PLUGIN_SUM_STYLE, (xmlreader, snippet) -> {
                String style = xmlreader.getElementText();
                if (style != null) {
                    snippet.setStyle(style);
                }
            });

            snippetbuilder = new WeakReference<XmlObjectBuilder<XMLPluginSnippet>>(
                builder);
            return builder;
        }
        return currentbuilder;
    }

    /**
     * Builds a new snippet with the same name, texts, output flag and elements. A name that cannot
     * be set is only logged, and the copy then keeps a null name.
     */
    public XMLPluginSnippet getCopy() {
        XMLPluginSnippet result = new XMLPluginSnippet();

        try {
            result.setDisplayVariableName(getDisplayVariableName());
        } catch (Exception e) {
            LoggingManager.logException(getClass(), e);
        }

        result.setDescription(getDescription());

        result.setNote(getNote());

        result.setStyle(getStyle());

        result.setOutputToResultTable(doOutputToResultTable());

        for (AbstractXMLPluginCalculationElement element : elements) {
            // Reference elements are shared, not copied, so the copy and the original hold the
            // same element objects, and changing the prefix or factor on one also changes the
            // other.
            if (element instanceof XMLPluginSnippetAsCalculationElement) {
                // sub-elements should not be cloned
                // reuse original object instead
                // even though they are no real clones then but still correct
                result.elements.add(element);
            } else {
                result.elements.add(element.getCopy());
            }
        }

        return result;
    }

    /**
     * Depth-first walk along snippet references that keeps only the current path. It reports true
     * as soon as a snippet shows up again on its own path.
     */
    public static boolean isRecursive(XMLPluginSnippet snippet) {
        List<XMLPluginSnippet> snippetPath = new ArrayList<XMLPluginSnippet>();
        return isRecursive(snippet, snippetPath);
    }

    private static boolean isRecursive(XMLPluginSnippet snippet,
        List<XMLPluginSnippet> snippetPath) {
        // contains uses equals, which this class does not override, so identity decides. For A→B→A
        // the path is [A, B] when A is reached again, so the result is true.
        if (snippetPath.contains(snippet)) {
            return true;
        }

        // In a diamond A→B→D and A→C→D, D is removed from the path after the B branch, so reaching
        // it again from C is not a cycle.
        snippetPath.add(snippet);
        for (AbstractXMLPluginCalculationElement element : snippet.elements) {
            if (element instanceof XMLPluginSnippetAsCalculationElement) {
                XMLPluginSnippetAsCalculationElement snippetAsElement = (XMLPluginSnippetAsCalculationElement)element;
                if (isRecursive(snippetAsElement.getSnippet(), snippetPath)) {
                    return true;
                }
            }
        }
        // leave this snippet so sibling branches may use it again
        snippetPath.remove(snippetPath.size() - 1);

        return false;
    }
}
