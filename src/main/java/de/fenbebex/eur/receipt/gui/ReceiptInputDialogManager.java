package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.receipt.Receipt;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Registry that associates receipt classes with the input panel classes
 * that create them. A shared instance is available through getInstance().
 * Given a receipt class, it allows to find the required creator for input dialogs.
 *
 */
public class ReceiptInputDialogManager {
	
	/**
	 * Created lazily without synchronization, so getInstance should be called from one thread,
	 * such as the Swing event thread.
	 */
	private static ReceiptInputDialogManager instance = null;
	
	private HashMap<Class<? extends Receipt>, Class<? extends AbstractReceiptInput>> creatorsMap = 
		new HashMap<Class<? extends Receipt>, Class<? extends AbstractReceiptInput>>();
	
	public static ReceiptInputDialogManager getInstance() {
		if(instance == null) {
			instance = new ReceiptInputDialogManager();
		}
		return instance;
	}

	/**
	 * Register a receipt creation input panel that is associated to a given receipt class.
	 * If the receipt class has been registered before, its previous creator
	 * is replaced by this new association.
	 * 
	 * @param creator Class
	 * @param createdClass
	 */
	public void registerReceiptCreator(Class<? extends AbstractReceiptInput> creator, Class<? extends Receipt> createdClass) {
		// Keyed by receipt class, so one creator may serve several receipt classes, but each
		// receipt class has one creator.
		creatorsMap.put(createdClass, creator);
	}
	
	/**
	 * Remove a registered creator class and its associated receipt class
	 * @param creator Class
	 */
	public void unregisterReceiptCreator(Class<? extends AbstractReceiptInput> creator) {
		// Removes every receipt class mapped to this creator, not just the first.
		creatorsMap.values().removeAll(Collections.singleton(creator));
	}
	
	/**
	 * Returns an array of newly instantiated receipt input panels.
	 * Their number and types should be based on what is found in the creators registry. 
	 * 
	 * @return AbstractReceiptInput[]
	 */
	public AbstractReceiptInput[] getKnownCreators() {
		Collection<Class<? extends AbstractReceiptInput>> creators = creatorsMap.values();
		// If a creator cannot be instantiated, the error is only printed and its slot stays null,
		// so callers must allow null entries.
		AbstractReceiptInput[] res = new AbstractReceiptInput[creatorsMap.size()];
		int i = 0;
		for(Class<? extends AbstractReceiptInput> creator: creators) {
			try {
				// Needs an accessible no-argument constructor on the creator class.
				res[i++] = creator.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	/**
	 * Implements receipt input panel lookup based on the registry. 
	 * 
	 * @param receiptClass Class
	 * @return Class
	 */
	public Class<? extends AbstractReceiptInput> getReceiptDialogClass(Class<? extends Receipt> receiptClass) {
		// Returns null when the receipt class was never registered; subclasses are not matched to
		// a superclass's entry.
		return creatorsMap.get(receiptClass);
	}
	
	public Class<? extends AbstractReceiptInput> getReceiptDialogClass(Receipt receipt) {
		// Looks up the exact runtime class of the receipt.
		return getReceiptDialogClass(receipt.getClass());
	}
}
