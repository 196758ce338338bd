/*
 * Holds extra depreciation per business year as either a percent or a fixed amount, using two maps
 * keyed by year. The keys of the percent map define which years exist and are written out. An
 * amount entry takes precedence over the percent when originalAmount is set, and each value can be
 * turned into the other using originalAmount. Reading starts from an empty instance, and each
 * valid percent or amount element adds one year and can move the start year earlier. Changes to
 * the year count trim or pad both maps before the base count is updated.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.EurConstants;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.XmlObjectBuilder;
import de.fenbebex.xmltools.XmlTools;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ExtraDepreciationByPercent extends ExtraDepreciation {

	/**
	 * Years with a percent; writeToXml and toString walk these keys in HashMap order, which is not
	 * year order.
	 */
	private final Map<BusinessYear, BigDecimal> yearMapPercent = new HashMap<>();
    /**
     * Explicit amounts per year; a year with an amount keeps a zero percent entry.
     */
    private final Map<BusinessYear, BigDecimal> yearMapAmount = new HashMap<>();

	/**
	 * Used only when reading XML: no start year and zero years; each valid element read raises the
	 * count and may set the start year.
	 */
	private ExtraDepreciationByPercent() {
		super(null, 0);
	}
	
	
	
	/**
	 * Seeds a zero percent for every covered year; with a null start year the map stays empty even
	 * if numYears is positive.
	 */
	public ExtraDepreciationByPercent(BusinessYear startYear, int numYears) {
		super(startYear, numYears);
		if (startYear != null){
			BusinessYear year = getStartYear();
			for (int i = 0; i < getNumYears(); i++){
				yearMapPercent.put(year, EurConstants.ZERO);
				year = year.followingYear();
			}
		}
	}

	/**
	 * The reader must be on an extradepreciation start element, otherwise an XMLStreamException is
	 * thrown. A missing or non-numeric account attribute gives -1 and leaves the account null.
	 */
	public static ExtraDepreciation readFromXML(XMLStreamReader reader, AccountList<BookingAccount> bookingAccounts) throws XMLStreamException{
		if (XmlTools.isStartElement(reader, XML_EXTRA_DEPRECIATION)) {
			ExtraDepreciationByPercent ds = new ExtraDepreciationByPercent();
			int accountNumber = Numbers.getIntFromString(XmlTools.getAttributeValue(reader, XML_EXTRA_DEPRECIATION_ACCOUNT_ATT), -1);
			if (accountNumber >= 0){
				ds.setAccount(bookingAccounts.getByAccountNumber(accountNumber));
			}
			XmlObjectBuilder<ExtraDepreciationByPercent> builder = new XmlObjectBuilder<>();
			// Percent elements are read through the outer reader. The value is rounded to two
			// places, so 12.345 becomes 12.35. An element with a missing or unparsable year or
			// value is skipped and not counted.
			builder.putProcessor(XML_EXTRA_DEPRECIATION_PERCENT, (xmlreader, strategy) -> {
				BigDecimal percent = null;
				BusinessYear year = null;
				
				String yearAtt = XmlTools.getAttributeValue(reader, XML_EXTRA_DEPRECIATION_YEAR_ATT);
				year = BusinessYear.getBusinessYear(yearAtt);
				
				percent = Numbers.getBigDecimalFromString(reader.getElementText(), null);
				
				if (year != null && percent != null){
					strategy.addReadYear();
					((ExtraDepreciationByPercent)strategy).yearMapPercent.put(year, percent.setScale(2, RoundingMode.HALF_UP));
					// Keeps the earliest year seen, so reading 2022 and then 2021 leaves 2021 as
					// the start year.
					if (strategy.getStartYear() == null || year.isBefore(strategy.getStartYear())){
						strategy.setStartYear(year);
					}
				}
			});
            builder.putProcessor(XML_EXTRA_DEPRECIATION_AMOUNT, (xmlreader, strategy) -> {
                BigDecimal amount = null;
                BusinessYear year = null;
                
                String yearAtt = XmlTools.getAttributeValue(reader, XML_EXTRA_DEPRECIATION_YEAR_ATT);
                year = BusinessYear.getBusinessYear(yearAtt);
                
                amount = Numbers.getBigDecimalFromString(reader.getElementText(), null);
                
                // The year also gets a zero percent entry if it has none, so writeToXml, which
                // walks yearMapPercent, writes this amount back out.
                if (year != null && amount != null){
                    strategy.addReadYear();
                    ((ExtraDepreciationByPercent)strategy).yearMapAmount.put(year, amount.setScale(2, RoundingMode.HALF_UP));
                    ((ExtraDepreciationByPercent)strategy).yearMapPercent.putIfAbsent(year, EurConstants.ZERO);
                    if (strategy.getStartYear() == null || year.isBefore(strategy.getStartYear())){
                        strategy.setStartYear(year);
                    }
                }
            });
			// Missing or unparsable text leaves recalculate true.
			builder.putProcessor(XML_EXTRA_DEPRECIATION_RECALCULATE, (xmlreader, strategy) -> strategy.setRecalculate(
			        Numbers.getBooleanFromString(reader.getElementText(), true)));
			builder.processReader(reader, ds, XML_EXTRA_DEPRECIATION);
			builder.dispose();
			return ds;
		} else {
			throw new XMLStreamException();
		}
	}
	
	/**
	 * An account must be set because its number is written as an attribute. Each year is written
	 * either as an amount element or as a percent element, with the year's start date as the year
	 * attribute, and the recalculate flag comes last.
	 */
	@SuppressFBWarnings("WMI_WRONG_MAP_ITERATOR")
	@Override
	public void writeToXml(XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement(XML_EXTRA_DEPRECIATION);
		writer.writeAttribute(XML_EXTRA_DEPRECIATION_ACCOUNT_ATT, Integer.toString(getAccount().getAccountNumber()));
		Set<BusinessYear> years = yearMapPercent.keySet();
		for (BusinessYear year : years){
            if (yearMapAmount.containsKey(year)){
                String amount = yearMapAmount.get(year).toPlainString();
                XmlTools.writeXmlElement(writer, XML_EXTRA_DEPRECIATION_AMOUNT, amount, XML_EXTRA_DEPRECIATION_YEAR_ATT, year.getDateStart().toString());
            } else {
    			String percent = yearMapPercent.get(year).toPlainString();
    			XmlTools.writeXmlElement(writer, XML_EXTRA_DEPRECIATION_PERCENT, percent, XML_EXTRA_DEPRECIATION_YEAR_ATT, year.getDateStart().toString());
            }
		}
		XmlTools.writeXmlElement(writer, XML_EXTRA_DEPRECIATION_RECALCULATE, doRecalculate());
		writer.writeEndElement();
	}
	
	/**
	 * Both loops use the old count from getNumYears, so super.setNumYears must run last. Example:
	 * start 2020, going from 3 to 1 removes 2021 and 2022 from both maps; going from 1 to 3 adds
	 * zero percents for 2021 and 2022. With no start year only the count changes.
	 */
	@Override
	public void setNumYears(int numYears) {
		if (getStartYear() != null){
			if (getNumYears() > numYears) {
				BusinessYear year = getStartYear().followingYear(numYears);
				for (int i = numYears; i < getNumYears(); i++){
					yearMapPercent.remove(year);
                    yearMapAmount.remove(year);
					year = year.followingYear();
				}
			}
			if (getNumYears() < numYears){
				BusinessYear year = getStartYear().followingYear(getNumYears());
				for (int i = getNumYears(); i < numYears; i++){
					yearMapPercent.put(year, EurConstants.ZERO);
					year = year.followingYear();
				}
			}
		}
		super.setNumYears(numYears);
	}

	/**
	 * Calls the base setter directly, so reading does not pad or trim the maps.
	 */
	private void addReadYear() {
		super.setNumYears(getNumYears() + 1);
	}

	/**
	 * An amount becomes a percent of originalAmount: amount 250 and original 1000 give
	 * 250*100/1000 = 25.00. It is computed to 12 places and then rounded to 2. Without a usable
	 * original amount, the stored percent is used, which is zero for an amount year.
	 */
	@Override
	public BigDecimal getPercentForYear(BusinessYear year) {
	    if (yearMapAmount.containsKey(year) && this.hasOriginalAmount()) {
	        return yearMapAmount.get(year).multiply(EurConstants.ONEHUNDRED)
	                .divide(getOriginalAmount(), 12, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
	    } else if (yearMapPercent.containsKey(year)){
			return yearMapPercent.get(year);
		} else {
			return EurConstants.ZERO.setScale(2, RoundingMode.HALF_UP);
		}
	}
	
	/**
	 * Stored amounts are returned as they are. Otherwise the percent is applied to originalAmount:
	 * 12.5 percent of 800 gives 100.00. Anything else gives 0.00.
	 */
	@Override
    public BigDecimal getAmountForYear(BusinessYear year) {
        if (yearMapAmount.containsKey(year)) {
            return yearMapAmount.get(year);
        } else if (yearMapPercent.containsKey(year) && this.hasOriginalAmount()){
            return getOriginalAmount().multiply(yearMapPercent.get(year))
                    .divide(EurConstants.ONEHUNDRED, 12, RoundingMode.HALF_UP)
                    .setScale(2, RoundingMode.HALF_UP);
        } else {
            return EurConstants.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
    }

    @Override
    public boolean canReturnAmount() {
        return this.hasOriginalAmount();
    }

    @Override
    public boolean canReturnPercent() {
        return true;
    }
	
    /**
     * A zero original counts as absent, which keeps the divisions in getPercentForYear and
     * getAmountForYear away from zero.
     */
    private boolean hasOriginalAmount() {
        return getOriginalAmount() != null && !Numbers.isZero(getOriginalAmount());
    }
	

	/**
	 * Only years already in the percent map are updated; the amount is dropped so the percent
	 * takes effect. Observers are notified in every case.
	 */
	@Override
	public void setPercentForYear(BusinessYear year, BigDecimal percentForYear) {
		percentForYear = percentForYear.setScale(2, RoundingMode.HALF_UP);
		if (yearMapPercent.containsKey(year)) {
			yearMapPercent.put(year, percentForYear);
            yearMapAmount.remove(year);
		}
		setChanged();
		notifyObservers();
	}

	
	/**
	 * The amount is stored as given, without rounding, and a percent entry that already exists is
	 * zeroed.
	 */
	@Override
    public void setAmountForYear(BusinessYear year, BigDecimal amount) {
	    yearMapAmount.put(year, amount);
	    if (yearMapPercent.containsKey(year)){
	        yearMapPercent.put(year, EurConstants.ZERO);
	    }
	    setChanged();
	    notifyObservers();
    }

    /**
     * Only the percent entry is removed; numYears is unchanged.
     */
    @Override
	public void removeYear(BusinessYear year) {
		yearMapPercent.remove(year);
		super.removeYear(year);
	}

	/**
	 * The constructor seeds zero percents, which the copied entries then overwrite. The account
	 * reference is shared, and setRecalculate notifies the copy's observers.
	 */
	@Override
	public ExtraDepreciationByPercent getCopy() {
		ExtraDepreciationByPercent res = new ExtraDepreciationByPercent(getStartYear(), getNumYears());
		for (Map.Entry<BusinessYear, BigDecimal> e : yearMapPercent.entrySet()){
			res.yearMapPercent.put(e.getKey(), e.getValue());
		}
		for (Map.Entry<BusinessYear, BigDecimal> e : yearMapAmount.entrySet()){
			res.yearMapAmount.put(e.getKey(), e.getValue());
		}
		res.setAccount(getAccount());
		res.setRecalculate(doRecalculate());
        res.setOriginalAmount(getOriginalAmount());
		return res;
	}

	/**
	 * Lists the percent map only, one year and value per line.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ExtraDepreciationByPercent\n");
		for (Map.Entry<BusinessYear, BigDecimal> entry : yearMapPercent.entrySet()){
			sb.append(entry.getKey()).append(" - ").append(entry.getValue()).append('\n');
		}
		return sb.toString();
	}
}
