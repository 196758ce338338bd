/*
 * Swing action that prints the receipts found by a search as an HTML report, with a downloadable
 * CSV copy of the same receipts. Callers must first supply the searcher descriptions through
 * setSearchText and the receipts through setSearchResult. The action stays disabled until
 * descriptions exist. When triggered, it asks for receipt output options and builds the HTML page
 * with header, search criteria and general data. A single ReceiptWalker pass feeds both an HTML
 * table builder and a CSV builder. The CSV is written to a temporary file linked from the page,
 * and the page is then shown in HtmlView.
 */
package de.fenbebex.eur.gui.search;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.settings.ExpansionSettingsPanel;
import de.fenbebex.eur.kernels.HtmlContentsHelper;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.builder.CsvReceiptListBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptTableBuilder;
import de.fenbebex.eur.receipt.builder.ReceiptWalker;
import de.fenbebex.eur.receipt.builder.SplitReceiptOutputType;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlLink;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.LoggingManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.apache.commons.io.output.FileWriterWithEncoding;

/**
 * Action to print the result of a search as HTML
 */
public class ActionPrintSearchResult extends AbstractAction {
	/**
	 * Elements with this class are hidden by the print-only stylesheet, so the CSV link appears on
	 * screen but not on paper.
	 */
	private static final String CSS_CLASS_NOPRINT = "noprint";

	private final JFrame parent;

	/**
	 * This holds its own list of receipts, refilled by setSearchResult and emptied by dispose.
	 */
	private final Collection<AbstractReceipt> searchResult = new ArrayList<>();
	/**
	 * Holds one li element per searcher and is placed inside the ul of the report.
	 */
	private final StringBuilder searchText;
	/**
	 * Stays null until setSearchText has run with a non-empty list of searchers.
	 */
	private String logicalOperatorText;

	private final DataCenter dataCenter;

