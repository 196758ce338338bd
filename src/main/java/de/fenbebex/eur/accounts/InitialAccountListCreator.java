/*
 * Builds the built-in chart of booking accounts and two German tax-account lists in memory, then
 * writes each list as an XML resource file under DirectoryManager.HOME_DIR. The three
 * package-level getters build new AccountList and account objects on every call, and main passes
 * each list to a writer. The writer wraps the list in an "eur" root element and lets the list
 * write its own entries under a "booking" or "tax" tag. Booking accounts point to tax accounts by
 * number (100, 120, 500, 520), and both tax lists contain those four numbers, so the booking list
 * can be used with either of them. A failure while writing one file is printed and main goes on to
 * the next file.
 */
package de.fenbebex.eur.accounts;

import de.fenbebex.eur.data.DirectoryManager;
import de.fenbebex.eur.data.RoundingStrategy;
import de.fenbebex.eur.depreciation.DecliningBalanceDepreciationStrategy;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.LinearDepreciationStrategy;
import de.fenbebex.eur.depreciation.NullDepreciationStrategy;
import de.fenbebex.eur.depreciation.PoolDepreciationStrategy;
import de.fenbebex.tools.Numbers;
import de.fenbebex.xmltools.AutoclosingXMLStreamWriter;

import java.io.FileOutputStream;
import java.math.BigDecimal;

/**
 * Creates and writes the resource files for book and tax account lists.
 */
public class InitialAccountListCreator {

    /**
     * Tax rates are stored as whole percentages, not fractions, and are shared by both tax lists;
     * the string constructor gives "19", "16", "7" and "5" a scale of 0.
     */
    private static final BigDecimal TAX_PERCENT_19 = new BigDecimal("19");
    private static final BigDecimal TAX_PERCENT_16 = new BigDecimal("16");
    private static final BigDecimal TAX_PERCENT_7 = new BigDecimal("7");
    private static final BigDecimal TAX_PERCENT_5 = new BigDecimal("5");
    private static final BigDecimal TAX_PERCENT_0 = Numbers.BIG_DECIMAL_ZERO;

    /**
     * Target path of the booking list, built from the home directory and the platform file
     * separator; each run overwrites this file.
     */
    private static final String BOOKING_ACCOUNTS_SIMPLE_FILE = DirectoryManager.HOME_DIR + DirectoryManager.FILE_SEPARATOR + "booking_accounts_simple.eua";

    /**
     * The two tax lists go to separate files so that either can be loaded next to the same booking
     * list.
     */
    private static final String TAX_ACCOUNTS_DE_STANDARD_FILE = DirectoryManager.HOME_DIR + DirectoryManager.FILE_SEPARATOR + "tax_accounts_de_standard.eua";
    private static final String TAX_ACCOUNTS_DE_ZERO_FILE = DirectoryManager.HOME_DIR + DirectoryManager.FILE_SEPARATOR + "tax_accounts_de_zero.eua";

