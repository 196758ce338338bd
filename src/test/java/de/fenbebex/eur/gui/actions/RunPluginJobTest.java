/*
 * Runs plugins from the Calculation menu of a main window and inspects the HTML pages they
 * produce. The run helpers swap in PageCatcher as the HtmlView server, so each page shown is read
 * into the pages list. They also set the browser settings aside for the run, and they restore both
 * afterwards. Dialogs raised during a run are answered with OK by a DialogAnswerer; the first test
 * keeps its messages as warnings and answers the time-frame dialog through a ModalAnswer
 * registered before the click. The tests cover an XML plugin summing an account range over months,
 * a plain HTML plugin's tag replacement, an element built as the editor builds it, an account
 * range with the tax suffix, and a depreciation pool named in the warning block.
 */
package de.fenbebex.eur.gui.actions;

import static de.fenbebex.eur.gui.ModalAnswer.find;
import static de.fenbebex.eur.gui.ModalAnswer.findAll;
import static de.fenbebex.eur.gui.ModalAnswer.onEventThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.gui.TimeFrameSelectionDialog;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.YearFileContent;
import de.fenbebex.eur.calculation.PodOutputType;
import de.fenbebex.eur.calculation.plugins.AccountSelectionType;
import de.fenbebex.eur.calculation.plugins.EurPlugin;
import de.fenbebex.eur.calculation.plugins.PlainHTMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPlugin;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.XMLPluginSnippet;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.ModalAnswer;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.output.HtmlView;
import de.fenbebex.eur.output.HttpServer;
import de.fenbebex.eur.output.file.HttpServerFileAccess;
import de.fenbebex.eur.receipt.ReceiptFactory;
import de.fenbebex.eur.receipt.payment.PaymentFactory;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Job 22: Calculation ▸ plugin title runs the plugin over the year. An XML plugin sums a booking
 * account range over a month range; a plain HTML plugin asks for the time frame and gets its tags
 * replaced; receipts that no tag takes are named in a warning, in a dialog and in the page.
 */
public class RunPluginJobTest {

	/**
	 * Filled by PageCatcher in the order the pages are shown; each test has its own instance, so
	 * the list starts empty.
	 */
	private final List<String> pages = new ArrayList<> ();

	@Test
	public void pluginsFromTheCalculationMenuReplaceTheirTags () throws Exception {
		DataCenter dc = TestData.newYear (2023);
		// The owner set here is what the NAME tag prints in the heading.
		YearFileContent.setOwner (dc, "Erika Muster");
		// On the sales accounts: 100.00 in January, 50.00 in March and 70.00 in June; on account
		// 111: 30.00 in February.
		TestData.addReceipt (dc, Date.getDate (2023, 1, 10), 510, TestData.TAX_INCOMING_19, "100.00", "Kunde 1");
		TestData.addReceipt (dc, Date.getDate (2023, 3, 10), 511, TestData.TAX_INCOMING_19, "50.00", "Kunde 2");
		TestData.addReceipt (dc, Date.getDate (2023, 6, 10), 512, TestData.TAX_INCOMING_19, "70.00", "Kunde 3");
		TestData.addReceipt (dc, Date.getDate (2023, 2, 10), 111, TestData.TAX_OUTGOING_19, "30.00", "Papier");
		PlainHTMLPlugin html = new PlainHTMLPlugin ("Kurzbericht", "<html><body><h1><@ NAME @>, <@ YEAR @></h1>"
				+ "<p><@ ASK_FOR_TIMEFRAME @></p><p>Umsatz: <@ ACCOUNT:510-519 TAXACCOUNT:ALL RESULT:AMOUNT @></p>"
				+ "<p>USt: <@ ACCOUNT:ALL TAXACCOUNT:ALL RESULT:TAXINCOMING @></p>"
				+ "<p>VSt: <@ ACCOUNT:ALL TAXACCOUNT:ALL RESULT:TAXOUTGOING @></p>"
				+ "<div id=\"warning\"></div></body></html>");
		// Both plugins are in the list, so both get an item in the Calculation menu.
		dc.setPluginList (new ArrayList<> (Arrays.asList (salesFromMarchToJune (), html)));

		List<String> warnings = new ArrayList<> ();
		// The year as the settings' date format prints it, expected after the owner in the
		// heading.
		String year = dc.getBusinessYear ().toString (SettingsManager.getInstance ().getDateFormat ());
		run (dc, (window, answerer) -> {
			// The XML plugin raises no dialog: March 50.00 + June 70.00 = 120.00, while January
			// lies before its month range.
			pluginItem (window, "Umsatz März bis Juni").doClick ();
			// the first quarter: the 12 months come first in the list
			ModalAnswer<TimeFrameSelectionDialog> timeFrame = ModalAnswer.next (TimeFrameSelectionDialog.class, d -> {
				find (JComboBox.class, d, c -> true).setSelectedIndex (12);
				ModalAnswer.ok (d);
			});
			// The time-frame dialog this raises is answered by the ModalAnswer above. With January
			// to March chosen, the sales are 100.00 + 50.00 = 150.00, USt is 19 % of 150.00 =
			// 28.50 and VSt is 19 % of 30.00 = 5.70.
			pluginItem (window, "Kurzbericht").doClick ();
			timeFrame.check ();
			// The messages the answerer confirmed, read while it is still open.
			warnings.addAll (answerer.getMessages ());
		});

		assertEquals (2, pages.size ());
		assertTrue (pages.get (0).contains ("Umsatz=0+(120.00);"));
		String page = pages.get (1);
		// No tag may be left unreplaced in the page.
		assertFalse (page.contains ("<@"));
		assertTrue (page.contains ("<h1>Erika Muster, " + year + "</h1>"));
		assertTrue (page.contains ("Umsatz: 150.00"));
		assertTrue (page.contains ("USt: 28.50"));
		assertTrue (page.contains ("VSt: 5.70"));
		// only the amount of receipt 4 (account 111) is taken by no tag; the June receipt lies
		// outside the time frame
		assertEquals (2, warnings.size ());
		assertTrue (warnings.get (1).contains ("\n4\n"));
		assertFalse (warnings.get (1).contains (TextPool.getString ("textTaxNotFullyProcessed")));
		// Papier must appear after the opening of the warning div, so the unprocessed receipt is
		// named inside it.
		int warning = page.indexOf ("id=\"warning\">");
		assertTrue (page.indexOf ("Papier", warning) > warning);
	}

