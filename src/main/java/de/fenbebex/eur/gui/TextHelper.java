/*
 * Holds most user-visible German text of the program as public static fields, so that dialogs,
 * menus, messages and the HTML reports take their wording from one place. Nearly all fields are
 * final String constants. A static initializer runs once, when the class is first used. It fills
 * the month list from the default locale and builds TIMEFRAMES, a 17-entry list of periods: twelve
 * months at indices 0 to 11, four quarters at 12 to 15 and the whole year at 16. The initializer
 * must stay below QUARTERS and YEAR, because Java rejects reading a static field by its simple
 * name before its declaration.
 */
package de.fenbebex.eur.gui;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * In diesem Modul sind die meisten Strings des Programms zusammengefasst,
 * z.B. Meldungen, Texte aus dem HTML-Reporting, Beschriftungen und Menütexte.
 */
public class TextHelper {

	// Liste der Monate
	public static String[] MONTHS;
	
	// Liste der Quartale
	public static String[] QUARTERS = {"1. Quartal","2. Quartal","3. Quartal","4. Quartal"};

	// Ausdruck für ein gesamtes Jahr
	public static String YEAR = "Jahr";
	
	// Liste der "Zeiträume" (Monate, Quartale, ganzes Jahr)
	public static String[] TIMEFRAMES;
	
	static {
		// The locale is read only once, at class initialization. Changing the default locale later
		// does not change MONTHS or TIMEFRAMES. With a non-German default locale, the month names
		// come out in that language while every other text here stays German.
		Locale loc = Locale.getDefault();
		// DateFormatSymbols supplies the full, locale-specific month names, ordered from January
		// to December.
		DateFormatSymbols dfs = new DateFormatSymbols(loc);
		// MONTHS keeps whatever getMonths() returns, including a possible empty 13th entry. Code
		// that loops over MONTHS.length can therefore meet one blank name, unlike TIMEFRAMES.
		MONTHS = dfs.getMonths();
		
		// j is a single write cursor shared by the three filling steps, so each block continues
		// where the previous one stopped. It reaches 12 after the months and 16 after the
		// quarters.
		int j = 0;
		// getMonths() kann einen 13. (leeren) Monat liefern, daher fest 12
		TIMEFRAMES = new String[12 + QUARTERS.length + 1];
		// The months fill indices 0 to 11 in calendar order, so TIMEFRAMES[0] is the locale's name
		// for January and TIMEFRAMES[11] is its name for December.
		for (int i=0; i<12; i++)
			TIMEFRAMES[j++] = MONTHS[i];
		// The quarters follow at indices 12 to 15. For example, TIMEFRAMES[13] is "2. Quartal", so
		// an index k in this range stands for quarter k - 11.
		for (int i=0; i<QUARTERS.length; i++)
			TIMEFRAMES[j++] = QUARTERS[i];
		// j is 16 here, the last slot of the 17-element array, so there is no post-increment and
		// no room is left over. Adding a quarter or a month would require a matching change to the
		// array size.
		TIMEFRAMES[j] = YEAR;
	}
	
	/**
	 * Die Bezeichnungen der Spalten für verschiedene Tabellen
	 */
	public static final String[] COLUMNS_MAIN = {
		"Nr.", "Datum", "Konto", "Beleg-ID", "Beschreibung", "Netto", "Brutto", "USt", "Steuersatz"
	};
	/**
	 * Each header array lists its column titles in display order. final fixes only the array
	 * reference, not its elements, so all users share one array whose entries can still be
	 * overwritten.
	 */
	public static final String[] COLUMNS_PAYMENT = {
		"Konto", "Beschreibung", "Netto", "Brutto", "USt", "Steuersatz"
	};
	/**
	 * A shorter variant of the payment columns. It has no description column and uses the
	 * abbreviation "USt-Satz" instead of "Steuersatz".
	 */
	public static final String[] COLUMNS_PAYMENT_MINITABLE = {
		"Konto", "Netto", "Brutto", "USt", "USt-Satz"
	};
	/**
	 * Four account columns: number, name, type and a visibility flag.
	 */
	public static final String[] COLUMNS_ACCOUNT = {
		"Nummer", "Bezeichnung", "Typ", "Sichtbar"
	};
	/**
	 * Three depreciation columns: the year, then the percentage of the amount and the percentage
	 * of the tax assigned to that year.
	 */
	public static final String[] COLUMNS_DEPRECIATION = {
		"Jahr", "% des Betrags", "% der USt"
	};
	
