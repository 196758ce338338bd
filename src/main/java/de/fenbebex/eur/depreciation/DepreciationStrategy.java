package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.tools.observer.Observer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Interface for a depreciation strategy.
 * 
 */
public interface DepreciationStrategy extends Observer {

	/**
	 * The xml tag for a depreciation in a receipt.
	 */
	String XML_DEPRECIATION_DEPRECIATION = "depreciationplan";

	/**
	 * The xml attribute for the type of depreciation plan.
	 */
	String XML_DEPRECIATION_ATT_TYPE = "type";

	/**
	 * The xml attribute for the frozen flag of a depreciation plan.
	 */
	String XML_DEPRECIATION_ATT_FROZEN = "frozen";

	/**
	 * @return The original receipt date (when it was created first in this 
	 * depreciation plan's master effective date.
	 */
	Date getOriginalReceiptDate();

	/**
	 * 
	 * @param date The original receipt date
	 * @param currentBusinessYear The current business year
	 */
	void setOriginalReceiptDate(Date date, BusinessYear currentBusinessYear);

	/**
	 * 
	 * @param day the receipt day
	 * @param month the receipt month
	 * @param year the receipt year
	 * @param currentBusinessYear The current business year
	 */
	void setOriginalReceiptDate(int day, int month, int year, BusinessYear currentBusinessYear);

	/**
	 * Set the master receipt of this depreciation plan.
	 *
	 * @param masterReceipt The master receipt.
	 */
	void setMasterReceipt(AbstractReceipt masterReceipt);

	/**
	 * Is there a depreciation in that business year?
	 *
	 * @param year The year to check.
	 * @return True, if there is/was a depreciation in that year.
	 */
	boolean isDepreciatedInYear(BusinessYear year);

	/**
	 * @return The number of years for depreciation.
	 */
	int getNumYears();

	/**
	 * Write the depreciation strategy to the stream.
	 * 
	 * @param writer The stream.
	 * @throws XMLStreamException XML write stream exception
	 */
	void writeToXml(XMLStreamWriter writer) throws XMLStreamException;

	/**
	 * @return The first year of depreciation of this plan
	 */
	BusinessYear getStartYear();

	/**
	 * @return True, if there is an extra depreciation.
	 */
	boolean hasExtraDepreciation();

	/**
	 * Get the InfoRecord for a specific business year.
	 *
	 * @param year The business year.
	 * @return The info record.
	 */
	DepreciationInfoRecord getInfoRecord(BusinessYear year);

	/**
	 * @return True, if the implementing class may have an extra depreciation.
	 */
	boolean canHaveExtraDepreciation();

	/**
	 * getter for ready purposes.
	 *
	 * @return extraDepreciation
	 */
	ExtraDepreciation getExtraDepreciation();

	/**
	 * Setter for the extra depreciation.
	 *
	 * @param extraDepreciation The extra depreciation.
	 */
	void setExtraDepreciation(ExtraDepreciation extraDepreciation);

	/**
	 * Method to get a full copy of the object.
	 *
	 * @return A deep copy of the DepreciationStrategy.
	 */
	AbstractDepreciationStrategy getCopy();

	/**
	 * @return The date when the object expires.
	 */
	Date getExpiresDate();

	/**
	 * @param expiresDate the date when the object expires.
	 */
	void setExpiresDate(Date expiresDate);

	/**
	 * Can the depreciation handle added receipts?
	 *
	 * @return True, if the depreciation strategy is capable of having dependent receipts
	 */
	boolean canHandleAddedReceipts();
}
