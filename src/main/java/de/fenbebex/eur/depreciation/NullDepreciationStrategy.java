/*
 * Models an asset that is never depreciated: its value stays at the master receipt's net amount in
 * every year. It is built for one year and has no master receipt. writeToXml and readFromXML
 * round-trip it through a "depreciationplan" element whose type attribute is "null". The element
 * holds the base class's expiry data and a "businessyearstart" child with the start year. When
 * read back, the expiry settings are resolved against the start year and against the given booking
 * account list.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.tools.Numbers;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class NullDepreciationStrategy extends AbstractDepreciationStrategy
{

	public static final String XML_DEPRECIATION_ATT_TYPE_ATT = "null";

	private static final String XML_DEPRECIATION_START_YEAR = "businessyearstart";

	public NullDepreciationStrategy(BusinessYear year)
	{
		// The plan always spans exactly one year, and the master receipt is attached later through
		// setMasterReceipt.
		super(year, 1, null);
	}

	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException
	{
		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type",
		    XML_DEPRECIATION_ATT_TYPE_ATT);
		// The expiry data goes before the start year, so readFromXML reads the expiry values
		// before its loop looks for the start year element.
		writeExpiryDataToXML(writer);
		writer.writeStartElement(XML_DEPRECIATION_START_YEAR);
		getStartYear().writeToXML(writer);
		writer.writeEndElement();
		writer.writeEndElement();
	}

	public static DepreciationStrategy readFromXML(
	    XMLStreamReader reader, AccountList<BookingAccount> bookingAccountList) throws XMLStreamException
	{

		// Returning null rather than throwing lets a caller offer the same reader position to
		// other strategy readers in turn.
		if (!(reader.isStartElement() && reader.hasName()
		    && reader.getName().toString()
		        .equals("depreciationplan")))
		{
			return null;
		}

		String attType = XmlTools.getAttributeValue(reader,
		    "type");

		if (!attType.equals(XML_DEPRECIATION_ATT_TYPE_ATT))
		{
			return null;
		}

		String expiryYearAsString = AbstractDepreciationStrategy
		    .readExpiryYearFromXML(reader);
		Date expiryDate = AbstractDepreciationStrategy
		    .readExpiryDateFromXML(reader);
		String expiryReason = AbstractDepreciationStrategy
		    .readExpiryReasonFromXML(reader);
		String expiryAccount = AbstractDepreciationStrategy
		    .readExpiryAccountFromXML(reader);

		// read depreciation plan info
		BusinessYear startYear = null;

		// Scans forward until the closing depreciationplan tag and keeps the last start year
		// found. Other elements are skipped.
		while (reader.hasNext())
		{
			reader.next();

			if (XmlTools.isEndElement(reader,
			    "depreciationplan"))
			{
				break;
			}

			if (XmlTools.isStartElement(reader, XML_DEPRECIATION_START_YEAR))
			{
				// Moves past the wrapper start tag so BusinessYear.readFromXML sees the year's own
				// element.
				reader.next();
				startYear = BusinessYear.readFromXML(reader);
			}
		}
		NullDepreciationStrategy ds = null;
		// Without a start year nothing is built, and the method returns null even though the type
		// matched.
		if (startYear != null)
		{
			ds = new NullDepreciationStrategy(startYear);
			// An expiry year string is resolved relative to the start year and becomes that year's
			// first day.
			if (expiryYearAsString != null)
			{
				BusinessYear expiryYear = BusinessYear
				    .getBusinessYear(expiryYearAsString, startYear);
				if (expiryYear != null)
				{
					ds.setExpiresDate(expiryYear.getDateStart());
					ds.setExpiresReason(expiryReason);
				}
			}
			// An explicit expiry date is applied after the year and so replaces it when both are
			// present.
			if (expiryDate != null)
			{
				ds.setExpiresDate(expiryDate);
				ds.setExpiresReason(expiryReason);
			}

			if (expiryAccount != null)
			{
				// Text that is not a number gives -1, and the account is set only if the list
				// contains that number.
				int accountNumber = Numbers.getIntFromString(expiryAccount, -1);

				if (bookingAccountList.hasAccountNumber(accountNumber))
				{
					ds.setExpiresAccount(bookingAccountList.getByAccountNumber(accountNumber));
				}
			}
		}
		return ds;
	}

	@Override
	public DepreciationInfoRecord getInfoRecord(BusinessYear year)
	{
		// nothing is depreciated, the amount stays the same over the year
		BigDecimal amount = getMasterReceipt().amountTotalExcludingTax();
		// The record has no depreciation entry. Original, start-of-year and end-of-year amounts
		// are all the same net amount.
		return new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year).withOriginalAmount(amount)
		    .withAmountStartOfYear(amount).withAmountEndOfYear(amount).build();
	}

	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year)
	{
		return null;
	}

	@Override
	public AbstractDepreciationStrategy getCopy()
	{
		// The copy shares the same master receipt and expiry account objects as this strategy.
		NullDepreciationStrategy res = new NullDepreciationStrategy(getStartYear());
		res.setMasterReceipt(getMasterReceipt());
		res.setExpiresDate(getExpiresDate());
		res.setExpiresReason(getExpiresReason());
		res.setExpiresAccount(getExpiresAccount());
		return res;
	}

	@Override
	public void update(Observable o, Object arg)
	{
	}

	public static boolean hasXmlTypeAttribute(String attribute)
	{
		return XML_DEPRECIATION_ATT_TYPE_ATT.equals(attribute);
	}

	@Override
	public boolean canHandleAddedReceipts()
	{
		return false;
	}

	@Override
	public DepreciationType getType()
	{
		return DepreciationType.NULL;
	}

}