	/**
	 * Strings zum Thema "inkl./excl. USt".
	 */
	public static final String[] INCLUDING_EXCLUDING_TAX = {
		"Betrag incl. USt", "Betrag ohne USt", "nur USt"
	};

	/**
	 * Strings zum Thema "Abziehbarkeit bei Privatanteil".
	 */
	public static final String[] STEUER_PRIVATANTEIL = {
		"voll abziehbar", "anteilig abziehbar", "nicht abziehbar"}; 

	/**
	 * Das Währungszeichen.
	 */
	public static final String currency = "\u20ac";
	
	// Beschreibung des Dateityps der Datendateien
	public static final String globalFileTypeDescription = "Java-E\u00dcR-Dateien";
	
	// Kontentypen
	public static final String accountTypeIncome = "Einnahmen";
	/**
	 * These Strings are compile-time constants, so javac copies their values into every class that
	 * reads them. After a text here is changed, those classes must be recompiled as well, or they
	 * keep showing the old wording.
	 */
	public static final String accountTypeSpending = "Ausgaben";
	/**
	 * Together with the two texts above, this names one of the three account types.
	 */
	public static final String accountTypeTax = "Steuer";
	
	// Labels für verschiedene Dialoge
	public static final String labelReceipt = "Belegdaten";
	/**
	 * The dialog labels carry no trailing colon. Any separator has to be added where they are
	 * displayed.
	 */
	public static final String labelDate = "Datum";
	public static final String labelReceiptId = "Beleg-ID";
	public static final String labelAccount = "Konto";
	public static final String labelAccountNumber = "Nummer";
	public static final String labelAccountType = "Typ";
	public static final String labelDescription = "Beschreibung";
	public static final String labelAmount = "Betrag";
	public static final String labelPercentage = "Prozentsatz";
	/**
	 * Has the same text as labelInfoTaxAmount below, but is a separate constant, so each can be
	 * reworded on its own.
	 */
	public static final String labelTax = "USt";
	/**
	 * Named in German, unlike its neighbours, and paired with nichtAbziehbarLabel further down.
	 */
	public static final String abziehbarLabel = "Abziehbar";
	
	/**
	 * The info labels give the running receipt number and the gross, net and tax amounts, using
	 * the short accounting terms Brutto, Netto and USt.
	 */
	public static final String labelInfoReceiptNo = "lfd. Nummer";
	public static final String labelInfoAmountIncludingTax = "Brutto";
	public static final String labelInfoAmountExcludingTax = "Netto";
	public static final String labelInfoTaxAmount = "USt";
	
	public static final String labelAllAccounts = "Alle Konten";
	public static final String labelSettingsCreateBackupFiles = "Sicherungsdateien anlegen";
	public static final String labelSettingsLookForUpdates = "Im Internet nach Updates suchen";
	/**
	 * This label and the next end in a colon and a space, so a number placed directly after them
	 * reads as "...Dateien: 5" without further spacing.
	 */
	public static final String labelSettingsNumLastFiles = "L\u00e4nge der Liste zuletzt ge\u00f6ffneter Dateien: ";
	public static final String labelSettingsNumReceiptDescriptions = "L\u00e4nge der Liste der Belegbeschreibungen: ";
	public static final String labelPluginTitle = "Plugin-Titel";
	public static final String labelPluginContents = "Plugin-Inhalt";
	public static final String labelPluginUnnamed = "Unbenanntes Plugin";
	/**
	 * The sentence is split in two around a number. Part one ends in a space, but part two starts
	 * without one. With 5 years, the pieces give "Abschreibung über 5" followed by "Jahre", so the
	 * gap before "Jahre" must come from the caller or the layout.
	 */
	public static final String labelDepreciationYears1 = "Abschreibung \u00fcber ";
	public static final String labelDepreciationYears2 = "Jahre";
	
