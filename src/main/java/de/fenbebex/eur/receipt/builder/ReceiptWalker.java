package de.fenbebex.eur.receipt.builder;

import de.fenbebex.eur.receipt.Receipt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ReceiptWalker class performs the actual processing of the Receipts to
 * process. When setting up a ReceiptWalker instance, a {@link Collection} of
 * the {@link Receipt}s to process is given to the constructor.<br />
 * By calling the {@link #addReceiptProcessor(ReceiptProcessor)} method any
 * number of {@link ReceiptProcessor}s to be applied to the Receipts can be
 * registered.<br />
 * Using the {@link #removeReceiptResultBuilder(ReceiptProcessor)} method,
 * ReceiptProcessors can be removed from the list again.<br />
 * 
 * @see ReceiptProcessor
 */
public class ReceiptWalker {
	
	private		static final	Logger								log = Logger.getLogger(ReceiptWalker.class.getName());
	private		final			Collection<? extends Receipt>		receiptsToProcess;
	private		final			List<ReceiptProcessor>				receiptResultBuilders = new ArrayList<ReceiptProcessor>();

	/**
	 * Constructs a new ReceiptWalker instance.
	 * @param receiptsToProcess	the Receipts to process
	 */
	public ReceiptWalker(Collection<? extends Receipt> receiptsToProcess) {
		this.receiptsToProcess = receiptsToProcess;
	}
	
	/**
	 * Adds a {@link ReceiptProcessor} to the list of processors to be
	 * executed.<br />
	 * If the ReceiptProcessor is already registered, it is added again.
	 * 
	 * @param builder	the ReceiptProcessor to add
	 */
	public void addReceiptProcessor(ReceiptProcessor builder) {
		receiptResultBuilders.add(builder);
	}
	
	/**
	 * Removes a {@link ReceiptProcessor} from the list of builders
	 * 
	 * @param builder	the ReceiptProcessor to remove
	 */
	public void removeReceiptResultBuilder(ReceiptProcessor builder) {
		// Removes only the first registration of a processor that was added more than once.
		receiptResultBuilders.remove(builder);
	}
	
	/**
	 * Processes the {@link Receipt}s in the collection given to the
	 * constructor with all {@link ReceiptProcessor}s registered using
	 * {@link #addReceiptProcessor(ReceiptProcessor)}.
	 */
	public void run() {
		// The level is checked once, before the loop, so no log text is built for each receipt
		// when FINEST is off.
		boolean loggerIsLoggingFinest = log.isLoggable(Level.FINEST);
		// Every processor sees each receipt before the next receipt starts, in the order the
		// processors were registered. A processor registered twice processes each receipt twice.
		for (Receipt r : receiptsToProcess) {
			if (loggerIsLoggingFinest) log.finest("Processing receipt no. " + r.getNumber());
			for (ReceiptProcessor b : receiptResultBuilders) {
				b.processReceipt(r);
			}
		}
	}
	
}
