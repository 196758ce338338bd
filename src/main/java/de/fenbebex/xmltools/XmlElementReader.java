package de.fenbebex.xmltools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Has the ability to generate objects from XML data.
 */
@FunctionalInterface
public interface XmlElementReader<T> {
  /**
   * Returns an object which is parsed from XML, the starting element must be at the reader's current position.
   * This element is the one with the same name as `itemTag` in {@link XmlTools#readObjectListFromXML(XMLStreamReader, XmlElementReader, String, String, java.util.function.Function) }.
   * @throws XMLStreamException if any errors occur.
   */
  public T readObject(XMLStreamReader xsr) throws XMLStreamException;
}
