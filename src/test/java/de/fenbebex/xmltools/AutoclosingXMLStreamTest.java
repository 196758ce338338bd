/*
 * Writes a small XML document through AutoclosingXMLStreamWriter and XmlTools into a byte buffer,
 * then reads it back with AutoclosingXMLStreamReader and checks the attributes and text of the
 * receipt element. Both streams are closed by try-with-resources, so the writer is done with the
 * buffer before the reader starts.
 */
package de.fenbebex.xmltools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AutoclosingXMLStreamTest {

    @Test
    public void writtenXmlReadsBack () throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        try (AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter (out)) {
            writer.writeStartDocument ("UTF-8", "1.0");
            writer.writeStartElement ("eur");
            // Writes a receipt element with text and two attributes, an int and a boolean, which
            // reach the document as text.
            XmlTools.writeXmlElement (writer, "receipt", "Bücher 5 €",
                    new Attribute ("number", 7), new Attribute ("paid", true));
            writer.writeEndElement ();
            writer.writeEndDocument ();
        }
        // The umlaut and the euro sign appear as UTF-8 characters in the decoded bytes, not as
        // character references.
        assertTrue (new String (out.toByteArray (), StandardCharsets.UTF_8).contains ("Bücher 5 €"));

        try (AutoclosingXMLStreamReader reader =
                AutoclosingXMLStreamReader.createReader (new ByteArrayInputStream (out.toByteArray ()))) {
            // Steps through events until the reader stands on the receipt start element, where its
            // attributes can be read.
            while (reader.hasNext () && !XmlTools.isStartElement (reader, "receipt")) {
                reader.next ();
            }
            assertEquals ("7", XmlTools.getAttributeValue (reader, "number"));
            assertTrue (Attribute.getBooleanValue (XmlTools.getAttributeValue (reader, "paid")));
            // getElementText comes last because it moves the reader on to the end element, after
            // which the attributes are no longer available.
            assertEquals ("Bücher 5 €", reader.getElementText ());
        }
    }

}
