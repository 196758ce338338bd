package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.tools.Base64;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.XmlTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 *         A specialisation of an {@link EurPlugin} implementation for HTML
 *         resources with support for XML files (using base64-encoding).
 * 
 */
public class PlainHTMLPlugin extends AbstractEurPlugin {

	public static final String XML_PLAIN_PLUGIN_ATT_TYPE = "plain"; //$NON-NLS-1$

	public static final String XML_PLAIN_PLUGIN_ATT_ENCODING = "encoding"; //$NON-NLS-1$

	public static final String XML_PLAIN_PLUGIN_ATT_ENCODING_BASE64 = "base64"; //$NON-NLS-1$

	private final String title;

	private CharSequence contents;

	private URL resource;

	/**
	 * 
	 * A simple constructor
	 * 
	 * @param title the plugin title for the user interface
	 * @param file the file with contents of the report
	 */
	public PlainHTMLPlugin(String title, File file) {
		// If the file cannot be read, the error is logged and contents is left empty;
		// getPluginContents then returns an empty sequence.
		this.title=title;
		try (FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
				BufferedReader b = new BufferedReader(isr);) {
			contents = b.lines().collect(Collectors.joining("\n")); //$NON-NLS-1$

		} catch (IOException e) {
			// no opening possible
			LoggingManager.logException(PlainHTMLPlugin.class, e);
			contents = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Constructor with a {@link URL} which points to a resource for the contents of the report. 
	 * It can be a local file or a remote resource.
	 * 
	 * @param title the plugin title for the user interface
	 * @param resource a locator for the contents of the plugin
	 */
	public PlainHTMLPlugin(String title, URL resource) {
		this.title = title;
		// Contents are loaded lazily on first call to getPluginContents, not here.
		this.resource=resource;		
	}

	/**
	 * Constructor with a {@link CharSequence} object as source for the contents of the report
	 * 
	 * @param title the plugin title for the user interface
	 * @param contents a {@link CharSequence} as source for the contents of the report
	 */
	public PlainHTMLPlugin(String title, CharSequence contents) {
		this.title = title;
		this.contents = contents;
	}

	/**
	 * Static factory method for {@link PlainHTMLPlugin}. The resource points inside the program. Absolute path (beginning with '/') is recommended.
	 * @param title the plugin title for the user interface
	 * @param resource an absolute path to the resource
	 * @return a plugin whose contents are loaded from the resource on demand
	 */
	public static PlainHTMLPlugin getFromResource(String title, String resource) {
		// getResource returns null for a missing resource, giving a plugin whose contents are
		// always null.
		return new PlainHTMLPlugin(title, PlainHTMLPlugin.class.getResource(resource));
	}
	
	/**
	 * Load the `contents` field from the resource
	 */
	public void  getFromResource() {
		if(resource==null) {
			return;
		}
		try (BufferedReader b = new BufferedReader(new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8))) {
			// Lines are joined with "\n", so original line endings and a final newline are not
			// preserved.
			contents = b.lines().collect(Collectors.joining("\n")); //$NON-NLS-1$
			
		} catch (IOException e) {
			LoggingManager.logException(this.getClass(), e);
		}
	}
	
	
	
	@Override
	public CharSequence getPluginContents(DataCenter dc, LocalizationManager manager) {
		// Loads only once; after a failed load contents stays null and each call retries.
		if(contents==null && resource!=null) {
			getFromResource();
		}
		return contents;
	}

	@Override
	public String getPluginTitle() {
		return title;
	}

	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_PLUGIN_PLUGIN);
		writer.writeAttribute(XML_PLUGIN_ATT_TYPE, XML_PLAIN_PLUGIN_ATT_TYPE);
		writer.writeAttribute(XML_PLUGIN_ATT_TITLE, getPluginTitle());

		// Throws NullPointerException if the contents could not be loaded.
		byte[] pluginContents = getPluginContents(null, null)
				.toString().getBytes(StandardCharsets.UTF_8);

		String encodedContents;

		try {
			// The body is written as base64 so arbitrary HTML cannot break the surrounding XML. On
			// an encoding failure the element is closed with no encoding attribute and no body.
			encodedContents = Base64.encodeBytes(pluginContents, 0);
			writer.writeAttribute(XML_PLAIN_PLUGIN_ATT_ENCODING, XML_PLAIN_PLUGIN_ATT_ENCODING_BASE64);
			writer.writeCharacters(encodedContents);
		} catch (IOException e) {
			LoggingManager.logException(PlainHTMLPlugin.class, e);
		}
		writer.writeEndElement();
	}

	@Override
	public AbstractEurPlugin getCopy() {
		// Copies the text into a new StringBuilder so the copy does not share a mutable sequence
		// with this plugin.
		return new PlainHTMLPlugin(this.getPluginTitle(), new StringBuilder(this.getPluginContents(null, null)));
	}

	public static AbstractEurPlugin readFromXML(XMLStreamReader reader) throws XMLStreamException {
		if(!XmlTools.isStartElement(reader, XML_PLUGIN_PLUGIN))
			return null;
		
		Map<String, String> attributes = XmlTools.getAttributes(reader);
		String type = attributes.get(XML_PLUGIN_ATT_TYPE);
		// A missing type is accepted as plain, matching the dispatch in AbstractEurPlugin.
		if(type!=null && !type.equals(XML_PLAIN_PLUGIN_ATT_TYPE))
			return null;
		
		String title = attributes.get(XML_PLUGIN_ATT_TITLE);

		if (title == null) {
			title = TextPool.getString("labelPluginUnnamed"); //$NON-NLS-1$
		}
		
		String encoding = attributes.get(XML_PLAIN_PLUGIN_ATT_ENCODING);
				
		String contents;
		try {
			// Advances to the text node after the start element; an empty element or a failure
			// gives null and the method returns null.
			reader.next();
			contents = reader.getText();
		} catch (Exception e) {
			contents = null;
		}

		if (contents == null) {
			return null;	
		}
		
		// without an encoding attribute the contents are taken as they are
		switch (encoding == null ? "" : encoding) { //$NON-NLS-1$
		case XML_PLAIN_PLUGIN_ATT_ENCODING_BASE64:
			try {
				contents = new String(Base64.decode(contents, 0) , StandardCharsets.UTF_8);
			} catch (IOException e) {
				LoggingManager.logException(PlainHTMLPlugin.class, e);
				return null;
			}
			break;
		default:
			break;
		}
		
		return new PlainHTMLPlugin(title, new StringBuilder(contents));
	}
}
