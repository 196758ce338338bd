/*
 * Builds shared pieces of report pages. It makes a table of owner data and a paragraph with the
 * calculation time, receipt count and program version. It also extracts a page's title text, which
 * callers use as a link label.
 */
package de.fenbebex.eur.output;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.htmltools.HtmlBodyElement;
import de.fenbebex.htmltools.HtmlContainer;
import de.fenbebex.htmltools.HtmlFactory;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.htmltools.HtmlText;
import de.fenbebex.tools.VersionManager;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class ReportUtils {

	private static final String CSS_CLASS_GENERAL_CONTENTS = "general_contents";
	private static final String CSS_CLASS_GENERAL_LABEL = "general_label";
	private static final String TITLE_TAG_START = "<title>";
	private static final String TITLE_TAG_END = "</title>";

	private ReportUtils() {
	}

	/**
	 * The first index 0 holds localized labels, 1 is a spacer and 2 holds the owner's values. The
	 * second index 0 to 3 selects name, company, address and tax id. Only the first spacer cell is
	 * filled, with a non-breaking space. The loop styles indices 0 and 2 in each of the four rows.
	 */
	public static HtmlTable createGeneralDataHtmlTable(DataCenter dc) {
		int i;
		HtmlTable generalTable = new HtmlTable();
		generalTable.setContents(
				0,
				0,
				TextPool.getString("htmlTextName")
		);
		generalTable.setContents(
				1,
				0,
				"&nbsp;"
		);
		generalTable.setContents(
				2,
				0,
				dc.getOwnerName()
		);
		generalTable.setContents(
				0,
				1,
				TextPool.getString("htmlTextCompany")
		);
		generalTable.setContents(
				2,
				1,
				dc.getOwnerCompany()
		);
		generalTable.setContents(
				0,
				2,
				TextPool.getString("htmlTextAddress")
		);
		generalTable.setContents(
				2,
				2,
				dc.getOwnerAddress()
		);
		generalTable.setContents(
				0,
				3,
				TextPool.getString("htmlTextTaxId")
		);
		generalTable.setContents(
				2,
				3,
				dc.getOwnerTaxId()
		);
		for (i=0; i<4; ++i) {
			generalTable.setCssClass(
					0,
					i,
					CSS_CLASS_GENERAL_LABEL
			);
			generalTable.setCssClass(
					2,
					i,
					CSS_CLASS_GENERAL_CONTENTS
			);
		}
		return generalTable;
	}

	/**
	 * The date uses the user's configured date format. The time is local time truncated to whole
	 * seconds in ISO form, e.g. 14:03:27. The count comes from the data center's receipt group
	 * manager.
	 */
	public static HtmlBodyElement createGeneralInfoHtml(DataCenter dataCenter) {
		return new HtmlContainer("p")
				.addHtmlElement(
						new HtmlText(
								TextPool.getString("htmlTextCalcDate")
										+ Date.getDate().formatDate(
												SettingsManager.getInstance().getDateFormat()
										)
										+ " "
										+ LocalTime.now()
										.truncatedTo(ChronoUnit.SECONDS)
										.format(DateTimeFormatter.ISO_LOCAL_TIME)
						)
				)
				.addHtmlElement(
						HtmlFactory.BR
				)
				.addHtmlElement(
						new HtmlText(
								TextPool.getString("htmlTextCalcNumReceipts")
										+ " "
										+ dataCenter.getReceiptGroupManager().getReceiptCount()
						)
				)
				.addHtmlElement(
						HtmlFactory.BR
				)
				.addHtmlElement(
						new HtmlText(
								"Jes " + VersionManager.getThisProgramVersionString()
						)
				);
	}

	/**
	 * Takes the text between the first <title> and the first </title>, e.g. "<title>Q1</title>"
	 * yields "Q1". If either tag is missing, or the end tag comes first, the result is an empty
	 * string rather than null. The match is case-sensitive, so <TITLE> is not found.
	 */
	public static String getHtmlTitle(StringBuffer html) {
		int pos1 = html.indexOf(TITLE_TAG_START);
		int pos2 = html.indexOf(TITLE_TAG_END);
		if (pos1 >= 0 && pos2 > pos1) {
			return html.substring(pos1 + TITLE_TAG_START.length(), pos2);
		}
		return "";
	}

}