	// Tooltips für verschiedene Dialoge
	public static final String tooltipInputId = "Ein Identifikationsmerkmal dieses Belegs, z.B. die Rechnungsnummer (optional)";
	/**
	 * Tooltip texts are full sentences, longer than the labels they explain.
	 */
	public static final String tooltipInputAccount = "Das Konto, auf das der Beleg gebucht werden soll";
	public static final String tooltipInputAmount = "Der Betrag, der ausgegeben oder eingenommen wurde";
	public static final String tooltipIncludingExcludingTax = "Ist im eingegebenen Betrag die Umsatzsteuer enthalten oder nicht?";
	public static final String tooltipInputTax = "Der Umsatzsteuersatz f\u00fcr diesen Beleg";
	public static final String tooltipInputDesc = "Der Verwendungszweck dieses Belegs";
	/**
	 * Declared among the tooltips, yet it is a short label, the counterpart of abziehbarLabel.
	 */
	public static final String nichtAbziehbarLabel = "Nicht abziehbarer Anteil";
	
	// Überschrift für Informationen
	public static final String labelInformation = "Information";
	
	// Dialogbeschriftungen
	public static final String buttonSaveNext = "Speichern + weiterer Beleg";
	/**
	 * The two save buttons differ in what follows saving: either another receipt is entered, or
	 * the dialog closes.
	 */
	public static final String buttonSaveDone = "Speichern + schlie\u00dfen";
	public static final String buttonCancel = "Abbrechen";
	public static final String buttonStartupNewProject = "Eine neue E\u00dcR beginnen";
	public static final String buttonStartupOpenProject = "Eine E\u00dcR-Datei \u00f6ffnen";
	public static final String buttonNew = "Neu...";
	public static final String buttonAdd = "Hinzuf\u00fcgen...";
	public static final String buttonEdit = "Bearbeiten...";
	public static final String buttonRemove = "L\u00f6schen";
	public static final String buttonMoveUp = "Nach oben";
	public static final String buttonMoveDown = "Nach unten";
	public static final String buttonApply = "\u00dcbernehmen";
	public static final String buttonImport = "Importieren...";
	/**
	 * Ends with a newline character, so any text appended to it, such as a file name, follows a
	 * line break within the string.
	 */
	public static final String buttonLastOpenFile = "Zuletzt bearbeitete Datei:\n";
	public static final String buttonOk = "OK";
	public static final String buttonUseDesktopBrowser = "Den Standardbrowser dieses Systems verwenden";
	public static final String buttonUseOtherBrowser = "Einen anderen Browser verwenden";
	public static final String buttonAddPayment = "Diesen Betrag zum Beleg hinzuf\u00fcgen";
	
	// Fensterüberschriften
	public static final String titleReceiptCreationError = "Fehler beim Speichern des Belegs";
	public static final String titleMainWindow = "Einnahmen-\u00dcberschu\u00df-Rechnung";
	public static final String titleReceiptDialog = "Belegeingabe";
	public static final String titleTimeSelectionDialog = "Zeitraum";
	public static final String titleAccountSelectionDialog = "Konto";
	public static final String titleTimeAndAccount = "Zeitraum und Konto ausw\u00e4hlen";
	public static final String titleEditReceipt = "Beleg bearbeiten";
	
	/**
	 * Validation messages end with an exclamation mark and have no title of their own. They pair
	 * with a window title from this class.
	 */
	public static final String msgInvalidAmount = "Ung\u00fcltige Betragseingabe!";
	public static final String msgInvalidDescription = "Belegbeschreibung fehlt!";
	public static final String msgInvalidDate = "Ung\u00fcltiges Datum!";
	public static final String msgPaymentsListEmpty = "Es sind keine Betr\u00e4ge in der Liste enthalten!";
	
	// Menüpunkte
	public static final String menuFile = "Daten";
	/**
	 * Menu entries ending in "..." differ from those without, such as Speichern, only in their
	 * text. This class gives the dots no behaviour.
	 */
	public static final String menuFileOpen = "\u00d6ffnen...";
	public static final String menuFileSave = "Speichern";
	public static final String menuFileSaveAs = "Speichern unter...";
	public static final String menuLastFiles = "Zuletzt ge\u00f6ffnete Dateien";
	
	public static final String menuReceipt = "Belege";
	public static final String menuReceiptInput = "Eingeben...";
	
	public static final String menuCalc = "Auswertung";
	public static final String menuCalcTax = "Umsatzsteuer...";
	public static final String menuCalcAccountSums = "Saldenliste...";
	public static final String menuReceiptList = "Buchungsjournal...";
	
