package de.fenbebex.eur.depreciation;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.tools.LoggingManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Factory class for generating AbstractDepreciationStrategy objects from XML
 * data.
 *
 */
public class DepreciationFactory {

	/**
	 * The logger.
	 */
	private static final Logger log = Logger.getLogger(DepreciationFactory.class.getName());
	
	/**
	 * The list of all known types of depreciation strategies
	 */
	private static Class<?>[] knownDepreciationTypes = new Class<?>[]{
		DefaultDepreciationStrategy.class,
		LinearDepreciationStrategy.class,
		DecliningBalanceDepreciationStrategy.class,
		DefinedAmountsDepreciationStrategy.class,
		PoolDepreciationStrategy.class,
		NullDepreciationStrategy.class
	};

	/**
	 * Private constructor, class is not instantiated.
	 */
	private DepreciationFactory() {
		// nothing to do
	}

	/**
	 * Read a depreciation strategy from the XML stream.
	 * 
	 * @param reader The stream
	 * @param type The type of the depreciation strategy
	 * @param bookingAccountList The list of booking accounts
	 * @return The new object, or null if no strategy could be read
	 * @throws XMLStreamException Exception on reading
	 */
	public static AbstractDepreciationStrategy readFromXml(XMLStreamReader reader, String type, AccountList<BookingAccount> bookingAccountList) throws XMLStreamException {

		// check each depreciation strategy class in the list, if it has the given type
		for (Class<?> depreciationStrategyClass : knownDepreciationTypes) {
			// Each class must offer public static hasXmlTypeAttribute(String) returning Boolean; a
			// class lacking it is logged and skipped, so the loop goes on with the next known
			// type.
			Method hasXmlTypeAttribute = null;
			try {
				hasXmlTypeAttribute = depreciationStrategyClass.getMethod("hasXmlTypeAttribute", String.class);
			} catch (SecurityException e) {
				LoggingManager.logException(ReceiptFactory.class, e);
			} catch (NoSuchMethodException e) {
				log.severe("Class " + depreciationStrategyClass.getName() + " has no hasXmlTypeAttribute() method!");
			}
			if (hasXmlTypeAttribute != null) {
				try {
					// the method is a static method, so the object doesn't matter
					Boolean isRightClass = (Boolean) hasXmlTypeAttribute.invoke(null, type);
					// The first class in knownDepreciationTypes that claims the type wins, so the
					// order of that array decides between classes that accept the same type
					// attribute.
					if (isRightClass) {
						// this depreciation strategy class has the given XML depreciation type
						// so read the object form the XML data via readFromXML() and return the object
						log.finer("-> -> depreciation strategy of class " + depreciationStrategyClass.getName());
						Method readFromXML = null;
						try {
							// Each class must offer public static readFromXML(XMLStreamReader,
							// AccountList); if it is missing the search stops with null instead of
							// trying later classes.
							readFromXML = depreciationStrategyClass.getMethod("readFromXML", XMLStreamReader.class, AccountList.class);
						} catch (SecurityException e) {
							LoggingManager.logException(ReceiptFactory.class, e);
							return null;
						} catch (NoSuchMethodException e) {
							log.severe("Class " + depreciationStrategyClass.getName() + " has no readFromXML() method!");
							return null;
						}
						// the method is a static method, so the object doesn't matter
						AbstractDepreciationStrategy res = (AbstractDepreciationStrategy) readFromXML.invoke(null, reader, bookingAccountList);
						return res;
					}
				} catch (InvocationTargetException e) {
					// Reflection wraps exceptions thrown by the invoked method; an
					// XMLStreamException is unwrapped and rethrown so stream errors reach the
					// caller, any other cause is only logged and the loop continues.
					Throwable eTarget = e.getTargetException();
					LoggingManager.logException(ReceiptFactory.class, eTarget);
					if (eTarget instanceof XMLStreamException) {
						throw (XMLStreamException) eTarget;
					}
				} catch (Exception e) {
					LoggingManager.logException(ReceiptFactory.class, e);
				}
			}
		}

		// if no depreciation strategy has been found, return null
		// no exception should be thrown here, but the user gets a warning, that the depreciation data has not been read
		return null;
	}

	/**
	 * Converts a DepreciationStrategy to a {@link DefinedAmountsDepreciationStrategy}.
	 * 
	 * @param originalStrategy The given DepreciationStrategy.
	 * @param currentBusinessYear The current business year.
	 * 
	 * @return The converted DepreciationStrategy.
	 */
	public static AbstractDepreciationStrategy getDefinedAmountsStrategyFrom(AbstractDepreciationStrategy originalStrategy, BusinessYear currentBusinessYear) {
		// The years span is copied, but amounts are filled in below; the null third argument is
		// passed as it stands.
		DefinedAmountsDepreciationStrategy result = new DefinedAmountsDepreciationStrategy(
					originalStrategy.getStartYear(), originalStrategy.getNumYears(), null);
		
		// The loop runs getNumYears()+1 times, so a plan of 3 years copies four yearly amounts,
		// starting with the start year itself (followingYear(0)).
		for (int i=0; i<originalStrategy.getNumYears()+1; i++) {
			BusinessYear year = originalStrategy.getStartYear().followingYear(i);
			DepreciationInfoRecord infoRecord = originalStrategy.getInfoRecord(year);
			// Only the regular depreciation is copied; extra depreciation and expired amounts of
			// the record are not part of the defined amounts.
			BigDecimal amount = infoRecord.getDepreciation();
			result.setAmount(year, amount);
		}
		result.setExpiresDate(originalStrategy.getExpiresDate());
		result.setExpiresReason(originalStrategy.getExpiresReason());
		result.setExpiresAccount(originalStrategy.getExpiresAccount());
		// The receipt date is set after the amounts, together with the current business year, as
		// the setter requires both.
		result.setOriginalReceiptDate(originalStrategy.getOriginalReceiptDate(), currentBusinessYear);
		// Freezing comes last so all setters above have run before the result is frozen.
		if (originalStrategy.isFrozen()) {
			result.setFrozen();
		}
		
		return result;
	}

}
