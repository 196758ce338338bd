/*
 * Holds a user-defined report made of snippets, ignored booking and tax account numbers, optional
 * notes and a flag for asking a time frame, and turns it into an HTML page or an XML "plugin"
 * element. readFromXML builds an instance from that element in two passes: it first loads every
 * "sum" snippet, then connects snippet-to-snippet references against the loaded list.
 * getPluginContents sorts a copy of the snippets so that referenced snippets come before the ones
 * that use them, emits their script code in that order, and lays out the visible table in the
 * stored order. getCopy clones the snippets and then points each reference element at the matching
 * clone, so the copy shares no snippets with the source.
 */
package de.fenbebex.eur.calculation.plugins;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.calculation.Pods;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.guitools.IconProvider;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlComment;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlFactory;
import de.fenbebex.htmltools.HtmlImage;
import de.fenbebex.htmltools.HtmlList;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.ToStringHelper;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class XMLPlugin extends AbstractEurPlugin { 
	
	/**
	 * CSS class given to description cells and registered for copy-to-clipboard, next to the
	 * "number" class.
	 */
	private static final String CSS_CLASS_CLIPBOARD = "clipboard";

	/**
	 * Value of the "type" attribute; readFromXML rejects any plugin element whose type differs.
	 */
	public static final String XML_XML_PLUGIN_ATT_TYPE = "xml";
	
	private static final String XML_XML_PLUGIN_NOTES = "notes";
	private static final String XML_XML_PLUGIN_NOTE = "note";
	private static final String XML_XML_PLUGIN_ATT_ASK_FOR_TIMEFRAME = "askfortimeframe";
	private static final String XML_XML_PLUGIN_ATT_IGNORE_BOOKINGACCOUNTS = "ignorebookingaccounts";
	private static final String XML_XML_PLUGIN_ATT_IGNORE_TAXACCOUNTS = "ignoretaxaccounts";
	private static final String XML_XML_PLUGIN_ATT_XMLVERSION = "xmlversion";
	/**
	 * The only version writeToXML emits and the only one readFromXML accepts; a missing or
	 * different version makes readFromXML return null.
	 */
	private static final String XML_XML_PLUGIN_ATT_XMLVERSION_CURRENT = "2";

	/**
	 * Snippets in the order the user defined them; this order drives the result table and the XML
	 * output, while the calculation order is derived separately in getPluginContents.
	 */
	private final List<XMLPluginSnippet> snippetsList = new ArrayList<>();
	
	private String title;
	/**
	 * Starts as an empty set; setIgnoredBookingAccounts keeps it non-null, while readFromXML and
	 * getCopy may replace it with a list.
	 */
	private Collection<Integer> ignoredBookingAccounts = new HashSet<>();
	private Collection<Integer> ignoredTaxAccounts = new HashSet<>();
	/**
	 * Stays null until setNotes or addNote; a null or empty list is treated as having no notes
	 * everywhere it is read.
	 */
	private List<String> notes;
	private boolean askForTimeFrame;
	
	public XMLPlugin(String title) {
		super();
		
		this.title = title;
	}

	/**
	 * Returns the live list, so callers and readFromXML add or remove snippets directly on this
	 * plugin.
	 */
	public List<XMLPluginSnippet> getSnippetsList() {
		return snippetsList;
	}

	@Override
	public String getPluginTitle() {
		return title;
	}
	
	public void setPluginTitle(String title) {
		this.title = title;
	}

	public boolean doAskForTimeFrame() {
		return askForTimeFrame;
	}

	public void setAskForTimeFrame(boolean askForTimeFrame) {
		this.askForTimeFrame = askForTimeFrame;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to it show up in this
	 * plugin.
	 */
	public void setNotes(List<String> notes) {
		this.notes = notes;
	}

	public List<String> getNotes() {
		return notes;
	}

	/**
	 * Creates the list lazily on the first note.
	 */
	public void addNote(String note) {
		if (notes == null) {
			notes = new ArrayList<>();
		}
		
		notes.add(note);
	}

	@Override
	public StringBuffer getPluginContents(DataCenter dataCenter, LocalizationManager localizationManager) {
		HtmlContext htmlContext = new HtmlContext();
		HtmlContentsHelper.addLocalizationSettings(htmlContext, localizationManager);
		HtmlContentsHelper.addCopyToClipboard(htmlContext, "number");
		HtmlContentsHelper.addCopyToClipboard(htmlContext, CSS_CLASS_CLIPBOARD);

		htmlContext.addStyleSheet(null,
				".column_number { vertical-align:top; }\n" +
				".column_amount { text-align:right; vertical-align:top; font-family:monospace; }\n" +
				"#warning { border: 2px solid red; font-weight: bold; padding:1ex; margin-top:2ex; margin-bottom:2ex; }\n" +
				"#warning:empty { display: none; }\n" +
				"#warning table { margin-top:1ex; }\n" +
				"tr.explanation { display: none; }\n" +
				"abbr { text-decoration: none; }" 
				);

		htmlContext.addStyleSheet("print",
				".noprint { display: none; }\n" 
				);

		htmlContext.setTitle(getPluginTitle());

		htmlContext.addJavaScriptLib("OutputNumbers");
		
		// Works on a separate list so the reordering below leaves snippetsList alone, whose order
		// is still used for the result table.
		List<XMLPluginSnippet> snippetsInCalculationOrder = new ArrayList<>(snippetsList);
		Collections.copy(snippetsInCalculationOrder, snippetsList);
		
		//move each snippet behind the snippets it references, repeating until nothing changes;
		//with a reference cycle no order can satisfy this, so the order is left as it is
		boolean exchanged = !hasReferenceCycle(snippetsInCalculationOrder);
		// A reference is out of order when its target sits at a higher index; the snippet is moved
		// to the end and the for loop goes on with the next i, so the element that slid into slot
		// i is only checked on the next pass. Example: [A, B] with A using B: at i=0 B has index
		// 1, A moves, giving [B, A]; the next pass finds nothing and the loop stops.
		// Self-references and targets outside the list (indexOf equal to i or -1) never trigger a
		// move.
		while (exchanged) {
			exchanged = false;
			
			for (int i = 0; i < snippetsInCalculationOrder.size(); i++) {
				
				XMLPluginSnippet snippet = snippetsInCalculationOrder.get(i); 
				for (AbstractXMLPluginCalculationElement element: snippet.getXMLPluginCalculationElementList()) {
					
					if (!(element instanceof XMLPluginSnippetAsCalculationElement)) {
						continue;
					}
					
					XMLPluginSnippetAsCalculationElement snippetAsElement = (XMLPluginSnippetAsCalculationElement) element;
					
					if (snippetsInCalculationOrder.indexOf(snippetAsElement.getSnippet()) > i) {
						snippetsInCalculationOrder.remove(snippet);
						snippetsInCalculationOrder.add(snippet);
						exchanged = true;
						break;
					}
					
				}
			}
		}
		
		StringBuilder calculationBlock = new StringBuilder();
		for (XMLPluginSnippet snippet: snippetsInCalculationOrder) {
			// Each snippet contributes two script strings, first with the last argument false and
			// then with it true, and the block keeps the computed order so a snippet's code
			// follows the code of the snippets it uses.
			calculationBlock.
				append(snippet.getPluginSnippetString(dataCenter.getBookingAccountList(), dataCenter.getTaxAccountList(), false)).
				append('\n').
				append(snippet.getPluginSnippetString(dataCenter.getBookingAccountList(), dataCenter.getTaxAccountList(), true)).
				append('\n');
		}
		
		htmlContext.addJavaScriptLib("JesCalculationBlock", calculationBlock.toString());
		
		htmlContext.addElement(createSettingsBox(htmlContext));
		
	
		//print button
		htmlContext.addElement(HtmlContentsHelper.createPrintIcon(htmlContext));
		    	
		htmlContext.addElement("h1", null, null, null, getPluginTitle());
    	// The <@ ... @> markers are written into the page as literal text; this method does not
    	// replace them.
    	htmlContext.addElement("h2", null, null, null, TextPool.getString("labelBusinessYear") + " <@ YEAR @>");
    	
    	if (askForTimeFrame) {
    		// The time frame header appears only when askForTimeFrame is set; the same flag is
    		// stored as an XML attribute.
    		htmlContext.addElement("h3", null, null, null, TextPool.getString("labelTimeFrame") + " <@ ASK_FOR_TIMEFRAME @>");
    	}
    	
    	if (this.hasBookingAccountsToBeIgnored()) {
    		String accounts = this.getCommaSeparatedString(ignoredBookingAccounts);
    		// The ignored account numbers travel in an HTML comment marker, joined by
    		// getCommaSeparatedString, and the marker is left out entirely when the collection is
    		// null or empty.
    		HtmlBodyElement comment = new HtmlComment("<@ IGNOREBOOKINGACCOUNTS:" + accounts + " @>");
    		htmlContext.addElement(comment);
    	}
    	
    	if (this.hasTaxAccountsToBeIgnored()) {
    		String accounts = this.getCommaSeparatedString(ignoredTaxAccounts);
    		HtmlBodyElement comment = new HtmlComment("<@ IGNORETAXACCOUNTS:" + accounts + " @>");
    		htmlContext.addElement(comment);
    	}

        //personal data table
    	HtmlTable basicData = new HtmlTable();
    	// Column 0 holds the labels, column 1 only a spacer in the first row, and column 2 the
    	// placeholder markers, one row per field.
    	basicData.setCellpadding("0px");
    	basicData.setCellspacing("0px");    	
    	basicData.setContents(0, 0, TextPool.getString("htmlTextName"));
    	basicData.setContents(1, 0, "&nbsp;&nbsp;");
    	basicData.setContents(2, 0, "<@ NAME @>");
    	basicData.setContents(0, 1, TextPool.getString("htmlTextCompany"));
    	basicData.setContents(2, 1, "<@ COMPANY @>");
    	basicData.setContents(0, 2, TextPool.getString("htmlTextAddress"));
    	basicData.setContents(2, 2, "<@ ADDRESS @>");
    	basicData.setContents(0, 3, TextPool.getString("htmlTextTaxId"));
    	basicData.setContents(2, 3, "<@ TAXID @>");    	

    	htmlContext.addElement(basicData);    	
    	htmlContext.addLineBreak();
    	htmlContext.addElement(HtmlContentsHelper.createNoScriptBlock(htmlContext));
    	
    	
    	//snippets table
    	HtmlTable table = new HtmlTable();
    	table.setBorder("1px solid black");
    	table.setCellspacing("0px");
    	table.setCellpadding("2px");
    	
    	int row = 0;
    	// Uses the stored order, not the calculation order; each shown snippet takes two rows, the
    	// data row at an even index and its explanation row right after, and snippets not marked
    	// for output or with no calculation elements get no rows.
    	for (XMLPluginSnippet snippet: snippetsList) {
    		if (!snippet.doOutputToResultTable() || snippet.getXMLPluginCalculationElementList().isEmpty()) {
    			continue;
    		}
    		
    		this.createSnippetRow(table, row, snippet);
    		row++;
    		this.createSnippetExplanation(table, row, snippet);
    		row++;
    	}
    	
    	htmlContext.addElement(table);

    	// Empty warning box; the #warning:empty rule hides it while it has no content.
    	htmlContext.addElement(HtmlFactory.createHtmlBodyElement("div", "warning", null, null, ""));
    	
    	
    	//notes
    	if (notes != null && !notes.isEmpty()) {
    		htmlContext.addElement(HtmlFactory.createHtmlBodyElement("h2", null, null, null, TextPool.getString("htmlTextNotes")));
    		htmlContext.addElement(new HtmlList(HtmlList.ListType.UNORDERED).addItems(notes));
    	}

    	
        // General information taken from the data center closes the page.
        htmlContext.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));
    	return htmlContext.toStringBuffer();
	}

	private void createSnippetRow(HtmlTable table, int row, XMLPluginSnippet snippet) {
		// A null or empty style leaves the row unstyled.
		if (snippet.getStyle() != null && !snippet.getStyle().isEmpty()) {
			table.setRowStyle(row, snippet.getStyle());
		}
		
		// With a note, the name is wrapped in abbr whose title shows the note on hover, followed
		// by an info icon with the same title; the icon carries the noprint class, which the print
		// stylesheet hides. Without a note, the plain name is used.
		if (snippet.getNote() != null && !snippet.getNote().isEmpty()) {
			//snippet name with abbr title.

			HtmlBodyElement text = HtmlFactory.createHtmlBodyElement("abbr", null, null, null, snippet.getDisplayVariableName());
			text.setTitle(snippet.getNote());
			
			HtmlBodyElement spacer = new HtmlText("&nbsp;");

			HtmlBodyElement icon = new HtmlImage(JesIcons.getBase64Icon("status_info.png", IconProvider.Size.MENUSIZE)).
					setTitle(snippet.getNote()).addCssClass("noprint");
			
			table.setContents(0, row, new HtmlContainer(text, spacer, icon));

		} else {
    		table.setContents(0, row, snippet.getDisplayVariableName());
		}
		
		table.setCssClass(0, row, "column_number");

    	table.setContents(1, row, snippet.getDescription());
    	table.setCssClass(1, row, CSS_CLASS_CLIPBOARD);

    	// The amount cell is right-aligned and monospace through the column_amount rule; columns 0
    	// and 2 do not wrap.
    	table.setContents(2, row, HtmlContentsHelper.createHtmlElementForSnippet(snippet));
    	table.setCssClass(2, row, "column_amount");
    	
    	table.setNoWrap(0, row, true);
    	table.setNoWrap(2, row, true);
	}

	private void createSnippetExplanation(HtmlTable table, int row, XMLPluginSnippet snippet) {
		// The explanation row is hidden by the tr.explanation rule; its cell starts in column 1
		// and spans two columns, leaving column 0 empty.
		table.setRowCssClass(row, "explanation");
		table.setColspan(1, row, 2);

		HtmlBodyElement explanation	= HtmlFactory.createHtmlBodyElement("div", null, "explanation", null, null);
		// The data attribute carries the snippet's explanation variable name rather than the
		// explanation text itself.
		explanation.putDataAttribute("explanation", snippet.getExplanationVariableName());
		table.setContents(1, row, explanation);
	}

	private CollapsibleBox createSettingsBox(HtmlContext htmlContext) {
		// Adds the forms for switching zeros, display settings and showing explanations to the
		// shared settings box, in that order.
		CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
		box.addHtmlElement(HtmlContentsHelper.createSwitchZerosForm(htmlContext));
		box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
		box.addHtmlElement(HtmlContentsHelper.createShowExplanationsForm(htmlContext));

		return box;
	}

	private boolean hasTaxAccountsToBeIgnored() {
		return ignoredTaxAccounts != null && !ignoredTaxAccounts.isEmpty();
	}

	private boolean hasBookingAccountsToBeIgnored() {
		return ignoredBookingAccounts != null && !ignoredBookingAccounts.isEmpty();
	}
	
	/**
	 * Joins the numbers with ToStringHelper using "," as separator; the order follows the
	 * collection's iteration order, which a HashSet does not specify.
	 */
	private String getCommaSeparatedString(Collection<Integer> data) {
		ToStringHelper tsh = new ToStringHelper(",");
		return tsh.toString(data);
	}

	/**
	 * Depth-first search over snippet references, started from every snippet so unconnected groups
	 * are covered too; it returns true as soon as one search meets a cycle.
	 */
	private static boolean hasReferenceCycle(List<XMLPluginSnippet> snippets) {
		// false = being visited, true = finished
		Map<XMLPluginSnippet, Boolean> state = new HashMap<>();
		for (XMLPluginSnippet snippet: snippets) {
			if (hasReferenceCycle(snippet, snippets, state)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A snippet absent from state is unvisited, false means it is on the current search path, and
	 * true means all its references are done. Meeting a false entry is a way back into the path,
	 * hence a cycle: with A using B and B using A, A and B are marked false, then B's reference to
	 * A finds false and returns true. Self-references and targets not in the list are skipped,
	 * matching how the reordering loop treats them. A finished snippet returns false at once, so
	 * each is explored only once.
	 */
	private static boolean hasReferenceCycle(XMLPluginSnippet snippet, List<XMLPluginSnippet> snippets, Map<XMLPluginSnippet, Boolean> state) {
		Boolean finished = state.get(snippet);
		if (finished != null) {
			return !finished;
		}
		state.put(snippet, false);
		for (AbstractXMLPluginCalculationElement element: snippet.getXMLPluginCalculationElementList()) {
			if (element instanceof XMLPluginSnippetAsCalculationElement) {
				XMLPluginSnippet referenced = ((XMLPluginSnippetAsCalculationElement) element).getSnippet();
				if (snippets.contains(referenced) && !referenced.equals(snippet) && hasReferenceCycle(referenced, snippets, state)) {
					return true;
				}
			}
		}
		// Marked finished only after all its references came back clean, so a later search that
		// meets it knows no cycle runs through it.
		state.put(snippet, true);
		return false;
	}

	@Override
	public String toString() {
		return getPluginTitle();
	}

	@Override
	public void writeToXML(XMLStreamWriter writer) throws XMLStreamException {
		// Attributes must be written right after writeStartElement and before any child element,
		// as XMLStreamWriter requires.
		writer.writeStartElement("plugin");
		
		writer.writeAttribute("type", XML_XML_PLUGIN_ATT_TYPE);
		writer.writeAttribute(XML_XML_PLUGIN_ATT_XMLVERSION, XML_XML_PLUGIN_ATT_XMLVERSION_CURRENT);
		writer.writeAttribute(XML_XML_PLUGIN_ATT_ASK_FOR_TIMEFRAME, Boolean.toString(askForTimeFrame));
		
		writer.writeAttribute("title", this.getPluginTitle());
		
		// Null or empty account collections produce no attribute, and readFromXML then keeps the
		// default empty set.
		if (this.hasBookingAccountsToBeIgnored()) {
    		writer.writeAttribute(XML_XML_PLUGIN_ATT_IGNORE_BOOKINGACCOUNTS, this.getCommaSeparatedString(ignoredBookingAccounts));
		}
		
		if (this.hasTaxAccountsToBeIgnored()) {
			writer.writeAttribute(XML_XML_PLUGIN_ATT_IGNORE_TAXACCOUNTS, this.getCommaSeparatedString(ignoredTaxAccounts));
    	}
		
		// Snippets are written in stored order; readFromXML reads them back from "sum" elements
		// and restores references in a second pass, so forward references need no special order
		// here.
		for (XMLPluginSnippet snippet: snippetsList) {
			snippet.writeToXML(writer);
		}

		if (notes != null && !notes.isEmpty()) {
			XmlTools.writeListToXMLElements(writer, notes, Function.identity(), XML_XML_PLUGIN_NOTES, XML_XML_PLUGIN_NOTE);
		}

		writer.writeEndElement();
	}

	public static XMLPlugin readFromXML(XMLStreamReader reader, AccountList<BookingAccount> accountList, AccountList<TaxAccount> taxList) throws Exception {
		// Returns null when the reader is not at a plugin start element, when type is not "xml",
		// or when the version is missing or not "2".
		if (!XmlTools.isStartElement(reader, "plugin")) {
			return null;
		}
		
		Map<String, String> attributes = XmlTools.getAttributes(reader);
		
		String type = attributes.get("type");
		if (!XML_XML_PLUGIN_ATT_TYPE.equals(type)) {
			return null;
		}
		
		String version = attributes.get(XML_XML_PLUGIN_ATT_XMLVERSION);
		if (!XML_XML_PLUGIN_ATT_XMLVERSION_CURRENT.equals(version)) {
			return null;
		}
		
		String title = attributes.get("title");
		// A missing title falls back to the localized unnamed label.
		if (title == null) {
			title = TextPool.getString("labelPluginUnnamed");
		}
		
		String askForTimeFrame = attributes.get(XML_XML_PLUGIN_ATT_ASK_FOR_TIMEFRAME);
		String bookingAccountsToIgnore = attributes.get(XML_XML_PLUGIN_ATT_IGNORE_BOOKINGACCOUNTS);
		String taxAccountsToIgnore = attributes.get(XML_XML_PLUGIN_ATT_IGNORE_TAXACCOUNTS);
		
		XMLPlugin result = new XMLPlugin(title);
		
		// A missing attribute gives the default false.
		result.askForTimeFrame = Numbers.getBooleanFromString(askForTimeFrame, false);
		
		// Absent or empty attributes keep the default empty sets; otherwise the parsed list
		// replaces them.
		if (bookingAccountsToIgnore != null && !bookingAccountsToIgnore.isEmpty()) {
			result.ignoredBookingAccounts = Pods.csvStringToIntegerList(bookingAccountsToIgnore);
		}
		
		if (taxAccountsToIgnore != null && !taxAccountsToIgnore.isEmpty()) {
			result.ignoredTaxAccounts = Pods.csvStringToIntegerList(taxAccountsToIgnore);
		}
		
		XmlObjectBuilder<XMLPlugin> builder = new XmlObjectBuilder<>();
		
		// Each "sum" child becomes a snippet appended in document order; a child for which
		// readFromXML returns null is dropped.
		builder.putProcessor("sum", (xmlreader, plugin) -> {
			XMLPluginSnippet snippet = XMLPluginSnippet.readFromXML(xmlreader);
			
			if (snippet != null) {
				plugin.snippetsList.add(snippet);
			}
		});

		builder.putProcessor(XML_XML_PLUGIN_NOTES, (xmlreader, plugin) -> {
			List<String> notes = XmlTools.readStringListFromXML(xmlreader, Function.identity(), XML_XML_PLUGIN_NOTES, XML_XML_PLUGIN_NOTE);
			
			plugin.setNotes(notes);
		});

		// Feeds the child elements of the plugin element to the processors registered above;
		// dispose follows once nothing more is read.
		builder.processReader(reader, result, "plugin");
		builder.dispose();

		//second phase: connect snippet references to the loaded snippets
		for (XMLPluginSnippet snippet: result.snippetsList) {
			for (AbstractXMLPluginCalculationElement element: snippet.getXMLPluginCalculationElementList()) {
				if (element instanceof XMLPluginSnippetAsCalculationElement) {
					XMLPluginSnippetAsCalculationElement snippetAsElement = (XMLPluginSnippetAsCalculationElement) element;
					// Connecting waits until all snippets are loaded because a reference may point
					// to a snippet that appears later in the document; the whole list is passed so
					// the element can find its target.
					snippetAsElement.connectToSnippet(result.snippetsList);
				}
			}
		}

		return result;
	}

	@Override
	public AbstractEurPlugin getCopy() {
		// Capacity equal to the snippet count with load factor 1 lets the map take every snippet
		// without resizing.
		Map<XMLPluginSnippet, XMLPluginSnippet> originalToClonedSnippedMap = new HashMap<>(snippetsList.size(), 1f);

		XMLPlugin result = new XMLPlugin(this.getPluginTitle());
		
		result.askForTimeFrame = this.askForTimeFrame;
		
		// Empty collections are not copied; the copy then keeps its own default empty sets and
		// null notes.
		if (this.hasBookingAccountsToBeIgnored()) {
			result.ignoredBookingAccounts = new ArrayList<>(ignoredBookingAccounts);
		}
		
		if (this.hasTaxAccountsToBeIgnored()) {
			result.ignoredTaxAccounts = new ArrayList<>(ignoredTaxAccounts);
		}
		
		if (notes != null && !notes.isEmpty()) {
			result.notes = new ArrayList<>(notes);
		}
		
		// The first pass clones every snippet and records original-to-clone pairs, because
		// references can only be rewired once all clones exist.
		for (XMLPluginSnippet snippet: snippetsList) {
			XMLPluginSnippet clonedSnippet = snippet.getCopy();
			result.snippetsList.add(clonedSnippet);
			originalToClonedSnippedMap.put(snippet, clonedSnippet);
		}

		for (XMLPluginSnippet snippet: result.snippetsList) {
			List<AbstractXMLPluginCalculationElement> elementList = snippet.getXMLPluginCalculationElementList();

			for (int i=0; i<elementList.size(); i++) {
				AbstractXMLPluginCalculationElement element = elementList.get(i);
				
				if (element instanceof XMLPluginSnippetAsCalculationElement) {
					XMLPluginSnippetAsCalculationElement oldSnippetAsElement = (XMLPluginSnippetAsCalculationElement) element;
					
					// Replaces the reference element in the clone's live element list with one
					// pointing at the cloned target, carrying over only factor and prefix; a
					// target outside snippetsList has no map entry and yields a null snippet.
					XMLPluginSnippetAsCalculationElement newSnippetAsElement = new XMLPluginSnippetAsCalculationElement(originalToClonedSnippedMap.get(oldSnippetAsElement.getSnippet()));
					newSnippetAsElement.setFactor(oldSnippetAsElement.getFactor());
					newSnippetAsElement.setPrefix(oldSnippetAsElement.getPrefix());
					
					elementList.set(i, newSnippetAsElement);
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the live collection, not a copy.
	 */
	public Collection<Integer> getIgnoredBookingAccounts() {
		return ignoredBookingAccounts;
	}

	public void setIgnoredBookingAccounts(Collection<Integer> ignoreBookingAccounts) {
		// Copies into a new HashSet, which drops duplicates and keeps the field non-null; null
		// gives an empty set.
		if (ignoreBookingAccounts != null) {
			this.ignoredBookingAccounts = new HashSet<>(ignoreBookingAccounts);
		} else {
			this.ignoredBookingAccounts = new HashSet<>();
		}
	}

	public Collection<Integer> getIgnoredTaxAccounts() {
		return ignoredTaxAccounts;
	}

	public void setIgnoredTaxAccounts(Collection<Integer> ignoreTaxAccounts) {
		if (ignoreTaxAccounts != null) {
			this.ignoredTaxAccounts = new HashSet<>(ignoreTaxAccounts);
		} else {
			this.ignoredTaxAccounts = new HashSet<>();
		}
	}
}