	public static final String menuSettings = "Einstellungen";
	public static final String menuSettingsGeneralData = "Stammdaten...";
	public static final String menuSettingsTax = "Steuers\u00e4tze...";
	public static final String menuSettingsAccounts = "Kontenrahmen...";
	public static final String menuSettingsProgram = "Programmeinstellungen...";
	public static final String menuSettingsPlugins = "Plugin-Einstellungen...";
	public static final String menuHelp = "Info";
	/**
	 * Shares its wording with titleAbout, but kept separate, so the menu entry and the window
	 * title can change independently.
	 */
	public static final String menuAbout = "\u00dcber Jes...";
	
	/**
	 * Context-menu texts for single receipts and payments. The undelete entry implies that a
	 * deleted receipt can still be shown and restored.
	 */
	public static final String menuPopupEditReceipt = "Beleg bearbeiten";
	public static final String menuPopupDeleteReceipt = "Beleg l\u00f6schen";
	public static final String menuPopupUndeleteReceipt = "Gel\u00f6schten Beleg wiederherstellen";
	public static final String menuPopupEditPayment = "Betrag bearbeiten";
	public static final String menuPopupDeletePayment = "Betrag l\u00f6schen";
	
	// Beschriftungen auf dem Stammdaten-Reiterblatt
	public static final String labelName = "Name:";
	/**
	 * Labels for the general data tab end in a colon. The two labels for business year and
	 * currency below do not.
	 */
	public static final String labelCompany = "T\u00e4tigkeit:";
	public static final String labelAddress = "Adresse:";
	public static final String labelTaxId = "Steuernummer:";
	public static final String labelBusinessYear = "Gesch\u00e4ftsjahr";
	public static final String labelCurrency = "W\u00e4hrung";
	public static final String labelNoVAT = "Umsatzsteuerlicher Kleinunternehmer (\u00a719 UStG)";
	
	// Reiterbeschriftungen
	public static final String titleStammdatenGeneral = "Allgemeine Angaben";
	/**
	 * Tab titles for the general data dialog: general details, sales tax and chart of accounts.
	 */
	public static final String titleStammdatenTax = "Umsatzsteuer";
	public static final String titleStammdatenAccounts = "Kontenrahmen";
	
	public static final String titleNewTax = "Neuer Steuersatz";
	public static final String titleNewAccount = "Neues Konto";
	public static final String titleStartup = "Programmstart";
	public static final String titleProgramClosing = "Programm beenden";
	public static final String titleDialogClosing = "Dialogfenster schlie\u00dfen";
	public static final String titleNewProject = "Neues E\u00dcR-Projekt einrichten";
	/**
	 * titleInformation and labelInformation both hold "Information", but are separate constants.
	 */
	public static final String titleErrorMessage = "Fehler";
	public static final String titleOverwriteMessage = "Dateiinhalt \u00fcberschreiben";
	public static final String titleApplyTaxList = "Steuersatz-Liste \u00fcbernehmen";
	public static final String titleApplyAccountList = "Kontenrahmen \u00fcbernehmen";
	/**
	 * Pairs with messageReceiptEditorNotFound, the message shown under this title.
	 */
	public static final String titleReceiptEditorNotFound = "Dialog nicht gefunden";
	public static final String titleSettingsGeneral = "Allgemeine Einstellungen";
	public static final String titleSettingsBrowser = "Browser-Einstellungen";
	public static final String titleProgramSettings = "Programmeinstellungen";
	public static final String titleSettingsPlugins = "Plugin-Einstellungen";
	public static final String titleUpdateFound = "Update-Information";
	public static final String titlePluginWarning = "Plugin-Warnung";
	public static final String titleAbout = "\u00dcber Jes";
	public static final String titleInformation = "Information";

	// Labels für die Belegreiter
	public static final String titleGeneralReceiptData = "Allgemein";
	public static final String titlePayments = "Betr\u00e4ge";
	public static final String titleEditPayments = "Betr\u00e4ge eingeben/bearbeiten";
	public static final String titleDepreciationStrategy = "Abschreibungsplan";
	
