/*
 * Implementers report pending input, build an AbstractReceipt from that input, and clear their
 * inputs.
 */
package de.fenbebex.eur.receipt.gui;

import de.fenbebex.eur.gui.ReceiptDataException;
import de.fenbebex.eur.receipt.AbstractReceipt;

/**
 * Interface for creating a new receipt.
 *
 */
public interface ReceiptCreator {
	public boolean hasUnsavedInput();
	/**
	 * Callers must handle the ReceiptDataException this method declares.
	 */
	public AbstractReceipt createYourReceiptNow() throws ReceiptDataException;
	public void resetInputs();
}
