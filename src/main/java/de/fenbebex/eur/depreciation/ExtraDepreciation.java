/*
 * Base type for an asset's extra depreciation across a run of consecutive business years. It keeps
 * the start year, the year count, the booking account, the recalculate flag and an optional
 * original amount. Subclasses store per-year percents or amounts, convert between them and handle
 * XML input and output. Setters that change the year count or the recalculate flag mark the object
 * changed and notify observers; setting the start year, account or original amount does not.
 * Reading from XML is handed to the percent-based implementation.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.EurConstants;

import java.math.BigDecimal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Acts as a description of additional depreciation for assets. Concrete
 * implementations have to manage the actual depreciation values. The
 * implementations have to be able to read themselves from an XMl-Stream and
 * to write themselves to a XML-stream.
 */

public abstract class ExtraDepreciation extends DepreciationStub {

	public static final String SETTING_MAX_VALUE = "maxValue";
	public static final String SETTING_MAX_YEARS = "maxYears";
	
	/**
	 * Name of the element that readFromXML expects and writeToXml writes; its children hold the
	 * per-year values.
	 */
	public static final String XML_EXTRA_DEPRECIATION = "extradepreciation";
	static final String XML_EXTRA_DEPRECIATION_ACCOUNT_ATT = "account";
	static final String XML_EXTRA_DEPRECIATION_PERCENT = "percent";
    static final String XML_EXTRA_DEPRECIATION_AMOUNT = "ammount";
	static final String XML_EXTRA_DEPRECIATION_YEAR_ATT = "year";
	static final String XML_EXTRA_DEPRECIATION_RECALCULATE="recalculate";
	
	/**
	 * Basis for converting between percent and amount; may be null, in which case amounts cannot
	 * be derived from percents.
	 */
	private BigDecimal originalAmount;
	private BusinessYear startYear;
	private int numYears;
	private BookingAccount account;
	/**
	 * Defaults to true and is overwritten by the recalculate element when read from XML.
	 */
	private boolean recalculate = true;

	public ExtraDepreciation(BusinessYear startYear, int numYears){
		this.startYear = startYear;
		this.numYears = numYears;
	}
	
	public int getNumYears() {
		return numYears;
	}
	
	public void setNumYears(int numYears){
		this.numYears = numYears;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * The base class holds no per-year data, so it only notifies observers; an override removes
	 * its own entry and then calls this.
	 */
	public void removeYear(BusinessYear year) {
		setChanged();
		notifyObservers();
	}

	public BusinessYear getStartYear() {
		return startYear;
	}

	public void setStartYear(BusinessYear startYear) {
		this.startYear = startYear;
	}

	public BookingAccount getAccount() {
		return account;
	}

	public void setAccount(BookingAccount account) {
		this.account = account;
	}
	
	public boolean doRecalculate(){
		return recalculate;
	}
	
	public void setRecalculate(boolean recalculate){
		this.recalculate = recalculate;
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Every document is read as the percent-based implementation, which also reads per-year
	 * amounts.
	 */
	public static ExtraDepreciation readFromXML(XMLStreamReader reader, AccountList<BookingAccount> bookingAccounts) throws XMLStreamException {
		return ExtraDepreciationByPercent.readFromXML(reader, bookingAccounts);
	}
	
	/**
	 * Must write an element that readFromXML can read back, named by XML_EXTRA_DEPRECIATION.
	 */
	public abstract void writeToXml(XMLStreamWriter writer) throws XMLStreamException;

    
    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

	public abstract BigDecimal getPercentForYear(BusinessYear year);

	public abstract void setPercentForYear(BusinessYear year, BigDecimal percentForYear);

	public abstract BigDecimal getAmountForYear(BusinessYear year);
	
	public abstract void setAmountForYear(BusinessYear year, BigDecimal amount);
	
	public abstract boolean canReturnPercent();
	
	public abstract boolean canReturnAmount();
	
	/**
	 * Sums getPercentForYear over numYears consecutive years from startYear, so startYear must be
	 * set whenever numYears is above zero. Example: start 2020, three years at 10, 5 and 0 percent
	 * gives 15; zero years gives ZERO.
	 */
	public BigDecimal getTotalPercent(){
		BigDecimal res = EurConstants.ZERO;
		BusinessYear currentYear = startYear;
		for (int i = 0; i < numYears; i++){
			res = res.add(getPercentForYear(currentYear));
			currentYear = currentYear.followingYear();
		}
		return res;
	}

	public abstract ExtraDepreciation getCopy();
}
