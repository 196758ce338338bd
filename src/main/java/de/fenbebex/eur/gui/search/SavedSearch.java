package de.fenbebex.eur.gui.search;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * This class - better struct - contains a title for a search that is equal to
 * its contents. Since the searches have to be independent of each other, it
 * is important to use copies of the containing searchers.
 */
public class SavedSearch {

	// XML strings
	public static final String XML_SEARCH = "search";

	private static final String XML_SEARCH_ATT_TITLE = "title";
	// The autostart flag marks searches that should be started automatically.
	private static final String XML_SEARCH_ATT_AUTOSTART = "autostart";
	// Standard searches are marked with a star in the search lists.
	private static final String XML_SEARCH_ATT_STANDARD = "standard";
	private static final String XML_SEARCH_ATT_OPERATOR = "operator";

	private static final String XML_SEARCH_ATT_OPERATOR_AND = "and";
	private static final String XML_SEARCH_ATT_OPERATOR_OR = "or";

	private final Collection<ReceiptSearcherData> searcherData;

	private final LogicalOperator logicalOperator;

	private String title;

	private String description;

	// Standard flag indicates searches that are highlighted in the lists
	private boolean isStandard;

	private boolean autoStart;

	/**
	 * Autostart defaults to false; readFromXml sets it afterwards through setAutoStart.
	 */
	public SavedSearch (String title, Collection<ReceiptSearcherData> searcherData, LogicalOperator logicalOperator) {
		this(title, searcherData, logicalOperator, false);
	}

	/**
	 * The collection is kept by reference, not copied, so later changes by the caller show through
	 * this search.
	 */
	public SavedSearch (String title, Collection<ReceiptSearcherData> searcherData, LogicalOperator logicalOperator, boolean autoStart) {
		this.title = title;
		this.searcherData = searcherData;
		this.logicalOperator = logicalOperator;
		this.autoStart = autoStart;
	}

	/**
	 * Creates a list of AbstractReceiptSearcher objects based on the proxy
	 * objects contained in this container.
	 * @param dataCenter The data center needed for the search
	 * @return A new searcher for each stored proxy object
	 */
	public List<AbstractReceiptSearcher> getSearch (DataCenter dataCenter) {
		// Each call builds new searcher instances, so changing the result leaves the stored data
		// untouched.
		return searcherData.stream()
			.map(proxy -> proxy.getSearcher(dataCenter))
			.collect(Collectors.toList());
	}

	public LogicalOperator getLogicalOperator() {
		return logicalOperator;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isStandard() {
		return isStandard;
	}

	public void setStandard(boolean standard) {
		isStandard = standard;
	}

	public void writeToXml (XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_SEARCH);
		writer.writeAttribute(XML_SEARCH_ATT_TITLE, title);
		writer.writeAttribute(XML_SEARCH_ATT_AUTOSTART, Boolean.toString(autoStart));
		writer.writeAttribute(XML_SEARCH_ATT_STANDARD, Boolean.toString(isStandard));
		// Only AND and OR get an operator attribute; any other value writes none, and readFromXml
		// then falls back to AND.
		if (logicalOperator == LogicalOperator.AND)
			writer.writeAttribute(XML_SEARCH_ATT_OPERATOR, XML_SEARCH_ATT_OPERATOR_AND);
		if (logicalOperator == LogicalOperator.OR)
			writer.writeAttribute(XML_SEARCH_ATT_OPERATOR, XML_SEARCH_ATT_OPERATOR_OR);

		// Items are written inside the search element, before it is closed, so that readFromXml
		// can collect them up to the matching end tag.
		for (ReceiptSearcherData searchitem : searcherData) {
			searchitem.writeToXml(writer);
		}

		writer.writeEndElement();
	} // writeToXml

	public static SavedSearch readFromXml (XMLStreamReader reader) throws XMLStreamException {
		// Returns null without moving the reader when it is not on a search start element.
		if (!XmlTools.isStartElement(reader, XML_SEARCH))
			return null;

		// Get the attributes
		Map<String, String> attributes = XmlTools.getAttributes(reader);

		// Attribute 1 - Title of the search
		String title = attributes.get(XML_SEARCH_ATT_TITLE);

		// Attribute 2 - Autostart
		boolean autostart = Numbers.getBooleanFromString(attributes.get(XML_SEARCH_ATT_AUTOSTART), false);

		// Attribute 3 - Is standard
		String isStandardText = attributes.get(XML_SEARCH_ATT_STANDARD);
		// A missing standard attribute means the search is not standard.
		boolean isStandard = false;
		if (isStandardText != null)
			isStandard = Numbers.getBooleanFromString(isStandardText, false);

		// Attribute 4 - Operator
		LogicalOperator logicalOperator = LogicalOperator.AND;
		// An unknown or missing operator text leaves the default AND in place.
		String logicalOperatorText = attributes.get(XML_SEARCH_ATT_OPERATOR);
		if (logicalOperatorText != null) {
			if (logicalOperatorText.equals(XML_SEARCH_ATT_OPERATOR_AND))
				logicalOperator = LogicalOperator.AND;
			if (logicalOperatorText.equals(XML_SEARCH_ATT_OPERATOR_OR))
				logicalOperator = LogicalOperator.OR;
		}

		// Read the contents of the search
		Collection<ReceiptSearcherData> newSearcherData = new ArrayList<>();

		XmlObjectBuilder<Collection<ReceiptSearcherData>> builder = new XmlObjectBuilder<>();

		// The lambda reads from the outer reader instead of xmlreader; both are passed to
		// processReader, so they refer to the same stream.
		builder.putProcessor("searchitem", (xmlreader, list) -> {
			ReceiptSearcherData searchitem = ReceiptSearcherData.readFromXml(reader);
			if (searchitem != null)
				list.add(searchitem);
		});

		// Reads up to the closing search element, so the reader ends after this search even when
		// null is returned below.
		builder.processReader(reader, newSearcherData, XML_SEARCH);
		builder.dispose();

		// When there's at least one error, loading is canceled and nothing
		// is returned
		if (title == null || title.isEmpty() || newSearcherData.isEmpty())
			return null;

		// The two-step setters come after construction because the constructor used here takes no
		// standard flag.
		SavedSearch search = new SavedSearch(title, newSearcherData, logicalOperator);
		search.setStandard(isStandard);
		search.setAutoStart(autostart);
		return search;
	} // readFromXml

	/**
	 * Returns a string containing all descriptions of the individual receipt
	 * searchers. To speed up the process, the string is cached internally.
	 * @param dataCenter The data center needed to create the searchers
	 * @param localizationManager The localization manager for the descriptions
	 * @return The descriptions, one per line
	 */
	public String getSearchContentsAsString (DataCenter dataCenter, LocalizationManager localizationManager) {
		// The cache is never cleared, so later changes to the searchers or the language do not
		// show up here.
		if (description == null) {
			StringBuilder result = new StringBuilder();
			Collection<AbstractReceiptSearcher> searchers = getSearch(dataCenter);
			for (AbstractReceiptSearcher searcher : searchers)
				if (searcher != null)
					result.append(searcher.getDescription(localizationManager)).append('\n');
			description = result.toString();
		}

		return description;
	} // getSearchContentsAsString

	@Override
	public String toString() {
		return title;
	}

	public SavedSearch getCopy() {
		// The searcher data collection is shared with the copy, not duplicated; only title and
		// flags are independent.
		SavedSearch result = new SavedSearch(title, searcherData, logicalOperator);
		result.setStandard(isStandard);
		result.setAutoStart(isAutoStart());
		return result;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

} // SavedSearch
