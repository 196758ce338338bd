package de.fenbebex.xmltools;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A skeleton implementation to handle the parsing of a few subelements in the currently active
 * XmlStreamReader.
 * The XmlStreamReader's position must be at the element specified in `processReader()`.
 */
public class XmlObjectBuilder<T> {
  private Map<String, XmlElementProcessor<T>> processorMap;
  
  private Logger logger;
  
  /**
   * Sets the handler for a specific XML element.
   * @param element the XML element's name
   * @param processor the handler
   */
  public void putProcessor(String element, XmlElementProcessor<T> processor) {
    ensureProcessorMap();
    processorMap.put(element, processor);
  }
  
  /**
   * Processes the element itself and all subelement elements in the reader until the element with
   * the name given in `element` is encountered.
   * The reader must be at the element's start or at the document start.
   * 
   * @param xsr the reader
   * @param oi the object manipulated by the processors
   * @param element the name of the current element
   * @throws XMLStreamException if any parsing error occurs
   */
  public void processReader(XMLStreamReader xsr, T oi, String element) throws XMLStreamException {
    // Returns without touching the reader when it is neither on the start of `element` nor at the
    // document start. The start check may itself advance the reader past whitespace.
    if (!(XmlTools.isStartElement(xsr, element) || XmlTools.isAtDocumentStart(xsr)))
      return;
    // The start element itself goes through the processors first, because the loop below only sees
    // events after it. The map is created first, so a builder with no processors registered can
    // still walk the element without a null map.
    ensureProcessorMap();
    runProcessors(xsr, oi);
    
    while (xsr.hasNext()) {
      xsr.next();
      // Only an end tag with the same name ends the walk. A nested element of the same name closes
      // it early, and without a matching end tag the walk runs to the end of the stream.
      if (XmlTools.isEndElement(xsr, element))
        break;
      runProcessors(xsr, oi);
    }
  
  }
  
  /**
   * Runs the processor which was registered for the element being encountered, if a processor
   * exists.
   * 
   * @param xsr the reader
   * @param oi the object manipulated by the processor
   * @throws XMLStreamException if any parsing error occurs
   */
  private void runProcessors(XMLStreamReader xsr, T oi) throws XMLStreamException {
    XmlElementProcessor<T> elementProcessor;
    
    // Only start elements are dispatched. Text and end events are passed over, so a processor that
    // wants text must read it from the start element.
    if (xsr.isStartElement()) {
      elementProcessor = processorMap.get(xsr.getLocalName());
      if (elementProcessor != null)
        elementProcessor.process(xsr, oi);
    }
  }
  
  private void ensureProcessorMap() {
    if (processorMap == null)
      processorMap = new HashMap<>();
  }
  
  /**
   * The logger assigned to this builder.
   */
  public Logger getLogger() {
    return logger;
  }
  
  public void setLogger(Logger logger) {
    this.logger = logger;
  }
  
  public void release() {
    logger = null;
  }
  
  public void dispose() {
    release();
    
    if (processorMap != null) {
      processorMap.clear();
      processorMap = null;
    }
  }
}
