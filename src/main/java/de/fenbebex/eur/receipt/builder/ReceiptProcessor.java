/*
 * Contract for handlers that receive receipts one by one through processReceipt.
 */
package de.fenbebex.eur.receipt.builder;

import de.fenbebex.eur.receipt.Receipt;

public interface ReceiptProcessor {

    public void processReceipt(Receipt receipt);

}
