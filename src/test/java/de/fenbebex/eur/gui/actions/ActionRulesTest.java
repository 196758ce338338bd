/*
 * Checks two search behaviours through real Swing components: a saved tag search opened as a tab,
 * and the NOT toggle of a search row. Each test assigns the fields. The @After method disposes the
 * window on the event thread and then closes the DataCenter, so every test must set dataCenter or
 * close throws a NullPointerException. Work done in the background, the tag list and the search
 * run, is awaited by polling the event thread in a loop.
 */
package de.fenbebex.eur.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenbebex.datetools.Date;
import de.fenbebex.eur.TestData;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.gui.DialogAnswerer;
import de.fenbebex.eur.gui.MainWindow;
import de.fenbebex.eur.gui.SearchPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.WindowManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.search.LogicalOperator;
import de.fenbebex.eur.gui.search.ReceiptSearcherData;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.search.SelectReceiptSearcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Rules that the menu and popup actions rest on, where a slip would give the user a wrong result.
 */
public class ActionRulesTest {

	/**
	 * Set by each test and closed and disposed in close().
	 */
	private DataCenter dataCenter;
	/**
	 * Stays null in tests that build no main window; close() then skips disposal.
	 */
	private MainWindow window;

	@After
	public void close () throws Exception {
		SwingUtilities.invokeAndWait (() -> {
			if (window != null) {
				window.dispose ();
			}
		});
		dataCenter.closeFileContext ();
		dataCenter.dispose ();
	}

	/** Search ▸ saved search on tags: the tag list loaded in the background must not replace the saved text. */
	@Test (timeout = 30000)
	public void aSavedTagSearchFindsItsOwnTagAfterTheTagListArrives () throws Exception {
		dataCenter = TestData.newYear (2024);
		// "office" is on all three receipts and "rare" only on Toner, so the expected result is
		// "Toner" alone.
		TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 10), 111, "50.00", "Paper").setTags (Collections.singletonList ("office"));
		TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 11), 111, "60.00", "Toner").setTags (Arrays.asList ("office", "rare"));
		TestData.addReceipt (dataCenter, Date.getDate (2024, 1, 12), 111, "70.00", "Chair").setTags (Collections.singletonList ("office"));
		// One tag-list searcher, not inverted, combined with AND, in the same key/value form a
		// saved search stores.
		SavedSearch search = new SavedSearch ("Rare", Collections.singletonList (new ReceiptSearcherData (
				Map.of ("type", "taglist", "text", "rare", "inverted", "false"))), LogicalOperator.AND, false);

		AtomicReference<SearchPanel> panel = new AtomicReference<> ();
		SwingUtilities.invokeAndWait (() -> {
			window = new MainWindow (new WindowManager (), dataCenter);
			new ActionAddSearchPanel (window, search, false).actionPerformed (null);
			JTabbedPane tabs = DialogAnswerer.find (JTabbedPane.class, window.getContentPane (), t -> true);
			// The new search panel is taken as the last tab of the first tabbed pane in the
			// content pane.
			panel.set ((SearchPanel) tabs.getComponentAt (tabs.getTabCount () - 1));
		});
		// wait for the tag list (most frequent first: office, rare) to reach the combo box
		JComboBox<?> tags = DialogAnswerer.find (JComboBox.class, panel.get (), JComboBox::isEditable);
		AtomicReference<Integer> size = new AtomicReference<> (0);
		// Two entries mean the background tag list has reached the combo box; starting the search
		// earlier would not test whether the list overwrote the saved text. The 30 s timeout
		// bounds this loop.
		while (size.get () < 2) {
			Thread.sleep (50);
			SwingUtilities.invokeAndWait (() -> size.set (tags.getModel ().getSize ()));
		}
		SwingUtilities.invokeAndWait (() -> DialogAnswerer.find (JButton.class, panel.get (),
				b -> TextPool.getString ("buttonStartSearch").equals (b.getText ())).doClick ());
		assertEquals ("Toner", waitForResult (panel.get ()));
	}

	/** The descriptions of the receipts found, once the search has finished. */
	private static String waitForResult (SearchPanel panel) throws Exception {
		// The start button is disabled while a search runs. A null result means "still running"
		// and the loop polls again; once the button is enabled, the descriptions of all table rows
		// are joined with ", ".
		AtomicReference<String> result = new AtomicReference<> ();
		do {
			Thread.sleep (100);
			SwingUtilities.invokeAndWait (() -> {
				JButton start = DialogAnswerer.find (JButton.class, panel, b -> TextPool.getString ("buttonStartSearch").equals (b.getText ()));
				ReceiptGroupTableModel model = (ReceiptGroupTableModel) panel.getDisplayTable ().getModel ();
				result.set (start.isEnabled () ? IntStream.range (0, model.getRowCount ())
						.mapToObj (i -> model.getItemAt (i).getReceiptDescription ()).collect (Collectors.joining (", ")) : null);
			});
		} while (result.get () == null);
		return result.get ();
	}

	/** Search ▸ New search: a row switched to NOT stays inverted when its search type is changed. */
	@Test
	public void anInvertedSearchRowStaysInvertedWhenItsTypeChanges () throws Exception {
		dataCenter = TestData.newYear (2024);
		SwingUtilities.invokeAndWait (() -> {
			SelectReceiptSearcher row = new SelectReceiptSearcher (dataCenter, null);
			// Picks the toggle button whose grandparent is the row itself, telling it apart from
			// toggle buttons nested deeper inside the row.
			DialogAnswerer.find (JToggleButton.class, row, b -> b.getParent ().getParent () == row).setSelected (true);
			@SuppressWarnings("unchecked")
			JComboBox<String> type = DialogAnswerer.find (JComboBox.class, row, c -> c.getItemCount () == 13);
			// The current type must not be the last one, or setSelectedIndex throws
			// IllegalArgumentException.
			type.setSelectedIndex (type.getSelectedIndex () + 1);
			assertTrue (row.getSearcher ().isInverted ());
		});
	}
}
