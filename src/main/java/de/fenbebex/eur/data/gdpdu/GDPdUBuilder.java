/*
 * Builds a data export for a business year: three semicolon-separated CSV tables (receipts,
 * booking accounts, tax accounts of one type), the DTD text and an XML index that describes those
 * tables. The CSV getters read accounts and the business year from the shared DataCenter and the
 * receipts from the list given to the constructor. getIndex writes the index through a chain of
 * private writers: the data supplier, then one Table element per CSV, each with header, validity
 * range, number symbols and column list. The column names and order declared in the index must
 * match the column order the CSV getters produce, and the caller passes in the file names under
 * which each CSV is stored.
 */
package de.fenbebex.eur.data.gdpdu;

import de.fenbebex.csvtools.CsvTable;
import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.AccountListFilter;
import de.fenbebex.eur.accounts.AccountListFilterTaxAccountsByType;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.eur.receipt.ReceiptSliceInfo;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.SplitReceipt;
import de.fenbebex.eur.receipt.formatter.ConstantReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.LambdaReceiptFormatter;
import de.fenbebex.eur.receipt.formatter.PaymentNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptBookingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptContentsFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptElementFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxIncomingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxOutgoingAccountNumberFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTaxPercentFormatter;
import de.fenbebex.eur.receipt.formatter.ReceiptTextFormatter;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountExcludingTaxFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountIncludingTaxFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountTaxIncomingFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentAmountTaxOutgoingFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentBookingAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentDescriptionFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentIncomingTaxAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.PaymentOutgoingTaxAccountNumberFormatter;
import de.fenbebex.eur.receipt.payment.formatter.SplitReceiptPaymentFormatter;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;
import de.fenbebex.xmltools.XmlTools;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class GDPdUBuilder {
	/**
	 * Column names shared by the EUR table and the account tables; foreign keys match columns by
	 * these names, so the same constant must be used on both sides.
	 */
	private static final String COL_TAX_PERCENT = "Prozentsatz";
	private static final String COL_ACCOUNT_NAME = "Bezeichnung";
	private static final String COL_DELETED = "Gelöscht";
	private static final String COL_PAID = "Bezahlt";
	private static final String COL_RECEIPT_TAX_PERCENT = "Prozentsatz Umsatzsteuer";
	private static final String COL_TAX_ACCOUNT_OUTGOING = "Vorsteuerkontonummer";
	private static final String COL_TAX_AMOUNT_OUTGOING = "Vorsteuerbetrag";
	private static final String COL_TAX_ACCOUNT_INCOMING = "Umsatzsteuerkontonummer";
	private static final String COL_TAX_AMOUNT_INCOMING = "Umsatzsteuerbetrag";
	private static final String COL_AMOUNT_INCL_TAX = "Betrag mit Umsatzsteuer";
	private static final String COL_AMOUNT_EXCL_TAX = "Betrag ohne Umsatzsteuer";
	private static final String COL_RECEIPT_DESCRIPTION = "Beschreibung";
	private static final String COL_RECEIPT_ID = "Rechnungsnummer";
	private static final String COL_BOOKING_ACCOUNT = "Buchungskonto";
	private static final String COL_DATE = "Datum";
	private static final String COL_PAYMENT_NUMBER = "Betragsnummer";
	private static final String COL_RECEIPT_NUMBER = "Belegnummer";
	
	/**
	 * Element names of the index document, written by the private writers below.
	 */
	private static final String TAG_DATA_SET ="DataSet";
	private static final String TAG_VERSION = "Version";
	private static final String TAG_MEDIA = "Media";
	private static final String TAG_TABLE = "Table";
	private static final String TAG_TEXT_ENCAPSULATOR = "TextEncapsulator";
	private static final String TAG_RECORD_DELIMITER = "RecordDelimiter";
	private static final String TAG_DIGIT_GROUPING_SYMBOL = "DigitGroupingSymbol";
	private static final String TAG_DECIMAL_SYMBOL = "DecimalSymbol";
	private static final String TAG_VARIABLE_LENGTH = "VariableLength";
	private static final String TAG_UTF8 = "UTF8";
	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_URL = "URL";
	private static final String TAG_FORMAT = "Format";
	private static final String TAG_TO = "To";
	private static final String TAG_FROM = "From";
	private static final String TAG_RANGE = "Range";
	private static final String TAG_VALIDITY = "Validity";
	private static final String TAG_DATA_SUPPLIER = "DataSupplier";
	private static final String TAG_LOCATION = "Location";
	private static final String TAG_COMMENT = "Comment";
	private static final String TAG_REFERENCES = "References";
	private static final String TAG_NAME = "Name";
	private static final String TAG_FOREIGN_KEY = "ForeignKey";
	
	
	/**
	 * Human-readable table descriptions, written into each table's Description element.
	 */
	private static final String TABLE_BOOKING_ACCOUNTS_DESCRIPTION = "Liste der Buchungskonten";
	private static final String TABLE_RECEIPTS_DESCRIPTION = "Buchungsdaten in Einzelbeträge aufgeteilt";
	private static final String TABLE_TAX_ACCOUNTS_OUTGOING_DESGRIPTION = "Liste der Konten für Vorsteuer";
	private static final String TABLE_TAX_ACCOUNTS_INCOMING_DESCRIPTION = "Liste der Konten für Umsatzsteuer";
	

	/**
	 * Table names, used both as a table's Name element and as the target of ForeignKey References,
	 * so the two must stay equal.
	 */
	private static final String TABLENAME_RECEIPTS = "EUR";
	private static final String TABLENAME_TAX_ACCOUNTS_OUTGOING = "Vorsteuerkonten";
	private static final String TABLENAME_TAX_ACCOUNTS_INCOMING = "Umsatzsteuerkonten";
	private static final String TABLENAME_BOOKING_ACCOUNTS = "Buchungskonten";
	
	private static final String VERSION = "1.0";
	private static final String MEDIUM_NAME = "Medium 1";

	private static final String COMMENT_TEXT = "Datenträgerüberlassung nach GDPdU";

	/**
	 * Column data types as written inside a column element; each constant writes its own XML form.
	 */
	private enum DataType {
		NUMERIC("Numeric") {
			@Override
			public void writeXmlElement(final XMLStreamWriter writer) throws XMLStreamException {
				writer.writeEmptyElement(tag);
			}
		},
		ALPHANUMERIC("AlphaNumeric") {
			@Override
			public void writeXmlElement(final XMLStreamWriter writer) throws XMLStreamException {
				writer.writeEmptyElement(tag);
			}
		},
		/**
		 * A date column also declares its format, upper-cased from the ISO date pattern.
		 */
		DATE("Date") {
			@Override
			public void writeXmlElement(final XMLStreamWriter writer) throws XMLStreamException {
				writer.writeStartElement(tag);
				XmlTools.writeXmlElement(writer, TAG_FORMAT, Date.DateFormat.ISO.getFormatString().toUpperCase());
				writer.writeEndElement();
			}
		};
		
		/**
		 * Not private, so the constant bodies, which are subclasses of the enum, can read it by
		 * its simple name.
		 */
		final String tag;

		private DataType(final String tag) {
			this.tag = tag;
		}
		
		public abstract void writeXmlElement(final XMLStreamWriter writer) throws XMLStreamException;
		
		@Override
		public String toString() {
			return tag;
		}
	}
	
	/**
	 * Column kinds; the tag becomes the element name that wraps a column's Name and data type.
	 */
	private enum ColumnType {
		VARIABLE_COLUMN("VariableColumn"),
		VARIABLE_PRIMARY_KEY("VariablePrimaryKey");
		
		private final String tag;
		private ColumnType(final String tag) {
			this.tag = tag;
		}
		
		@Override
		public String toString() {
			return tag;
		}
	}

	/**
	 * Format for the Validity range dates; writeValidity also writes its upper-cased pattern so
	 * the declared format matches the values.
	 */
	private static final Date.DateFormat DATE_FORMAT = Date.DateFormat.ISO_SHORT;
	private static final String DTD_RESSOURCE_2002 = "de/fenbebex/eur/data/gdpdu/gdpdu-01-08-2002.dtd";
	
	/**
	 * Classpath path of the DTD; getDTD reads it and getDTDName derives the file name referenced
	 * in the DOCTYPE.
	 */
	static final String DTD_RESSOURCE = DTD_RESSOURCE_2002;
	
	private final DataCenter dataCenter;
	/**
	 * Held by reference: getReceiptsCSV sorts this list in place, which also reorders the caller's
	 * list.
	 */
	private final List<AbstractReceipt> receipts;
	
	public GDPdUBuilder(final DataCenter dataCenter, final List<AbstractReceipt> receipts) {
		this.dataCenter = dataCenter;
		this.receipts = receipts;
	}
	
	/**
	 * Writes one row per booking account, column 0 the account number and column 1 its name, in
	 * the order the account list iterates; the index declares these two columns for this table.
	 */
	public CharSequence getBookingAccountsCSV() {
		final AccountList<BookingAccount> bookingAccountList = dataCenter.getBookingAccountList();
		final CsvTable csvTable = new CsvTable();
		csvTable.setSeparator(";");
		csvTable.setPostfix("\"");
		csvTable.setPrefix("\"");
		csvTable.setLineDelimiter("\r\n");
		// Row counter, advanced once per account so rows are contiguous from 0.
		int y = 0;
		for(BookingAccount account: bookingAccountList) {
			csvTable.setContents(0, y, String.valueOf(account.getAccountNumber()));
			csvTable.setContents(1, y, account.getAccountName());
			y++;
		}
		return csvTable.toCsvString();
	}
	
	/**
	 * Writes the tax accounts of the given type, one row each, as number, name and percent; these
	 * three columns match the ones declared for both tax account tables in the index.
	 */
	public CharSequence getTaxAccountsCSV(final TaxAccount.AccountType accountType) {
		final AccountListFilter filter = new AccountListFilterTaxAccountsByType(accountType, false);
		final AccountList<TaxAccount> taxAccountList = dataCenter.getTaxAccountList().getFilteredList(filter);
		final CsvTable csvTable = new CsvTable();
		csvTable.setSeparator(";");
		csvTable.setPostfix("\"");
		csvTable.setPrefix("\"");
		csvTable.setLineDelimiter("\r\n");
		int y = 0;
		for(TaxAccount account: taxAccountList) {
			csvTable.setContents(0, y, String.valueOf(account.getAccountNumber()));
			csvTable.setContents(1, y, account.getAccountName());
			// toPlainString avoids exponent notation, e.g. a percent of 1.9E+1 is written as 19
			// instead of 1.9E+1, and it always uses '.' as the decimal point.
			csvTable.setContents(2, y, account.getPercent().toPlainString());
			y++;
		}
		return csvTable.toCsvString();
	}
	
	/**
	 * Reads the DTD resource as UTF-8 and returns it; on an IOException the result is null.
	 */
	public CharSequence getDTD() {
		try(final InputStream inputStream = getClass().getClassLoader().
						getResourceAsStream(DTD_RESSOURCE);
				final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
				final BufferedReader reader = new BufferedReader(inputStreamReader)) {
			// Collectors.joining() adds no separator, so the lines are concatenated without line
			// breaks.
			return reader.lines().collect(Collectors.joining());
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns the part after the last '/', e.g. for x/y/z.dtd lastIndexOf gives 3 and the result
	 * is z.dtd; without a '/' it yields the whole path, since -1 + 1 is 0.
	 */
	public String getDTDName() {
		return DTD_RESSOURCE.substring(DTD_RESSOURCE.lastIndexOf('/')+1);
	}
	
	/**
	 * Builds the EUR receipts table, one row per simple receipt and one row per payment of a split
	 * receipt, with 15 columns in the order writeEURTable declares them.
	 */
	public CharSequence getReceiptsCSV() {
		final BusinessYear businessYear = dataCenter.getBusinessYear();
		// Formatters for simple receipts, index equals CSV column; the constant empty string at
		// index 1 fills the payment number column, which only split receipt rows use.
		final ReceiptContentsFormatter RECEIPT_COLUMN_FORMATTER[] = {
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_NUMBER),
				new ConstantReceiptContentsFormatter(""),
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_DATE),
				new ReceiptBookingAccountNumberFormatter(),
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_ID),
				new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_DESCRIPTION),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_EXCLUDING_TAX),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_INCLUDING_TAX),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_INCOMING),
				new ReceiptTaxIncomingAccountNumberFormatter(),
				new ReceiptTextFormatter(businessYear, ReceiptSliceInfo.GET_INFO_RECEIPT_SLICE_TAX_OUTGOING),
				new ReceiptTaxOutgoingAccountNumberFormatter(),
				new ReceiptTaxPercentFormatter("; "),
				new LambdaReceiptFormatter((r) -> r.isPaid() ? "true" : "false"),
				new LambdaReceiptFormatter((r) -> r.isDeleted() ? "true" : "false")
		};
		// Numbers are formatted with the CSV localization; writeEURTable reads the decimal symbol
		// from the same localization, so the two stay consistent.
		final LocalizationManager csvLocalization = LocalizationManagerFactory.getCsvLocalization(dataCenter);
		// Same 15 columns for split receipts, each formatter getting the receipt and a payment
		// index; index 1 writes the payment number instead of an empty value.
		final SplitReceiptPaymentFormatter SPLIT_RECEIPT_COLUMN_FORMATTER[] = {
				new SplitReceiptPaymentFormatter(new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_NUMBER)),
				new PaymentNumberFormatter(csvLocalization),
				new SplitReceiptPaymentFormatter(new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_DATE)),
				new SplitReceiptPaymentFormatter(new PaymentBookingAccountNumberFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new ReceiptElementFormatter(businessYear, ReceiptInfo.GET_INFO_RECEIPT_ID)),
				new SplitReceiptPaymentFormatter(new PaymentDescriptionFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentAmountExcludingTaxFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentAmountIncludingTaxFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentAmountTaxIncomingFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentIncomingTaxAccountNumberFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentAmountTaxOutgoingFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new PaymentOutgoingTaxAccountNumberFormatter(), csvLocalization),
				new SplitReceiptPaymentFormatter(new ReceiptTaxPercentFormatter("; ")),
				new SplitReceiptPaymentFormatter(new LambdaReceiptFormatter((r) -> r.isPaid() ? "true" : "false")),
				new SplitReceiptPaymentFormatter(new LambdaReceiptFormatter((r) -> r.isDeleted() ? "true" : "false")),
		};
		final CsvTable csvTable = new CsvTable();
		csvTable.setSeparator(";");
		csvTable.setPostfix("\"");
		csvTable.setPrefix("\"");
		csvTable.setLineDelimiter("\r\n");
		int row = 0;
		// Sorting by the receipts' natural order fixes the row order of the output; this reorders
		// the shared list itself.
		Collections.sort(receipts);
		for(AbstractReceipt r: receipts) {
			// Receipts of any type other than SimpleReceipt or SplitReceipt add no row.
			if(r instanceof SimpleReceipt) {
				for (int x = 0; x < RECEIPT_COLUMN_FORMATTER.length; x++) {
					final String csvContents = RECEIPT_COLUMN_FORMATTER[x].getFormattedReceiptContentsAsText(csvLocalization, r);
					csvTable.setContents(x, row, csvContents);
				}
				row++;
			} else if(r instanceof SplitReceipt) {
				final SplitReceipt receipt = (SplitReceipt) r;
				// The supplemented payments decide how many rows a split receipt takes, e.g. three
				// payments fill rows row, row+1 and row+2.
				final List<Payment> payments = r.getSupplementedPayments(businessYear);
				for (int i = 0; i < payments.size(); i++) {
					for (int x = 0; x < SPLIT_RECEIPT_COLUMN_FORMATTER.length; x++) {
						// The payment index i, not the row number, selects which payment each
						// formatter reads.
						final String csvContents = SPLIT_RECEIPT_COLUMN_FORMATTER[x].getFormattedContents(receipt, i);
						csvTable.setContents(x, row, csvContents);
					}
					row++;
				}
			}
		}
		return csvTable.toCsvString();
	}
	
	/**
	 * Builds the XML index that ties the four CSV files together; the file names become each
	 * table's URL, so they must be the names the CSVs are saved under.
	 */
	public CharSequence getIndex(final String filenameEUR, 
			final String filenameBookingAccounts,
			final String filenameTaxAccountsIncoming,
			final String filenameTaxAccountsOutgoing) {
		final CharArrayWriter target = new CharArrayWriter(4096);
		final XMLOutputFactory factory = XMLOutputFactory.newInstance();
		try (final AutoclosingXMLStreamWriter writer = new AutoclosingXMLStreamWriter(factory.createXMLStreamWriter(target))) {
			
			// The DOCTYPE refers to the DTD by bare file name, so the DTD file is expected next to
			// the index.
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeDTD("<!DOCTYPE "+TAG_DATA_SET+" SYSTEM \""+getDTDName()+"\">");
			writer.writeStartElement(TAG_DATA_SET);
			XmlTools.writeXmlElement(writer, TAG_VERSION, VERSION);
			
			writeDataSupplier(writer);
			
			writer.writeStartElement(TAG_MEDIA);
			XmlTools.writeXmlElement(writer, TAG_NAME, MEDIUM_NAME);
			
			// The EUR table comes first and its foreign keys name the three account tables written
			// after it.
			writeEURTable(writer, filenameEUR);
			writeBookingAccountsTable(writer, filenameBookingAccounts);
			writeIncomingTaxAccountsTable(writer, filenameTaxAccountsIncoming);
			writeOutgoingTaxAccountsTable(writer, filenameTaxAccountsOutgoing);
			
			// Closes Media, then DataSet, in reverse order of opening.
			writer.writeEndElement();
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (XMLStreamException e) {
			// Any XML stream error yields an empty string rather than a partial document.
			return "";
		}
		return target.toString();
	}
	
	/**
	 * Declares the receipts table: the decimal symbol of the CSV localization, no digit grouping,
	 * quoted text and 15 columns in the exact order of the formatter arrays in getReceiptsCSV.
	 */
	private void writeEURTable(AutoclosingXMLStreamWriter writer, final String filenameEUR) throws XMLStreamException {
		writer.writeStartElement(TAG_TABLE);
		{
			writeTableHeader(writer, filenameEUR, TABLENAME_RECEIPTS, TABLE_RECEIPTS_DESCRIPTION);
			// The decimal symbol is taken from the CSV localization that writes the amounts of the
			// receipts CSV.
			XmlTools.writeXmlElement(writer, TAG_DECIMAL_SYMBOL, LocalizationManagerFactory.getCsvLocalization(dataCenter).getDecimalSeparator().getSeparator());
			// An empty grouping symbol states that amounts carry no thousands separator.
			XmlTools.writeXmlElement(writer, TAG_DIGIT_GROUPING_SYMBOL, "");
			writer.writeStartElement(TAG_VARIABLE_LENGTH);
			{
				XmlTools.writeXmlElement(writer, TAG_TEXT_ENCAPSULATOR, "\"");
				writeColumn(writer, COL_RECEIPT_NUMBER, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_PAYMENT_NUMBER, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_DATE, ColumnType.VARIABLE_COLUMN, DataType.DATE);
				writeColumn(writer, COL_BOOKING_ACCOUNT, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_RECEIPT_ID, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				writeColumn(writer, COL_RECEIPT_DESCRIPTION, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				writeColumn(writer, COL_AMOUNT_EXCL_TAX, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_AMOUNT_INCL_TAX, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_TAX_AMOUNT_INCOMING, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_TAX_ACCOUNT_INCOMING, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_TAX_AMOUNT_OUTGOING, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_TAX_ACCOUNT_OUTGOING, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_RECEIPT_TAX_PERCENT, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
				writeColumn(writer, COL_PAID, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				writeColumn(writer, COL_DELETED, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				// Each foreign key links a column here to the primary key of the same name in the
				// referenced account table.
				writeForeignKey(writer, COL_BOOKING_ACCOUNT, TABLENAME_BOOKING_ACCOUNTS);
				writeForeignKey(writer, COL_TAX_ACCOUNT_INCOMING, TABLENAME_TAX_ACCOUNTS_INCOMING);
				writeForeignKey(writer, COL_TAX_ACCOUNT_OUTGOING, TABLENAME_TAX_ACCOUNTS_OUTGOING);
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * Declares the booking accounts table with the account number as primary key, which the EUR
	 * table's booking account foreign key points to.
	 */
	private void writeBookingAccountsTable(AutoclosingXMLStreamWriter writer, final String filenameBookingAccounts) throws XMLStreamException {
		writer.writeStartElement(TAG_TABLE);
		{
			writeTableHeader(writer, filenameBookingAccounts, TABLENAME_BOOKING_ACCOUNTS, TABLE_BOOKING_ACCOUNTS_DESCRIPTION);
			writer.writeStartElement(TAG_VARIABLE_LENGTH);
			{
				XmlTools.writeXmlElement(writer, TAG_TEXT_ENCAPSULATOR, "\"");
				writeColumn(writer, COL_BOOKING_ACCOUNT, ColumnType.VARIABLE_PRIMARY_KEY, DataType.NUMERIC);
				writeColumn(writer, COL_ACCOUNT_NAME, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * Declares the incoming tax accounts table; its primary key has the same column name as the
	 * EUR column whose foreign key references this table.
	 */
	private void writeIncomingTaxAccountsTable(AutoclosingXMLStreamWriter writer,
			final String filenameTaxAccountsIncoming) throws XMLStreamException {
		writer.writeStartElement(TAG_TABLE);
		{
			writeTableHeader(writer, filenameTaxAccountsIncoming, TABLENAME_TAX_ACCOUNTS_INCOMING, TABLE_TAX_ACCOUNTS_INCOMING_DESCRIPTION);
			// percentages are written with BigDecimal.toPlainString(), which always uses '.'
			XmlTools.writeXmlElement(writer, TAG_DECIMAL_SYMBOL, ".");
			XmlTools.writeXmlElement(writer, TAG_DIGIT_GROUPING_SYMBOL, "");
			writer.writeStartElement(TAG_VARIABLE_LENGTH);
			{
				XmlTools.writeXmlElement(writer, TAG_TEXT_ENCAPSULATOR, "\"");
				writeColumn(writer, COL_TAX_ACCOUNT_INCOMING, ColumnType.VARIABLE_PRIMARY_KEY, DataType.NUMERIC);
				writeColumn(writer, COL_ACCOUNT_NAME, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				writeColumn(writer, COL_TAX_PERCENT, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	/**
	 * Declares the outgoing tax accounts table, matching the three columns written by
	 * getTaxAccountsCSV.
	 */
	private void writeOutgoingTaxAccountsTable(AutoclosingXMLStreamWriter writer,
			final String filenameTaxAccountsOutgoing) throws XMLStreamException {
		writer.writeStartElement(TAG_TABLE);
		{
			writeTableHeader(writer, filenameTaxAccountsOutgoing, TABLENAME_TAX_ACCOUNTS_OUTGOING, TABLE_TAX_ACCOUNTS_OUTGOING_DESGRIPTION);
			XmlTools.writeXmlElement(writer, TAG_DECIMAL_SYMBOL, ".");
			XmlTools.writeXmlElement(writer, TAG_DIGIT_GROUPING_SYMBOL, "");
			writer.writeStartElement(TAG_VARIABLE_LENGTH);
			{
				// Writes the record delimiter as character references for carriage return and line
				// feed, the same CR LF the CSV tables use as line delimiter.
				writer.writeStartElement(TAG_RECORD_DELIMITER);
				writer.writeEntityRef("#13");
				writer.writeEntityRef("#10");
				writer.writeEndElement();
				XmlTools.writeXmlElement(writer, TAG_TEXT_ENCAPSULATOR, "\"");
				writeColumn(writer, COL_TAX_ACCOUNT_OUTGOING, ColumnType.VARIABLE_PRIMARY_KEY, DataType.NUMERIC);
				writeColumn(writer, COL_ACCOUNT_NAME, ColumnType.VARIABLE_COLUMN, DataType.ALPHANUMERIC);
				writeColumn(writer, COL_TAX_PERCENT, ColumnType.VARIABLE_COLUMN, DataType.NUMERIC);
			}
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
	
	/**
	 * Writes the parts every table begins with, in this fixed order: file URL, name, description,
	 * validity range of the business year and the UTF8 flag for the encoding.
	 */
	private void writeTableHeader(AutoclosingXMLStreamWriter writer, final String filename, final String tablename, final String description) throws XMLStreamException {
		XmlTools.writeXmlElement(writer, TAG_URL, filename);
		XmlTools.writeXmlElement(writer, TAG_NAME, tablename);
		XmlTools.writeXmlElement(writer, TAG_DESCRIPTION, description);
		writeValidity(writer, dataCenter.getBusinessYear());
		writer.writeEmptyElement(TAG_UTF8);
	}
	
	/**
	 * Writes the business year's start and end as the validity range, then the pattern they were
	 * formatted with, upper-cased.
	 */
	private void writeValidity(AutoclosingXMLStreamWriter writer, final BusinessYear year) throws XMLStreamException {
		writer.writeStartElement(TAG_VALIDITY);
		{
			writer.writeStartElement(TAG_RANGE);
			{
				XmlTools.writeXmlElement(writer, TAG_FROM, year.getDateStart().formatDate(DATE_FORMAT));
				XmlTools.writeXmlElement(writer, TAG_TO, year.getDateEnd().formatDate(DATE_FORMAT));
			}
			writer.writeEndElement();
			XmlTools.writeXmlElement(writer, TAG_FORMAT, DATE_FORMAT.getFormatString().toUpperCase());
		}
		writer.writeEndElement();
	}
	
	/**
	 * Fills the data supplier from the DataCenter owner's name and address, plus a fixed comment.
	 */
	private void writeDataSupplier(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(TAG_DATA_SUPPLIER);
		XmlTools.writeXmlElement(writer, TAG_NAME, dataCenter.getOwnerName());
		XmlTools.writeXmlElement(writer, TAG_LOCATION, dataCenter.getOwnerAddress());
		XmlTools.writeXmlElement(writer, TAG_COMMENT, COMMENT_TEXT);
		writer.writeEndElement();
	}
	
	/**
	 * Wraps the column name and its data type element in an element named after the column kind,
	 * e.g. VariablePrimaryKey for a key column.
	 */
	private void writeColumn(XMLStreamWriter writer, final String name, final ColumnType coltype, final DataType datatype) throws XMLStreamException {
		writer.writeStartElement(coltype.toString());
		{
			XmlTools.writeXmlElement(writer, TAG_NAME, name);
			datatype.writeXmlElement(writer);
		}
		writer.writeEndElement();
	}
	
	/**
	 * Writes a foreign key as the local column name and the name of the referenced table.
	 */
	private void writeForeignKey(XMLStreamWriter writer, final String name, final String references) throws XMLStreamException {
		writer.writeStartElement(TAG_FOREIGN_KEY);
		{
			XmlTools.writeXmlElement(writer, TAG_NAME, name);
			XmlTools.writeXmlElement(writer, TAG_REFERENCES, references);
		}
		writer.writeEndElement();
	}
}
