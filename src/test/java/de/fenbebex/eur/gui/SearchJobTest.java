/*
 * Runs receipt searches through the Search menu's own action, ActionAddSearchPanel, on a
 * MainWindow rebuilt for each test over six receipts, and reads the hits from the result table of
 * the newest tab. Searches are described as SavedSearch objects built from maps of searcher
 * settings. Because a search runs in the background, waitForResult polls from the test thread and
 * looks at the panel on the event thread each time, until the start button is enabled again. Saved
 * searches live in the shared SettingsManager, so teardown clears them, and the saving test also
 * writes the cleared list back to the settings file.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.actions.ActionAddSearchPanel;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.search.DateReceiptSearcher;
import de.fenbebex.eur.gui.search.LogicalOperator;
import de.fenbebex.eur.gui.search.ReceiptSearcherData;
import de.fenbebex.eur.gui.search.ReceiptSearcherFactory;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.receipt.AbstractReceipt;

import com.toedter.calendar.JDateChooser;

import java.awt.Window;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 15: searching receipts from the Search menu, with saved searches.
 */
public class SearchJobTest {

	/**
	 * type selects the searcher and the other keys are its settings. The amount criteria compare
	 * against gross amounts: Invoice A, 1000.00 net, is found by over 1000 only through its
	 * 1190.00 gross.
	 */
	private static final Map<String, String> AMOUNT_OVER_50 = Map.of ("type", "amount", "amount", "50", "relation", "gt");
	private static final Map<String, String> AMOUNT_UNDER_200 = Map.of ("type", "amount", "amount", "200", "relation", "lt");
	private static final Map<String, String> AMOUNT_UNDER_50 = Map.of ("type", "amount", "amount", "50", "relation", "lt");
	private static final Map<String, String> AMOUNT_OVER_1000 = Map.of ("type", "amount", "amount", "1000", "relation", "gt");
	/**
	 * Matches receipts booked on account 111: Paper, Toner and Chair.
	 */
	private static final Map<String, String> ACCOUNT_111 = Map.of ("type", "account", "account", "111");

	/** The "don't save" choice of the question on closing with unsaved data. */
	private static final int DONT_SAVE = 1;

	/**
	 * Shared by every window a test opens, so the saving test can close one window while another
	 * one is still open.
	 */
	private final WindowManager windowManager = new WindowManager ();
	private DataCenter dataCenter;
	private MainWindow window;

	@Before
	public void openYear () throws Exception {
		dataCenter = newYear ();
		// The window is built on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait (() -> window = new MainWindow (windowManager, dataCenter));
	}