	/**
	 * Constructor
	 * @param parent
	 * @param dataCenter
	 */
	public ActionPrintSearchResult(JFrame parent, DataCenter dataCenter) {
		super(TextPool.getString("buttonPrintSearchResult"));
		this.parent = parent;
		this.dataCenter = dataCenter;
		// Disabled until setSearchText provides at least one description.
		setEnabled(false);
		searchText = new StringBuilder();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Set<ReceiptOutputOptions> receiptOutputOptions = SettingsManager.getInstance().getReceiptOutputOptions();
		ExpansionSettingsPanel esp = new ExpansionSettingsPanel(parent, receiptOutputOptions);
		StandardDialog dialog = new StandardDialog(parent, TextPool.getString("buttonPrintSearchResult"), esp);
		dialog.setVisible(true);
		Set<ReceiptOutputOptions> userReceiptOutputOptions = esp.getResult();
		dialog.dispose();
		// On cancel the method returns before saving the chosen options or building the report.
		if (dialog.isCancelled()) return;
		SettingsManager.getInstance().setReceiptOutputOptions(userReceiptOutputOptions);

		String journalCss =
			"body { font-family:Verdana,Arial,Helvetia,sans-serif; }" + "\n" +
			"h1 { }" + "\n" +
			"h3 { }" + "\n" +
			"td.general_label { font-weight:bold; font-size:80%; }" + "\n" +
			"td.general_contents { font-size:80%; }" + "\n" +
			"th { background-color:#e0e0e0; font-size:80%; }" + "\n" +
			"table.result tr:nth-child(even) { background-color:#f0f0f0; font-size:80%; }" + "\n" +
			"table.result tr:nth-child(odd) { background-color:#ffffff; font-size:80%; }" + "\n" +
			".deleted { text-decoration:line-through; }" + "\n" +
			".totalPaid { display:none; }" + "\n" +
			".totalUnpaid { display:none; }" + "\n" +
			".minitable { font-size:90%; }" + "\n" +
			"td.leftcell { border-right:solid 1px black; }" + "\n" +
			"td.rightcell { }" + "\n" +
			"td.midcell { border-right:solid 1px black; }" + "\n" +
			".amount { font-family:monospace; white-space:nowrap; }"
			;
		// Applied only to the print medium, so the CSV link is hidden only when printing.
		String journalCssPrint =
				".noprint { display:none; }";

		HtmlContext html = new HtmlContext();
		html.setTitle(TextPool.getString("htmlTitleSearchResult"));
		html.addStyleSheet(null, journalCss);
		html.addStyleSheet("print", journalCssPrint);

		html.addElement("h1", null, null, null, TextPool.getString("htmlTitleSearchResult"));
		html.addElement("p", null, null, null, TextPool.getString("htmlTextSearchString"));
		// The text already consists of li elements built in setSearchText, and this passes it as
		// the content of the ul.
		html.addElement("ul", null, null, null, searchText.toString());
		html.addElement("p", null, null, null, logicalOperatorText);

		// header
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		// BR
		html.addLineBreak();
		HtmlContentsHelper.addSwitchDeleted(html);
		HtmlContentsHelper.addSwitchUnpaid(html);
		// BR
		html.addLineBreak();

		// One pass over the receipts drives both builders, so the HTML table and the CSV file list
		// the same receipts.
		ReceiptWalker walker = new ReceiptWalker(searchResult);
		LocalizationManager reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		LocalizationManager csvLocalization = LocalizationManagerFactory.getCsvLocalization(dataCenter);
		// The HTML table uses report localization, and the CSV below uses CSV localization, so
		// number formats can differ between the two.
		ReceiptTableBuilder htmlBuilder = new ReceiptTableBuilder.Builder(html, reportLocalization, dataCenter.getBusinessYear())
		        .withTableOutputOptions(ReceiptTableBuilder.ReceiptTableOutputOptions.SHOW_SUMMARY)
		        .withReceiptOutputOptions(userReceiptOutputOptions)
		        .build();
		CsvReceiptListBuilder csvBuilder = new CsvReceiptListBuilder(csvLocalization, dataCenter.getBusinessYear(), null, SplitReceiptOutputType.LONG);
		walker.addReceiptProcessor(htmlBuilder);
		walker.addReceiptProcessor(csvBuilder);
		walker.run();
		// HTML table of search result
		html.addElement(htmlBuilder.getResult());

		// CSV table of search result
		CsvTable csvTable = csvBuilder.getResult();
		// The configured CSV settings are applied to the table before it is turned into text for
		// the file.
		CsvSettingsManager.applyCsvSettings(csvTable);

		// general info (file info)
		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));

		// temporary CSV file with the search result
		File file;
		try {
			// LocalDate.toString gives an ISO year-month-day prefix, and createTempFile adds a
			// unique part before the .csv suffix.
			file = File.createTempFile(LocalDate.now().toString() + "_eur_receipts", ".csv");
			// The file is removed when the JVM exits, so the link only works while the application
			// runs.
			file.deleteOnExit();
			HtmlView.addLinkedFile(file);
		} catch (IOException e1) {
			LoggingManager.logException(getClass(), e1);
			// If the temporary file cannot be created, the error is logged and no report is shown
			// at all.
			return;
		}
		// The CSV is written as UTF-8 and the writer is closed by try-with-resources.
		try (FileWriterWithEncoding writer = new FileWriterWithEncoding(file, StandardCharsets.UTF_8)) {
			writer.write(csvTable.toCsvString().toString());
			writer.flush();
			// link to the file
			HtmlLink link = new HtmlLink(file.getName());
			link.addHtmlElement(new HtmlText(TextPool.getString("htmlTextLinkToCsv")));
			HtmlContainer linkContainer = new HtmlContainer("p");
			linkContainer.addCssClass(CSS_CLASS_NOPRINT);
			linkContainer.addHtmlElement(link);
			html.addElement(linkContainer);
		} catch (IOException e1) {
			// On a write error the report is still shown, but without the CSV link.
			LoggingManager.logException(getClass(), e1);
		}

		// show the HTML
		HtmlView.showHTML(html);
	}

	/**
	 * Rebuilds the criteria list from each searcher's description and records the text for the
	 * logical operator.
	 */
	public void setSearchText(List<AbstractReceiptSearcher> searchers, LogicalOperator operator) {
		// The old text is cleared first, so a null or empty searcher list leaves it empty and the
		// action disabled.
		searchText.setLength(0);
		if (searchers == null || searchers.isEmpty()) {
			setEnabled(false);
			return;
		}
		LocalizationManager localizationManager = LocalizationManagerFactory.getReportLocalization(dataCenter);
		for (AbstractReceiptSearcher searcher : searchers) {
			searchText.append("<li>");
			searchText.append(searcher.getDescription(localizationManager));
			searchText.append("</li>");
		}
		// The operator's enum ordinal indexes the text array, so the array order must match the
		// declaration order of LogicalOperator.
		logicalOperatorText = TextPool.getArray("SEARCH_LOGICAL_OPERATOR")[operator.ordinal()];
		setEnabled();		
	}

	/**
	 * Replaces the stored receipts with a copy of the group's list and re-evaluates whether the
	 * action is enabled.
	 */
	public void setSearchResult(ReceiptGroup receiptGroup) {
		searchResult.clear();
		searchResult.addAll(receiptGroup.getReceiptList());
		setEnabled();
	}

	public void dispose() {
		searchResult.clear();
	}
	/**
	 * Enables the action exactly when setSearchText has produced at least one description.
	 */
	private void setEnabled() {
		setEnabled((searchText.length() > 0 && searchResult != null));
	}
}
