package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * This class extends the {@link PluginLoader} class by adding metadata for remotely available plugins.
 */
public class RemotePluginLoader extends PluginLoader {
    
    private static final String XML_PLUGIN_LIST = "pluginlist";
    private static final String XML_PLUGIN_LIST_ITEM = "item";
    private static final String XML_PLUGIN_LIST_ITEM_ATTR_TITLE = "title";
    private static final String XML_PLUGIN_LIST_ITEM_ATTR_YEAR = "year";
    private static final String XML_PLUGIN_LIST_ITEM_ATTR_URL = "url";
    private static final String XML_PLUGIN_LIST_DESCRIPTION = "description";

    private String description;
    private Date date;
    private Integer year;
    
    /**
     * The date starts out null here and is normally filled in by the XML builder; toString
     * dereferences it, so an instance without a date must not be printed.
     */
    RemotePluginLoader(String title, String description, Date date, String resource) {
        super(title, resource);
        this.description = description;
        this.date = date;
    }

    RemotePluginLoader(String title, String description, Date date, URL resource) {
        super(title, resource);
        this.description = description;
        this.date = date;
    }
    
    /**
     * Get the description of the remote plugin.
     *
     * @return The description.
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Get the date of the plugin.
     *
     * @return The date as a {@link Date} instance.
     */
    public Date getDate() {
        return date;
    }
    

    /**
     * Get the year the {@link RemotePluginLoader} is intended for.
     * @return  The year of the plugin.
     */
    public Integer getYear() {
        return year;
    }
    
    /**
     * Read a list of all available plugins from an update URL.
     *
     * @param infoUrl The update URL.
     *
     * @return An array with the available plugins, or <code>null</code> if the list could not be read.
     */
    public static RemotePluginLoader[] getPluginsFromURL(URL infoUrl) {
        List<PluginLoader> pluginList = new ArrayList<> ();
        
        // Load the info XML file:
        final XMLStreamReader reader = XmlTools.getXMLStreamReaderFromResource(infoUrl, true);
        
        // A null reader means the list could not be loaded, which callers see as null rather than
        // as an empty array.
        if (reader == null) return null;
        
        // Parse the info XML file:
        try {
            final XmlObjectBuilder<List<PluginLoader> > builder = createListBuilder();
            // Items are only collected inside the root element named by XML_PLUGIN_LIST; an empty
            // list yields an empty array, not null.
            builder.processReader(reader, pluginList, XML_PLUGIN_LIST);
            builder.dispose();
        }
        catch (XMLStreamException e) {
            LoggingManager.logException(RemotePluginLoader.class, e);
            return null;
        }

        // Finally, return the result as an array:
        return pluginList.toArray(new RemotePluginLoader[pluginList.size()]);
    }

    private static XmlObjectBuilder<List<PluginLoader> > createListBuilder() {
        XmlObjectBuilder<List<PluginLoader> > builder = new XmlObjectBuilder<>();
        builder.putProcessor(XML_PLUGIN_LIST_ITEM, (r, list) -> {
            final Map<String, String>
                    attributes = XmlTools.getAttributes(r);
            final String
                    title = attributes.get(XML_PLUGIN_LIST_ITEM_ATTR_TITLE),
                    year = attributes.get(XML_PLUGIN_LIST_ITEM_ATTR_YEAR),
                    url = attributes.get(XML_PLUGIN_LIST_ITEM_ATTR_URL);
            // Items without a title or URL are skipped silently; a malformed URL is logged and
            // skips only that item.
            if (title != null && url != null) {
                try {
                    RemotePluginLoader pluginLoader = new RemotePluginLoader(title, null, null, new URL(url));
                    if (year != null) {
                        // A non-numeric year attribute throws NumberFormatException, which the
                        // MalformedURLException handler does not catch.
                        pluginLoader.year = Integer.parseInt(year);
                    }
                    XmlObjectBuilder<RemotePluginLoader
                            > pluginBuilder = createPluginLoaderBuilder();
                    // The nested builder reads the child elements of this item until its closing
                    // tag, filling in date and description.
                    pluginBuilder.processReader(r, pluginLoader, XML_PLUGIN_LIST_ITEM);
                    pluginBuilder.dispose();
                    // Only plugins with a date are listed
                    if (pluginLoader.date != null) {
                        // The title is set again after the nested parse completes, using the
                        // attribute value read before it.
                        pluginLoader.setPluginTitle(title);
                        list.add(pluginLoader);
                    }
                } catch(MalformedURLException e) {
                    LoggingManager.logException(RemotePluginLoader.class, e);
                }
            }
        });
        return builder;
    }

    private static XmlObjectBuilder<RemotePluginLoader> createPluginLoaderBuilder() {
        XmlObjectBuilder<RemotePluginLoader
                > builder = new XmlObjectBuilder<>();
        builder.putProcessor("date", (r, pluginLoader) -> {
            pluginLoader.date = Date.readFromXml(r);
        });
        builder.putProcessor(XML_PLUGIN_LIST_DESCRIPTION, (r, pluginLoader) -> {
            pluginLoader.description = r.getElementText();
        });
        return builder;
    }

    public boolean isForYear(BusinessYear businessYear) {
        // A plugin without a year attribute never matches any business year.
        if(this.year==null) {
            return false;
        } else {
            int businessYearStartYear = businessYear.getDateStart().getYear();
            // Comparing Integer with int unboxes this.year, so this is a numeric comparison and
            // not a reference comparison; only the calendar year of the business year's start date
            // counts.
            return this.year==businessYearStartYear;
        }
    }


    @Override
    public String toString() {
        return super.getPluginTitle() + " (" + date.formatDate(SettingsManager.getInstance().getDateFormat()) + ")";
    }
}
