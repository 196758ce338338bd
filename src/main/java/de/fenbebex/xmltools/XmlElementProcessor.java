package de.fenbebex.xmltools;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Encapsulates functionality to be executed when a specific XML element is encountered. 
 */
@FunctionalInterface
public interface XmlElementProcessor<O> {
  /**
   * Will be executed when a specific element is encountered.
   * @param xsr the reader which has the current position set, its {@link XMLStreamReader#next()} method must
   *            not be called by this method.
   * @param oi the object being processed.
   * @throws XMLStreamException if any parsing error occurs.
   */
  public void process(XMLStreamReader xsr, O oi) throws XMLStreamException;
}