	/** A year whose receipts include 19 % tax: 59.50, 1190.00, 178.50, 47.60, 357.00, 297.50. */
	private static DataCenter newYear () {
		DataCenter dataCenter = TestData.newYear (2024);
		// The net amounts below become the gross values listed above, for example 50.00 becomes
		// 59.50. The order of the calls is also the receipt-number order that waitForResult sorts
		// by.
		TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 10), 111, "50.00", "Paper");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 20), 500, "1000.00", "Invoice A");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 2, 5), 111, "150.00", "Toner");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 3, 15), 122, "40.00", "Phone");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 3, 25), 500, "300.00", "Invoice B");
		TestData.addReceipt (dataCenter, Date.getDate (2024, 12, 1), 111, "250.00", "Chair");
		return dataCenter;
	}

	@After
	public void closeYear () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			window.dispose ();
			// Saved searches sit in the shared settings, so they are removed here to keep them out
			// of the next test.
			SettingsManager.getInstance ().getSearchesManager ().clearSearches ();
		});
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	@Test
	public void theFactoryFindsTheThirteenSearchersInMenuOrder () {
		// The factory order fixes what each index in the criterion combo box means; index 10,
		// Amount, is used by the empty-amount test.
		assertTrue (ReceiptSearcherFactory.isSane ());
		assertEquals ("Date, BookingAccount, MultiBookingAccount, TaxAccount, MultiTaxAccount, ReceiptID, Description, Tags, PaidState, "
				+ "DeletedState, Amount, AttachmentState, History",
				IntStream.range (0, ReceiptSearcherFactory.getNumberOfSearcherClasses ())
						.mapToObj (i -> ReceiptSearcherFactory.getClassFromIndex (i).getSimpleName ().replace ("ReceiptSearcher", ""))
						.collect (Collectors.joining (", ")));
		// One menu text for each of the thirteen searcher classes.
		assertEquals (13, TextPool.getArray ("SEARCH_OPTIONS").length);
	}

	@Test
	public void amountRangeAndBookingAccountCombinedWithAndOrOr () throws Exception {
		// AND: only Paper at 59.50 and Toner at 178.50 lie between 50 and 200 and are on account
		// 111; Chair at 297.50 is too large.
		assertEquals ("Paper, Toner", openSearch (search ("and", LogicalOperator.AND, AMOUNT_OVER_50, AMOUNT_UNDER_200, ACCOUNT_111)));
		// OR: Phone (47.60) is under 50, Invoice A (1190.00) is over 1000, and Paper, Toner and
		// Chair are on 111; Invoice B (357.00) matches none.
		assertEquals ("Paper, Invoice A, Toner, Phone, Chair",
				openSearch (search ("or", LogicalOperator.OR, AMOUNT_UNDER_50, AMOUNT_OVER_1000, ACCOUNT_111)));
	}

	@Test
	public void aSavedSearchComesBackFromTheSettingsFileIntoTheSearchMenu () throws Exception {
		// The range search alone gives the same hits as the AND search: Paper and Toner.
		SearchPanel panel = searchPanel (search ("range", LogicalOperator.AND, AMOUNT_OVER_50, AMOUNT_UNDER_200));
		assertEquals ("Paper, Toner", waitForResult (panel));
		// "Save search" asks for the title and auto-start.
		Timer saveDialogAnswerer = new Timer (50, e -> {
			// Looks through all windows for a showing dialog with a text field, which is the save
			// dialog; the button click below blocks while it is modal.
			for (Window w : Window.getWindows ()) {
				JTextField title = w instanceof JDialog && w.isShowing () ? DialogAnswerer.find (JTextField.class, (JDialog) w, f -> true) : null;
				if (title != null) {
					title.setText ("Small");
					// Ticks the first check box and confirms with the dialog's default button.
					DialogAnswerer.find (JCheckBox.class, (JDialog) w, c -> true).setSelected (true);
					((JDialog) w).getRootPane ().getDefaultButton ().doClick ();
				}
			}
		});
		saveDialogAnswerer.start ();
		// Returns only after the timer has answered and closed the modal save dialog.
		SwingUtilities.invokeAndWait (() -> DialogAnswerer.find (JButton.class, panel,
				b -> TextPool.getString ("buttonSaveSearch").equals (b.getText ())).doClick ());
		// Stopped afterwards, so no later dialog with a text field gets answered.
		saveDialogAnswerer.stop ();

		// Closing a window writes the settings; reading them (as at the next start) rebuilds the
		// Search menu of the window still open (closing the last one would end the program).
		SettingsManager settings = SettingsManager.getInstance ();
		SwingUtilities.invokeAndWait (() -> {
			MainWindow closed = window;
			dataCenter = newYear ();
			// The second window opens before the first closes, so the program keeps one window
			// open.
			window = new MainWindow (windowManager, dataCenter);
			try (DialogAnswerer answerer = new DialogAnswerer (DONT_SAVE, null)) {
				// DONT_SAVE answers the unsaved-data question, and closeMainWindow must report
				// that the window has closed.
				assertTrue (closed.closeMainWindow ());
			}
			// Cleared first, so the search that comes back must have been read from the settings
			// file.
			settings.getSearchesManager ().clearSearches ();
			settings.readSettings ();
		});
		try {
			AtomicReference<SearchPanel> opened = new AtomicReference<> ();
			SwingUtilities.invokeAndWait (() -> {
				// The menu item that carries the saved title opens a new tab; because the search
				// runs without a click, the auto-start setting survived the round trip.
				searchMenuItem ("Small").doClick ();
				JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
				opened.set ((SearchPanel) tabs.getComponentAt (tabs.getTabCount () - 1));
			});
			assertEquals ("Paper, Toner", waitForResult (opened.get ()));
		} finally {
			SwingUtilities.invokeAndWait (() -> {
				// Writes the settings again with no saved searches, so the test search is not left
				// in the settings file.
				settings.getSearchesManager ().clearSearches ();
				settings.writeSettings ();
			});
		}
	}

	@Test
	public void aNewSearchWithAnEmptyAmountLeavesTheTabUsable () throws Exception {
		AtomicReference<SearchPanel> panel = new AtomicReference<> ();
		SwingUtilities.invokeAndWait (() -> {
			new ActionAddSearchPanel (window).actionPerformed (null);
			JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
			panel.set ((SearchPanel) tabs.getComponentAt (tabs.getTabCount () - 1));
			// the amount criterion, with no amount typed
			DialogAnswerer.find (JComboBox.class, panel.get (), c -> c.getItemCount () == 13).setSelectedIndex (10);
			DialogAnswerer.find (JButton.class, panel.get (), b -> TextPool.getString ("buttonStartSearch").equals (b.getText ())).doClick ();
		});
		// No hits, but the start button comes back enabled; if the search had got stuck,
		// waitForResult would return null and this would fail.
		assertEquals ("", waitForResult (panel.get ()));
	}

	@Test
	public void aNewSearchOpensInTheOpenWindowAfterAColumnChange () throws Exception {
		ReceiptGroupTableColumnsFactoryFromSettingsManager factory = new ReceiptGroupTableColumnsFactoryFromSettingsManager (SettingsManager.getInstance ());
		List<ReceiptGroupTableColumns> columns = factory.getColumnsList ();
		// The settings lose their last two columns after the window was built.
		factory.setColumnsList (columns.subList (0, columns.size () - 2));
		try {
			SwingUtilities.invokeAndWait (() -> {
				new ActionAddSearchPanel (window).actionPerformed (null);
				JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
				// the new tab takes its window's columns
				assertEquals (columns.size (), ((SearchPanel) tabs.getComponentAt (tabs.getTabCount () - 1)).getDisplayTable ().getColumnCount ());
			});
		} finally {
			// Restores the full column list in the shared settings.
			factory.setColumnsList (columns);
		}
	}

	@Test
	public void aNewDateCriterionKeepsThePresetDate () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			DateReceiptSearcher searcher = new DateReceiptSearcher (dataCenter);
			JDateChooser chooser = DialogAnswerer.find (JDateChooser.class, searcher, c -> true);
			// a saved search stores the date the chooser shows
			assertEquals (Date.getDate (chooser.getCalendar ()).toString (), searcher.getSearcherSettings ().get ("date"));
		});
	}

	@SafeVarargs
	private static SavedSearch search (String title, LogicalOperator operator, Map<String, String>... searchers) {
		// Each map becomes one criterion, and the operator joins them.
		List<ReceiptSearcherData> data = Arrays.stream (searchers).map (ReceiptSearcherData::new).collect (Collectors.toList ());
		return new SavedSearch (title, data, operator, true);
	}

	/** Opens the search as its Search menu entry does and returns what it finds. */
	private String openSearch (SavedSearch search) throws Exception {
		return waitForResult (searchPanel (search));
	}

	private SearchPanel searchPanel (SavedSearch search) throws Exception {
		AtomicReference<SearchPanel> panel = new AtomicReference<> ();
		SwingUtilities.invokeAndWait (() -> {
			// The newest tab is always the last one, so the panel is read from the last index.
			new ActionAddSearchPanel (window, search, false).actionPerformed (null);
			JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
			panel.set ((SearchPanel) tabs.getComponentAt (tabs.getTabCount () - 1));
		});
		return panel.get ();
	}

	/** The descriptions of the receipts in the result table, in receipt number order, once the search is done. */
	private static String waitForResult (SearchPanel panel) throws Exception {
		AtomicReference<String> result = new AtomicReference<> ();
		// Polls every 100 ms for up to 10 seconds; null means the search is still running, and it
		// is also what is returned on timeout.
		long end = System.currentTimeMillis () + 10000;
		do {
			Thread.sleep (100);
			SwingUtilities.invokeAndWait (() -> {
				JButton start = DialogAnswerer.find (JButton.class, panel, b -> TextPool.getString ("buttonStartSearch").equals (b.getText ()));
				// Rows are sorted by receipt number, so the expected strings follow the order in
				// which newYear adds the receipts.
				ReceiptGroupTableModel model = (ReceiptGroupTableModel) panel.getDisplayTable ().getModel ();
				// the start button is disabled while a search runs
				result.set (start.isEnabled () ? IntStream.range (0, model.getRowCount ()).mapToObj (model::getItemAt)
						.sorted (Comparator.comparingInt (AbstractReceipt::getNumber)).map (AbstractReceipt::getReceiptDescription)
						.collect (Collectors.joining (", ")) : null);
			});
		} while (result.get () == null && System.currentTimeMillis () < end);
		return result.get ();
	}

	private JMenuItem searchMenuItem (String title) {
		// Only the top-level items of each menu are checked; getItem returns null for entries such
		// as separators, hence the null test.
		for (int i = 0; i < window.getJMenuBar ().getMenuCount (); i++) {
			JMenu menu = window.getJMenuBar ().getMenu (i);
			for (int j = 0; j < menu.getItemCount (); j++) {
				if (menu.getItem (j) != null && title.equals (menu.getItem (j).getText ())) {
					return menu.getItem (j);
				}
			}
		}
		// Fails when no menu has an item with this title.
		throw new AssertionError ("no menu item " + title);
	}
}