	@Test
	public void anElementMadeAsTheEditorMakesItComputesItsSum () throws Exception {
		DataCenter dc = TestData.newYear (2023);
		TestData.addReceipt (dc, Date.getDate (2023, 1, 10), 510, TestData.TAX_INCOMING_19, "100.00", "Kunde 1");
		TestData.addReceipt (dc, Date.getDate (2023, 2, 10), 111, TestData.TAX_OUTGOING_19, "30.00", "Papier");
		XMLPluginCalculationElement element = new XMLPluginCalculationElement ();
		element.setOutputType (PodOutputType.AMOUNT);
		element.setBookingAccountSelectionType (AccountSelectionType.INCOMING, false);
		// the editor's default for tax accounts: selected ones, none chosen
		element.setTaxAccountSelectionType (AccountSelectionType.SELECTED);
		XMLPluginSnippet sum = new XMLPluginSnippet ("Einnahmen");
		sum.getXMLPluginCalculationElementList ().add (element);
		XMLPlugin plugin = new XMLPlugin ("Einnahmen");
		plugin.getSnippetsList ().add (sum);

		// The expected 100.00 is the account 510 receipt alone; the 30.00 on account 111 is not
		// part of the sum.
		run (dc, plugin);

		assertTrue (pages.get (0).contains ("Einnahmen=0+(100.00);"));
	}

	@Test
	public void anAccountRangeWithTheTaxSuffixIsSummed () throws Exception {
		DataCenter dc = TestData.newYear (2023);
		TestData.addReceipt (dc, Date.getDate (2023, 1, 10), 510, TestData.TAX_INCOMING_19, "100.00", "Kunde 1");

		// With +TAX appended to the range, the expected 100.00 shows that account 510 is still
		// summed.
		run (dc, new PlainHTMLPlugin ("Umsatz", "<html><body><p>Umsatz: <@ ACCOUNT:510-519+TAX TAXACCOUNT:ALL RESULT:AMOUNT @></p></body></html>"));

		assertTrue (pages.get (0).contains ("Umsatz: 100.00"));
	}

	@Test
	public void aPoolLeftUnprocessedIsNamedInTheReport () throws Exception {
		DataCenter dc = TestData.newYear (2023);
		TestData.addReceipt (dc, Date.getDate (2023, 4, 10), 510, TestData.TAX_INCOMING_19, "100.00", "Kunde 1");
		// A pool receipt on account 111 for 595.00 including 19 % tax, that is 500.00 net; it goes
		// to the pool manager, not the year's receipts.
		dc.getPoolManager ().add (ReceiptFactory.createSimpleReceipt (2, Date.getDate (2023, 3, 1), "",
				PaymentFactory.createPaymentFromAmountIncludingTax (dc.getBookingAccountList ().getByAccountNumber (111),
						null, dc.getTaxAccountList ().getByAccountNumber (TestData.TAX_OUTGOING_19), new BigDecimal ("595.00"), "Stuhl")));

		run (dc, salesFromMarchToJune ());

		// the pool's figures for 2023: a fifth of the 500.00 net
		String page = pages.get (0);
		int warning = page.indexOf ("id=\"warning\">");
		assertTrue (page.indexOf ("Abschreibungs-Pool 2023", warning) > warning);
		// The pool's 2023 figure, 500.00 / 5 = 100.00, must appear with its minus sign inside the
		// warning block.
		assertTrue (page.indexOf ("data-value=\"-100.00\"", warning) > warning);
	}

