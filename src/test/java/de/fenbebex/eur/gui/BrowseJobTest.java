/*
 * Checks what the main window shows of a year's receipts: the month, year and pool tabs, a column
 * order shared by all tables, the sort column from the settings, and cell tooltips.
 * SettingsManager is a shared singleton, so each test saves the values it changes and restores
 * them in finally. Window tests run on the event thread through invokeAndWait. The helpers walk
 * the component tree: tab titles, the table inside a tab, and the descriptions in a table's rows.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.tooltip.CachedTooltipFactory;
import de.fenbebex.eur.gui.tooltip.ReceiptTooltip;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 14: browsing the receipts in the main window's month, year and pool tabs, and the table view
 * (column order, sort column, tooltips).
 */
public class BrowseJobTest {

	/**
	 * Written with putValue rather than a setter. The test restores it from doUseDefaultSortOrder
	 * afterwards.
	 */
	private static final String USE_DEFAULT_SORT_ORDER = "com.example.gui.sort.usedefault";

	@Test
	public void monthYearAndPoolTabsShowTheReceiptsOfTheYear () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// Saved for finally. The test then sets the tabs to start as the months plus the pools
		// tab, with no year tab.
		boolean useYearTable = settings.doUseYearTable ();
		boolean usePoolsTable = settings.doUsePoolsTable ();
		settings.setUseYearTable (false);
		settings.setUsePoolsTable (true);
		// A year that does not start on the 1st touches 13 calendar months, the last one partly.
		DataCenter dataCenter = TestData.newYear (2025);
		// The year runs from 15 July 2025. The receipts of 20 July 2025, 3 August 2025 and 10 July
		// 2026 fall into the first, second and thirteenth month tab.
		dataCenter.setBusinessYear (BusinessYear.getBusinessYear (2025, 7, 15));
		TestData.addReceipt (dataCenter, Date.getDate (2025, 7, 20), 111, "50.00", "Paper");
		TestData.addReceipt (dataCenter, Date.getDate (2025, 8, 3), 500, "300.00", "Invoice");
		TestData.addReceipt (dataCenter, Date.getDate (2026, 7, 10), 111, "20.00", "Stamps");
		try {
			SwingUtilities.invokeAndWait (() -> {
				MainWindow window = new MainWindow (new WindowManager (), dataCenter);
				try {
					JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
					// Builds the expected month titles. i=0 gives (6+0)%12+1 = 7, July 2025. i=5
					// gives 12, December 2025. i=6 gives 12%12+1 = 1, January 2026. i=12 gives
					// 18%12+1 = 7, July 2026.
					String months = IntStream.range (0, 13).mapToObj (i -> TextPool.getMonthShort ((6 + i) % 12 + 1) + " " + (i < 6 ? 2025 : 2026))
							.collect (Collectors.joining (", "));
					assertEquals (months + ", " + TextPool.getString ("titlePoolsPanel"), titles (tabs));
					assertEquals ("Paper", descriptions (tabs, 0));
					assertEquals ("Invoice", descriptions (tabs, 1));
					assertEquals ("Stamps", descriptions (tabs, 12));

					// View ▸ Year table puts the year after the months; the pools tab, switched off and
					// on again, goes after the year.
					viewMenuItem (window, "menuShowYearTable").doClick ();
					viewMenuItem (window, "menuShowPoolsTable").doClick ();
					viewMenuItem (window, "menuShowPoolsTable").doClick ();
					// The greedy first .* makes the regex keep only the last two titles, here the
					// year tab and the pools tab.
					assertEquals (TextPool.getYear () + ", " + TextPool.getString ("titlePoolsPanel"), titles (tabs).replaceAll (".*, (.*, .*)$", "$1"));
					// Tab 13, after the 13 month tabs, is the year tab, and it holds all three
					// receipts.
					assertEquals ("Paper, Invoice, Stamps", descriptions (tabs, 13));

					// The column order is shared by all tables and reset to the model's order.
					MainTablePanel panel = window.getMainTablePanel ();
					// Builds "1,0,2,3,…" from the first table's column count, which swaps only the
					// first two columns.
					panel.setColumnOrder ("1,0," + IntStream.range (2, table (tabs, 0).getColumnCount ()).mapToObj (Integer::toString).collect (Collectors.joining (",")));
					// The order set through the panel also shows in tab 12's table: its view
					// column 0 is now model column 1.
					assertEquals (1, table (tabs, 12).convertColumnIndexToModel (0));
					panel.resetColumnOrder ();
					assertEquals (0, table (tabs, 12).convertColumnIndexToModel (0));
					assertTrue (panel.getColumnOrder ().startsWith ("0,1,"));
				} finally {
					window.dispose ();
				}
			});
		} finally {
			settings.setUseYearTable (useYearTable);
			settings.setUsePoolsTable (usePoolsTable);
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}

