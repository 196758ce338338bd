package de.fenbebex.eur.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class is used to store {@link ReceiptTemplate}s. Objects that contain a
 * {@link ReceiptTemplate} instance should not hold the {@link ReceiptTemplate} object directly but
 * a copy of it (see {@link ReceiptTemplate#getCopy()}) to avoid that changes in the template objects
 * affect already existing object that use these objects.
 */
public class ReceiptTemplateList {

    private final List<ReceiptTemplate> receiptTemplates;

    /**
     * Constructor.
     */
    public ReceiptTemplateList() {
        receiptTemplates = new ArrayList<>();
    }

    /**
     * Adds a {@link ReceiptTemplate} to the list. If an equal element already exists it will be
     * replaced.
     *
     * @param receiptTemplate The {@link ReceiptTemplate} to be added
     */
    public void add(ReceiptTemplate receiptTemplate) {
        // Removing before adding replaces an equal element and moves it to the end, so order
        // reflects the latest additions; equality is whatever the subclass defines, identity by
        // default.
        receiptTemplates.remove(receiptTemplate);
        receiptTemplates.add(receiptTemplate);
    }

    /**
     * Removes the given {@link ReceiptTemplate} from the list.
     *
     * @param element The {@link ReceiptTemplate} to be removed
     */
    public void remove(ReceiptTemplate element) {
        receiptTemplates.remove(element);
    }

    /**
     * Returns the {@link List} of all {@link ReceiptTemplate} stored in this list.
     *
     * @return All {@link ReceiptTemplate}s stored in this list
     */
    public List<ReceiptTemplate> getReceiptTemplates() {
        // Returns a shallow copy of the list: callers may change the list itself freely, but the
        // templates inside are shared.
        return new ArrayList<>(receiptTemplates);
    }

    /**
     * Returns the {@link List} of all {@link ReceiptTemplate} stored in this list that are in the
     * given category represented as the {@link ReceiptTemplate} class.
     *
     * @param <T> The specific subclass of the {@link ReceiptTemplate} object
     * @param clazz The {@link Class}-object that represents the {@link ReceiptTemplate} subclass
     * @return All {@link ReceiptTemplate}s stored of the given subclass
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getReceiptTemplates(Class<T> clazz) {
        // The class must match exactly, so subclasses of clazz are left out; the unchecked cast
        // holds only because of that test.
        ArrayList<T> result = receiptTemplates.stream()
                .filter(t -> t.getClass() == clazz)
                .map(t -> (T)t)
                .collect(Collectors.toCollection(ArrayList<T>::new));
        return result;
    }

    /**
     * Returns the default {@link ReceiptTemplate} for the given {@link ReceiptTemplate} subclass
     * represented as the {@link ReceiptTemplate} class.
     *
     * @param <T> The specific subclass of the {@link ReceiptTemplate} object
     * @param clazz The {@link Class}-object that represents the {@link ReceiptTemplate} subclass
     * @return The default {@link ReceiptTemplate} of the given subclass
     */
    @SuppressWarnings("unchecked")
    public <T extends ReceiptTemplate> T getDefaultTemplate(Class<T> clazz) {
        // When several templates of a class are flagged as default, the one added earliest wins;
        // null means none is flagged.
        return receiptTemplates.stream()
                .filter(t -> t.getClass() == clazz)
                .map(t -> (T)t)
                .filter(t -> t.isDefault())
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns a {@link DefaultComboBoxModel} usable for templates.
     *
     * @param clazz The {@link ReceiptTemplate} subclass type to be used
     * @return A {@link DefaultComboBoxModel} usable for templates
     */
    @SuppressWarnings("unchecked")
    public <T extends ReceiptTemplate> DefaultComboBoxModel<T> getComboboxModel(Class<T> clazz) {
        DefaultComboBoxModel<T> result = new DefaultComboBoxModel<>();
        for (ReceiptTemplate t : receiptTemplates) {
            if (t.getClass() == clazz) {
                // The model holds the stored instances themselves, so edits made through it change
                // the templates in this list.
                result.addElement((T)t);
            }
        }
        return result;
    }

    /**
     * Returns a {@link DefaultComboBoxModel} usable for templates filled with copies of the templates
     * in this list.
     *
     * @param clazz The {@link ReceiptTemplate} subclass type to be used
     * @return A {@link DefaultComboBoxModel} filled with copies of the templates in this list
     */
    @SuppressWarnings("unchecked")
    public <T extends ReceiptTemplate> DefaultComboBoxModel<T> getComboboxModelOfCopies(Class<T> clazz) {
        DefaultComboBoxModel<T> result = new DefaultComboBoxModel<>();
        for (ReceiptTemplate t : receiptTemplates) {
            if (t.getClass() == clazz) {
                // Copies keep objects that pick a template from being affected by later edits to
                // the stored templates, as the class comment requires.
                result.addElement((T)t.getCopy());
            }
        }
        return result;
    }

    public static final String XML_TEMPLATES_TEMPLATES = "receipttemplates";

    /**
     * Writes the contained {@link ReceiptTemplate}s to the given {@link XMLStreamWriter}.
     *
     * @param writer The {@link XMLStreamWriter} to use
     *
     * @throws XMLStreamException If any exception occurred during the writing process
     */
    public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(XML_TEMPLATES_TEMPLATES);
        // Templates are written in list order, so a read-write cycle keeps the order that add
        // produced.
        for (ReceiptTemplate template : receiptTemplates) {
            template.writeToXML(writer);
        }
        writer.writeEndElement();
    }

}
