/*
 * Turns one parsed CSV row into an ImportableReceiptData by looking up each receipt element in a
 * column map that addRelation fills beforehand. The date pattern and amount format must be set
 * before mapRecord reads a row with a mapped date or amount column. Elements with no mapped column
 * reach the result as null, and so does the payment type when no amount is mapped.
 */
package de.fenbebex.eur.gui.extimport;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.gui.extimport.ImportableReceiptData.PaymentType;
import de.fenbebex.eur.gui.extimport.formats.ImportableAmountFormat;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CsvImportDataMapper {
	
	/**
	 * Lower bound for accepted dates: any parsed date at or before this instant is rejected in
	 * mapRecord.
	 */
	private static final long MILLISECONDS_AT_1900_01_01;
	static {
		Calendar c = Date.getDate(1900, 1, 1).toJavaCalendar();
		MILLISECONDS_AT_1900_01_01 = c.getTimeInMillis();
	}
	
	/**
	 * Maps each receipt element to a zero-based column index; an element with no entry is read as
	 * null.
	 */
	private final Map<CsvImportableElement, Integer> importMap = new EnumMap<>(CsvImportableElement.class);
	private SimpleDateFormat dateFormat;
	
	private ImportableAmountFormat amountFormat;
	
	private String sourceFilename;

	public void addRelation(CsvImportableElement importableElement, Integer column) {
		// A null column means "no relation", so the element stays unmapped and any earlier mapping
		// for it is kept.
		if (column != null) {
			importMap.put(importableElement, column);
		}
	}

	public void setDateFormat(String format) {
		// Every lowercase 'm' becomes 'M', so "dd.mm.yyyy" reads months, not minutes; minutes can
		// then no longer be written in the pattern.
		format = format.replace('m', 'M');
		dateFormat = new SimpleDateFormat(format);
	}

	public void setSourceFilename(String sourceFilename) {
		this.sourceFilename = sourceFilename;
	}

	public ImportableReceiptData mapRecord(List<String> record) throws ParseException {
		String dateAsString = getRelatedElement(record, CsvImportableElement.DATE);
		String id = getRelatedElement(record, CsvImportableElement.ID);
		String description = getRelatedElement(record, CsvImportableElement.DESCRIPTION);
		String amountAsString = getRelatedElement(record, CsvImportableElement.AMOUNT);
		String attachment = getRelatedElement(record, CsvImportableElement.ATTACHMENT);
		
		Date date = null;
		BigDecimal amount = null;
		PaymentType paymentType = null;
		
		if (dateAsString != null) {
			java.util.Date javaDate = dateFormat.parse(dateAsString);
			// Catches years read literally, e.g. "01.02.24" with "dd.MM.yyyy" parses as year 24
			// and is refused with error offset 0.
			if (javaDate.getTime() <= MILLISECONDS_AT_1900_01_01)
				throw new ParseException("Illegal year", 0);
			date = Date.getDate(javaDate);
		}
		if (amountAsString != null) {
			amount = amountFormat.parseToBigDecimal(amountAsString);
			// The sign only picks the direction and the amount is stored as its absolute value, so
			// an amount parsed as -12.50 becomes OUTGOING with 12.50.
			paymentType = Numbers.isNegative(amount) ? PaymentType.OUTGOING : PaymentType.INCOMING;
			amount = amount.abs();
		}
		
		return new ImportableReceiptData(date, id, description, amount, paymentType, attachment, sourceFilename);
	}

	private String getRelatedElement(List<String> record, CsvImportableElement element) {
		Integer relatedColumn = importMap.get(element);
		if (relatedColumn != null) {
			// A mapped column beyond the row's length makes List.get throw
			// IndexOutOfBoundsException.
			return record.get(relatedColumn);
		} else {
			return null;
		}
	}

	public void setAmountFormat(ImportableAmountFormat amountFormat) {
		this.amountFormat = amountFormat;
	}

}
