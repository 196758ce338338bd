/*
 * Spreads a receipt's amount over consecutive business years, each year holding a percentage in a
 * chain of DepreciationRecords. The chain list keeps the order and recordMap finds a record by
 * year. Every add and remove updates both, together with the inherited numYears and startYear.
 * Percentages come from an even split or from setPercentAmount, and calculateLastYear makes them
 * total 100. getInfoRecord turns them into amounts. The last year takes whatever remains, so
 * rounding never leaves a balance. The XML form stores only the records, and reading rebuilds the
 * start year and count from them.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptInfo;
import de.fenbebex.tools.observer.Observable;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class PoolDepreciationStrategy extends AbstractDepreciationStrategy
{
	public static final String XML_DEPRECIATION_ATT_TYPE_ATT = "pool";

	public static final String SETTING_MAX_YEARS = "numYears";

	/**
	 * Ordered from the start year onward; index i is the (i+1)-th year of the plan.
	 */
	private final List<DepreciationRecord> depreciationChain = new ArrayList<>();

	private final Map<BusinessYear, DepreciationRecord> recordMap = new HashMap<>();

	/**
	 * Used only by readFromXML. The start year stays null until the first record is added.
	 */
	private PoolDepreciationStrategy()
	{
		super(null, 0, null);
	}

	public PoolDepreciationStrategy(BusinessYear startYear, int numYears,
	    AbstractReceipt depreciationPool)
	{
		super(startYear, 0, depreciationPool);
		// Each call appends the next year and raises numYears from zero, so the even split below
		// sees the final count.
		for (int i = 0; i < numYears; ++i)
		{
			addDepreciationRecord();
		}
		setupPoolDepreciation();
	}

	@Override
	public boolean isDepreciatedInYear(BusinessYear year)
	{
		// The first depreciation year is the business year containing the original receipt date.
		// The method only checks that the given year is not after the last one.
		BusinessYear originalBusinessYear = year.withDate(originalReceiptDate);
		BusinessYear lastDepreciationYear = originalBusinessYear
		    .followingYear(numYears - 1);
		return year.isBeforeOrEqual(lastDepreciationYear);
	}

	public void addDepreciationRecord()
	{
		BusinessYear year;
		if (!depreciationChain.isEmpty())
		{
			year = depreciationChain.get(depreciationChain.size() - 1).getYear()
			    .followingYear();
		}
		else
		{
			year = startYear;
		}
		DepreciationRecord dr = new DepreciationRecord(year, EurConstants.ZERO);
		depreciationChain.add(dr);
		recordMap.put(year, dr);
		// The new year has 0 percent until setupPoolDepreciation, setPercentAmount or
		// calculateLastYear assigns one.
		++numYears;
	}

	private void addDepreciationRecord(DepreciationRecord dr)
	{
		// The first record, or any record earlier than the current start, becomes the start year.
		// Records are appended without sorting.
		if (depreciationChain.isEmpty() || dr.getYear().isBefore(startYear))
		{
			startYear = dr.getYear();
		}
		depreciationChain.add(dr);
		recordMap.put(dr.getYear(), dr);
		++numYears;
	}

	public void removeLastDepreciationRecord()
	{
		// At least one record always remains. The removed year's percentage is added to the
		// previous year, so the total is unchanged; for example 33.33 + 33.34 becomes 66.67.
		if (numYears > 1)
		{
			DepreciationRecord drLast = depreciationChain.get(numYears - 1);
			DepreciationRecord drButLast = depreciationChain
			    .get(numYears - 2);
			drButLast.setPercentAmount(
			    drButLast.getPercentAmount().add(drLast.getPercentAmount()));
			depreciationChain.remove(numYears - 1);
			recordMap.remove(drLast.getYear());
			--numYears;
		}
	}

	/**
	 * Setup the depreciation plan for pool depreciation, which depreciates the
	 * whole amount over several years. It is necessary to know the number of
	 * years and the startYear and the depreciationChain.
	 */
	public void setupPoolDepreciation()
	{
		BigDecimal rest = EurConstants.ONEHUNDRED;
		// The split is rounded to two decimals and the last year absorbs the difference. With 3
		// years, 33.33 and 33.33 are set and the last gets 100 - 66.66 = 33.34.
		final BigDecimal perYear = EurConstants.ONEHUNDRED.divide(new BigDecimal(numYears), 2,
		    RoundingMode.HALF_UP);
		for (int i = 0; i < numYears - 1; ++i)
		{
			depreciationChain.get(i).setPercentAmount(perYear);
			rest = rest.subtract(perYear);
		}
		depreciationChain.get(numYears - 1).setPercentAmount(rest);
	}

	/**
	 * Sets the last year to 100 minus all other years, for example 40 and 35 leave 25. Call it
	 * after editing percentages so the total stays at 100.
	 */
	public void calculateLastYear()
	{
		BigDecimal restAmount = EurConstants.ONEHUNDRED;
		for (int i = 0; i < numYears - 1; ++i)
		{
			restAmount = restAmount.subtract(depreciationChain.get(i).getPercentAmount());
		}
		depreciationChain.get(numYears - 1).setPercentAmount(restAmount);
	}

	public List<DepreciationRecord> getDepreciationChain()
	{
		// Returns the internal list itself, so changes to it bypass recordMap and numYears.
		return depreciationChain;
	}

	public void setPercentAmount(BusinessYear year, BigDecimal percent)
	{
		// A year without a record is ignored, and other years are not rebalanced.
		DepreciationRecord dr = recordMap.get(year);
		if (dr != null)
		{
			dr.setPercentAmount(percent);
		}
	}

	@Override
	public String toString()
	{
		String s = "Pool decpreciation\n" + super.toString();
		return s;
	}

	public DepreciationRecord getDepreciationRecord(int index)
	{
		if (index >= 0 && index < depreciationChain.size())
		{
			return depreciationChain.get(index);
		}
		return null;
	}

	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException
	{
		writer.writeStartElement("depreciationplan");
		writer.writeAttribute("type",
		    XML_DEPRECIATION_ATT_TYPE_ATT);

		// Only the records are written. readFromXML derives the start year and count from them.
		for (DepreciationRecord dr : depreciationChain)
		{
			dr.writeToXml(writer);
		}

		writer.writeEndElement();
	}

	public static PoolDepreciationStrategy readFromXML(XMLStreamReader reader,
	    AccountList<BookingAccount> bookingAccountList)
	    throws XMLStreamException
	{
		if (!XmlTools.isStartElement(reader, "depreciationplan"))
		{
			return null;
		}
		if (!XmlTools
		    .getAttributeValue(reader, "type")
		    .equals(XML_DEPRECIATION_ATT_TYPE_ATT))
		{
			return null;
		}

		PoolDepreciationStrategy ds = new PoolDepreciationStrategy();

		XmlObjectBuilder<PoolDepreciationStrategy> builder = new XmlObjectBuilder<>();
		// Each "record" child is parsed and appended through the private add, which also updates
		// the start year and numYears.
		builder.putProcessor("record",
		    (xmlr,
		        strategy) -> {
			      DepreciationRecord dr = DepreciationRecord.readFromXML(
			          reader);
			      if (dr != null)
			      {
				      strategy.addDepreciationRecord(dr);
			      }
			    });

		builder.processReader(reader,
		    ds, "depreciationplan");
		builder.dispose();

		// A plan with no records is treated as unreadable.
		if (ds.getNumYears() == 0)
		{
			return null;
		}
		return ds;
	}

	private BigDecimal getAmountDepreciatedInYear(BusinessYear year, BigDecimal originalAmount)
	{
		DepreciationRecord dr = recordMap.get(year);
		if (dr == null)
		{
			// Years outside the chain depreciate nothing, so amounts stay constant after the last
			// year.
			return EurConstants.ZERO;
		}
		// In the final plan year the result is the original minus all earlier years' amounts, so
		// the total always equals the original. With 1000 over 33.33/33.33/33.34, the earlier
		// years give 333.30 each and the last 333.40.
		if (year.equals(getStartYear().followingYear(numYears - 1)))
		{
			// return the rest
			// this rewards errors in the depreciation chain and corrects them
			BigDecimal remainder = originalAmount;
			for (BusinessYear currentYear = getStartYear(); currentYear
			    .isBefore(year); currentYear = currentYear
			        .followingYear())
			{
				// Earlier years are never the final year, so this recursion goes only one level
				// deep.
				remainder = remainder.subtract(getAmountDepreciatedInYear(currentYear, originalAmount));
			}
			return remainder;
		}

		else
		{
			BigDecimal percent = dr.getPercentAmount();
			// Percent times amount divided by 100, rounded half-up to cents; 1000 at 33.33 gives
			// 333.30.
			return originalAmount.multiply(percent).divide(EurConstants.ONEHUNDRED, RoundingMode.HALF_UP)
			    .setScale(2, RoundingMode.HALF_UP);
		}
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
	public boolean hasExtraDepreciation()
	{
		return false;
	}

	@Override
	public boolean canHaveExtraDepreciation()
	{
		return false;
	}

	@Override
	public ExtraDepreciation getExtraDepreciation()
	{
		return null;
	}

	@Override
	public void setExtraDepreciation(ExtraDepreciation extraDepreciation)
	{
	}

	@Override
	public AbstractDepreciationStrategy getCopy()
	{
		return null;
	}

	@Override
	public DepreciationInfoRecord getInfoRecord(BusinessYear year)
	{
		BigDecimal originalAmount = (BigDecimal) (getMasterReceipt()
		    .getReceiptInfo(ReceiptInfo.GET_INFO_RECEIPT_AMOUNT_EXCLUDING_TAX));

		// calculate amount at start of year and depreciation
		BigDecimal amountStartOfYear = originalAmount;
		// The start-of-year value is the original minus the depreciation of every year from the
		// start up to the given year. In year 2 of the example, that is 1000 - 333.30 = 666.70,
		// and the end of the year is 333.40.
		for (BusinessYear i = getStartYear(); i.isBefore(year);
		    i = i.followingYear())
		{
			BigDecimal depNew = getAmountDepreciatedInYear(i,
			    originalAmount);
			amountStartOfYear = amountStartOfYear.subtract(depNew);
		}
		BigDecimal depreciation = getAmountDepreciatedInYear(year, originalAmount);
		BigDecimal amountEndOfYear = amountStartOfYear.subtract(depreciation);

		return new DepreciationInfoRecord.DepreciationInfoRecordBuilder(year).withOriginalAmount(originalAmount)
		    .withAmountStartOfYear(amountStartOfYear).withDepreciation(depreciation)
		    .withAmountEndOfYear(amountEndOfYear).build();
	}

	@Override
	protected DepreciationInfoRecord getInfoRecordFromImplementation(BusinessYear year)
	{
		return null;
	}

	@Override
	public boolean canHandleAddedReceipts()
	{
		return false;
	}

	@Override
	public DepreciationType getType()
	{
		return null;
	}

}
