/*
 * Keeps the saved searches in memory, notifies registered SearchesListeners after each change, and
 * persists the list as a savedsearches XML element. The mutating methods add, remove, setStandard,
 * clearSearches and readFromXml each end with fireListeners, which passes this manager to every
 * listener. setStandard leaves only the given search flagged as standard, and getStandard returns
 * the first flagged search or null.
 */
package de.fenbebex.eur.data;

import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.search.SearchesListener;
import de.fenbebex.eur.gui.search.SearchesProvider;
import de.fenbebex.xmltools.XmlObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SearchesManager implements SearchesProvider {
    public static final String XML_SAVED_SEARCHES = "savedsearches";

    private final List<SavedSearch> searches = new ArrayList<>();
    private final List<SearchesListener> listener = new ArrayList<>();

    @Override
    public List<SavedSearch> getSearches() {
        // Returns the live internal list, so changes made through it bypass the listeners.
        return searches;
    }

    @Override
    public void addSearch(SavedSearch search) {
        searches.add(search);
        fireListeners();
    }

    @Override
    public void removeSearch(String title) {
        // Matches by title, so every search with that title is removed; listeners fire even if
        // nothing matched.
        searches.removeIf(search -> search.getTitle().equals(title));
        fireListeners();
    }

    public void setStandard(SavedSearch standardSearch) {
        // Compared by identity: passing null or a search not in the list clears the standard flag
        // on all of them.
        for (SavedSearch search : searches)
            search.setStandard(search == standardSearch);
        fireListeners();
    }

    public SavedSearch getStandard() {
        for (SavedSearch search : searches) {
            if (search.isStandard())
                return search;
        }
        return null;
    }

    @Override
    public void addSearchesListener(SearchesListener listener) {
        this.listener.add(listener);
    }

    public void removeSearchesListener(SearchesListener listener) {
        this.listener.remove(listener);
    }

    public void fireListeners() {
        for (SearchesListener searchesListener : listener)
            searchesListener.searchesChanged(this);
    }

    /**
     * writes all saved searches to XML
     *
     * @param writer the XML writer
     * @throws XMLStreamException on write errors
     */
    public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(XML_SAVED_SEARCHES);
        for (int i = 0; i < searches.size(); i++) {
            SavedSearch search = searches.get(i);
            search.writeToXml(writer);
        }
        writer.writeEndElement();
    }

    public void readFromXml(XMLStreamReader reader) throws XMLStreamException {
        // The list is cleared first, so reading replaces any existing searches instead of
        // appending to them; a null result from SavedSearch.readFromXml is skipped.
        searches.clear();
        XmlObjectBuilder<List<SavedSearch>> builder = new XmlObjectBuilder<>();
        builder.putProcessor("search", (xmlreader, list) -> {
            SavedSearch newSearch = SavedSearch.readFromXml(reader);
            if (newSearch != null)
                list.add(newSearch);
        });
        builder.processReader(reader, searches, XML_SAVED_SEARCHES);
        builder.dispose();
        fireListeners();
    }

    @Override
    public void clearSearches() {
        searches.clear();
        fireListeners();
    }
}
