/*
 * Checked exception with an optional message for invalid receipt data.
 */
package de.fenbebex.eur.gui;

public class ReceiptDataException extends Exception
{
	public ReceiptDataException()
	{
		super();
	}

	public ReceiptDataException(String msg)
	{
		super(msg);
	}
}
