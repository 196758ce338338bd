/*
 * Wraps an XMLStreamWriter so it can sit in try-with-resources. Each XMLStreamWriter method passes
 * straight to the wrapped writer, and close flushes and then closes it, only the first time.
 * createWriter builds the wrapped writer from a new default XMLOutputFactory for UTF-8 output to a
 * stream. The closed flag is the only state the wrapper adds, and calls after close still reach
 * the wrapped writer.
 */
package de.fenbebex.xmltools;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XMLStreamWriter for try-with-resources: close() flushes and closes the writer. The
 * underlying stream stays open; its owner closes it.
 */
public class AutoclosingXMLStreamWriter implements XMLStreamWriter, AutoCloseable {

    /**
     * Receives every call; the wrapper keeps no buffer of its own.
     */
    private final XMLStreamWriter writer;
    /**
     * Set on the first close, so that any later close returns early.
     */
    private boolean closed;

    public AutoclosingXMLStreamWriter (XMLStreamWriter writer) {
        this.writer = writer;
    }

    /**
     * A writer that writes UTF-8 to the stream.
     */
    public static AutoclosingXMLStreamWriter createWriter (OutputStream out) throws XMLStreamException {
        XMLOutputFactory factory = XMLOutputFactory.newInstance ();
        // The stream is not owned: close leaves it open, so the caller closes it after this
        // writer, which try-with-resources does when the stream is declared first.
        return new AutoclosingXMLStreamWriter (factory.createXMLStreamWriter (out, StandardCharsets.UTF_8.name ()));
    }

    /**
     * A second call does nothing, so a writer closed inside try-with-resources may be closed again.
     */
    @Override
    public void close () throws XMLStreamException {
        if (closed) {
            return;
        }
        // Set before flushing, so a flush that throws still leaves the wrapper marked closed and a
        // second close does nothing.
        closed = true;
        try {
            // Flushing first makes buffered events reach the stream before the writer is closed.
            writer.flush ();
        } finally {
            // In finally, so the wrapped writer is closed even when the flush throws; per StAX,
            // close frees the writer but does not close the underlying stream.
            writer.close ();
        }
    }

    @Override
    public void writeStartElement (String localName) throws XMLStreamException {
        writer.writeStartElement (localName);
    }

    @Override
    public void writeStartElement (String namespaceURI, String localName) throws XMLStreamException {
        writer.writeStartElement (namespaceURI, localName);
    }

    @Override
    public void writeStartElement (String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writer.writeStartElement (prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement (String namespaceURI, String localName) throws XMLStreamException {
        writer.writeEmptyElement (namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement (String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writer.writeEmptyElement (prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement (String localName) throws XMLStreamException {
        // An empty element needs no writeEndElement; attributes written right after it still
        // belong to it.
        writer.writeEmptyElement (localName);
    }

    @Override
    public void writeEndElement () throws XMLStreamException {
        // Closes the most recently opened start element, so calls must nest the way the document
        // does.
        writer.writeEndElement ();
    }

    @Override
    public void writeEndDocument () throws XMLStreamException {
        // Closes any start tags still open and writes their end tags.
        writer.writeEndDocument ();
    }

    @Override
    public void flush () throws XMLStreamException {
        writer.flush ();
    }

    @Override
    public void writeAttribute (String localName, String value) throws XMLStreamException {
        // Allowed only directly after a start or empty element, before any content.
        writer.writeAttribute (localName, value);
    }

    @Override
    public void writeAttribute (String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute (prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute (String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute (namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace (String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace (prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace (String namespaceURI) throws XMLStreamException {
        writer.writeDefaultNamespace (namespaceURI);
    }

    @Override
    public void writeComment (String data) throws XMLStreamException {
        writer.writeComment (data);
    }

    @Override
    public void writeProcessingInstruction (String target) throws XMLStreamException {
        writer.writeProcessingInstruction (target);
    }

    @Override
    public void writeProcessingInstruction (String target, String data) throws XMLStreamException {
        writer.writeProcessingInstruction (target, data);
    }

    @Override
    public void writeCData (String data) throws XMLStreamException {
        writer.writeCData (data);
    }

    @Override
    public void writeDTD (String dtd) throws XMLStreamException {
        writer.writeDTD (dtd);
    }

    @Override
    public void writeEntityRef (String name) throws XMLStreamException {
        writer.writeEntityRef (name);
    }

    @Override
    public void writeStartDocument () throws XMLStreamException {
        writer.writeStartDocument ();
    }

    @Override
    public void writeStartDocument (String version) throws XMLStreamException {
        writer.writeStartDocument (version);
    }

    @Override
    public void writeStartDocument (String encoding, String version) throws XMLStreamException {
        // The encoding argument only labels the XML declaration; the bytes follow the encoding the
        // wrapped writer was created with.
        writer.writeStartDocument (encoding, version);
    }

    @Override
    public void writeCharacters (String text) throws XMLStreamException {
        // Escapes markup characters such as < and & in the text.
        writer.writeCharacters (text);
    }

    @Override
    public void writeCharacters (char[] text, int start, int len) throws XMLStreamException {
        writer.writeCharacters (text, start, len);
    }

    @Override
    public String getPrefix (String uri) throws XMLStreamException {
        return writer.getPrefix (uri);
    }

    @Override
    public void setPrefix (String prefix, String uri) throws XMLStreamException {
        // Binds a prefix for the current element scope only; it writes no xmlns attribute, which
        // writeNamespace does.
        writer.setPrefix (prefix, uri);
    }

    @Override
    public void setDefaultNamespace (String uri) throws XMLStreamException {
        writer.setDefaultNamespace (uri);
    }

    @Override
    public void setNamespaceContext (NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext (context);
    }

    @Override
    public NamespaceContext getNamespaceContext () {
        return writer.getNamespaceContext ();
    }

    @Override
    public Object getProperty (String name) throws IllegalArgumentException {
        // Throws IllegalArgumentException for a property the wrapped writer does not support.
        return writer.getProperty (name);
    }

}
