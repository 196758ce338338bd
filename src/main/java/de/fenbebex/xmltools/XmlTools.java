package de.fenbebex.xmltools;

import de.fenbebex.tools.HttpTools;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.tools.Numbers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Convenience methods to aid parsing or writing XML, for use with StAX.
 */
public class XmlTools {
  public static final String XML_ATTR_COUNT = "count";
  
  /**
   * Upper bound of the initial capacity taken from a list's count attribute; the list still grows
   * as items are read.
   */
  private static final int MAX_INITIAL_LIST_CAPACITY = 1024;
  
  private XmlTools() {}
  
  /**
   * A negative count gives 0, and anything larger is capped. For example, count="100000" gives an
   * initial capacity of 1024. This keeps a large count attribute from pre-allocating a huge list.
   */
  private static int initialListCapacity(int count) {
    if (count < 0)
      return 0;
    return Math.min(count, MAX_INITIAL_LIST_CAPACITY);
  }
  
  /**
   * Generates a start and end element if `text` is not empty, else an empty element tag.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text) throws XMLStreamException {
    
    // Null and empty text both produce an empty element tag, and no end element is written for
    // them.
    if (text != null && !text.isEmpty())
      xmlStreamWriter.writeStartElement(elementName);
    else
      xmlStreamWriter.writeEmptyElement(elementName);
    
    if (text != null && !text.isEmpty()) {
      xmlStreamWriter.writeCharacters(text);
      xmlStreamWriter.writeEndElement();
    }
  }
  
  /**
   * Generates a start and end element with an attribute or an empty element tag of name
   * `elementName` with a single attribute, depending on `text`.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @param attName the attribute's name
   * @param attValue the attribute's value
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text, String attName, String attValue)
  throws XMLStreamException {
    if (text != null && !text.isEmpty())
      xmlStreamWriter.writeStartElement(elementName);
    else
      xmlStreamWriter.writeEmptyElement(elementName);
  
    // The attribute is written only when the name is non-empty and the value is non-null. The
    // second check repeats the name test, so an empty value is still written.
    if (attName != null && !attName.isEmpty() && attValue != null && !attName.isEmpty())
      xmlStreamWriter.writeAttribute(attName, attValue);
    
    // The attribute must be written before the characters. The writer only accepts attributes
    // while the start tag is still open.
    if (text != null && !text.isEmpty()) {
      xmlStreamWriter.writeCharacters(text);
      xmlStreamWriter.writeEndElement();
    }
  }
  
  /**
   * Generates a start and end element with a number of attributes or an empty element tag of name
   * `elementName` with these attributes, depending on `text`.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @param attributes zero, one or more attributes
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text, Iterable<Attribute> attributes)
  throws XMLStreamException {
    if (text != null && !text.isEmpty())
      xmlStreamWriter.writeStartElement(elementName);
    else
      xmlStreamWriter.writeEmptyElement(elementName);
    
    if (attributes != null) {
      for (Attribute a : attributes)
        xmlStreamWriter.writeAttribute(a.getName(), a.getValue());
    }
    
    if (text != null && !text.isEmpty()) {
      xmlStreamWriter.writeCharacters(text);
      xmlStreamWriter.writeEndElement();
    }
  }
  
  /**
   * Generates a start and end element with a number of attributes or an empty element tag of name
   * `elementName` with these attributes, depending on `text`.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @param attributes zero, one or more Atributes
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text, Attribute... attributes)
  throws XMLStreamException {
    List<Attribute> attrList;
    
    attrList = null;
    // A null array becomes a null list, which the Iterable overload treats as having no
    // attributes.
    if (attributes != null)
      attrList = Arrays.asList(attributes);
    
    writeXmlElement(xmlStreamWriter, elementName, text, attrList);
  }
  
  /**
   * Generates a start and end element with an attribute or an empty element tag of name
   * `elementName` with a single attribute, depending on `text`.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @param attName the attribute's name
   * @param value the attribute's value
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text, String attName, int value) throws XMLStreamException {
    
    writeXmlElement(xmlStreamWriter, elementName, text, attName, String.valueOf(value));
  }
  
  /**
   * Generates a start and end element with an attribute or an empty element tag of name
   * `elementName` with a single attribute, depending on `text`.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param text the element's contents
   * @param attName the attribute's name
   * @param value the attribute's value
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     String text, String attName, boolean value) throws XMLStreamException {
    
    writeXmlElement(xmlStreamWriter, elementName, text, attName, Attribute.toString(value));
  }
  
  /**
   * Generates a start and end element of name `elementName` with the given attributes, containing
   * `contents` as text.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param contents the element's contents
   * @param attributes zero, one or more Attributes
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     boolean contents, Attribute... attributes) throws XMLStreamException {
    
    // Even false produces a full element with the text "false", because the string is never empty.
    writeXmlElement(xmlStreamWriter, elementName, Boolean.toString(contents), attributes);
  }
  
  /**
   * Generates a start and end element of name `elementName` with the given attributes, containing
   * `contents` as text.
   * @param xmlStreamWriter the StreamWriter to use
   * @param elementName the element's name
   * @param contents the element's contents
   * @param attributes zero, one or more Attributes
   * @throws XMLStreamException in case of any errors
   */
  public static void writeXmlElement(XMLStreamWriter xmlStreamWriter, String elementName,
                                     int contents, Attribute... attributes) throws XMLStreamException {
    
    writeXmlElement(xmlStreamWriter, elementName, Integer.toString(contents), attributes);
  }
  