	/** Runs the plugin from the Calculation menu, answering each dialog with OK. */
	private void run (DataCenter dc, EurPlugin plugin) throws Exception {
		// Replaces the plugin list, so only this plugin is in the menu.
		dc.setPluginList (new ArrayList<> (Arrays.asList (plugin)));
		run (dc, (window, answerer) -> pluginItem (window, plugin.getPluginTitle ()).doClick ());
	}

	/** Does the steps in a main window over the file, answering each dialog with OK and keeping the pages shown. */
	private void run (DataCenter dc, BiConsumer<MainWindow, DialogAnswerer> steps) throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// The browser settings are saved so the finally block can put them back, since the
		// singleton outlives this test.
		boolean desktopBrowser = settings.doUseDesktopBrowser ();
		String browser = settings.getBrowserPath ();
		// The desktop browser is off and a fixed browser path is set for the run; both are
		// restored in finally.
		settings.setUseDesktopBrowser (false);
		settings.setBrowserPath ("true");
		// Pages go to PageCatcher for the run; the file-access server is put back afterwards.
		HtmlView.setHttpServer (new PageCatcher ());
		try {
			onEventThread (() -> {
				MainWindow window = new MainWindow (new WindowManager (), dc);
				// try-with-resources closes the answerer before the window is disposed, which ends
				// its OK answers.
				try (DialogAnswerer answerer = new DialogAnswerer (JOptionPane.OK_OPTION, null)) {
					steps.accept (window, answerer);
				}
				window.dispose ();
			});
		} finally {
			// Restored even when a step or an assertion inside fails.
			HtmlView.setHttpServer (new HttpServerFileAccess ());
			settings.setUseDesktopBrowser (desktopBrowser);
			settings.setBrowserPath (browser);
			// The data center is disposed here, so callers must not dispose it again.
			dc.dispose ();
		}
	}

	/** An XML plugin with one sum: the net amounts of accounts 510 to 519 from March to June. */
	private static XMLPlugin salesFromMarchToJune () {
		XMLPluginCalculationElement element = new XMLPluginCalculationElement ();
		element.setOutputType (PodOutputType.AMOUNT);
		// The ten accounts 510 to 519, chosen one by one.
		element.setSelectedBookingAccounts (new ArrayList<> (Arrays.asList (510, 511, 512, 513, 514, 515, 516, 517, 518, 519)));
		element.setBookingAccountSelectionType (AccountSelectionType.SELECTED, false);
		element.setTaxAccountSelectionType (AccountSelectionType.ALL);
		// Months 3 to 6 inclusive, as the 120.00 from March and June in the first test shows.
		element.setMonthStart (3);
		element.setMonthEnd (6);
		XMLPluginSnippet sum = new XMLPluginSnippet ("Umsatz");
		sum.getXMLPluginCalculationElementList ().add (element);
		XMLPlugin plugin = new XMLPlugin ("Umsatz März bis Juni");
		plugin.getSnippetsList ().add (sum);
		return plugin;
	}

	private static JMenuItem pluginItem (MainWindow window, String title) {
		// Searches the whole menu bar for the item whose action is an ActionProcessPlugin and
		// whose text is the title; get throws if there is no such item.
		return findAll (JMenuItem.class, window.getJMenuBar ()).stream ()
				.filter (i -> i.getAction () instanceof ActionProcessPlugin && title.equals (i.getText ())).findFirst ().get ();
	}

	/** Keeps each page that is shown instead of handing it to a browser. */
	private class PageCatcher implements HttpServer {
		@Override
		public String getUrlFor (File file, String title) throws java.io.IOException {
			// Reads, as UTF-8, the file the view has written, at the point where it would be
			// handed to a browser.
			pages.add (new String (Files.readAllBytes (file.toPath ()), StandardCharsets.UTF_8));
			return "http://localhost/" + file.getName ();
		}

		@Override
		public void addLinkedFile (File file) {
		}

		@Override
		public boolean isAvailable () {
			// Always reports itself available, while startServer and shutdown do nothing.
			return true;
		}

		@Override
		public void startServer () {
		}

		@Override
		public void shutdown () {
		}
	}
}
