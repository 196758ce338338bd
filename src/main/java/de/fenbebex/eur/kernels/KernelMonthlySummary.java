package de.fenbebex.eur.kernels;

import com.google.gson.reflect.TypeToken;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.CsvSettingsManager;
import de.fenbebex.eur.data.CsvUtilities;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.depreciation.DepreciationInfoRecord;
import de.fenbebex.eur.depreciation.DepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.output.ReportUtils;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroupManager;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.test.Testable;
import de.fenbebex.htmltools.CollapsibleBox;
import de.fenbebex.htmltools.HtmlContext;
import de.fenbebex.htmltools.HtmlTable;
import de.fenbebex.kernel.AbstractKernel;
import de.fenbebex.tools.Numbers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generiert die Monatsübersicht anhand der eingetragenen Belege.
 * Das Ergebnis wird als {@link HtmlContext} geliefert.
 *
 * Ein- und Ausgabe-Steuerbeträge werden monatsweise gesammelt; am Ende der Tabelle
 * folgt eine Zeile mit den Spaltensummen.
 *
 * Für Unit-Tests implementiert diese Klasse das Interface {@link Testable}.
 */
public class KernelMonthlySummary extends AbstractKernel<HtmlContext> implements Testable<Map<String, BigDecimal>> {

	private final ReceiptGroupManager receiptGroupManager;
	private final DataCenter dataCenter;
	private final boolean calculateTaxAccounts;
	private final LocalizationManager reportLocalization;

	private Map<String, BigDecimal> testableResultMap;

	/**
	 * Maps a general column number (1 to 8) to its displayed column; absent keys mean the column
	 * is hidden. Example: blocks AMOUNTS_TAX, AMOUNTS_INCLUDING_TAX give 7 to 1, 8 to 2, 1 to 3, 2
	 * to 4, 3 to 5.
	 */
	private final Map<Integer, Integer> columnMap; // Gibt an, welche Spalte dem Inhalt einer bestimmten Spalte zu
	// entspricht. Beispiel: Wenn die Spalte 5 den Inhalt von (allg.) Spalte 6 anzeigt.
	// Dies ist nötig, weil einige Spalten nur für bestimmte Einstellungen (s. tableBlocks) gebraucht werden, aber ggf.
	// in der Anzeige fehlen.

	private final List<TableBlocks> tableBlocks;

	/**
	 * Enum mit den Blöcken, aus denen die Monatstabelle bestehen kann. Die Reihenfolge der
	 * Elemente gibt dabei auch die Reihenfolge der Spalten in der Tabelle vor.
	 */
	public enum TableBlocks {
		/**
		 * Brutto-Beträge
		 */
		AMOUNTS_INCLUDING_TAX(new int[] { 1, 2, 3 }),

		/**
		 * Netto-Beträge
		 */
		AMOUNTS_EXCLUDING_TAX(new int[] { 4, 5, 6 }),

		/**
		 * Umsatzsteuer und Vorsteuer
		 */
		AMOUNTS_TAX(new int[] { 7, 8 });

		private final int[] columns;

		TableBlocks(int[] columns) {
			this.columns = columns;
		}

		/**
		 * Gibt die zugehörigen Spaltennummern zurück.
		 *
		 * @return Nummern der dem Datentyp zugeordneten Spalten.
		 */
		int[] getColumnNumbers() {
			return columns;
		}
	}

	/**
	 * Konstruiert und initialisiert den Kernel.
	 *
	 * @param dataCenter Datencenter, das alle relevanten Daten zur Verfügung stellt.
	 * @param calculateTaxAccounts Markiert, ob für Aufstellung tatsächlich Umsatzsteuer-Konten
	 * berücksichtigt werden sollen.
	 * @param blocks Spalten, die angezeigt werden sollen.
	 */
	public KernelMonthlySummary(DataCenter dataCenter, boolean calculateTaxAccounts, TableBlocks... blocks) {
		this.dataCenter = dataCenter;
		this.receiptGroupManager = dataCenter.getReceiptGroupManager();
		this.calculateTaxAccounts = calculateTaxAccounts;
		reportLocalization = LocalizationManagerFactory.getReportLocalization(dataCenter);
		tableBlocks = new ArrayList<>();
		columnMap = new HashMap<>();
		int column = 1;
		// Displayed columns follow the order of the blocks passed in, not the enum order; passing
		// a block twice reassigns its columns to the later position.
		for (TableBlocks block : blocks) {
			tableBlocks.add(block);
			int num[] = block.getColumnNumbers();
			// Column starts at 1 because displayed column 0 holds the month label.
			for (int i = 0; i < num.length; i++) {
				columnMap.put(num[i], column++);
			}
		}
	}