  public static void writeXmlAttributes(XMLStreamWriter xmlStreamWriter,
                                        Map<String, String> attributes) throws XMLStreamException {
    // The map's iteration order becomes the attribute order in the output. A null map throws.
    for (Map.Entry<String, String> attribute : attributes.entrySet()) {
      xmlStreamWriter.writeAttribute(attribute.getKey(), attribute.getValue());
    }
  }
  
  /**
   * Checks if the current element is a start element and has a (not null) name equal to `name`.
   * This method ignores elements which are whitespace-only; that is, the reader's position is
   * advanced until a non-whitespace element is encountered and only then checked for `name`.
   * @param xsr the active reader
   * @param name the desired name
   * @return `true` if `name` matches the element's name and if the located element is a start
   * element, `false` otherwise, or if a parsing error occurs.
   */
  public static boolean isStartElement(XMLStreamReader xsr, String name) {
    try {
      // Whitespace is skipped before the check, so this predicate can advance the reader. A
      // failure while skipping is swallowed, and the check then runs on whatever event the reader
      // is on.
      skipWhitespace(xsr);
    } catch (XMLStreamException e) {
      ;
    }
    
    // This compares the full QName string. For a namespaced element that is "{uri}local", so a
    // plain local name only matches elements without a namespace.
    if (xsr.isStartElement() && xsr.hasName() && xsr.getName().toString().equals(name))
      return true;
    return false;
  }
  
  /**
   * Checks if the current element is an end element and has a (not null) name equal to `name`.
   * This method ignores elements which are whitespace-only; that is, the reader's position is
   * advanced until a non-whitespace element is encountered and only then checked for `name`.
   * @param xsr the active reader
   * @param name the desired name
   * @return `true` if `name` matches the element's name and if the located element is an end
   * element, `false` otherwise, or if a parsing error occurs.
   */
  public static boolean isEndElement(XMLStreamReader xsr, String name) {
    try {
      // This advances the reader past whitespace in the same way as isStartElement. A parse
      // failure during the skip is ignored.
      skipWhitespace(xsr);
    } catch (XMLStreamException e) {
      ;
    }
    
    if (xsr.isEndElement() && xsr.hasName() && xsr.getName().toString().equals(name))
      return true;
    return false;
  }
  
/**
   * Checks if the XmlStreamReader's position is at the XML document's start.
   */
  public static boolean isAtDocumentStart(XMLStreamReader xsr) {
    if (xsr.getEventType() == XMLStreamConstants.START_DOCUMENT)
      return true;
    return false;
  }
  
