package de.fenbebex.xmltools;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * An XMLStreamReader for try-with-resources. Readers made by createReader do not resolve external
 * entities, read streams as UTF-8 and close their source when closed.
 */
public class AutoclosingXMLStreamReader extends StreamReaderDelegate implements AutoCloseable {

    private final Closeable source;

    public AutoclosingXMLStreamReader (XMLStreamReader reader) {
        // With no source only the wrapped reader is closed; StAX readers leave their input open,
        // so the caller closes it.
        this (reader, null);
    }

    private AutoclosingXMLStreamReader (XMLStreamReader reader, Closeable source) {
        super (reader);
        this.source = source;
    }

    public static AutoclosingXMLStreamReader createReader (InputStream in) throws XMLStreamException {
        return new AutoclosingXMLStreamReader (createFactory ().createXMLStreamReader (in, StandardCharsets.UTF_8.name ()), in);
    }

    public static AutoclosingXMLStreamReader createReader (Reader in) throws XMLStreamException {
        // A Reader already yields characters, so no encoding is given.
        return new AutoclosingXMLStreamReader (createFactory ().createXMLStreamReader (in), in);
    }

    private static XMLInputFactory createFactory () {
        XMLInputFactory factory = XMLInputFactory.newInstance ();
        // do not resolve external entities of the loaded document
        factory.setProperty (XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // hand each text as one event, however large
        factory.setProperty (XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        return factory;
    }

    @Override
    public void close () throws XMLStreamException {
        try {
            super.close ();
        } finally {
            // Runs even when closing the reader throws.
            if (source != null) {
                try {
                    source.close ();
                } catch (IOException e) {
                    // If closing the reader also failed, this exception replaces that one.
                    throw new XMLStreamException (e);
                }
            }
        }
    }

}
