/*
 * Supplies the account lists bundled as classpath XML resources: one booking list and two tax
 * lists. Each read opens the resource, scans for the accounts element and hands it to
 * AccountListFactory. The getAvailable methods build one provider per resource. Each provider
 * reads its title right away but defers the full list to its supplier, which parses the resource
 * again on every call.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.tools.LoggingManager;
import de.fenbebex.xmltools.AutoclosingXMLStreamReader;
import de.fenbebex.xmltools.XmlTools;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class DefaultAccountListsProvider {

	private static final String RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_STANDARD = "/de/fenbebex/eur/accounts/tax_accounts_de_standard.eua";
	private static final String RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_ZERO = "/de/fenbebex/eur/accounts/tax_accounts_de_zero.eua";
	private static final String RESOURCE_NAME_BOOKING_ACCOUNTS_LIST_SIMPLE = "/de/fenbebex/eur/accounts/booking_accounts_simple.eua";

	/**
	 * Pairs a display title with a supplier that builds the list on demand; toString returns the
	 * title, which is null if it could not be read.
	 */
	public static class AccountListProvider<T extends Account> {
		private final String title;
		private final Supplier<AccountList<T>> provider;

		public AccountListProvider(String title, Supplier<AccountList<T>> provider) {
			this.title = title;
			this.provider = provider;
		}

		public Supplier<AccountList<T>> getProvider() {
			return provider;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * The order here sets the order of the providers returned by the getAvailable methods.
	 */
	private static final String[] BOOKING_ACCOUNT_LISTS = { RESOURCE_NAME_BOOKING_ACCOUNTS_LIST_SIMPLE, };
	private static final String[] TAX_ACCOUNT_LISTS = { RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_STANDARD, RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_ZERO };	

	private DefaultAccountListsProvider() {

	}

	public static AccountList<BookingAccount> getBookingAccountListSimple() {
		return readBookingAccountList(RESOURCE_NAME_BOOKING_ACCOUNTS_LIST_SIMPLE);
	}

	public static AccountList<TaxAccount> getTaxAccountListGermanyZero() {
		return readTaxAccountList(RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_ZERO);
	}

	public static AccountList<TaxAccount> getTaxAccountListGermanyStandard() {
		return readTaxAccountList(RESOURCE_NAME_TAX_ACCOUNTS_LIST_DE_STANDARD);
	}

	private static String readAccountListTitle(String filename) {
		URL resource = DefaultAccountListsProvider.class.getResource(filename);
		// A missing resource makes getResource return null, and the resulting exception from
		// openStream is caught below like any parse error.
		try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader(resource.openStream())) {
			return AccountListFactory.readListTitleFromXML(reader);
		} catch (Exception e) {
			LoggingManager.logException(DefaultAccountListsProvider.class, e);
			// Title failures are logged and give null instead of failing the whole provider list.
			return null;
		}
	}

	private static AccountList<BookingAccount> readBookingAccountList(String filename) {
		AccountList<BookingAccount> result = null;
		URL resource = DefaultAccountListsProvider.class.getResource(filename);
		try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader(resource.openStream())) {
			// Scans the whole document: if several accounts elements occur, the last one read
			// wins, and with none the result stays null.
			while (reader.hasNext()){
				reader.next();
				if  (XmlTools.isStartElement(reader, "accounts")) {
					result = AccountListFactory.readBookingAccountListFromXML(reader);
				}
			}
		} catch (Exception e) {	
			LoggingManager.logException(DefaultAccountListsProvider.class, e);
			// Unlike title reading, a failure here is fatal: the cause is logged and an
			// IllegalStateException without a message is thrown.
			throw new IllegalStateException(); 
		}
		return result;
	}

	private static AccountList<TaxAccount> readTaxAccountList(String filename) {
		AccountList<TaxAccount> result = null;
		URL resource = DefaultAccountListsProvider.class.getResource(filename);
		try (AutoclosingXMLStreamReader reader = AutoclosingXMLStreamReader.createReader(resource.openStream())) {
			while (reader.hasNext()){
				reader.next();
				if  (XmlTools.isStartElement(reader, "accounts")) {
					result = AccountListFactory.readTaxAccountListFromXML(reader);
				}
			}
		} catch (Exception e) {	
			LoggingManager.logException(DefaultAccountListsProvider.class, e);
			throw new IllegalStateException(); 
		}
		return result;
	}

	public static final List<AccountListProvider<TaxAccount>> getAvailableTaxAccountLists() {
		return Arrays.stream(TAX_ACCOUNT_LISTS)
				.map((filename) -> new AccountListProvider<>(readAccountListTitle(filename), () -> readTaxAccountList(filename)))
				.collect(Collectors.toList());
	}

	public static List<AccountListProvider<BookingAccount>> getAvailableBookingAccountLists() {
		return Arrays.stream(BOOKING_ACCOUNT_LISTS)
				.map((filename) -> new AccountListProvider<>(readAccountListTitle(filename), () -> readBookingAccountList(filename)))
				.collect(Collectors.toList());
	}

}
