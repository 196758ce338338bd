package de.fenbebex.eur.receipt;

import de.fenbebex.xmltools.XmlTools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is the abstract superclass for all receipt template. You can use receipt templates to
 * define how receipts will be booked.
 */
public abstract class ReceiptTemplate {

    protected static final String XML_PAYMENT_TEMPLATE_DESCRIPTION = "description";

    private String description;
    private boolean isDefault;

    /**
     * Default Constructor.
     */
    public ReceiptTemplate() { }

    /**
     * Constructor with a given description.
     *
     * @param description The description of the receipt template.
     *
     * @throws IllegalArgumentException If description is null or empty.
     */
    public ReceiptTemplate(String description) {
        // A blank description is rejected, and leading whitespace is stripped; trailing whitespace
        // is kept, so " a " is stored as "a ".
        if ((description == null) || description.isBlank()) {
            throw new IllegalArgumentException();
        }
        setDescription(StringUtils.stripStart(description, null));
    }

    /**
     * Returns the description of the receipt template.
     *
     * @return The description of the receipt template
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the receipt template.
     *
     * @param description The description of the receipt template
     *
     * @throws IllegalArgumentException If description is null or empty.
     */
    public void setDescription(String description) {
        if ((description == null) || description.isBlank()) {
            throw new IllegalArgumentException();
        }
        this.description = StringUtils.stripStart(description, null);
    }

    /**
     * Creates a receipt template reading and parsing the data from the given {@link XMLStreamReader}
     * and returns the corresponding {@link ReceiptTemplate} instance.
     *
     * @param reader The {@link XMLStreamReader} that is to be read
     * @return The filled {@link ReceiptTemplate}
     * @throws XMLStreamException If an exception occurred during the reading process
     */
    public static ReceiptTemplate readFromXML(XMLStreamReader reader) throws XMLStreamException {
        // The type attribute chooses the subclass; a missing attribute is read as a simple
        // template, and an unknown type returns null instead of throwing.
        ReceiptTemplate result = null;
        String type = XmlTools.getAttributeValue(reader, XML_PAYMENT_TEMPLATE_ATT_TYPE);
        if (XML_PAYMENT_TEMPLATE_ATT_TYPE_SIMPLE.equals(type) || (type == null)) {
            result = SimpleReceiptTemplate.readFromXML(reader);
        } else if (XML_PAYMENT_TEMPLATE_ATT_TYPE_SPLIT.equals(type)) {
            result = SplitReceiptTemplate.readFromXML(reader);
        } else {
            return null;
        }
        return result;
    }

    /**
     * Writes this receipt template to the given {@link XMLStreamWriter}.
     *
     * @param writer The {@link XMLStreamWriter} to use
     * @throws XMLStreamException If an exception occurred during the writing process
     */
    public abstract void writeToXML(XMLStreamWriter writer) throws XMLStreamException;

    /**
     * Returns a copy of the receipt template. Changes made to the copy will not affect the original
     * and vice versa.
     *
     * @return The copy
     */
    public abstract ReceiptTemplate getCopy();

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns the description, which is what combo boxes built from ReceiptTemplateList
        // display.
        return description;
    }

    protected static final String XML_PAYMENT_TEMPLATE_ATT_VERSION = "version";
    protected static final String XML_PAYMENT_TEMPLATE_ATT_VERSION_CURRENT = "2";
    public static final String XML_PAYMENT_TEMPLATE = "paymenttemplate";
    public static final String XML_PAYMENT_TEMPLATE_ATT_TYPE = "type";
    public static final String XML_PAYMENT_TEMPLATE_ATT_DEFAULT = "default";
    public static final String XML_PAYMENT_TEMPLATE_ATT_TYPE_SIMPLE = "simple";
    public static final String XML_PAYMENT_TEMPLATE_ATT_TYPE_SPLIT = "split";

    /**
     * Checks if this is the template that should be used as the default template for its
     * {@link Payment} type.
     *
     * @return True if this is the default template, false otherwise
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Sets if this is the template that should be used as the default template for its
     * {@link Payment} type.
     *
     * @param isDefault True if this shall be the default template, false otherwise
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
