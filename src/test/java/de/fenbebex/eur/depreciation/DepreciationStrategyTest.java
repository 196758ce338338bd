/*
 * Works the depreciation strategies through a 2024 business year made by TestData and checks them
 * against figures worked by hand. Two helpers do the checking: yearly joins each year's
 * depreciation into one string, and endOf reads the book value left at the end of a year. Further
 * tests check three things. An explicit purchase date places the first record in its own year.
 * Extra depreciation percents read from XML are kept by year, not by position. A payment with both
 * a 19 % incoming and a 19 % outgoing tax account yields one tax slice for each.
 */
package de.fenbebex.eur.depreciation;

import static org.junit.Assert.assertEquals;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.gui.DepreciationFactoryFromGui;
import de.fenbebex.eur.receipt.SimpleReceipt;
import de.fenbebex.eur.receipt.payment.Payment;
import de.fenbebex.eur.receipt.payment.PaymentFactory;
import de.fenbebex.eur.receipt.payment.Payments;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.After;
import org.junit.Test;

/**
 * The yearly amounts of the linear and the declining balance strategy, by hand: each year's
 * depreciation, and what is left at the end of the last year.
 */
public class DepreciationStrategyTest {

	private final DataCenter dataCenter = TestData.newYear (2024);

	@After
	public void dispose () {
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void linearSpreadsTheAmountByMonthsAndTheFinalYearLeavesOneEuro () {
		// bought on 10 April: 9 of the 36 months fall into 2024, the last 3 into 2027
		SimpleReceipt r = TestData.addReceipt (dataCenter, Date.getDate (2024, 4, 10), 320, "3600.00", "Machine");
		// Three years of useful life, built through the same factory the GUI uses.
		r.setDepreciationStrategy (DepreciationFactoryFromGui.createDepreciationStrategy (dataCenter, r, DepreciationType.LINEAR, 3, null,
				dataCenter.getBusinessYear ()));

		// 3600.00 / 36 months = 100.00 a month: April to December gives 900.00, two full years
		// give 1200.00 each, and the last 3 months give 300.00 less the 1.00 kept, so 299.00; 2028
		// has nothing left.
		assertEquals ("900.00 1200.00 1200.00 299.00 0.00", yearly (r.getDepreciationStrategy (), 2024, 2028));
		assertEquals (new BigDecimal ("1.00"), endOf (r.getDepreciationStrategy (), 2028));
	}

	@Test
	public void aGivenOriginalReceiptDateStartsTheChainInItsYear () {
		SimpleReceipt r = TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 1), 320, "3600.00", "Machine");
		BusinessYear year = dataCenter.getBusinessYear ();
		BusinessYear bought = year.withDate (Date.getDate (2023, 6, 15));
		// The strategy is made directly with the purchase year 2023, while the receipt itself is
		// dated 1 January 2024.
		DefaultDepreciationStrategy s = new DefaultDepreciationStrategy (bought, 3, r, Date.getDate (2023, 6, 15), year);

		// Record 0 is the first year of the chain, so it must be 2023 and not the receipt's year.
		assertEquals (bought, s.getDepreciationRecord (0).getYear ());
		assertEquals (Date.getDate (2023, 6, 15), s.getOriginalReceiptDate ());
	}

	@Test
	public void decliningBalanceSwitchesToLinearInTheGivenYear () {
		SimpleReceipt r = TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 10), 320, "10000.00", "Machine");
		BusinessYear year = dataCenter.getBusinessYear ();
		// Five years of life at 25 %, switching to linear two years after 2024, that is in 2026.
		r.setDepreciationStrategy (new DecliningBalanceDepreciationStrategy (year, 5, new BigDecimal ("25"), year.followingYear (2), r));

		// 25 % of what is left in 2024 and 2025; from 2026 on the 5625.00 left are spread over the
		// 3 remaining years (declining balance would give only 1406.25); the last year leaves 1.00
		assertEquals ("2500.00 1875.00 1875.00 1875.00 1874.00", yearly (r.getDepreciationStrategy (), 2024, 2028));
		// 2500.00 + 1875.00 × 3 + 1874.00 = 9999.00, so 1.00 of the 10000.00 remains after the
		// last year.
		assertEquals (new BigDecimal ("1.00"), endOf (r.getDepreciationStrategy (), 2028));
	}

	@Test
	public void extraDepreciationReadInAnyYearOrderKeepsItsPercents () throws Exception {
		// The years are out of order in the XML, so a reader that kept them by position would
		// attach the percents to the wrong years.
		XMLStreamReader reader = XMLInputFactory.newInstance ().createXMLStreamReader (new StringReader ("<extradepreciation account=\"-1\">"
				+ "<percent year=\"2026\">5</percent><percent year=\"2024\">20</percent><percent year=\"2025\">10</percent></extradepreciation>"));
		// nextTag moves the reader onto the extradepreciation start element, where readFromXML
		// starts reading.
		reader.nextTag ();
		ExtraDepreciation extra = ExtraDepreciation.readFromXML (reader, new AccountList<> ());

		// Three years read, 2024 to 2026; 2027 has no entry and gives 0.00, and the percents come
		// back with two decimals.
		assertEquals (3, extra.getNumYears ());
		assertEquals (new BigDecimal ("5.00"), extra.getPercentForYear (BusinessYear.getBusinessYear (2026)));
		assertEquals (new BigDecimal ("0.00"), extra.getPercentForYear (BusinessYear.getBusinessYear (2027)));
	}

	@Test
	public void aReverseChargePaymentGivesATaxSliceForEachTaxAccount () {
		// A net 100.00 payment on account 320 with a 19 % incoming and a 19 % outgoing tax account
		// at once.
		Payment p = PaymentFactory.createPaymentFromAmountExcludingTax (dataCenter.getBookingAccountList ().getByAccountNumber (320),
				dataCenter.getTaxAccountList ().getByAccountNumber (TestData.TAX_INCOMING_19),
				dataCenter.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal ("100.00"), "Service");

		// One slice per tax account, in list order: 19.00 incoming only, then 19.00 outgoing only.
		assertEquals ("19.00/0.00 0.00/19.00", Payments.getTaxSlicesFromPayments (List.of (p)).stream ()
				.map (s -> s.getAmountTaxIncoming () + "/" + s.getAmountTaxOutgoing ()).collect (Collectors.joining (" ")));
	}

	/**
	 * One string of each year's depreciation from from to to inclusive, so a whole schedule is
	 * compared in one assertion; BigDecimal.toString keeps the scale, hence 0.00 rather than 0.
	 */
	private static String yearly (DepreciationStrategy strategy, int from, int to) {
		return IntStream.rangeClosed (from, to)
				.mapToObj (y -> strategy.getInfoRecord (BusinessYear.getBusinessYear (y)).getDepreciation ().toString ())
				.collect (Collectors.joining (" "));
	}

	private static BigDecimal endOf (DepreciationStrategy strategy, int year) {
		return strategy.getInfoRecord (BusinessYear.getBusinessYear (year)).getAmountEndOfYear ();
	}
}