	// Meldungen
	public static final String messageFileNotFound = "Eine Datei mit dem angegebenen Namen existiert nicht!";
	/**
	 * Multi-line messages use \n for line breaks. Since every part is a literal, the + joins them
	 * at compile time into one constant String.
	 */
	public static final String messageFileExists = "Eine Datei mit diesem Namen existiert bereits.\n" +
			"Wenn Sie fortfahren, geht der bisherige Inhalt der Datei verloren\n" +
			"und wird durch die aktuellen Programmdaten ersetzt.\n" +
			"Wollen Sie mit dem Speichern fortfahren?";
	/**
	 * The general read and write errors are followed by more specific read errors, one for each
	 * part of a data file: general data, accounts, tax rates and receipts.
	 */
	public static final String messageReadError = "Beim Einlesen der Daten ist ein Fehler aufgetreten!";
	public static final String messageWriteError = "Beim Speichern der Daten ist ein Fehler aufgetreten!";
	public static final String messageGeneralDataReadError = "Die Stammdaten konnten nicht vollst\u00e4ndig aus der Datei gelesen werden!";
	public static final String messageAccountListReadError = "Die Kontenliste konnte nicht vollst\u00e4ndig aus der Datei gelesen werden!";
	public static final String messageTaxListReadError = "Die Liste der Steuers\u00e4tze konnte nicht vollst\u00e4ndig aus der Datei gelesen werden!";
	public static final String messageReceiptsListReadError = "Die Belegdaten konnten nicht vollst\u00e4ndig aus der Datei gelesen werden!";
	/**
	 * Phrased as a yes/no question, as are the other confirmation texts below.
	 */
	public static final String messageDataChangedAtEnd = "Der Datenbestand wurde ver\u00e4ndert. Sollen die Daten gespeichert werden?";
	public static final String messageDialogInputNotSaved = 
			"Ihre Eingaben in diesem Dialog wurden noch nicht gespeichert.\n" +
			"Wollen Sie das Fenster wirklich schlie\u00dfen?";
	/**
	 * This text and the next warn that taking over a predefined list deletes the current entries.
	 * They pair with titleApplyTaxList and titleApplyAccountList.
	 */
	public static final String messageApplyTaxList = 
			"Wenn Sie die gew\u00e4hlte Liste von Steuers\u00e4tzen \u00fcbernehmen,\n" +
			"werden die bisher in der Liste enthaltenen Steuers\u00e4tze gel\u00f6scht.\n" +
			"Wollen Sie wirklich fortfahren?";
	public static final String messageApplyAccountList =
			"Wenn Sie den gew\u00e4hlten Kontenrahmen \u00fcbernehmen,\n" +
			"werden die bisher in der Liste enthaltenen Konten gel\u00f6scht.\n" +
			"Wollen Sie wirklich fortfahren?";
	public static final String messageReceiptEditorNotFound =
			"Der Dialog zum Bearbeiten dieses Belegtyps konnte nicht gefunden werden.";
	/**
	 * The message refers to the settings dialog by name, so it must match titleProgramSettings if
	 * that title changes.
	 */
	public static final String messageBrowserError =
			"Der Webbrowser konnte nicht gestartet werden.\n" +
			"Bitte pr\u00fcfen Sie die Browser-Einstellungen im\n" +
			"Dialog \"Programmeinstellungen\".";
	public static final String messageTempFileProblem =
			"Es gab Schwierigkeiten beim Erzeugen einer tempor\u00e4ren\n" +
			"Datei. Vielleicht ist die Festplatte voll?";
	/**
	 * The pair "\n\n", split across two literals, leaves an empty line between the two paragraphs
	 * of the message.
	 */
	public static final String messageUpdateFound =
			"Das Programm ist in einer neueren Version verf\u00fcgbar. \u00d6ffnen\n" +
			"Sie http://www.projekt-seite.example/, um ein Update herunterzuladen.\n" +
			"\nDie automatische Update-Pr\u00fcfung und diese Meldung\n" +
			"k\u00f6nnen Sie in den Programmeinstellungen abschalten.";
	/**
	 * A general progress text, followed by three texts for single processing steps.
	 */
	public static final String messagePluginProcessing = "Pluginverarbeitung l\u00e4uft...";
	public static final String messagePluginCreatingPods = "Erzeugen der Berechnungseinheiten...";
	public static final String messagePluginProcessingReceipts = "Bearbeiten der Belege...";
	public static final String messagePluginSettingValues = "Ergebnisse eintragen...";
	/**
	 * Ends in "\n" after the colon, so a list of unused accounts appended to it starts on a new
	 * line.
	 */
	public static final String messagePluginHasNotTouchedAllAccounts =
			"Dieses Plugin hat nicht alle Konten ber\u00fccksichtigt, in denen Belege gebucht sind.\n" +
			"Folgende Konten wurden nicht benutzt:\n";
	
	// Beschriftungen für das HTML-Reporting
	public static final String htmlTitleCalcTax = "Umsatzsteuervoranmeldung";
	public static final String htmlTitleReceiptList = "Buchungsjournal";
	public static final String htmlTitleAccountSums = "Saldenliste";
	