	@Override
	public HtmlContext work() throws Exception {
		// Diese Liste enthält alle in der Aufstellung berücksichtigten Belege.
		List<AbstractReceipt> receiptsToProcess = receiptGroupManager.getAllReceiptsGroup().getReceiptList();

		// Die nächsten Arrays enthalten für jeden Monat die jeweilige Einnahme- bzw. Ausgabe-Summe. Da das
		// Geschäftsjahr nur 12 Monate enthält, wäre ein Array mit 12 Feldern nötig. Allerdings eignet sich der Monatswert
		// auch als Index im Array, weshalb also 13 Stellen verwendet werden, wobei das Feld Null leer bleibt.
		// Die Beträge werden mit initialer Null-Summe angelegt, damit nicht später immer nochmal auf Null geprüft werden
		// muss.
		BigDecimal incomeExcludingTax[] = new BigDecimal[13];
		BigDecimal incomeIncludingTax[] = new BigDecimal[13];
		BigDecimal expensesExcludingTax[] = new BigDecimal[13];
		BigDecimal expensesIncludingTax[] = new BigDecimal[13];

		BigDecimal incomingVAT[] = new BigDecimal[13]; // Steuerbeträge monatsweise sammeln
		BigDecimal outgoingVAT[] = new BigDecimal[13];

		for (int i = 1; i <= 12; i++) {
			incomeExcludingTax[i] = EurConstants.ZERO;
			incomeIncludingTax[i] = EurConstants.ZERO;
			expensesExcludingTax[i] = EurConstants.ZERO;
			expensesIncludingTax[i] = EurConstants.ZERO;

			incomingVAT[i] = EurConstants.ZERO;
			outgoingVAT[i] = EurConstants.ZERO;
		}

		// Jetzt alle Belege durchgehen und die Summen erzeugen.
		for (AbstractReceipt r : receiptsToProcess) {
			if (r.isEligibleForCalculation()) {
				int month = r.getDate().getMonth(); // Monat, in den der Beleg fällt (für Summierung).
				// Tax of a depreciated receipt counts only in the business year its depreciation
				// starts; in later years only the yearly depreciation below is added.
				if (!r.hasDepreciationStrategy() || (r.hasDepreciationStrategy()
						&& r.getDepreciationStrategy().getStartYear().equals(dataCenter.getBusinessYear()))) {
					for (Payment p : r.getPayments()) {
						TaxAccount incomingTaxAccount = p.getTaxAccountIncoming();
						TaxAccount outgoingTaxAccount = p.getTaxAccountOutgoing();
						// A payment with both or neither tax account set adds no tax to either
						// side.
						if (incomingTaxAccount != null && outgoingTaxAccount == null) {
							BigDecimal tax = p.getAmountTaxIncoming();
							incomingVAT[month] = incomingVAT[month].add(tax);
							// The tax is added to the gross sum here and the net amount below, so
							// the gross sum ends up as net plus tax.
							incomeIncludingTax[month] = incomeIncludingTax[month].add(tax);
						}
						if (incomingTaxAccount == null && outgoingTaxAccount != null) {
							BigDecimal tax = p.getAmountTaxOutgoing();
							outgoingVAT[month] = outgoingVAT[month].add(tax);
							expensesIncludingTax[month] = expensesIncludingTax[month].add(tax);
						}
					}
				}
				if (!r.hasDepreciationStrategy()) {
					for (Payment p : r.getPayments()) {
						BookingAccount account = p.getBookingAccount();
						// Tax accounts count toward income and expenses only when
						// calculateTaxAccounts is set.
						if (account != null && (calculateTaxAccounts || !account.isTaxAccount())) {
							if (account.isIncomingAccount()) { // Einnahme
								incomeExcludingTax[month] = incomeExcludingTax[month].add( p.getAmountExcludingTax() );
								incomeIncludingTax[month] = incomeIncludingTax[month].add( p.getAmountExcludingTax() );
							}
							// Not an else branch: an account that is both incoming and outgoing
							// adds to both sides.
							if (account.isOutgoingAccount()) { // Ausgabe
								expensesExcludingTax[month] = expensesExcludingTax[month].add( p.getAmountExcludingTax() );
								expensesIncludingTax[month] = expensesIncludingTax[month].add( p.getAmountExcludingTax() );
							}
						}
					}
				} else {
					DepreciationStrategy strategy = r.getDepreciationStrategy();
					BusinessYear businessYear = dataCenter.getBusinessYear();
					DepreciationInfoRecord infoRecord = strategy.getInfoRecord(businessYear);
					BigDecimal amountExcludingTaxToAdd;
					// Without an info record for this business year the receipt contributes zero,
					// so assets outside their depreciation period leave the sums unchanged.
					if (infoRecord != null) {
						ExtraDepreciation extra = strategy.getExtraDepreciation();
						amountExcludingTaxToAdd = infoRecord.getDepreciation();
						if (extra != null) {
							// The extra amount is added only when the strategy has an extra
							// depreciation, even if the record carries a value.
							amountExcludingTaxToAdd = amountExcludingTaxToAdd.add(infoRecord.getExtraDepreciation());
						}
					} else {
						amountExcludingTaxToAdd = EurConstants.ZERO;
					}
					// The depreciation is booked to the month of the receipt date in every year it
					// applies.
					expensesExcludingTax[month] = expensesExcludingTax[month].add(amountExcludingTaxToAdd);
					expensesIncludingTax[month] = expensesIncludingTax[month].add(amountExcludingTaxToAdd);
				}
			}
		}

		// Die kompilierten Daten sind fertig und können in eine HTML-Tabelle umgewandelt werden...

		testableResultMap = new HashMap<>();
		String summaryCss = "body { font-family:Verdana,Arial,Helvetia,sans-serif; }\n" +
				"h1 { }\n" +
				"h3 { }\n" +
				"td.general_label { font-weight:bold; }\n" +
				"td.general_amount { font-size:80%; text-align:right; }\n" +
				"th { background-color:#e0e0e0; }\n" +
				"tr.row_even { background-color:#ffffff; }\n" +
				"tr.row_odd { background-color:#f0f0f0; }\n";
		String summaryCssPrint = ".noprint { " +
				"display:none; " +
				"}";
		String headlineTemplate;
		if (calculateTaxAccounts) {
			headlineTemplate = TextPool.getString("htmlTitleMonthlySummaryWithTaxAccounts");
		} else {
			headlineTemplate = TextPool.getString("htmlTitleMonthlySummaryWithoutTaxAccounts");
		}
		String headlineText = String.format(headlineTemplate, dataCenter.getBusinessYear().toString());
		HtmlContext html = new HtmlContext();
		HtmlContentsHelper.addLocalizationSettings(html, reportLocalization);
		HtmlContentsHelper.addCopyToClipboard(html, "number");
		html.setTitle(headlineText);
		html.addStyleSheet(null, summaryCss);
		html.addStyleSheet("print", summaryCssPrint);

		html.addElement(createSettingsBox(html)); // Beiliegende (ausklappbare) Einstellungsbox
		html.addElement(HtmlContentsHelper.createPrintIcon(html));
		html.addElement("h1", null, null, null, headlineText);
		html.addElement(ReportUtils.createGeneralDataHtmlTable(dataCenter));
		html.addLineBreak();

		// Beschriftungen für die Tabellendaten.
		// Das Array enthält "alle" Spalten, die maximal denkbar sind. Beim Füllen der Tabellenzeilen (siehe unten) wird
		// allerdings auf die "wirkliche" Spaltennummer hin optimiert, d.h. die Spaltennummern werden noch angepasst.
		String COLUMNS_MONTHLY_SUMMARY[] = TextPool.getArray("COLUMNS_MONTHLY_SUMMARY");
		String COLUMNS_MONTHLY_SUMMARY_CSV[] = TextPool.getArray("COLUMNS_MONTHLY_SUMMARY_CSV");

		HtmlTable htmlTable = new HtmlTable(html, false);
		CsvTable csvTable = new CsvTable();
		CsvSettingsManager.applyCsvSettings(csvTable);

		htmlTable.setBorder("1px solid black");
		htmlTable.setCellspacing("0px");

		// Jetzt noch Kopfzeilen setzen.
		int colIndex = 1;
		for (TableBlocks block : tableBlocks) {
			switch (block) {
			case AMOUNTS_INCLUDING_TAX:
				htmlTable.setContents(colIndex, 0, TextPool.getString("labelInfoAmountIncludingTax"));
				break;
			case AMOUNTS_EXCLUDING_TAX:
				htmlTable.setContents(colIndex, 0, TextPool.getString("labelInfoAmountExcludingTax"));
				break;
			case AMOUNTS_TAX:
				// keine Kopfzeile
			}
			// Each group heading spans as many displayed columns as its block has; colIndex
			// advances by one per block, as HtmlTable places the cells of a row one after
			// another, whatever their span.
			htmlTable.setColspan(colIndex, 0, block.getColumnNumbers().length);
			colIndex++;
		}
		// Marks row 0 as heading from column 0 through the last displayed column, i.e.
		// columnMap.size() inclusive.
		for (int x = 0; x <= columnMap.size(); x++) {
			htmlTable.setHeadline(x, 0, true);
		}

		for (int x = 0; x < COLUMNS_MONTHLY_SUMMARY.length; x++) {
			Integer column;
			if (x == 0) {
				column = 0;
			} else {
				// General columns without a mapping get no heading and no CSV header.
				column = columnMap.get(x);
			}
			if (column != null) {
				htmlTable.setHeadline(column, 1, true);
				htmlTable.setContents(column, 1, COLUMNS_MONTHLY_SUMMARY[x]);
				csvTable.setContents(column, 0, COLUMNS_MONTHLY_SUMMARY_CSV[x]);
			}
		}

		// Folgendes Array enthält - anders als die incomeExcludingTax etc. - alle denkbaren Spaltennummern. Für Werte, die
		// gar nicht in einer Spalte untergebracht werden, bleibt das Array-Element Null.
		BigDecimal summe[] = new BigDecimal[9];
		for (int i = 0; i < 9; i++) {
			summe[i] = EurConstants.ZERO;
		}

		// The CSV has a single header row, so its data rows use y - 1.
		int y = 2; // Zeilennummer. In Zeile 0 ist die Kopfzeile und in 1 eine Kopfzeile.
		BusinessYear businessYear = dataCenter.getBusinessYear();
		// Month names get a year suffix only when the business year crosses a calendar year,
		// otherwise two months could read alike.
		boolean addYearToMonth = businessYear.spansTwoCalendarYears();
		// Rows follow the business-year order of months, which need not start in January; the
		// month is only the array index.
		for (Date date : businessYear) {
			// Datensatz für den Monat generieren
			int month = date.getMonth();
			// Row classes alternate from y = 2, so the first month row is "row_even".
			htmlTable.setRowCssClass(y, y % 2 == 0 ? "row_even" : "row_odd");

			// Jede Spalte einzeln durchgehen und dort den richtigen Wert eintragen
			for (int x = 0; x < COLUMNS_MONTHLY_SUMMARY.length; x++) {
				BigDecimal value = null; // Zu setzender Wert

				switch (x) {
				case 0: {
					String monthTitle = TextPool.getMonth(month);
					if (addYearToMonth) {
						monthTitle += " " + date.getYear();
					}
					htmlTable.setContents(x, y, monthTitle); // erste Spalte = Monat
					htmlTable.setCssClass(x, y, "general_label");
					csvTable.setContents(x, y - 1, monthTitle); // -1, weil in der CSV-Datei die Kopfzeileninhalte mit in
					// der Methode gesetzt werden
					break;
				}
				case 1:
					value = incomeIncludingTax[month];
					break;
				case 2:
					// Expenses are added as stored; negating makes them appear positive when
					// stored as negative amounts, as the original comment states.
					value = expensesIncludingTax[month].negate(); // Wird positiv angezeigt.
					break;
				case 3:
					// Balance is income minus expenses as stored, e.g. income 100 and expenses 40
					// give 60.
					value = incomeIncludingTax[month].subtract(expensesIncludingTax[month]);
					break;
				case 4:
					value = incomeExcludingTax[month];
					break;
				case 5:
					value = expensesExcludingTax[month].negate(); // Wird positiv angezeigt.
					break;
				case 6:
					value = incomeExcludingTax[month].subtract(expensesExcludingTax[month]);
					break;
					// Umsatzsteuer
				case 7:
					value = incomingVAT[month];
					break;
				case 8:
					value = outgoingVAT[month];
					break;
				}

				// Wenn eine tatsächliche Spalte vorgemerkt ist, den Wert eintragen.
				if (value != null) {
					Integer column = columnMap.get(x);
					if (column != null) {
						summe[x] = summe[x].add(value);
						htmlTable.setContents(column, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, value));
						// Negative values are additionally shown in red.
						if (Numbers.isNegative(value)) {
							htmlTable.addCssStyle(column, y, "color", "red");
						}
						htmlTable.setCssClass(column, y, "general_amount");
						csvTable.setContents(column, y - 1, CsvSettingsManager.numberToCsvString(value));
					}
				}
			}

			// Keys look like "month_3_income_including_tax"; months repeat at most once per
			// business year, so entries are not overwritten.
			String baseKey = "month_" + month;
			testableResultMap.put(baseKey + "_income_including_tax", incomeIncludingTax[month]);
			testableResultMap.put(baseKey + "_income_excluding_tax", incomeExcludingTax[month]);
			testableResultMap.put(baseKey + "_expenses_including_tax", expensesIncludingTax[month]);
			testableResultMap.put(baseKey + "_expenses_excluding_tax", expensesExcludingTax[month]);
			testableResultMap.put(baseKey + "_incoming_tax", incomingVAT[month]);
			testableResultMap.put(baseKey + "_outgoing_tax", outgoingVAT[month]);

			// Zum nächsten Monat...
			y++;
		}

