/*
 * Renders a DataCenter as multi-line text. The text holds a line of owner data, currency and year
 * range, then lines for the booking accounts, tax accounts and plugin count. After them come the
 * receipts of the all-receipts group and then each pool's receipts. A test can compare the text of
 * a file before and after a round trip in one assertEquals whose failure shows the differing
 * lines.
 */
package de.fenbebex.eur;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.ReceiptGroup;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Describes what a year file holds (general data, accounts, plugins, receipts and pools) as text, so
 * that tests can compare a file before saving and after reading it back with one assertion.
 */
public final class YearFileContent {

	private YearFileContent () {
	}

	/** Fills in the general data that a file needs to be read back. */
	public static void setOwner (DataCenter dataCenter, String name) {
		dataCenter.setOwnerName (name);
		// These values contain umlauts, so they pass through the file's character encoding on a
		// round trip.
		dataCenter.setOwnerCompany ("Grafikbüro");
		dataCenter.setOwnerAddress ("Hauptstraße 1, 12345 Musterstadt");
		dataCenter.setOwnerTaxId ("12/345/67890");
		dataCenter.setCurrency ("EUR");
	}

	public static String of (DataCenter dataCenter) {
		StringBuilder b = new StringBuilder ();
		b.append (dataCenter.getOwnerName ()).append (" | ").append (dataCenter.getOwnerCompany ()).append (" | ")
				.append (dataCenter.getOwnerAddress ()).append (" | ").append (dataCenter.getOwnerTaxId ()).append (" | ")
				.append (dataCenter.getCurrency ()).append (" | ").append (dataCenter.getBusinessYear ().getRange ()).append ('\n');
		// Accounts appear in their list's stream order, so a reordered list changes the text as
		// well.
		b.append ("booking accounts: ").append (accounts (dataCenter.getBookingAccountList ().stream ())).append ('\n');
		b.append ("tax accounts: ").append (accounts (dataCenter.getTaxAccountList ().stream ())).append ('\n');
		// Only the number of plugins is compared, not their contents.
		b.append ("plugins: ").append (dataCenter.getPluginList ().size ()).append ('\n');
		b.append ("receipts:\n").append (receipts (dataCenter.getReceiptGroupManager ().getAllReceiptsGroup ()));
		// A pool heading is written even for an empty pool, so the number of pools shows in the
		// text.
		for (ReceiptGroup pool : dataCenter.getPoolManager ().getReceiptGroupList ()) {
			b.append ("pool:\n").append (receipts (pool));
		}
		return b.toString ();
	}

	private static String accounts (Stream<? extends Account> accounts) {
		return accounts.map (a -> a.getAccountNumber () + " " + a.getAccountName ()).collect (Collectors.joining (", "));
	}

	private static String receipts (ReceiptGroup group) {
		return group.stream ().map (YearFileContent::receipt).collect (Collectors.joining ());
	}

	private static String receipt (AbstractReceipt r) {
		// Each receipt line is indented two spaces and ends in a newline; "unpaid" and the
		// depreciation class name appear only when they apply.
		return "  " + r.getNumber () + " " + r.getDate () + " " + r.getReceiptDescription () + " " + r.amountTotalExcludingTax ()
				+ " accounts " + r.getAllBookingAccountNumbers () + (r.isPaid () ? "" : " unpaid")
				+ (r.hasDepreciationStrategy () ? " depreciated " + r.getDepreciationStrategy ().getClass ().getSimpleName () : "") + '\n';
	}
}