	public static final String htmlTextTaxVat = "Umsatzsteuer";
	public static final String htmlTextTaxPaidVat = "Vorsteuer";
	public static final String htmlTextName = "Name:";
	public static final String htmlTextAddress = "Adresse:";
	public static final String htmlTextCompany = "T\u00e4tigkeit:";
	public static final String htmlTextTaxId = "Steuernummer:";
	public static final String htmlTextAccountNumber = "Nr.";
	public static final String htmlTextAccountDesc = "Bezeichnung";
	public static final String htmlTextAccountSum = "Saldo";
	/**
	 * This text and the next end in ": " so that a date or a count can be concatenated directly
	 * after them.
	 */
	public static final String htmlTextCalcDate = "Berechnet am: ";
	public static final String htmlTextCalcNumReceipts = "Anzahl Belege: ";
	public static final String htmlTextLinkToCsv = "Diese Daten als CSV-Datei speichern";
	/**
	 * The trailing space separates the text from the account that is appended to it.
	 */
	public static final String htmlTextAccountFilter = "Belege f\u00fcr Konto ";
	public static final String htmlTextSumPayments = "Umsatz gesamt";
	public static final String htmlTextSumTax = "Steuer gesamt";
	public static final String htmlTextPayments = "Umsatz";
	public static final String htmlTextTax = "Steuer";
	/**
	 * The closing line of the sales-tax report, after the total turnover and tax lines above.
	 */
	public static final String htmlTextRemainingTax = "Verbleibende Umsatzsteuer";
	
