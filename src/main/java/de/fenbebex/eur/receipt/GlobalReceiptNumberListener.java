/*
 * Callback for implementers that receive a global receipt number as an int.
 */
package de.fenbebex.eur.receipt;

public interface GlobalReceiptNumberListener
{
	public void setGlobalReceiptNumber (int receiptNumberGlobal);
}