		// Die Spaltensummen fehlen jetzt noch. Also diese erzeugen und eintragen.
		htmlTable.setRowAsFooter(y, true);
		htmlTable.setContents(0, y, TextPool.getString("htmlTextSum")); // erste Spalte = "Summen"
		htmlTable.setCssClass(0, y, "general_label");

		// Und wieder die allgemeine Spalten-Liste durchgehen.
		for (int x = 1; x < COLUMNS_MONTHLY_SUMMARY_CSV.length; x++) {
			Integer column = columnMap.get(x);
			if (column != null) {
				htmlTable.setContents(column, y, HtmlContentsHelper.createHtmlElementForValue(reportLocalization, summe[x]));
				htmlTable.setCssClass(column, y, "general_amount");
				htmlTable.addCssStyle(column, y, "font-weight", "bold");

				if (Numbers.isNegative(summe[x])) { // Negative Summen rot markieren
					htmlTable.addCssStyle(column, y, "font-weight", "bold");
					htmlTable.addCssStyle(column, y, "color", "red");
				}
			}
		}
		html.addElement(htmlTable);

		html.addElement(ReportUtils.createGeneralInfoHtml(dataCenter));
		html.addElement(
				CsvUtilities.getCsvLink(csvTable, "p", "noprint", TextPool.getString("htmlTextLinkToCsv"), TextPool.getString("filenameMonthlySummary")));

		return html;
	}

	private CollapsibleBox createSettingsBox(HtmlContext htmlContext) {
		CollapsibleBox box = HtmlContentsHelper.createSettingsBox(htmlContext);
		box.addHtmlElement(HtmlContentsHelper.createDisplaySettingsForm(htmlContext));
		return box;
	}

	@Override
	public Type getTestableResultType() {
		// An anonymous TypeToken subclass keeps the generic type for Gson, which a plain class
		// literal would lose.
		return new TypeToken<HashMap<String, BigDecimal>>() {}.getType();
	}

	@Override
	public Map<String, BigDecimal> getTestableResult() {
		// Null until work() has run.
		return testableResultMap;
	}

}
