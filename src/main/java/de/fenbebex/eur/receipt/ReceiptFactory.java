package de.fenbebex.eur.receipt;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.payment.DefaultPayment;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.tools.LoggingManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Produces new receipts of different types. It contains methods to create the
 * following receipt types:<br>
 * <br>
 * 
 * - {@link #createSimpleReceipt(int, Date, String, BookingAccount, TaxAccount, TaxAccount, BigDecimal, BigDecimal, String)} (single-column receipt, either
 * incoming or outgoing) <br>
 * - {@link #createSplitReceipt(int, Date, String, Payment[], String)} (split receipt, either incoming or outgoing)<br>
 * - {@link #createReverseReceipt(int, Date, String, AbstractReceipt)} (reverse receipt)<br>
 *
 */
public class ReceiptFactory {

	private static final Logger log = Logger.getLogger(ReceiptFactory.class.getName());
	
	/**
	 * Every type listed here must declare a public static XML_RECEIPT_ATT_TYPE field and a public
	 * static readFromXML(XMLStreamReader, AccountList, AccountList) method.
	 */
	private static final ArrayList<Class<?>> knownReceiptTypes = new ArrayList<>();
	
	private static final HashMap<String, Class<?>> receiptClassMap;
	
	static {
		// define some receipt types
		knownReceiptTypes.add(SimpleReceipt.class);
		knownReceiptTypes.add(SplitReceipt.class);
		knownReceiptTypes.add(ReverseReceipt.class);
		
		// create HashMap linking identification strings to classes
		receiptClassMap = new HashMap<>(knownReceiptTypes.size()<<1, 1);
		for (Class<?> receiptClass : knownReceiptTypes) {
			
			// get type ID from class
			Field type = null;
			try {
				// getField finds only public fields, including inherited ones.
				type = receiptClass.getField("XML_RECEIPT_ATT_TYPE");
			} catch (SecurityException e) {
				LoggingManager.logException(ReceiptFactory.class, e);
			} catch (NoSuchFieldException e) {
				// A type without the field is logged and left out of the map, so its XML cannot be
				// read.
				log.severe("Class " + receiptClass.getName() + " does not declare XML_RECEIPT_ATT_TYPE!");
			}
			
			if (type != null) {
				
				String typeName = null;
				
				// get type name string
				try {
					// A null instance works only because the field is static.
					typeName = type.get(null).toString();
				} catch (Exception e) {
					log.severe("Cannot access XML_RECEIPT_ATT_TYPE in class " + receiptClass.getName());
				}
				
				// add to map
				if (typeName != null && !typeName.isEmpty())
					receiptClassMap.put(typeName, receiptClass);
			}
		}
	}
	
	private ReceiptFactory() {

	}
	
	/**
	 * Creates a new {@link SimpleReceipt} with the date, id, bookingAccount,
	 * taxAccountIncoming, taxAccountOutgoing, amountWithoutTax, amountTax, text set to corresponding given values.
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param bookingAccount the {@link BookingAccount} to which this receipt is attributed
	 * @param taxAccountIncoming the {@link TaxAccount} (incoming) to which this receipt is attributed; must be no outgoing account.
	 * @param taxAccountOutgoing the {@link TaxAccount} (outgoing) to which this receipt is attributed; must be no incoming account.
	 * @param amountWithoutTax the amount excluding tax, i.e. the net amount
	 * @param amountTax the tax amount
	 * @param text optional text
	 * @see SimpleReceipt#SimpleReceipt(int, Date, String, BookingAccount, TaxAccount, TaxAccount, BigDecimal, BigDecimal, String)
	 */
	public static SimpleReceipt createSimpleReceipt(int number, 
			Date date, 
			String id,
			BookingAccount bookingAccount, 
			TaxAccount taxAccountIncoming,
			TaxAccount taxAccountOutgoing,
			BigDecimal amountWithoutTax,
			BigDecimal amountTax, 
    		String text) {
		
		SimpleReceipt r = new SimpleReceipt(number, date, id, bookingAccount, taxAccountIncoming, taxAccountOutgoing, amountWithoutTax, amountTax, text);
		// Factory-created simple and split receipts get a timestamp; reverse receipts are returned
		// without one.
		r.setTimestamp();
		return r;
	}
	
	/**
	 * Creates a new {@link SimpleReceipt} from a single payment
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param payment the default {@link Payment} of this receipt
	 */
	public static SimpleReceipt createSimpleReceipt(int number, Date date, String id, DefaultPayment payment) {
		
		SimpleReceipt r = new SimpleReceipt(number, date, id, payment);
		r.setTimestamp();
		return r;
	}
	
	/**
	 * Creates a new {@link SplitReceipt} with the date, number, id and payments
	 * set to corresponding given parameters.
	 * 
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param payments the list of {@link Payment}s contained on this receipt
	 * @param text optional text
	 * @see SplitReceipt#SplitReceipt(int, Date, String, List, String)
	 */
	public static SplitReceipt createSplitReceipt(int number, Date date, String id,
			List<Payment> payments, String text) {
		SplitReceipt r = new SplitReceipt(number, date, id, payments, text);
		r.setTimestamp();
		return r;
	}
	
	/**
	 * Creates a new {@link SplitReceipt} with the date, number, id and payments
	 * set to corresponding given parameters.
	 * 
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param payments the list of {@link Payment}s contained on this receipt
	 * @param text optional text
	 * @see SplitReceipt#SplitReceipt(int, Date, String, Payment[], String)
	 */
	public static SplitReceipt createSplitReceipt(int number, Date date, String id,
			Payment[] payments, String text) {
		SplitReceipt r = new SplitReceipt(number, date, id, payments, text);
		r.setTimestamp();
		return r;
	}
	
	/**
	 * Creates a new {@link SplitReceipt} with the date, number, id and payments
	 * set to corresponding given parameters.
	 * 
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param payments the list of {@link Payment}s contained on this receipt
	 * @param text optional text
	 * @see SplitReceipt#SplitReceipt(int, Date, String, List, String)
	 */
	public static SplitReceipt createSplitReceipt(String number, Date date, String id,
			List<Payment> payments, String text) throws ReceiptCreationException {
		try {
			// A number that cannot be parsed is reported as a creation exception instead of a
			// NumberFormatException.
			SplitReceipt r = new SplitReceipt(Integer.parseInt(number), date, id, payments, text);
			r.setTimestamp();
			return r;
		} catch (NumberFormatException e) {
			throw new ReceiptCreationException(TextPool.getString("msgInvalidAmount"));
		}
	}
	
	/**
	 * Creates a new {@link SplitReceipt} with the date, number, id and payments
	 * set to corresponding given parameters.
	 * 
	 * @param number the unique receipt number of this receipt > 0
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param payments the list of {@link Payment}s contained on this receipt
	 * @param text optional text
	 * @see SplitReceipt#SplitReceipt(int, Date, String, Payment[], String)
	 */
	public static SplitReceipt createSplitReceipt(String number, Date date, String id,
			Payment[] payments, String text) throws ReceiptCreationException {
		try {
			SplitReceipt r = new SplitReceipt(Integer.parseInt(number), date, id, payments, text);
			r.setTimestamp();
			return r;
		} catch (NumberFormatException e) {
			throw new ReceiptCreationException(TextPool.getString("msgInvalidAmount"));
		}
	}
	
	/**
	 * Creates a new {@link ReverseReceipt} with the given number, date and id.
	 * 
	 * @param number the unique receipt number of this receipt
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param originalReceipt the original receipt that is to be reversed
	 * @see ReverseReceipt#ReverseReceipt(int, Date, String, AbstractReceipt)
	 */
	public static ReverseReceipt createReverseReceipt(int number, Date date, String id, 
			AbstractReceipt originalReceipt) {
		// No timestamp is set here.
		ReverseReceipt receipt = new ReverseReceipt(number, date, id,
				originalReceipt);
		return receipt;
	}
	
	/**
	 * Creates a new {@link ReverseReceipt} with the given number, date, id
	 * and text.
	 * 
	 * @param number the unique receipt number of this receipt
	 * @param date the date of this receipt
	 * @param id the id of this receipt, e.g. an invoice number
	 * @param text optional text
	 * @param originalReceipt the original receipt that is to be reversed
	 * @see ReverseReceipt#ReverseReceipt(int, Date, String, String, AbstractReceipt)
	 */
	public static ReverseReceipt createReverseReceipt(int number, Date date, String id, 
			String text, AbstractReceipt originalReceipt) {
		ReverseReceipt receipt = new ReverseReceipt(number, date, id, text,
				originalReceipt);
		return receipt;
	}
	
	public static AbstractReceipt readFromXml(XMLStreamReader reader, String type,
			AccountList<BookingAccount> bookingAccounts,
			AccountList<TaxAccount> taxAccounts) throws XMLStreamException {
		
		// This returns null for an unknown type name, so callers must handle null.
		Class<?> receiptClass = receiptClassMap.get(type);
		if (receiptClass != null) {
			
			if (log.isLoggable(Level.FINER))
				log.finer("-> -> a receipt of class " + receiptClass.getName());
			
			Method readFromXML = null;
			
			// get XML reader method
			try {
				// The method is resolved by exact parameter types, and static dispatch is done
				// through invoke with a null target.
				readFromXML = receiptClass.getMethod("readFromXML", XMLStreamReader.class, AccountList.class, AccountList.class);
			} catch (SecurityException e) {
				LoggingManager.logException(ReceiptFactory.class, e);
				return null;
			} catch (NoSuchMethodException e) {
				log.severe("Class " + receiptClass.getName() + " has no suitable readFromXML() method!");
				return null;
			}
			
			// read from XML
			try {
				// Reading failures other than XMLStreamException are logged, and null is returned.
				AbstractReceipt res = (AbstractReceipt) readFromXML.invoke(null, reader, bookingAccounts, taxAccounts);
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				LoggingManager.logException(ReceiptFactory.class, e);
				if (e instanceof XMLStreamException)
					throw (XMLStreamException) e;
				else if (e instanceof InvocationTargetException && e.getCause() instanceof XMLStreamException)
					throw (XMLStreamException) e.getCause();
				else
					return null;
			}
			
		} else
			return null;
		
	}
	
}