	/**
	 * The information texts are HTML fragments: umlauts and ß are written as entities such as
	 * &uuml;, and line breaks need tags, since a \n inside HTML renders as a space. They must be
	 * shown by a component that renders HTML, otherwise the tags and entity names appear as they
	 * are.
	 */
	public static final String informationStartupOverview =
			"<h2>Jes - Die Java-E&Uuml;R</h2>" +
			"<p>Willkommen bei <b>Jes</b>!</p>" +
			"<p>Dieser Assistent wird Sie durch die Schritte f&uuml;hren, die zur Einrichtung eines neuen " +
			"E&Uuml;R-Projekts notwendig sind.</p>" +
			"<p>Keine Angst, es ist ganz einfach...</p>";
	/**
	 * As in the other information texts, entities are written &uuml; and capital umlauts &Uuml;.
	 * The case of the entity name sets the case of the letter.
	 */
	public static final String informationGeneralData =
			"<h2>Stammdaten eingeben</h2>" +
			"<p>Geben Sie an dieser Stelle die Stammdaten &uuml;ber Person und T&auml;tigkeit ein. Au&szlig;erdem wird hier " +
			"die W&auml;hrung festgelegt.</p>" +
			"<p>Alle Felder m&uuml;ssen ausgef&uuml;llt werden. Diese Daten k&ouml;nnen sp&auml;ter noch bearbeitet werden.";
	/**
	 * Rates and lists named in this text are only prose. Nothing in this class derives them or
	 * reads them back.
	 */
	public static final String informationTaxList =
			"<h2>Steuers&auml;tze ausw&auml;hlen</h2>" +
			"<p>Hier legen Sie die Umsatzsteuers&auml;tze fest, die sp&auml;ter bei der Belegeingabe verwendet werden, um die " +
			"Umsatzsteuer zu berechnen. Sie k&ouml;nnen in der Liste im oberen Bereich eine Liste, die f&uuml;r Ihre Situation " +
			"passend ist, ausw&auml;hlen und &uuml;bernehmen. Zur Verf&uuml;gung stehen z.B.:</p>" +
			"<ul><li>Allgemeine Steuers&auml;tze f&uuml;r Deutschland (19%, 7%, 0%)</li>" +
			"<li>Steuers&auml;tze f&uuml;r umsatzsteuerliche Kleinunternehmer (0%)</li></ul>" +
			"<p>Mindestens ein Steuersatz mu&szlig; vorhanden sein. Steuers&auml;tze k&ouml;nnen sp&auml;ter " +
			"noch ge&auml;ndert und erg&auml;nzt werden.";
	/**
	 * One word in this text writes ä as a Java escape instead of an HTML entity. Both produce the
	 * same visible character, because the escape already becomes that character in the String.
	 */
	public static final String informationAccountList =
			"<h2>Buchungskonten</h2>" +
			"<p>Hier sehen Sie alle Konten, denen sp&auml;ter Einnahmen und Ausgaben zugeordnet werden. Je nach Anwendungszweck " +
			"k&ouml;nnen unterschiedliche Kontenlisten sinnvoll sein. In einfachen F&auml;llen gen&uuml;gt der einfache " +
			"Kontenrahmen, der schon in OOo E&Uuml;R vorhanden war.</p>" +
			"<p>Bei Bedarf k&ouml;nnen Sie die Bezeichnungen der Konten ver&auml;ndern oder Konten hinzuf&uuml;gen. " +
			"Au&szlig;erdem k&ouml;nnen Sie einzelne Konten unsichtbar schalten, so da&szlig; sie sp&auml;ter nicht " +
			"in der Kontenauswahlliste erscheinen.</p>" +
			"<p>Wenn Sie Konten hinzuf&uuml;gen wollen, beachten Sie bitte die Struktur des jeweiligen Kontenrahmens. Der " +
			"einfache Kontenrahmen besteht z.B. zumeist aus 10er- und 5er-Gruppen, die bei der Auswertung zusammengefa&szlig;t " +
			"werden. Zum Beispiel ergeben die Konten 100 bis 109 den Posten <i>&Uuml;brige Betriebsausgaben</i>.</p>" +
			"<p>Konten k&ouml;nnen sp\u00e4ter ge&auml;ndert werden, sofern sie noch nicht f&uuml;r Buchungen verwendet " +
			"wurden. Bezeichnung und Sichtbarkeit k&ouml;nnen immer ge&auml;ndert werden.</p>";
	/**
	 * This text states that at least one plugin should be added, but the choice can be put off.
	 * Only the EÜR calculation needs one.
	 */
	public static final String informationPluginList =
			"<h2>Plugins</h2>" +
			"<p>Mit Plugins wird in <b>Jes</b> die Berechnung der Einnahmen-&Uuml;berschu&szlig;-Rechnung realisiert. " +
			"Sie sollten hier mindestens ein Plugin hinzuf&uuml;gen - und zwar abh&auml;ngig vom gew&auml;hlten Kontenrahmen " +
			"und den gew&auml;hlten Steuers&auml;tzen. (Siehe Liste im oberen Bereich.)</p>" +
			"<p>Technisch gesehen ist ein <b>Jes</b>-Plugin ein HTML-Dokument mit eingebetteten Berechnungs-Anweisungen. " +
			"Nach kurzer Einarbeitung k&ouml;nnen Sie auch eigene Plugins entwerfen oder existierende Plugins an eigene " +
			"Bed&uuml;rfnisse (z.B. neue Konten) anpassen.</p>" +
			"<p>Sie m&uuml;ssen jetzt noch kein Plugin ausw&auml;hlen, k&ouml;nnen dann aber noch keine E&Uuml;R berechnen. " +
			"Die Auswahl eines Plugins kann jederzeit im Programm nachgeholt werden.</p>";
	/**
	 * The about text centres its header with align attributes and uses inline CSS for the rule
	 * margins and the side padding of the library list. How much of this shows depends on the HTML
	 * support of the component that renders it.
	 */
	public static final String informationAboutJes = 
			"<h2 align=\"center\">Jes - Die Java-E&Uuml;R</h2>" +
			"<h4 align=\"center\">Version 0.00.5</h4>" +
			"<p align=\"center\">&copy; 2010 Max Beispiel, Musterstadt<br>" +
			"http://www.projekt-seite.example/</p>" +
			"<hr style=\"margin-top:15px;margin-bottom:15px;\">" +
			"<div style=\"padding-left:20px;padding-right:20px;\">" +
			"<p><b>Jes - Die Java-E&Uuml;R</b> benutzt folgende Bibliotheken:</p>" +
			"<ul><li><b>JCalendar</b> von Kai Toedter, LGPL-Lizenz, http://www.toedter.com/en/jcalendar/</li>" +
			"<li><b>RSyntaxTextArea</b> von Fifesoft, LGPL-Lizenz, http://fifesoft.com/rsyntaxtextarea/</li>" +
			"<li><b>Icon Kspread</b> aus den Crystal Clear Icons, LGPL-Lizenz</li></ul>"+
			"<p>Vielen Dank an alle, die zu diesem Projekt beigetragen haben!</p></div>";
	
}
