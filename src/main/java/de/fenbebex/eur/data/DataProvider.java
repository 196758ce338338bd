/*
 * Provides the built-in reference data as static constants: German tax-rate lists, one chart of
 * accounts and two report plugins, each also registered in a matching collection. Everything is
 * built once when the class is first initialized, because Java runs static field initializers and
 * static blocks from top to bottom. That order is why each collection is declared before the block
 * that adds to it. Account types are not passed to the constructor but derived from account
 * numbers in a loop. Callers read the public static fields directly.
 */
package de.fenbebex.eur.data;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.ResourcePlugin;

import java.util.Vector;

/**
 * Diese Klasse bietet die eingebauten Daten an, z.Z Steuersätze, Konten.
 * 
 * Auch Plugins sind noch dabei. Vielleicht weiter abstrahieren.
 * 
 * pluginAccountsSimpleCompanyNormal : Plugin für Unternehmens-Konten für einfaches Unternehmen
 * pluginAccountsSimpleCompanySmall : Plugin für Unternehmens-Konten für Kleinunternehmer
 */

public class DataProvider {

	/**
	 * Holds every built-in tax list in registration order, so index 0 is the standard list and
	 * index 1 is the zero-rate list.
	 */
	public final static Vector<TaxList> taxListCollection = new Vector<TaxList>();

	// TODO Steuersätze aus XML lesen und von dort auslesen?
	public final static TaxList taxListGermanyStandard = new TaxList("D - Standardsteuersätze");
	/**
	 * List for small businesses under §19 UStG; the block below gives it only a single tax-free
	 * entry of 0.0.
	 */
	public final static TaxList taxListGermanyZero = new TaxList("D - Kleinunternehmer (§19 UStG)");

	static {
		// Entries are added in this order, so the standard list holds the general rate, then the
		// reduced rate, then the tax-free rate.
		taxListGermanyStandard.add(new Tax("Allgemeiner Steuersatz",19.0));
		taxListGermanyStandard.add(new Tax("Ermäßigter Steuersatz",7.0));
		taxListGermanyStandard.add(new Tax("Umsatzsteuerfrei",0.0));
		// Each list is registered only after it has been filled.
		taxListCollection.add(taxListGermanyStandard);
		taxListGermanyZero.add(new Tax("Umsatzsteuerfrei",0.0));
		taxListCollection.add(taxListGermanyZero);
	}

	/**
	 * Collection of account charts; at present it receives only accountListSimple, in the block
	 * further down.
	 */
	public final static Vector<AccountList> accountListCollection = new Vector<AccountList>();

