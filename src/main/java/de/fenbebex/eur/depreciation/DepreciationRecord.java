package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One year's percentage and months of a depreciation plan, stored as a "record" element.
 */
public class DepreciationRecord {

	/**
	 * The xml tag for a depreciation record.
	 */
	protected static final String XML_DEPRECIATION_RECORD = "record";

	/**
	 * The xml tag for the year.
	 */
	private static final String XML_DEPRECIATION_RECORD_YEAR = "year";
	
	/**
	 * The xml tag for the depreciation business year object information.
	 */
	private static final String XML_DEPRECIATION_RECORD_BUSINESS_YEAR = "businessyear";

	/**
	 * The xml tag for the amount.
	 */
	private static final String XML_DEPRECIATION_RECORD_AMOUNT = "percentamount";

	/**
	 * The xml tag for the months.
	 */
	private static final String XML_DEPRECIATION_RECORD_MONTHS = "months";

	/**
	 * The year.
	 */
	private BusinessYear year;
	/**
	 * The percentage.
	 */
	private BigDecimal percentAmount;
	/**
	 * The months that were used.
	 */
	private int months = 12;

	/**
	 * The empty constructor.
	 */
	private DepreciationRecord() {
		// use the static factory method readFromXML() instead
	}

	/**
	 * Constructor for the record.
	 *  
	 *  @param year The business year of that record.
	 *  @param percentAmount The percentage.
	 */
	public DepreciationRecord(BusinessYear year, BigDecimal percentAmount) {
		this.year = year;
		// A null percentage becomes zero; any other value is rounded to two decimals, e.g. 33.335
		// becomes 33.34.
		if (null != percentAmount) {
			this.percentAmount = percentAmount.setScale(2, RoundingMode.HALF_UP);
		} else {
			this.percentAmount = EurConstants.ZERO;
		}
	}

	/**
	 * Constructor for the record.
	 *  
	 *  @param year The business year of that record.
	 *  @param months The months.
	 *  @param percentAmount The percentage.
	 */
	public DepreciationRecord(BusinessYear year, int months, BigDecimal percentAmount) {
		this(year, percentAmount);
		setMonths(months);
	}
	
	/**
	 * Get the year of this record
	 * 
	 * @return The year of this depreciation record
	 */
	public BusinessYear getYear() {
		return year;
	}

	/**
	 * Set the year of the depreciation record (to be used internally only).
	 * 
	 * @param year The new year.
	 */
	void setYear(BusinessYear year) {
		this.year = year;
	}

	/**
	 * Get the amount of the depreciation.
	 * 
	 * @return The amount of the depreciation.
	 */
	public BigDecimal getPercentAmount() {
		return percentAmount;
	}

	/**
	 * Set the percentAmount
	 * 
	 *  @param percentAmount the percentage
	 */
	public void setPercentAmount(BigDecimal percentAmount) {
		// Unlike the constructor this setter does not accept null.
		this.percentAmount = percentAmount.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Get the months.
	 * 
	 * @return The months.
	 */
	public int getMonths() {
		return months;
	}

	/**
	 * Set the months in a new depreciation record.
	 * 
	 *  @param months the number of months
	 */
	public void setMonths(int months) {
		// Values outside 0..12 are ignored silently and the previous value, 12 by default, stays.
		if (months >= 0 && months <= 12) {
			this.months = months;
		}
	}

	/**
	 * Write the depreciation record to the XML stream.
	 * 
	 * @param writer The writer stream.
	 * @throws XMLStreamException Exception on writing the stream.
	 */
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_DEPRECIATION_RECORD);
		// The year is written in the nested businessyear form; the plain year element is only read
		// for older data.
		writer.writeStartElement(XML_DEPRECIATION_RECORD_BUSINESS_YEAR);
		year.writeToXML(writer);
		writer.writeEndElement();
		XmlTools.writeXmlElement(writer, XML_DEPRECIATION_RECORD_AMOUNT, this.percentAmount.toPlainString());
		XmlTools.writeXmlElement(writer, XML_DEPRECIATION_RECORD_MONTHS, this.months);
		writer.writeEndElement();
	}

	/**
	 * Read one depreciation record from the stream.
	 * 
	 * @param reader The stream.
	 * @return The new record. NULL, if the element is not a depreciation record.
	 * @throws XMLStreamException Exception on reading the stream.
	 */
	public static DepreciationRecord readFromXML(XMLStreamReader reader) throws XMLStreamException {

		// Returns null without consuming anything when the reader is not at a record start
		// element.
		if (!XmlTools.isStartElement(reader, XML_DEPRECIATION_RECORD)) {
			return null;
		};

		XmlObjectBuilder<DepreciationRecord> builder = new XmlObjectBuilder<>();
		
		// compatibility: old data format
		builder.putProcessor(XML_DEPRECIATION_RECORD_YEAR, (xmlreader, record) -> {
			int yearAsInt = Numbers.getIntFromString(xmlreader.getElementText(), -1);
			// Non-numeric or non-positive years are skipped, leaving the year null so the whole
			// record is rejected below.
			if (yearAsInt > 0) {
				@SuppressWarnings("deprecation")
				BusinessYear year = BusinessYear.getBusinessYear(yearAsInt);
				record.setYear(year);
			}
		});
		
		builder.putProcessor(XML_DEPRECIATION_RECORD_BUSINESS_YEAR, (xmlreader, record) -> {
			// Uses the outer reader and steps past the businessyear start tag, since
			// BusinessYear.readFromXML expects to be on its own element.
			reader.next();
			BusinessYear year = BusinessYear.readFromXML(reader);
			record.setYear(year);
		});
		
		builder.putProcessor(XML_DEPRECIATION_RECORD_AMOUNT, (xmlreader, record) -> {
			BigDecimal percentAmount = Numbers.getBigDecimalFromString(reader.getElementText(), null);
			if (null != percentAmount) {
				record.setPercentAmount(percentAmount);
			}
		});
		
		builder.putProcessor(XML_DEPRECIATION_RECORD_MONTHS, (xmlreader, record) -> {
			// A months value that cannot be parsed falls back to 12.
			record.setMonths(Numbers.getIntFromString(reader.getElementText(), 12));
		});
		
		DepreciationRecord record = new DepreciationRecord();
		builder.processReader(reader, record, XML_DEPRECIATION_RECORD);
		builder.dispose();
		
		// The year must be present; percentAmount is never null after reading because the private
		// constructor keeps it unset only until a valid amount is parsed.
		if (null == record.getYear() || null == record.getPercentAmount()) {
			return null;
		}
		
		return record;
	}

}