  public static void skipWhitespace(XMLStreamReader xsr) throws XMLStreamException {
    while (true) {
      if (!xsr.hasNext())
        break;
  
      // The whitespace test is made on the current event before moving on. The loop stops on the
      // first non-whitespace event or when no further event exists.
      if (!xsr.isWhiteSpace())
        break;
      
      xsr.next();
    }
  }
  
  /**
   * Returns the attribute `attributeName`'s value or `null`.
   *  @return the value or `null`, if the attribute is not part of `xsr`'s current element.
   *  That is, `xsr` must be a start element.
   */
  public static String getAttributeValue(XMLStreamReader xsr, String attributeName) {
    // A null namespace URI means only the local name is matched. This is only valid while the
    // reader is on a start element.
    return xsr.getAttributeValue(null, attributeName);
  }
  
  /**
   * Returns an unmodifiable Map containing all attribute names and values of the Element located at
   * `xsr`'s point.
   * @param xsr the reader, its position must be at the desired location.
   */
  public static Map<String, String> getAttributes(XMLStreamReader xsr) {
    int attrCount;
    Map<String, String> res;
    
    attrCount = xsr.getAttributeCount();
    // A load factor of 1.0 with capacity attrCount avoids a rehash while the attributes are
    // inserted.
    res = new HashMap<>(attrCount, 1.0F);
    for (int i = 0; i < attrCount; i++) {
      res.put(xsr.getAttributeName(i).toString(), xsr.getAttributeValue(i));
    }
    
    return Collections.unmodifiableMap(res);
  }
  
  public static XMLStreamReader getXMLStreamReaderFromResource(URL resource) {
    return getXMLStreamReaderFromResource(resource, false);
  }
  
  public static XMLStreamReader getXMLStreamReaderFromResource(URL resource,
                                                               boolean allowRedirect) {
    XMLStreamReader reader = null;
    InputStreamReader inputStreamReader = null;
    XMLInputFactory inputFactory = null;
    
    try {
      inputFactory = XMLInputFactory.newInstance();
    } catch (Exception e) {
      // No factory yields null rather than an exception, so callers must check for null.
      return null;
    }
    
    // Some implementations reject this property. That case is ignored, and parsing then goes ahead
    // with the factory's default.
    try {
      // do not resolve external entities of the loaded document
      inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    } catch (IllegalArgumentException e) {
      ;
    }
    
    try {
      InputStream is;
      
      if (allowRedirect)
        is = HttpTools.openConnectionCheckRedirects(resource.openConnection());
      else
        is = resource.openStream();
      
      // The stream is always decoded as UTF-8, whatever encoding the XML declaration names.
      inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
      reader = inputFactory.createXMLStreamReader(inputStreamReader);
    } catch (Exception e) {
      // Every open or parse failure is logged and turned into a null return.
      LoggingManager.logException(XmlTools.class, e);
      return null;
    }
    
    return reader;
  }
  
  /**
   * Writes a simple Collection<T> to XML using a mapper function.
   * @param listTag the tag name of the XML list element
   * @param itemTag the tag name of individual XML element 
   * @param mapper the function to generate individual XML element strings
   * @param list the list to be written
   * @throws XMLStreamException in case of errors
   */
  public static <T> void writeListToXMLElements(XMLStreamWriter xsw, Collection<T> list,
                                                Function<T, String> mapper,
                                                String listTag, String itemTag)
  throws XMLStreamException {
    
    if (list == null)
      return;
    xsw.writeStartElement(listTag);
    // The count attribute records list.size(). The readers below use it only as a capacity hint.
    xsw.writeAttribute(XML_ATTR_COUNT, Integer.toString(list.size()));
    if (mapper != null) {
      for (T element : list) {
        writeXmlElement(xsw, itemTag, mapper.apply(element));
      }
    } else {
      for (T element : list) {
        // With no mapper, toString() is used. A null element then throws a NullPointerException.
        writeXmlElement(xsw, itemTag, element.toString());
      }
    }
    xsw.writeEndElement();
  }
  
