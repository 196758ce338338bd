/*
 * Holds a major.minor.revision version, prints it with two-digit minor and revision, and writes it
 * to and reads it from an empty XML element named "version" with one attribute per part.
 * readFromXML reads what writeToXml writes: it takes the three attributes through XmlTools and
 * Numbers.getIntFromString, and returns null unless XmlTools.isStartElement reports a version
 * element and all three parts parse to non-negative numbers.
 */
package de.fenbebex.tools;

import de.fenbebex.xmltools.XmlTools;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class Version {
    
    public final static String XML_VERSION_VERSION = "version";
    public final static String XML_VERSION_MAJOR = "major";
    public final static String XML_VERSION_MINOR = "minor";
    public final static String XML_VERSION_REVISION = "revision";
    
    private final static char CHAR_POINT = '.';
    private final static char CHAR_ZERO = '0';

    private int major;
    private int minor;
    private int revision;

    public Version(int major, int minor, int revision) {
        super();
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }
    
    @Override
    public String toString () {
        StringBuilder builder = new StringBuilder ();
        builder.append (major);
        builder.append (CHAR_POINT);
        // Minor and revision below 10 get a leading zero: Version(1, 2, 13) prints "1.02.13",
        // while 10 and above print unchanged.
        if (minor < 10) {
            builder.append (CHAR_ZERO);
        }
        builder.append (minor);
        builder.append (CHAR_POINT);
        if (revision < 10) {
            builder.append (CHAR_ZERO);
        }
        builder.append (revision);
        return builder.toString ();
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }
    
    public void writeToXml (XMLStreamWriter writer) throws XMLStreamException {
        // An empty element needs no end tag; the attribute writes must follow directly, before any
        // other write to the stream.
        writer.writeEmptyElement (XML_VERSION_VERSION);
        writer.writeAttribute (XML_VERSION_MAJOR, Integer.toString (major));
        writer.writeAttribute (XML_VERSION_MINOR, Integer.toString (minor));
        writer.writeAttribute (XML_VERSION_REVISION, Integer.toString (revision));    
    }
    
    public static Version readFromXML (XMLStreamReader reader) {
        if (XmlTools.isStartElement (reader, XML_VERSION_VERSION)) {
            Map<String, String> attributes = XmlTools.getAttributes (reader);    
            // A missing attribute gives null, which getIntFromString turns into the -1 default; -1
            // then fails the check below, so the method returns null.
            int major = Numbers.getIntFromString (attributes.get (XML_VERSION_MAJOR), -1);
            int minor = Numbers.getIntFromString (attributes.get (XML_VERSION_MINOR), -1);
            int revision = Numbers.getIntFromString (attributes.get (XML_VERSION_REVISION), -1);
            if (major >= 0 && minor >= 0 && revision >= 0) {
                return new Version (major, minor, revision);
            }
        }
        return null;
    }
    
}
