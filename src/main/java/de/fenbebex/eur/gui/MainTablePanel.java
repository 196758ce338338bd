/*
 * Builds the main tabbed view of receipts. It has one scroll-wrapped table per month of the
 * business year, a thirteenth remanence table that is shown only in a 13-month year, optional year
 * and pools tabs, and closable search tabs. The constructor creates all thirteen month tables
 * once. After that, putMonthTabsInOrder only rebuilds the tab strip from the stored scroll panes.
 * Every table is registered with one shared TableColumnOrderManager, so a column order set through
 * it reaches all of them. The panel reacts to month-lock changes and receipt-group changes, and
 * dispose unregisters both listeners.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.lock.MonthLockListener;
import de.fenbebex.eur.gui.actions.ActionEditPoolDepreciationSettings;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumnsFactoryFromSettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableFactory;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableModel;
import de.fenbebex.eur.gui.search.AbstractReceiptSearcher;
import de.fenbebex.eur.gui.search.LogicalOperator;
import de.fenbebex.eur.gui.search.ReceiptSearcherFactory;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptGroupListener;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.TableColumnOrderManager;
import de.fenbebex.guitools.Tables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class MainTablePanel
		extends JPanel
		implements MonthLockListener {

	/**
	 * Both titles are read from the TextPool once, when the class is loaded.
	 */
	private static final String TITLE_SEARCH_PANEL = TextPool.getString("titleSearchPanel");
	private static final String TITLE_POOLS_PANEL = TextPool.getString("titlePoolsPanel");

	private static final Logger log = Logger.getLogger(MainTablePanel.class.getName());

	/**
	 * Fallback divider location for a new search tab, used only when the stored setting is
	 * negative.
	 */
	private static final double SEARCH_PANEL_INITIAL_DIVIDER_LOCATION = 0.3;

	private final JFrame parent;

	private final DataCenter dataCenter;

	private final TooltipFactory tooltipCache;

	private final JTabbedPane tabbedPane;
	// Monate von 1..12 plus 13:Remanenz
	private final AbstractReceiptGroupTable[] monthTables = new AbstractReceiptGroupTable[13];
	private final ReceiptGroupSelectionPanel poolTablePanel;
	private final JComponent yearTablePanel;
	/**
	 * Holds every displayed table, so one column-order string can be read from or applied to all
	 * of them; a search table is added when its tab opens and removed when it closes.
	 */
	private final TableColumnOrderManager columnManager = new TableColumnOrderManager();
	/**
	 * Slot i-1 holds the scroll pane of receipt group i, using the same indexing as monthTables;
	 * the tab strip is rebuilt from these panes.
	 */
	private final JComponent[] tabComponents = new JComponent[13];

	private final List<ReceiptGroupTableColumns> columns;

	/**
	 * Both flags are set by the add/remove methods and read by putMonthTabsInOrder, which uses
	 * them to put the optional tabs back after clearing all tabs.
	 */
	boolean showPoolsTable;
	boolean showYearTable;

	/**
	 * Table over the group of all receipts; its tab component is the scroll pane yearTablePanel,
	 * not this table.
	 */
	private final AbstractReceiptGroupTable yearTable;

	// Listener-Instanz zum automatischen Activieren des jeweiligen Monatsreiters,
	// wenn ein Eintrag im entsprechenden Monat eingefügt wird
	private AutoScrollListener autoScrollListener;

	/**
	 * A single instance is registered on all thirteen receipt groups and is removed from them
	 * again in dispose.
	 */
	private class AutoScrollListener
			implements ReceiptGroupListener {

		/**
		 * Changes to the group as a whole are ignored; only per-receipt events can switch tabs.
		 */
		@Override
		public void receiptGroupChanged() {
		}

		/**
		 * The month tab is chosen from the receipt's date: the receipt group index minus one,
		 * because month tabs sit first and in order. For example, a receipt in group 3 selects tab
		 * 2.
		 */
		private void receiptChanged(Receipt r) {

			if (log.isLoggable(Level.FINEST))
				log.finest("ReceiptGroupListener notification received. Receipt: " + r.getNumber());

			// Month and year tables are wrapped in scroll panes and have to be unwrapped before
			// the comparison below; the pools panel and search panels are tab components
			// themselves.
			Object tempObj = tabbedPane.getSelectedComponent();
			// Bei Monats- und Jahrestabelle steckt die eigentliche Tabelle in einer JScrollPane
			if (tempObj instanceof JScrollPane) {
				tempObj = ((JScrollPane) tempObj).getViewport().getView();
			}

			// Wir wollen nur bei den Monatsbuchungstabellen automatisch scrollen
			if ((tempObj == yearTable) || (tempObj == poolTablePanel) || (tempObj instanceof SearchPanel)) {
				return;
			}

			// Nur scrollen, wenn in den Einstellungen gewünscht
			if (SettingsManager.getInstance().doAutoScroll()) {
				// Immer in die Monatstabelle springen, die dem Monatstab der Buchung entspricht
				int tab = dataCenter.getReceiptGroupManager().getReceiptGroupIndex(r.getDate()) - 1;
				// A group index of 0 or lower would give a negative tab index, so no tab is
				// selected in that case.
				if (tab >= 0) {
					tabbedPane.setSelectedIndex(tab);
				}
			}

		}

		/**
		 * The deleted, changed and added events all go through the same tab switch, and the list
		 * index is ignored.
		 */
		@Override
		public void receiptDeleted(Receipt r, int index) {
			receiptChanged(r);
		}

		@Override
		public void receiptChanged(Receipt r, int index) {
			receiptChanged(r);
		}

		@Override
		public void receiptAdded(Receipt r, int index) {
			receiptChanged(r);
		}

	}

	/**
	 * The steps must run in this order: the column list must exist before any table model uses it,
	 * and the month tables must exist before putMonthTabsInOrder reads tabComponents. Both show
	 * flags start false, so only month tabs are shown at first.
	 */
	MainTablePanel(JFrame parent, DataCenter dataCenter, TooltipFactory tooltipCache) {
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.tooltipCache = tooltipCache;
		setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		add(tabbedPane, BorderLayout.CENTER);

		// The columns are read once and shared by all table models and search panels created
		// later.
		final ReceiptGroupTableColumnsFactory tableModelFactory = new ReceiptGroupTableColumnsFactoryFromSettingsManager(SettingsManager.getInstance());
		columns = tableModelFactory.getColumnsList();

		/*
		 * Abteilung für die Ampeltabelle
		 */
		// Ampeltabelle erstellen:
		poolTablePanel = new ReceiptGroupSelectionPanel(parent, dataCenter, "Pools", dataCenter.getPoolManager(), tooltipCache);

		// Adds an action for editing pool depreciation settings to the top panel of the pools
		// view.
		poolTablePanel.setTopPanelExtraAction(new ActionEditPoolDepreciationSettings(parent, dataCenter, poolTablePanel));

		columnManager.add(poolTablePanel.getDisplayTable());

		/*
		 * Abteilung für Jahres-Tabelle
		 */
		// Jahres-Tabelle erstellen
		yearTable = ReceiptGroupTableFactory.createWithDefaultSortOrder(
				parent,
				dataCenter,
				new ReceiptGroupTableModel(
						dataCenter.getReceiptGroupManager().getAllReceiptsGroup(),
						columns),
				tooltipCache
		);

		// Tab lookups in addYearTable, addPoolsTable and removeYearTable compare against this
		// scroll pane.
		yearTablePanel = new JScrollPane(yearTable);

		columnManager.add(yearTable);

		// Creates all thirteen tables, including the remanence table, before any tab is added.
		createMonthTables(tooltipCache);
		// Monatstabs in richtiger Reihenfolge einfügen.
		// un vor allem: Remanenztabelle nur bei einem 13-Monats-Geschäftsjahr dranhängen:
		putMonthTabsInOrder();

		// Selects the first month tab.
		tabbedPane.setSelectedIndex(0);

		// Abteilung für MonthLockManager
		dataCenter.getMonthLockManager().addMonthLockListener(this);
	}

	/**
	 * Erzeugt die dreizehn Tabellen für die Monatsbuchungen (inklusive Remanenz)
	 */
	private void createMonthTables(TooltipFactory tooltipCache) {
		// Monatsbuchungstabellen manuell erzeugen
		autoScrollListener = new AutoScrollListener();
		// i is the receipt group number from 1 to 13; the arrays are indexed with i-1. Table 13 is
		// also created for a 12-month year, but then its tab is never inserted.
		for (int i = 1; i <= 13; i++) {

			final ReceiptGroup group = dataCenter.getReceiptGroupManager().getReceiptGroup(i);

			final AbstractReceiptGroupTable table = ReceiptGroupTableFactory.createWithDefaultSortOrder(
					parent,
					dataCenter,
					new ReceiptGroupTableModel(
							group,
							columns
					),
					tooltipCache
			);

			monthTables[i - 1] = table;

			// The same listener instance is attached to every group.
			group.addReceiptGroupListener(autoScrollListener);

			columnManager.add(table);

			final JScrollPane scroller = new JScrollPane(table);
			// Die Tabelle enthält Scrollbalken, falls nötig:
			tabComponents[i - 1] = scroller;
		}
	}

	/**
	 * removeAll also drops any open search tabs, and this method does not add them back. The
	 * selected index is saved first and applied again afterwards, so the same position stays
	 * selected even when the content at that position has changed.
	 */
	public void putMonthTabsInOrder() {
		BusinessYear year = dataCenter.getBusinessYear();
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		if (tabbedPane.getTabCount() > 0) {
			tabbedPane.removeAll();
		}

        // tabComponents[i] is evaluated before the i++ in the position argument, so each month's
        // pane is inserted at a position equal to its own index.
        int i = 0;
        for (Date date : year) {
            insertTabFor(tabbedPane, date, tabComponents[i], i++);
        }
		// Remanenztabelle nur bei einem 13-Monats-Geschäftsjahr dranhängen:
		if (year.getNumCalendarMonths() == 13) {
			// The remanence tab takes its label and lock icon from the end date of the business
			// year.
			Date date = year.getDateEnd();
			insertTabFor(tabbedPane, date, tabComponents[12], i++);
		}

		// Year and pools tabs are added again only if they were showing before the rebuild.
		if (showYearTable) {
			addYearTable();
		}
		if (showPoolsTable) {
			addPoolsTable();
		}

		// The old index is applied only if it still exists; the tab count can shrink, for example
		// from 13 month tabs to 12.
		if (selectedTabIndex >= 0 && selectedTabIndex < tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(selectedTabIndex);
		}

	}

	/**
	 * Fügt den Tab mit dem Kalendermonat, in Abhängigkeit vom Geschäftsjahr, zum übergebenen
	 * JTabbedPane hinzu. Es wird, bei über zwei Kalenderjahre gehenden Geschäftsjahren, der Tab
	 * mit Monat und Jahr bezeichnet. Zudem wird entsprechend dem Status des MonthLockManagers
	 * das Tab mit dem geschlossen-Icon versehen, wenn der Monat gesperrt ist.
	 *
	 * @param tabbedPane   das JTabbedPane, dem der Tab hinzugefügt werden soll
	 * @param date         Datum, dem der Kalendermonats-Tab entsprechen soll
	 */
	private void insertTabFor(JTabbedPane tabbedPane, Date date, JComponent tabComponent, int position) {
		// The tab shows the full month name. If the business year spans two calendar years, it
		// shows the short month name and the year, so that months with the same name stay
		// distinct.
		BusinessYear year = dataCenter.getBusinessYear();
		boolean crossesYearBoundary = year.spansTwoCalendarYears();

		String tabText = TextPool.getMonth(date.getMonth());

		if (crossesYearBoundary) {
			tabText = TextPool.getMonthShort(date.getMonth()) + " " + date.getYear();
		}
		Icon tabicon = null;
		// A locked month gets the fixed icon; otherwise the icon stays null.
		if (dataCenter.getMonthLockManager().isLocked(year, date)) {
			tabicon = JesIcons.ICON_FIXED;
		}
		tabbedPane.insertTab(tabText, tabicon, tabComponent, null, position);
	}

	/**
	 * Does nothing if the year tab is already present. Otherwise it is inserted right after the
	 * month tabs: in a 12-month year at position 12, in a 13-month year at 13.
	 */
	public void addYearTable() {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Component current = tabbedPane.getComponentAt(i);
			if (current == yearTablePanel) {
				// Jahrestabelle ist schon drin
				return;
			}
		}
		int position = dataCenter.getBusinessYear().getNumCalendarMonths();
		tabbedPane.insertTab(TextPool.getYear(), null, yearTablePanel, null, position);
		SwingUtilities.updateComponentTreeUI(getRootPane());
		// The flag is set so that a later putMonthTabsInOrder adds this tab back.
		showYearTable = true;
	}

	/**
	 * By default the pools tab goes right after the month tabs. If the year tab is found, it goes
	 * right after that tab instead. For example, with 12 months and the year tab at 12, pools goes
	 * to 13.
	 */
	public void addPoolsTable() {
		int position = dataCenter.getBusinessYear().getNumCalendarMonths();
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			Component current = tabbedPane.getComponentAt(i);
			if (current == poolTablePanel) {
				// Pooltabelle ist schon drin
				return;
			} else if (current == yearTablePanel) {
				// Die Pooltabelle gehört hinter die Datentabelle eingereiht
				position = i + 1;
			}
		}
		tabbedPane.insertTab(TITLE_POOLS_PANEL, null, poolTablePanel, null, position);
		SwingUtilities.updateComponentTreeUI(getRootPane());
		showPoolsTable = true;
	}

	/**
	 * Fügt einen neuen, leeren Such-Reiter hinzu.
	 */
	public void addSearchPanel() {
		// A null search builds an empty search panel with AND as the operator and auto-start off.
		addSearchPanel(null);
	}

	/**
	 * A saved search whose searcher list contains null, or a factory that fails its isSane check
	 * for a new search, shows an error dialog and adds no tab.
	 */
	public void addSearchPanel(SavedSearch search) {
		SearchPanel searchPanel;

		if (search != null) {

			List<AbstractReceiptSearcher> searchers = search.getSearch(dataCenter);
			if (searchers.contains(null)) {
				JOptionPane.showMessageDialog(
						this,
						TextPool.getString("msgSearchBroken"),
						TextPool.getString("titleErrorMessage"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			searchPanel = new SearchPanel(parent,
					dataCenter,
					tooltipCache,
					SettingsManager.getInstance().getSearchesManager(),
					searchers,
					search.getLogicalOperator(),
					search.isAutoStart(),
					columns);

		} else {

			if (!ReceiptSearcherFactory.isSane()) {
				JOptionPane.showMessageDialog(
						this,
						TextPool.getString("msgSearchBroken"),
						TextPool.getString("titleErrorMessage"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			searchPanel = new SearchPanel(parent,
					dataCenter,
					tooltipCache,
					SettingsManager.getInstance().getSearchesManager(),
					null,
					LogicalOperator.AND,
					false,
					columns);

		}

		// The search table takes part in the shared column order until its tab is closed.
		columnManager.add(searchPanel.getDisplayTable());

		// temporären Titel und Icon, falls die Suchtabelle nicht auf Grundlage eines
		// gespeicherten Such-Objekts erzeugt worden ist. Ansonsten die Werte aus dem
		// Such-Objekt nehmen.
		String title = TITLE_SEARCH_PANEL;
		// A new search gets the generic title and icon; a saved search uses its own title and the
		// saved-search icon.
		Icon icon = JesIcons.ICON_TAB_SEARCH;
		if (search != null) {
			title = search.getTitle();
			icon = JesIcons.ICON_TAB_SAVED_SEARCH;
		}

		// Suchtabelle erzeugen:
		GuiTools.addClosableTab(tabbedPane,
				searchPanel,
				title,
				icon
		);

		// Beim Schließen des Such-Reiters aufräumen
		ContainerListener containerListener = new ContainerListener() {
			// This listener is called for every component removed from the tabbed pane, so it acts
			// only on its own panel. It then unregisters itself, which stops listeners from piling
			// up as search tabs open and close.
			@Override
			public void componentRemoved(ContainerEvent e) {
				Component c = e.getChild();
				if (searchPanel == c) {
					tabbedPane.removeContainerListener(this);
					// The closed table must leave the column manager, or later column-order
					// changes would still reach it.
					columnManager.remove(searchPanel.getDisplayTable());
					searchPanel.dispose();
				}
			}

			@Override
			public void componentAdded(ContainerEvent e) {
				// nichts tun
			}

		};
		// Each search tab adds its own listener to the tabbed pane.
		tabbedPane.addContainerListener(containerListener);

		tabbedPane.doLayout();

		// Divider-Position für den Suchparameterbereich auf den Wert setzen, der in den Einstellungen
		// abgespeichert ist.
		int settingsDividerLocation = SettingsManager.getInstance().getSearchDividerLocation();
		// A negative stored value means no divider location has been saved, so the fallback 0.3 is
		// passed instead of a stored value.
		if (settingsDividerLocation >= 0) {
			searchPanel.setDividerLocation(settingsDividerLocation);
		} else {
			searchPanel.setDividerLocation(SEARCH_PANEL_INITIAL_DIVIDER_LOCATION);
		}
	}

	/**
	 * Clears the flag so that a later putMonthTabsInOrder does not add the tab back.
	 */
	public void removeYearTable() {
		tabbedPane.remove(yearTablePanel);
		showYearTable = false;
	}

	public void removePoolsTable() {
		tabbedPane.remove(poolTablePanel);
		showPoolsTable = false;
	}

	/**
	 * aktiviert den übergebenen Monats-Reiter.
	 *
	 * @param date
	 */
	public void setSelectedMonth(Date date) {
		// The 1-based calendar month number maps to tabComponents[month-1]. The pane must
		// currently be a tab, because Swing's setSelectedComponent rejects a component it does not
		// contain.
		int month = dataCenter.getBusinessYear().getCalendarMonthNumber(date);
		tabbedPane.setSelectedComponent(tabComponents[month - 1]);
	}

	/**
	 * All thirteen month models are refreshed through fireTableDataChanged, queued on the event
	 * thread. The year and pools views are only repainted.
	 */
	public void repaintTables() {

		for (JTable table : monthTables) {
			ReceiptGroupTableModel model = (ReceiptGroupTableModel) table.getModel();
			 // Each call is queued for later instead of running at once.
			 SwingUtilities.invokeLater(() -> model.fireTableDataChanged());
		}
		yearTablePanel.repaint();
		poolTablePanel.repaint();

	}

	/**
	 * Returns the shared order of all registered tables as a single string, which setColumnOrder
	 * accepts again.
	 */
	public String getColumnOrder() {
		return columnManager.getColumnsList();
	}

	public void setColumnOrder(String columnOrder) {
		columnManager.setColumnOrder(columnOrder);
		// A new column order can change the column layout, so the widths of all fixed tables are
		// recalculated.
		adjustColumnWidths();
	}

	public void resetColumnOrder() {
		columnManager.resetColumnOrder();
		adjustColumnWidths();
	}

	/**
	 * Schedules a resize for all thirteen month tables, including a hidden remanence table, and
	 * for the pools and year tables; open search tables are not included.
	 */
	private void adjustColumnWidths() {
		for (AbstractReceiptGroupTable table : monthTables) {
			table.scheduleColumnResize();
		}
		poolTablePanel.getDisplayTable().scheduleColumnResize();
		yearTable.scheduleColumnResize();
	}

	/**
	 * A scroll pane tab always holds a month table or the year table here, so the cast to
	 * AbstractReceiptGroupTable matches it; the pools and search tabs are handled in the other
	 * branches.
	 */
	public void adjustColumnWidthsForCurrentTable() {
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if (selectedComponent instanceof JScrollPane) {
			JScrollPane scroller = (JScrollPane) selectedComponent;
			AbstractReceiptGroupTable table = (AbstractReceiptGroupTable) scroller.getViewport().getView();
			table.autoResizeColumns();
		} else if (selectedComponent == poolTablePanel) {
			poolTablePanel.getDisplayTable().autoResizeColumns();
		} else if (selectedComponent instanceof SearchPanel) {
			SearchPanel panel = (SearchPanel) selectedComponent;
			panel.getDisplayTable().autoResizeColumns();
		}
	}

	/**
	 * Keys use the 0-based table index padded to two digits, for example 3 becomes month03 and 12
	 * becomes month12. Month widths are set for every index, while year and pool widths are set
	 * only if their key exists.
	 */
	public void restoreColumnWidthsFromSettings() {
		Map<String, int[]> widthMapping = SettingsManager.getInstance().getColumnWidthMapping();
		if (widthMapping != null) {
			for (int i = 0; i < monthTables.length; i++) {
				String key = "month" + (i < 10 ? "0" : "") + i;
				int[] values = widthMapping.get(key);

				Tables.setColumnWidths(monthTables[i], values);
			}
			if (widthMapping.containsKey("year")) {
				int[] values = widthMapping.get("year");
				Tables.setColumnWidths(yearTable, values);
			}
			if (widthMapping.containsKey("pool")) {
				int[] values = widthMapping.get("pool");
				Tables.setColumnWidths(poolTablePanel.getDisplayTable(), values);
			}
		}
	}

	/**
	 * Writes all thirteen month entries with the same keys that restoreColumnWidthsFromSettings
	 * reads, plus year and pool, and replaces the whole stored map.
	 */
	public void storeColumnWidthsToSettings() {
		Map<String, int[]> widthMapping = new HashMap<>();

		for (int i = 0; i < monthTables.length; i++) {

			String key = "month" + (i < 10 ? "0" : "") + i;
			int[] value = Tables.getColumnWidths(monthTables[i]);
			widthMapping.put(key, value);

		}

		widthMapping.put("year", Tables.getColumnWidths(yearTable));
		widthMapping.put("pool", Tables.getColumnWidths(poolTablePanel.getDisplayTable()));

		SettingsManager.getInstance().setColumnWidthMapping(widthMapping);

	}

	/**
	 * month is 1-based, like the group numbers, and month tabs start at index 0. Values outside
	 * the month tabs shown for this business year are ignored. After a valid change the data
	 * counts as changed.
	 */
	@Override
	public void lockHasChanged(int month, boolean newLockState) {
		int tabNumber = month - 1; // Tab-Nummer beginnt bei 0, bei den Monaten -1
		BusinessYear year = dataCenter.getBusinessYear();
		if (tabNumber < 0 || tabNumber >= year.getNumCalendarMonths()) {
			return;
		}
		if (newLockState) {
			tabbedPane.setIconAt(tabNumber, JesIcons.ICON_FIXED);
		} else {
			tabbedPane.setIconAt(tabNumber, null);
		}
		dataCenter.setDataChanged();
	}

	/**
	 * Disposes all thirteen month tables, the pools panel and the year table, and unregisters this
	 * panel from the lock manager and the auto-scroll listener from every group, because both stay
	 * registered until this point.
	 */
	public void dispose() {
		for (AbstractReceiptGroupTable table : monthTables) {
			table.dispose();
		}
		if (poolTablePanel != null) {
			poolTablePanel.dispose();
		}
		if (yearTable != null) {
			yearTable.dispose();
		}
		dataCenter.getMonthLockManager().removeMonthLockListener(this);
		for (int i = 1; i <= 13; i++) {

			final ReceiptGroup group = dataCenter.getReceiptGroupManager().getReceiptGroup(i);

			group.removeReceiptGroupListener(autoScrollListener);

		}

	}
}