  public static <T> void writeListToXMLAttributes(XMLStreamWriter xsw, Collection<T> list,
                                                Function<T, Attribute[]> mapper,
                                                String listTag, String itemTag)
  throws XMLStreamException {
    
    if (list == null)
      return;
    xsw.writeStartElement(listTag);
    xsw.writeAttribute(XML_ATTR_COUNT, Integer.toString(list.size()));
    for (T element : list) {
      Attribute[] attributes = mapper.apply(element);
      // Null text makes each item an empty element that carries only the mapped attributes.
      writeXmlElement(xsw, itemTag, null, attributes);
    }
    xsw.writeEndElement();
  }
  
  /**
   * Reads a collection of T objects from an XML list element.
   * This method calls `readStringListFromXML(reader, mapper, listTag, itemTag, ArrayList.new)`.
   * @param reader the active reader positioned on the list element
   * @param mapper the string-to-T mapper
   * @param listTag the name of the list element
   * @param itemTag the name of the items in the list element
   * @return a list of T objects, or `null` if the reader is not at the list element
   * @throws XMLStreamException in case of parsing errors
   */
  public static <T> List<T> readStringListFromXML(XMLStreamReader reader, Function<String, T> mapper,
                                                  String listTag, String itemTag)
  throws XMLStreamException {
    
    return readStringListFromXML(reader, mapper, listTag, itemTag,
                                 (size) -> new ArrayList<>(size.intValue()));
  }

  /**
   * Reads a collection of T objects from an XML list element.
   * @param reader the active reader positioned on the list element
   * @param mapper the string-to-T mapper
   * @param listTag the name of the list element
   * @param itemTag the name of the items in the list element
   * @param listSupplier a construct that can create list objects with an initial size
   * @return a list of T objects, or `null` if the reader is not at the list element
   * @throws XMLStreamException in case of parsing errors
   */
  public static <T> List<T>
  readStringListFromXML(XMLStreamReader reader, Function<String, T> mapper, String listTag,
                        String itemTag, Function<Integer, ? extends List<T>> listSupplier)
  throws XMLStreamException {
    int    count;
    String countText, text;
    List<T> result;
    T element;
    
    if (!isStartElement(reader, listTag))
      return null;
    
    countText = getAttributeValue(reader, XML_ATTR_COUNT);
    // Parsed in base 10 and then clamped. The resulting count only sizes the list, and the number
    // of items actually read can differ from it.
    count = initialListCapacity(Numbers.getIntFromString(countText, 10));
    result = listSupplier.apply(count);
    
    while (reader.hasNext()) {
      reader.next();
      
      // The list ends at the first end tag named listTag. Elements not named itemTag are skipped.
      if (isEndElement(reader, listTag))
        break;
      else if (isStartElement(reader, itemTag)) {
        // getElementText leaves the reader on the item's end tag, so the next call to next() moves
        // past it.
        text = reader.getElementText();
        element = mapper.apply(text);
        result.add(element);
      }
    }
    
    return result;
  }
  
  public static <T> List<T> readObjectListFromXML(XMLStreamReader reader,
                                                  XmlElementReader<T> readFunction,
                                                  String listTag, String itemTag)
  throws XMLStreamException {
    
    return readObjectListFromXML(reader, readFunction, listTag, itemTag,
                                 (size) -> new ArrayList<>(size.intValue()));
  }
  
  public static <T> List<T>
  readObjectListFromXML(XMLStreamReader reader, XmlElementReader<T> readFunction, String listTag,
                        String itemTag, Function<Integer, ? extends List<T>> listSupplier)
  throws XMLStreamException {
    int    count;
    String countText;
    List<T> result;
    T element;
    
    if (!isStartElement(reader, listTag))
      return null;
    
    countText = getAttributeValue(reader, XML_ATTR_COUNT);
    count = initialListCapacity(Numbers.getIntFromString(countText, 10));
    result = listSupplier.apply(count);
    
    while (reader.hasNext()) {
      reader.next();
      
      if (isEndElement(reader, listTag))
        break;
      else if (isStartElement(reader, itemTag)) {
        // The read function receives the reader on the item's start tag and decides how far it
        // advances. The loop then continues from wherever it left the reader.
        element = readFunction.readObject(reader);
        result.add(element);
      }
    }
    
    return result;
  }
}
