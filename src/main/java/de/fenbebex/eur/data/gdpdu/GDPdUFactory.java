/*
 * Builds the contents of a tax-audit export and writes them as files into one directory. A
 * GDPdUBuilder made from the data center and the receipts supplies four CSV texts, a DTD and an
 * index. The index is given the same four file-name constants that are used for writing, so the
 * names it lists match the files on disk. Every content is built before the first file is written,
 * so an exception from the builder leaves the directory unchanged.
 */
package de.fenbebex.eur.data.gdpdu;

import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.AbstractReceipt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.output.FileWriterWithEncoding;

public class GDPdUFactory {

	private static final String FILENAME_OUTGOING_TAX_ACCOUNTS = "vorsteuerkonten.csv";
	private static final String FILENAME_INCOMING_TAX_ACCOUNTS = "umsatzsteuerkonten.csv";
	private static final String FILENAME_BOOKING_ACCOUNTS = "buchungskonten.csv";
	private static final String FILENAME_RECEIPTS = "buchungen.csv";

	/**
	 * Paths of written files; they accumulate over every writeFiles call on this instance, since
	 * nothing clears the collection.
	 */
	private final Collection<String> generatedFiles = new ArrayList<String>();

	public void writeFiles(final DataCenter dataCenter, final List<AbstractReceipt> receipts, final String directory)
			throws IOException {
		final GDPdUBuilder builder = new GDPdUBuilder(dataCenter, receipts);
		final CharSequence dtd = builder.getDTD();
		final CharSequence receiptsCSV = builder.getReceiptsCSV();
		final CharSequence bookingAccountsCSV = builder.getBookingAccountsCSV();
		final CharSequence taxIncomingAccountsCSV = builder.getTaxAccountsCSV(TaxAccount.AccountType.INCOMING_TAX);
		final CharSequence taxOutgoingAccountsCSV = builder.getTaxAccountsCSV(TaxAccount.AccountType.OUTGOING_TAX);
		final CharSequence index = builder.getIndex(FILENAME_RECEIPTS, FILENAME_BOOKING_ACCOUNTS,
				FILENAME_INCOMING_TAX_ACCOUNTS, FILENAME_OUTGOING_TAX_ACCOUNTS);
		writeFile(directory, FILENAME_RECEIPTS, receiptsCSV);
		writeFile(directory, FILENAME_BOOKING_ACCOUNTS, bookingAccountsCSV);
		writeFile(directory, FILENAME_INCOMING_TAX_ACCOUNTS, taxIncomingAccountsCSV);
		writeFile(directory, FILENAME_OUTGOING_TAX_ACCOUNTS, taxOutgoingAccountsCSV);
		// The DTD's file name comes from the builder rather than a constant here.
		writeFile(directory, builder.getDTDName(), dtd);
		writeFile(directory, "index.xml", index);
	}

	private void writeFile(final String directory, final String filename, final CharSequence contents)
			throws IOException {
		final File file = new File(directory, filename);
		// The writer is closed even when writing fails; the path is recorded below only if both
		// the write and the close succeed.
		try (FileWriterWithEncoding writer = new FileWriterWithEncoding(file, StandardCharsets.UTF_8)) {
			writer.write(contents.toString());
		}
		getGeneratedFiles().add(file.getPath());
	}

	/**
	 * Returns the live collection, not a copy.
	 */
	public Collection<String> getGeneratedFiles() {
		return generatedFiles;
	}

}