	public final static AccountList accountListSimple = new AccountList("Einfacher Kontenrahmen (aus OOo EÜR)");
	static
	{
		// Numbers are grouped in blocks: everything below 500 counts as expenses, and 500 and
		// above as income and withdrawals. The tax accounts 498, 499, 998 and 999 are the
		// exceptions handled in the loop.
		Account [] tempAccounts = 	{ new Account(100,	"Allgemeines Ausgabenkonto (kein passenderes Konto?)",	true)
									, new Account(110, 	"Waren, Rohstoffe und Hilfsstoffe", 						true)
									, new Account(111, 	"Bürobedarf", 											true)
									, new Account(112,	"Fortbildung, Fachliteratur",							true)
									, new Account(113,	"Verbrauchsmaterial (bitte auf Konto 110 buchen)",		true)
									, new Account(114,	"Rechts- und Steuerberatung, Buchführung",				true)
										
									, new Account(120,	"Bezogene Leistungen für unmittelbaren Betriebszweck", 	true)
									, new Account(121,	"Porto (USt 0% setzen!)", 								true)
									, new Account(122,	"Telekommunikation", 									true)
									, new Account(123,	"Energie",												true)
										
									, new Account(130,	"Gehälter, Löhne, Versicherungsbeiträge für Arbeitnehmer",	true)

									, new Account(140,	"Aufwendungen für geringwertige Wirtschaftsgüter (GWG)",	true)
									, new Account(150,	"Miete / Pacht für Geschäftsräume",								true)
									, new Account(160,	"Aufwendungen für Grundstücke",									true)
									, new Account(170,	"Aufwendungen für ein häusl. Arbeitszimmer",					true)

									, new Account(180,	"Reisekosten",															true)
									, new Account(181,	"Fahrtkosten öffentlich (Bahn, ÖPNV, Taxi)",							true)
									, new Account(182,	"Hotelkosten",															true)
									, new Account(183,	"Privat-PKW für betriebliche Fahrten",									true)

									, new Account(190,	"Geschenke – abziehbar",												true)
									, new Account(195,	"Geschenke – nicht abziehbar",											true)

									, new Account(200,	"Bewirtung – abziehbar",												true)
									, new Account(205,	"Bewirtung – nicht abziehbar",											true)
									, new Account(210,	"Sonstige abziehbare Betriebsausgaben",									true)
									, new Account(215,	"Sonstige nicht abziehbare Betriebsausgaben",							true)
									, new Account(220,	"Instandhaltung und Reparaturen",										true)

									, new Account(230,	"Betriebsausgabenpauschale für bestimmte Berufsgruppen",		true)
									, new Account(235,	"Freibetrag nach §3 Nr.26 und 26a EStG",								true)

									, new Account(300,	"AfA auf unbewegliche Wirtschaftsgüter",								true)
									, new Account(310,	"AfA auf immaterielle Wirtschaftsgüter",								true)
									, new Account(320,	"AfA auf bewegliche Wirtschaftsgüter",									true)
									, new Account(330,	"Sonderabschreibungen nach §7g EStG",									true)
									, new Account(340,	"Herabsetzungsbeträge nach §7g Abs. 2 EStG",							true)
									, new Account(350,	"Auflösung Sammelposten nach §6 Abs. 2a EStG",							true)
										
									, new Account(360,	"Restbuchwert der im Kalenderjahr/Wirtschaftsjahr ausgeschiedenen Anlagegüter",	true)

									, new Account(497,	"Gewerbesteuer"		,					true)
									, new Account(498,	"Vorsteuerbeträge"	,					true)
									, new Account(499,	"An das FA gezahlte Umsatzsteuer", 		true)
										
									, new Account(500,	"Allgemeines Einnahmenkonto",					true)
									, new Account(510,	"Einnahmen Kunde 1",							true)
									, new Account(511,	"Einnahmen Kunde 2",							true)
									, new Account(512,	"Einnahmen Kunde 3",							true)
									, new Account(513,	"Einnahmen Kunde 4",							true)
									, new Account(514,	"Einnahmen Kunde 5",							true)

									, new Account(600,	"Sachentnahmen",								true)

									, new Account(610,	"Nutzungs- und Leistungsentnahmen",						true)
									, new Account(620,	"Private KFZ-Nutzung",									true)
									, new Account(630,	"Private Telefonnutzung",								true)

										
									, new Account(998,"Vereinnahmte Umsatzsteuer", 				true)
									, new Account(999,"Vom FA erstattete Umsatzsteuer",			true)
								};
		// Kontotyp: 1 = Ausgaben, 2 = Einnahmen, 4 = Steuerkonten
		for (Account account: tempAccounts) {
			// The two range checks give every number a type first, and the four equality checks
			// after them overwrite it for tax accounts. For example, 498 gets type 1 here and then
			// 4, while 998 gets 2 and then 4. If the range checks ran last, tax accounts would
			// fall back to 1 or 2.
			if (account.getAccountNumber() <  500) account.setAccountType(1);
			if (account.getAccountNumber() >= 500) account.setAccountType(2);
			if (account.getAccountNumber() == 498) account.setAccountType(4);
			if (account.getAccountNumber() == 499) account.setAccountType(4);
			if (account.getAccountNumber() == 998) account.setAccountType(4);
			if (account.getAccountNumber() == 999) account.setAccountType(4);
			
			// Accounts are added in array order, which is ascending by number.
			accountListSimple.add(account);
		}
	}
	static {
		// This block sits after the one that fills accountListSimple, so the list is already
		// complete when it is registered.
		accountListCollection.add(accountListSimple);
	}
	
	/**
	 * Receives the normal plugin first and the small-business plugin second.
	 */
	public final static Vector<EurPlugin> pluginCollection = new Vector<EurPlugin>();

	/**
	 * Report plugin for the simple chart of accounts; its second argument is an absolute path to
	 * an .html resource inside the package tree.
	 */
	public final static EurPlugin pluginAccountsSimpleCompanyNormal =
						new ResourcePlugin("EÜR für einfachen Kontenrahmen",
										"/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal.html");

	/**
	 * Small-business variant, built from a separate .html resource in the same folder.
	 */
	public final static EurPlugin pluginAccountsSimpleCompanySmall = 
						new ResourcePlugin("EÜR für einfachen Kontenrahmen, Kleinunternehmer",
										"/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small.html");

	static {
		pluginCollection.add(DataProvider.pluginAccountsSimpleCompanyNormal);
		pluginCollection.add(DataProvider.pluginAccountsSimpleCompanySmall);
	}

	/**
	 * Keeps the class from being instantiated, since all of its data lives in static fields.
	 */
	private DataProvider() {
		// verhindere dass der Default Constructor vergeben wird.			
	}
}