    /**
     * Each call creates new BookingAccount objects and a new list, so changes made to one result
     * never reach another call's result.
     */
    static final AccountList<BookingAccount> getBookingAccountListSimple() {
        // The third constructor argument is true for every entry except 490; the loop below sets
        // each account's type and related tax accounts from its number.
        BookingAccount[] tempAccounts = {
                new BookingAccount(100, "Allgemeines Ausgabenkonto (kein passenderes Konto?)", true),
                new BookingAccount(110, "Waren, Rohstoffe und Hilfsstoffe", true),
                new BookingAccount(111, "Bürobedarf", true),
                new BookingAccount(112, "Fortbildungskosten", true),
                new BookingAccount(113, "Verbrauchsmaterial (bitte auf Konto 110 buchen)", true),
                new BookingAccount(114, "Rechts- und Steuerberatung, Buchführung", true),
                new BookingAccount(115, "Fachliteratur", true),
                new BookingAccount(120, "Bezogene Leistungen für unmittelbaren Betriebszweck", true),
                new BookingAccount(121, "Porto", true),
                new BookingAccount(122, "Telekommunikation", true),
                new BookingAccount(123, "Energie", true),
                new BookingAccount(124, "Beiträge, Gebühren, Abgaben und Versicherungen (ohne Gebäude und Kfz)", true),
                new BookingAccount(125, "Werbekosten (z.B. Inserate, Werbespots, Plakate)", true),
                new BookingAccount(130, "Gehälter, Löhne, Versicherungsbeiträge für Arbeitnehmer", true),
                new BookingAccount(140, "Aufwendungen für geringwertige Wirtschaftsgüter (GWG)", true),
                new BookingAccount(150, "Miete/Pacht für Geschäftsräume", true),
                new BookingAccount(155, "Miete/Leasing für bewegliche Wirtschaftsgüter", true),
                new BookingAccount(160, "Aufwendungen für Grundstücke", true),
                new BookingAccount(170, "Aufwendungen für ein häusl. Arbeitszimmer", true),
                new BookingAccount(180, "Verpflegungsmehraufwendungen", true),
                new BookingAccount(181, "Fahrtkosten öffentlich (Bahn, ÖPNV, Taxi)", true),
                new BookingAccount(182, "Übernachtungs- und Reisenebenkosten bei Geschäftsreisen", true),
                new BookingAccount(183, "Privat-PKW für betriebliche Fahrten", true),
                new BookingAccount(184, "Laufende und feste KFZ-Kosten ohne AFA und Zinsen", true),
                new BookingAccount(185, "Miete / Aufwendungen für doppelte Haushaltsführung", true),
                new BookingAccount(186, "KFZ-Leasingkosten", true),
                new BookingAccount(187, "Steuern, Versicherung, Maut für KFZ", true),
                new BookingAccount(188, "KFZ-Kosten für Wege zwischen Wohnung und Betriebsstätte; Familienheimfahrten", true),
                new BookingAccount(189, "Mindestens abziehbare KFZ-Kosten für Wege zw. Wohnung und Betriebsstätte (Entf.pauschale); Familienheimfahrten", true),
                new BookingAccount(190, "Geschenke - abziehbar", true),
                new BookingAccount(195, "Geschenke - nicht abziehbar", true),
                new BookingAccount(200, "Bewirtung - abziehbar", true),
                new BookingAccount(205, "Bewirtung - nicht abziehbar", true),
                new BookingAccount(210, "Sonstige abziehbare Betriebsausgaben", true),
                new BookingAccount(215, "Sonstige nicht abziehbare Betriebsausgaben", true),
                new BookingAccount(220, "Instandhaltung und Reparaturen", true),
                new BookingAccount(221, "Laufende EDV-Kosten", true),
                new BookingAccount(222, "Abfallbeseitigung und Entsorgung", true),
                new BookingAccount(223, "Verpackung und Transport", true),
                new BookingAccount(230, "Betriebsausgabenpauschale für bestimmte Berufsgruppen", true),
                new BookingAccount(235, "Freibetrag nach §3 Nr.26 und 26a EStG", true),
                new BookingAccount(240, "Schuldzinsen (Finanzierung von Anschaffungs-/Herstellungskosten von Wirtschaftsgütern)", true),
                new BookingAccount(245, "Übrige Schuldzinsen (nicht abziehbar)", true),
                new BookingAccount(246, "Übrige Schuldzinsen (abziehbar)", true),
                new BookingAccount(300, "AfA auf unbewegliche Wirtschaftsgüter", true),
                new BookingAccount(310, "AfA auf immaterielle Wirtschaftsgüter", true),
                new BookingAccount(320, "AfA auf bewegliche Wirtschaftsgüter", true),
                new BookingAccount(330, "Sonderabschreibungen nach §7g EStG", true),
                new BookingAccount(340, "Herabsetzungsbeträge nach §7g Abs. 2 EStG", true),
                new BookingAccount(350, "Auflösung Sammelposten nach §6 Abs. 2a EStG", true),
                new BookingAccount(360, "Restbuchwert der im Kalenderjahr/Wirtschaftsjahr ausgeschiedenen Anlagegüter", true),
                new BookingAccount(490, "Einfuhrumsatzsteuer (Kleinunternehmer)", false),
                new BookingAccount(496, "Gewerbesteuer - nicht abziehbar", true),
                new BookingAccount(497, "Gewerbesteuer - abziehbar", true),
                new BookingAccount(498, "Vorsteuerbeträge", true),
                new BookingAccount(499, "An das FA gezahlte Umsatzsteuer", true),
                new BookingAccount(500, "Allgemeines Einnahmenkonto", true),
                new BookingAccount(510, "Einnahmen Kunde 1", true),
                new BookingAccount(511, "Einnahmen Kunde 2", true),
                new BookingAccount(512, "Einnahmen Kunde 3", true),
                new BookingAccount(513, "Einnahmen Kunde 4", true),
                new BookingAccount(514, "Einnahmen Kunde 5", true),
                new BookingAccount(515, "Einnahmen Kunde 6", true),
                new BookingAccount(516, "Einnahmen Kunde 7", true),
                new BookingAccount(517, "Einnahmen Kunde 8", true),
                new BookingAccount(518, "Einnahmen Kunde 9", true),
                new BookingAccount(519, "Einnahmen Kunde 10", true),
                new BookingAccount(600, "Veräußerung und Entnahme von Anlagevermögen", true),
                new BookingAccount(610, "Sonstige Sach-, Nutzungs- und Leistungsentnahmen", true),
                new BookingAccount(620, "Private KFZ-Nutzung", true),
                new BookingAccount(630, "Private Telefonnutzung", true),
                new BookingAccount(998, "Vereinnahmte Umsatzsteuer", true),
                new BookingAccount(999, "Vom FA erstattete Umsatzsteuer", true),
        };
        // The string passed here is the list's name; the same value is passed to writeToXml with
        // the list when the file is written.
        AccountList<BookingAccount> BOOKING_ACCOUNT_LIST_SIMPLE = new AccountList<>("Einfacher Kontenrahmen");
        // Rules run in a fixed order and later ones overwrite earlier ones: first the tax bookings
        // 498, 499, 998 and 999 get their types, then the number ranges set defaults, then
        // specific accounts override the default tax account. For example, 121 first gets outgoing
        // tax account 100 from the range rule and is then switched to 120.
        for (BookingAccount k : tempAccounts) {
            if (k.getAccountNumber() == 498) {
                // 498 and 499 are outgoing tax bookings; this must happen before the range rule
                // below, which skips anything already typed as TAX_ACCOUNT.
                k.setAccountType(BookingAccount.AccountType.OUTGOING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
            }
            if (k.getAccountNumber() == 499) {
                k.setAccountType(BookingAccount.AccountType.OUTGOING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
            }
            if (k.getAccountNumber() == 998) {
                // 998 and 999 lie in the incoming range but are typed here, so the check on
                // TAX_ACCOUNT stops the incoming range rule from treating them as plain revenue
                // accounts.
                k.setAccountType(BookingAccount.AccountType.INCOMING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
            }
            if (k.getAccountNumber() == 999) {
                k.setAccountType(BookingAccount.AccountType.INCOMING_ACCOUNT, BookingAccount.AccountType.TAX_ACCOUNT);
            }
            // Any non-tax account numbered below 500 becomes an expense account with tax account
            // 100 (19 percent outgoing in both tax lists) as its default; for example, 111 gets
            // OUTGOING_ACCOUNT and 100.
            if (k.getAccountNumber() < 500 && !k.getAccountType().contains(BookingAccount.AccountType.TAX_ACCOUNT)) {
                k.setAccountType(BookingAccount.AccountType.OUTGOING_ACCOUNT);
                k.setRelatedOutgoingTaxAccount(100);
            }
            // Any non-tax account numbered 500 or higher becomes a revenue account with tax
            // account 500 (19 percent incoming) as its default; for example, 510 gets
            // INCOMING_ACCOUNT and 500.
            if (k.getAccountNumber() >= 500 && !k.getAccountType().contains(BookingAccount.AccountType.TAX_ACCOUNT)) {
                k.setAccountType(BookingAccount.AccountType.INCOMING_ACCOUNT);
                k.setRelatedIncomingTaxAccount(500);
            }
            // Outgoing tax bookings (498, 499) are linked to 120, the 0 percent outgoing account,
            // so amounts booked on them carry no further tax.
            if (k.getAccountType().contains(BookingAccount.AccountType.TAX_ACCOUNT) && k.getAccountType().contains(BookingAccount.AccountType.OUTGOING_ACCOUNT)) {
                k.setRelatedOutgoingTaxAccount(120);
            }
            // Incoming tax bookings (998, 999) are linked to 520, the 0 percent incoming account,
            // for the same reason.
            if (k.getAccountType().contains(BookingAccount.AccountType.TAX_ACCOUNT) && k.getAccountType().contains(BookingAccount.AccountType.INCOMING_ACCOUNT)) {
                k.setRelatedIncomingTaxAccount(520);
            }
            // 490, 496 and 497 pass through the below-500 rule first and get 100; this replaces
            // that default with the 0 percent account 120.
            if (k.getAccountNumber() == 490 || k.getAccountNumber() == 496 || k.getAccountNumber() == 497) {
                k.setRelatedOutgoingTaxAccount(120);
            }
            // Porto is in the below-500 range and would otherwise keep the 19 percent default 100;
            // here it is set to the 0 percent account 120.
            if (k.getAccountNumber() == 121) {
                k.setRelatedOutgoingTaxAccount(120);
            }
            // The account is added only after every rule has run, so the list holds each account
            // with its final type and tax links.
            BOOKING_ACCOUNT_LIST_SIMPLE.add(k);
        }
        // Maps each depreciation strategy class to the account that receives its yearly amounts:
        // linear, declining-balance and defined-amounts go to 320, the null strategy to 300, the
        // pool to 350 and extra depreciation to 330. Each number looked up here must exist in the
        // array above.
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(LinearDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(320));
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(DecliningBalanceDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(320));
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(DefinedAmountsDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(320));
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(NullDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(300));
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(PoolDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(350));
        BOOKING_ACCOUNT_LIST_SIMPLE.putDefaultAccount(ExtraDepreciation.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(330));
        // The account used in an asset's final year is 360 for four strategies;
        // PoolDepreciationStrategy and ExtraDepreciation get no final-year account here.
        BOOKING_ACCOUNT_LIST_SIMPLE.putFinalYearAccount(LinearDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(360));
        BOOKING_ACCOUNT_LIST_SIMPLE.putFinalYearAccount(DecliningBalanceDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(360));
        BOOKING_ACCOUNT_LIST_SIMPLE.putFinalYearAccount(DefinedAmountsDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(360));
        BOOKING_ACCOUNT_LIST_SIMPLE.putFinalYearAccount(NullDepreciationStrategy.class, BOOKING_ACCOUNT_LIST_SIMPLE.getByAccountNumber(360));
        return BOOKING_ACCOUNT_LIST_SIMPLE;
    }

    /**
     * Builds the regular tax list: 1xx and 2xx are outgoing (input) accounts with
     * RoundingStrategy.NONE, and 5xx and 6xx are incoming (output) accounts that mostly round
     * DOWN. 600 and 605 are incoming accounts that use NONE. The numbers 100, 120, 500 and 520
     * must stay as they are because the booking list refers to them.
     */
    static final AccountList<TaxAccount> getTaxAccountListGermanyStandard() {
        AccountList<TaxAccount> TAX_ACCOUNT_LIST_GERMANY_STANDARD = new AccountList<>("D - Standardsteuerkonten");
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(100, "Allgemeiner Steuersatz", TAX_PERCENT_19, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(105, "Allgemeiner Steuersatz (Corona-Konjunkturpaket 2020)", TAX_PERCENT_16, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(110, "Ermäßigter Steuersatz", TAX_PERCENT_7, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(115, "Ermäßigter Steuersatz (Corona-Konjunkturpaket 2020)", TAX_PERCENT_5, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(120, "Umsatzsteuerfrei", TAX_PERCENT_0, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        // The seventh constructor argument appears only on the 2xx and 600/605 accounts and is
        // true on each of them except 220; the fifth argument is false for all of these accounts.
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(200, "Vorsteuer nach §13b UStG", TAX_PERCENT_19, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(205, "Vorsteuer nach §13b UStG (Corona-Konjunkturpaket 2020)", TAX_PERCENT_16, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(210, "Vorsteuer nach §13b UStG - nicht abziehbar", TAX_PERCENT_0, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(220, "Einfuhrumsatzsteuer", TAX_PERCENT_0, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, false));
        // Incoming accounts repeat the outgoing rates at number plus 400 (100 to 500, 110 to 510,
        // 120 to 520), with the rounding strategy switched to DOWN.
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(500, "Allgemeiner Steuersatz", TAX_PERCENT_19, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(505, "Allgemeiner Steuersatz (Corona-Konjunkturpaket 2020)", TAX_PERCENT_16, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(510, "Ermäßigter Steuersatz", TAX_PERCENT_7, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(515, "Ermäßigter Steuersatz (Corona-Konjunkturpaket 2020)", TAX_PERCENT_5, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(520, "Umsatzsteuerfrei", TAX_PERCENT_0, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(600, "USt nach §13b UStG", TAX_PERCENT_19, RoundingStrategy.NONE, false, TaxAccount.AccountType.INCOMING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(605, "USt nach §13b UStG (Corona-Konjunkturpaket 2020)", TAX_PERCENT_16, RoundingStrategy.NONE, false, TaxAccount.AccountType.INCOMING_TAX, true));
        // 610 has a rate of 0 and uses DOWN rounding without the seventh argument, unlike 600 and
        // 605.
        TAX_ACCOUNT_LIST_GERMANY_STANDARD.add(new TaxAccount(610, "Leistungsempfänger schuldet die USt", TAX_PERCENT_0, RoundingStrategy.DOWN, false, TaxAccount.AccountType.INCOMING_TAX));
        return TAX_ACCOUNT_LIST_GERMANY_STANDARD;
    }

    /**
     * Builds the small-business tax list with the same numbering as the standard list but without
     * the 16 and 5 percent accounts (105, 115, 205, 505, 515, 605). Only the exempt accounts 120
     * and 520 have true as the fifth argument; 100, 110, 500 and 510 have false here, while they
     * have true in the standard list.
     */
    static final AccountList<TaxAccount> getTaxAccountListGermanyZero() {
        AccountList<TaxAccount> TAX_ACCOUNT_LIST_GERMANY_ZERO = new AccountList<>("D - Kleinunternehmer (§19 UStG)");
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(100, "Allgemeiner Steuersatz", TAX_PERCENT_19, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(110, "Ermäßigter Steuersatz", TAX_PERCENT_7, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(120, "Umsatzsteuerfrei", TAX_PERCENT_0, RoundingStrategy.NONE, true, TaxAccount.AccountType.OUTGOING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(200, "Vorsteuer nach §13b UStG", TAX_PERCENT_19, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(210, "Vorsteuer nach §13b UStG - nicht abziehbar", TAX_PERCENT_0, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(220, "Einfuhrumsatzsteuer", TAX_PERCENT_0, RoundingStrategy.NONE, false, TaxAccount.AccountType.OUTGOING_TAX, false));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(500, "Allgemeiner Steuersatz", TAX_PERCENT_19, RoundingStrategy.DOWN, false, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(510, "Ermäßigter Steuersatz", TAX_PERCENT_7, RoundingStrategy.DOWN, false, TaxAccount.AccountType.INCOMING_TAX));
        // 520 is present here as in the standard list, so booking accounts 998 and 999 still find
        // their linked tax account under this list.
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(520, "Umsatzsteuerfrei", TAX_PERCENT_0, RoundingStrategy.DOWN, true, TaxAccount.AccountType.INCOMING_TAX));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(600, "USt nach §13b UStG", TAX_PERCENT_19, RoundingStrategy.NONE, false, TaxAccount.AccountType.INCOMING_TAX, true));
        TAX_ACCOUNT_LIST_GERMANY_ZERO.add(new TaxAccount(610, "Leistungsempfänger schuldet die USt", TAX_PERCENT_0, RoundingStrategy.DOWN, false, TaxAccount.AccountType.INCOMING_TAX));
        return TAX_ACCOUNT_LIST_GERMANY_ZERO;
    }

    /**
     * Writes the three files one after another; each writer catches its own errors, so a failure
     * on one file does not stop the rest.
     */
    public static void main(String[] args) {
        writeBookingAccountsSimple();
        writeTaxAccounts(getTaxAccountListGermanyStandard(), TAX_ACCOUNTS_DE_STANDARD_FILE);
        writeTaxAccounts(getTaxAccountListGermanyZero(), TAX_ACCOUNTS_DE_ZERO_FILE);
    }

    /**
     * Builds the booking list before the file is opened, so an error while building the list is
     * not caught by the try block below and ends main.
     */
    private static void writeBookingAccountsSimple() {
        System.out.println("Writing simple booking accounts list to " + BOOKING_ACCOUNTS_SIMPLE_FILE);
        AccountList<BookingAccount> bookingAccountList = getBookingAccountListSimple();
        // Resources are closed in reverse order, first the XML writer and then the stream, whether
        // the block succeeds or fails.
        try (
                FileOutputStream fos = new FileOutputStream(BOOKING_ACCOUNTS_SIMPLE_FILE);
                AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter(fos)
        ) {
            // Document layout is an XML declaration, one "eur" root, then whatever the list writes
            // for the "booking" tag.
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("eur");
            bookingAccountList.writeToXml(writer, "booking");
            // The end element must come before writeEndDocument so that the "eur" root is closed
            // inside the document.
            writer.writeEndElement();  // /eur
            writer.writeEndDocument();
        } catch (Exception e) {
            // FileOutputStream truncates an existing file when it opens it, so a failure after
            // opening can leave an empty or partly written file behind; returning here skips the
            // "Done." message.
            e.printStackTrace();
            return;
        }
        System.out.println("Done.");
    }

    /**
     * Handles any tax list, so the standard and small-business lists share one writer; only the
     * target file changes, while the tag passed to the list is "tax" in both cases.
     */
    private static void writeTaxAccounts(AccountList<TaxAccount> list, String filename) {
        System.out.println("Writing tax accounts list to " + filename);
        try (
                FileOutputStream fos = new FileOutputStream(filename);
                AutoclosingXMLStreamWriter writer = AutoclosingXMLStreamWriter.createWriter(fos)
        ) {
            // Same layout as the booking file, which keeps both kinds of resource readable by one
            // XML reader that expects an "eur" root.
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("eur");
            // The list writes its own name and accounts under the "tax" tag; this method only
            // supplies the document frame around them.
            list.writeToXml(writer, "tax");
            writer.writeEndElement();  // /eur
            writer.writeEndDocument();
        } catch (Exception e) {
            // Errors are only printed and not thrown again, so main goes on with the next list
            // even if this file is incomplete.
            e.printStackTrace();
            return;
        }
        System.out.println("Done.");
    }
}
