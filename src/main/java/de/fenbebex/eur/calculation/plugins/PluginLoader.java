/*
 * Loads a plugin from a resource given either as an http or https URL or as a path resolved
 * through the class. getPlugin reads the whole resource as UTF-8 text on each call, then decides
 * by its first five characters: an XML declaration makes it parse the first plugin element as an
 * XMLPlugin, an opening html tag makes a PlainHTMLPlugin with the loader's title. Any other
 * contents, a read failure or a null resource give null.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * A loader for plugins of {@link EurPlugin}
 * 
 *
 */
public class PluginLoader {
	
	private String title;
	
	private URL resource;
	
	/**
	 * The plugin title is just the user-defined string for the interface. The resource is either a URI or an URL
	 */
	public PluginLoader(String title, String resource) {
		this.title = title;
		// Only the http and https prefixes are treated as URLs; a malformed one is logged and
		// leaves the resource null.
		if(isOnlineResource(resource)) {
			try {
				this.resource = new URL(resource);
			} catch (MalformedURLException e) {
				LoggingManager.logException(this.getClass(), e);
			}
		} else {
			// Other strings are looked up as class path resources, relative to this class's
			// package unless they start with '/'; a missing one leaves the resource null.
			this.resource = PluginLoader.class.getResource(resource);
		}
	}
	
	public PluginLoader(String title, URL resource) {
		this.title = title;
		this.resource=resource;
	}
	
	public EurPlugin getPlugin(){
		if(resource!=null) {
			CharSequence contents;
			try (BufferedReader b = new BufferedReader(new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8))) {
				contents = b.lines().collect(Collectors.joining("\n")); //$NON-NLS-1$
				
			} catch (IOException e) {
				LoggingManager.logException(this.getClass(), e);
				return null;
			}
			
			if(isXMLPlugin(contents)) {
				StringReader reader = new StringReader(contents.toString());
				
				EurPlugin plugin = null;
				
				try (AutoclosingXMLStreamReader xmlReader = AutoclosingXMLStreamReader.createReader(reader)){ 
					// Scans events until a plugin start element reads as a non-null XMLPlugin; if
					// none does, the loop ends and null is returned.
					while (xmlReader.hasNext()) {
						xmlReader.next();
	
						if(XmlTools.isStartElement(xmlReader, EurPlugin.XML_PLUGIN_PLUGIN)) {
							plugin = XMLPlugin.readFromXML(xmlReader, null, null);
							if(plugin!=null) {
								return plugin;
							}
						}
					}
				} catch (Exception e) {
					LoggingManager.logException(this.getClass(), e);
					return null;
				}
				return plugin;
			} else if (isHTMLPlugin(contents)) {
				return new PlainHTMLPlugin(title, contents);
			}
		}
		return null;
	}

	private boolean isOnlineResource(String resource) {
		return resource.startsWith("http://") || resource.startsWith("https://");
	}

	private boolean isXMLPlugin(CharSequence contents) {
		// The check is case-sensitive and needs the marker at the very start, so leading
		// whitespace or upper-case letters mean no match.
		return contents.length() >= 5 && "<?xml".equals(contents.subSequence(0, 5));
	}
	
	private boolean isHTMLPlugin(CharSequence contents) {
		return contents.length() >= 5 && "<html".equals(contents.subSequence(0, 5));
	}
	
	public void setPluginTitle(String title) {
		this.title=title;
	}
	
	public String getPluginTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		return title;
	}

}
