package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DuplicateReceiptIdChecker;
import de.fenbebex.tools.LoggingManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The casts from Class<?> are unchecked; they hold only because every entry of allClasses extends
 * AbstractReceiptInput.
 */
@SuppressWarnings("unchecked")
public class ReceiptInputFactory {
	/**
	 * Candidate editor classes, tried in this order; the first one whose isEditorFor() accepts a
	 * receipt wins. Each needs a public (DataCenter, DuplicateReceiptIdChecker) constructor.
	 */
	private final static Class<?>[] allClasses = {
			SimpleReceiptInput.class,
			SplitReceiptInput.class
	};
	
	// Caches the ReceiptInput class determined for a receipt class, so isEditorFor()
	// does not have to be checked again for further receipts of that class
	private final static Map<Class<? extends AbstractReceipt>, Class<? extends AbstractReceiptInput>>
	classmap = new HashMap<>();
	
	private ReceiptInputFactory() {}
	
	/**
	 * Queries all ReceiptInput classes with the
	 * minimum constructor signature (DataCenter, DuplicateReceiptIdChecker)
	 * and returns a List of instances of these classes.
	 * 
	 * @param dataCenter used for constructing the new instances.
	 * @param idChecker used for constructing the new instances.
	 * @return a List with instances of all types of ReceiptInput.
	 */
	public static List<AbstractReceiptInput> getAllReceiptInputs(DataCenter dataCenter, DuplicateReceiptIdChecker idChecker) {
		List<AbstractReceiptInput> result = new ArrayList<>();
		// A class that cannot be built is logged and left out, so the list may hold fewer entries
		// than allClasses, or none at all.
		for (int i=0; i<allClasses.length; ++i) {
			try {
				Constructor<? extends AbstractReceiptInput> constructor = (Constructor<? extends AbstractReceiptInput>) 
					allClasses[i].getConstructor(new Class<?>[]{DataCenter.class, DuplicateReceiptIdChecker.class});
				AbstractReceiptInput receiptInput = constructor.newInstance(dataCenter, idChecker);
				if (receiptInput != null) {
					result.add(receiptInput);
				}
			}
			catch (Exception e) {
				LoggingManager.logException(ReceiptInputFactory.class, e);
			}
		}
		return result;
	}

	/**
	 * Identifies a suitable ReceiptInput object from receipt, constructs a new instance
	 * using dataCenter and idChecker and returns that instance.
	 * 
	 * @param dataCenter used for constructing the new instance.
	 * @param idChecker used for constructing the new instance.
	 * @param receipt which is edited by the new input object; here comes only the Java class of receipt into
	 * account.
	 * 
	 * @return instance of ReceiptInput that could edit receipt or null if no such class has been found
	 */
	public static AbstractReceiptInput getReceiptInputFor(DataCenter dataCenter, DuplicateReceiptIdChecker idChecker, AbstractReceipt receipt) {
		// The cache key is the exact runtime class of the receipt, so a subclass gets its own
		// lookup and entry.
		Class<? extends AbstractReceiptInput> inputClass = classmap.get(receipt.getClass());
		if (inputClass == null) {
			// On a cache miss, an instance is built for each candidate and tested; the instance
			// that matched is returned directly, so it is not built a second time.
			return findInputClassFromReceipt(dataCenter, idChecker, receipt);
		}
		else {
			return getInputFromReceiptInputClass(dataCenter, idChecker, inputClass);
		}
	}
	
	/**
	 * Returns null if no candidate accepts the receipt. Nothing is cached in that case, so the
	 * next call for the same receipt class searches again.
	 */
	private static AbstractReceiptInput findInputClassFromReceipt(DataCenter dataCenter, DuplicateReceiptIdChecker idChecker, AbstractReceipt receipt) {
		AbstractReceiptInput result = null;
		for (int i=0; i<allClasses.length; ++i) {
			try {
				Class<? extends AbstractReceiptInput> currentInputClass = (Class<? extends AbstractReceiptInput>) allClasses[i];
				AbstractReceiptInput input = getInputFromReceiptInputClass(dataCenter, idChecker, currentInputClass);
				// If a candidate cannot be built, it is skipped and the search goes on with the
				// next class.
				if (input == null) {
					continue;
				}
				if (input.isEditorFor(receipt)) {
					classmap.put(receipt.getClass(), currentInputClass);
					result = input;
					break;
				}
			}
			catch (Exception e) {
				LoggingManager.logException(ReceiptInputFactory.class, e);
			}
		}
		return result;
	}

	/**
	 * Returns null and logs when the constructor is missing or throws; callers must check for
	 * null.
	 */
	private static AbstractReceiptInput getInputFromReceiptInputClass(DataCenter dataCenter,
			DuplicateReceiptIdChecker idChecker, 
			Class<? extends AbstractReceiptInput> receiptInputClass) {
		try {
			Constructor<? extends AbstractReceiptInput> constructor = receiptInputClass.getConstructor(new Class<?>[]{DataCenter.class, DuplicateReceiptIdChecker.class});
			AbstractReceiptInput input = constructor.newInstance(dataCenter, idChecker);
			return input;
		}
		catch (Exception e) {
			LoggingManager.logException(ReceiptInputFactory.class, e);
		}
		return null;
	}
	
}