	@Test
	public void theSortColumnChosenInTheSettingsSortsTheSameColumnAmongThoseShown () throws Exception {
		SettingsManager settings = SettingsManager.getInstance ();
		// Saved so that finally can restore them, since sortedColumn overwrites the sort column.
		boolean useDefault = settings.doUseDefaultSortOrder ();
		int sortColumn = settings.getSortColumn ();
		SortOrder sortOrder = settings.getSortOrder ();
		DataCenter dataCenter = TestData.newYear (2024);
		try {
			// as the settings dialog's check box stores it
			settings.putValue (USE_DEFAULT_SORT_ORDER, true);
			settings.setSortOrder (SortOrder.DESCENDING.ordinal ());
			// The settings offer the columns in the order of COLUMNS_MAIN; the table shows another
			// choice, stored in enum order by the settings dialog.
			List<String> offered = Arrays.asList (TextPool.getArray ("COLUMNS_MAIN"));
			List<ReceiptGroupTableColumns> shown = Arrays.asList (ReceiptGroupTableColumns.DATE, ReceiptGroupTableColumns.RECEIPT_DESCRIPTION,
					ReceiptGroupTableColumns.STATUS, ReceiptGroupTableColumns.INCOMING_OUTGOING, ReceiptGroupTableColumns.AMOUNT_TAX_INCOMING);
			assertEquals ("Ein/Aus", offered.get (5));
			// Settings index 5 is "Ein/Aus", while INCOMING_OUTGOING sits at position 3 of shown.
			// sortedColumn maps the sort key back through shown, so the same column is found, not
			// the same index.
			assertEquals (ReceiptGroupTableColumns.INCOMING_OUTGOING, sortedColumn (dataCenter, shown, 5));
			assertEquals ("Umsatzsteuer", offered.get (9));
			// Index 9, "Umsatzsteuer", maps to position 4 of shown.
			assertEquals (ReceiptGroupTableColumns.AMOUNT_TAX_INCOMING, sortedColumn (dataCenter, shown, 9));
			// A column that is not shown leaves the table unsorted.
			assertNull (sortedColumn (dataCenter, shown, 0));
		} finally {
			settings.putValue (USE_DEFAULT_SORT_ORDER, useDefault);
			settings.setSortColumn (sortColumn);
			settings.setSortOrder (sortOrder.ordinal ());
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}

	@Test
	public void cellTooltipsFollowTheSettings () {
		SettingsManager settings = SettingsManager.getInstance ();
		DataCenter dataCenter = TestData.newYear (2024);
		try {
			// The table is built unsorted with only the ACCOUNT column, so cell (0,0) is the
			// account of the one receipt, on account 111.
			CachedTooltipFactory tooltips = new CachedTooltipFactory (dataCenter);
			TestData.addReceipt (dataCenter, Date.getDate (2024, 3, 1), 111, "5.00", "Pens");
			ReceiptGroupTableModel model = new ReceiptGroupTableModel (dataCenter.getReceiptGroupManager ().getAllReceiptsGroup (),
					Arrays.asList (ReceiptGroupTableColumns.ACCOUNT));
			AbstractReceiptGroupTable table = ReceiptGroupTableFactory.createWithNoSortOrder (null, dataCenter, model, tooltips);
			assertTrue (tooltipOfFirstCell (table).contains ("Bürobedarf"));
			// Switching off this tooltip changes the existing table without rebuilding it.
			settings.setShowTooltip (ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT, false);
			assertNull (tooltipOfFirstCell (table));
			table.dispose ();
		} finally {
			// This sets the tooltip on again, not back to a saved value.
			settings.setShowTooltip (ReceiptTooltip.TOOLTIP_BOOKING_ACCOUNT, true);
			dataCenter.closeFileContext ();
			dataCenter.dispose ();
		}
	}

	private static String tooltipOfFirstCell (AbstractReceiptGroupTable table) {
		// Renders cell (0,0) as the table would and reads the tooltip set on the renderer
		// component. It assumes the renderer is a JLabel.
		Component c = table.prepareRenderer (table.getCellRenderer (0, 0), 0, 0);
		return ((JLabel) c).getToolTipText ();
	}

	/** The column that a table built as the main window builds it is sorted by, or null. */
	private static ReceiptGroupTableColumns sortedColumn (DataCenter dataCenter, List<ReceiptGroupTableColumns> shown, int settingsColumn) {
		// Changes the shared sort-column setting, which the caller restores.
		SettingsManager.getInstance ().setSortColumn (settingsColumn);
		ReceiptGroupTableModel model = new ReceiptGroupTableModel (dataCenter.getReceiptGroupManager ().getAllReceiptsGroup (), shown);
		AbstractReceiptGroupTable table = ReceiptGroupTableFactory.createWithDefaultSortOrder (null, dataCenter, model, new CachedTooltipFactory (dataCenter));
		// The keys are read before the table is disposed.
		List<? extends RowSorter.SortKey> keys = table.getRowSorter ().getSortKeys ();
		table.dispose ();
		model.detachListeners ();
		// The model's columns are shown in order, so the key's model column indexes into shown. No
		// sort key gives null.
		return keys.isEmpty () ? null : shown.get (keys.get (0).getColumn ());
	}

	private static JMenuItem viewMenuItem (MainWindow window, String key) {
		String text = TextPool.getString (key);
		// Searches the top-level items of every menu, not only View. Null entries are skipped, and
		// a missing text fails the test.
		for (int i = 0; i < window.getJMenuBar ().getMenuCount (); i++) {
			JMenu menu = window.getJMenuBar ().getMenu (i);
			for (int j = 0; j < menu.getItemCount (); j++) {
				if (menu.getItem (j) != null && text.equals (menu.getItem (j).getText ())) {
					return menu.getItem (j);
				}
			}
		}
		throw new AssertionError ("no menu item " + text);
	}

	private static String titles (JTabbedPane tabs) {
		List<String> result = new ArrayList<> ();
		for (int i = 0; i < tabs.getTabCount (); i++) {
			result.add (tabs.getTitleAt (i));
		}
		return String.join (", ", result);
	}

	private static AbstractReceiptGroupTable table (JTabbedPane tabs, int index) {
		// Each tab holds a scroll pane whose view is the receipt table.
		return (AbstractReceiptGroupTable) ((JScrollPane) tabs.getComponentAt (index)).getViewport ().getView ();
	}

	private static String descriptions (JTabbedPane tabs, int index) {
		ReceiptGroupTableModel model = (ReceiptGroupTableModel) table (tabs, index).getModel ();
		// Lists the descriptions in model row order, not in view order.
		return IntStream.range (0, model.getRowCount ()).mapToObj (i -> model.getItemAt (i).getReceiptDescription ())
				.collect (Collectors.joining (", "));
	}
}
