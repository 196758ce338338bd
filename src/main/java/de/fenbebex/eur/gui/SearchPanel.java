/*
 * Runs searches over all receipts inside a vertical split pane: the top holds the criteria, an
 * AND/OR choice and buttons to start, print and save a search, and the bottom shows the matches.
 * performSearch filters the all-receipts group asynchronously and applies the matches on the Swing
 * event thread, blocking new starts until they arrive. The panel listens to the all-receipts
 * group, and after the first search a one-second timer re-runs the search whenever that group has
 * changed. Divider moves are written to the settings, and dispose stops the timer and detaches
 * both listeners.
 */
package de.fenbebex.eur.gui;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.receipttable.ReceiptGroupTableColumns;
import de.fenbebex.eur.gui.search.AbstractReceiptSearcher;
import de.fenbebex.eur.gui.search.ActionPrintSearchResult;
import de.fenbebex.eur.gui.search.LogicalOperator;
import de.fenbebex.eur.gui.search.ReceiptSearcherData;
import de.fenbebex.eur.gui.search.SavedSearch;
import de.fenbebex.eur.gui.search.SearchInputPanel;
import de.fenbebex.eur.gui.search.SearchesProvider;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.ReceiptContainer;
import de.fenbebex.eur.receipt.ReceiptGroup;
import de.fenbebex.eur.receipt.ReceiptGroupListener;
import de.fenbebex.guitools.ActionForLambda;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.validators.BlockEmptyInputValidator;
import de.fenbebex.guitools.validators.ValidatorHook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SearchPanel extends JSplitPane implements ReceiptGroupListener, PropertyChangeListener {

	/**
	 * Dialog box entry for title and parameters.
	 */
	private static class SavedSearchParametersInput extends JPanel implements StandardDialogPanel {
		private Action okAction;
		private JTextField title;
		private JCheckBox autoStart;

		public SavedSearchParametersInput() {
			createComponentTree();
		}

		private void createComponentTree() {
			this.title = new JTextField(40);
			JLabel label = new JLabel(TextPool.getString("labelSearchName"));
			JPanel titlePanel = new JPanel(new FlowLayout());
			titlePanel.add(label);
			titlePanel.add(title);
			this.autoStart = new JCheckBox(TextPool.getString("labelSearchAutoStart"));
			this.setLayout(new GridLayout(2, 1, 0, 4));
			this.add(titlePanel);
			this.add(autoStart);
			this.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleInputSearchParameters")));
		}

		@Override
		public void dialogOpens() {
			// Attaches a validator to the title field that is bound to the dialog's OK action each
			// time the dialog opens.
			new ValidatorHook(title, new BlockEmptyInputValidator(okAction));
		}

		@Override
		public void saveDialogData() {
		}

		@Override
		public Component getComponent() {
			return this;
		}

		@Override
		public String getTitle() {
			return TextPool.getString("titleInputSearchParameters");
		}

		@Override
		public void setOkAction(Action okAction) {
			this.okAction = okAction;
		}

		@Override
		public boolean mayBeCancelled() {
			// The dialog may be cancelled; saveSearch then stores nothing.
			return true;
		}
		
		@Override
		public void dispose() {
		}

		/**
		 * Read by saveSearch after the dialog has closed.
		 */
		private String getSearchTitle() {
			return title.getText();
		}

		private boolean isAutoStart() {
			return autoStart.isSelected();
		}

	}
	private ReceiptGroupDisplayPanel displayPanel;
	private ReceiptContainer searchResult;
	private final SearchInputPanel searchInput;
	private ActionPrintSearchResult actionPrint;
	private final Action actionStartSearch;
	private final JButton saveSearchButton;
	private final JComboBox<String> logicalOperatorSelection;
	/**
	 * Searchers of the last started search; null until the first search, which makes saveSearch
	 * return at once.
	 */
	private List<AbstractReceiptSearcher> performedSearch;
	/**
	 * Operator of the last started search, used for filtering, the print text and a saved search.
	 */
	private LogicalOperator searchOperator;
	/**
	 * Set by the receipt group callbacks; checked and cleared by the refresh timer.
	 */
	private boolean dataHasChanged;
	private Timer timer;

	private final DataCenter dataCenter;

	public SearchPanel(JFrame parentFrame, DataCenter dataCenter, TooltipFactory tooltipCache, SearchesProvider searchesProvider, List<AbstractReceiptSearcher> search,
			LogicalOperator searchOperator, boolean autoStart, List<ReceiptGroupTableColumns> columns) {
		super(JSplitPane.VERTICAL_SPLIT);
		this.dataCenter = dataCenter;
		this.searchOperator = searchOperator;

		searchResult = new ReceiptContainer(dataCenter);
		displayPanel = new ReceiptGroupDisplayPanel(parentFrame, columns, dataCenter, searchResult, tooltipCache);
		setBottomComponent(displayPanel);

		String[] logicalOperatorTexts = TextPool.getArray("SEARCH_LOGICAL_OPERATOR");
		logicalOperatorSelection = new JComboBox<>(logicalOperatorTexts);
		// The combo index follows the enum ordinal, so the text array must list operators in enum
		// order; performSearch maps index 0 back to AND and any other index to OR.
		logicalOperatorSelection.setSelectedIndex(this.searchOperator.ordinal());
		JPanel logicalOperatorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		logicalOperatorPanel.add(logicalOperatorSelection);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		actionStartSearch = new ActionForLambda(TextPool.getString("buttonStartSearch"), this::performSearch);
		buttonPanel.add(new JButton(actionStartSearch));
		actionPrint = new ActionPrintSearchResult(parentFrame, dataCenter);
		buttonPanel.add(new JButton(actionPrint));
		saveSearchButton = new JButtonForLambda(TextPool.getString("buttonSaveSearch"), () -> saveSearch(parentFrame, searchesProvider));
		saveSearchButton.setEnabled(false);
		buttonPanel.add(saveSearchButton);

		// Enter anywhere in the focused window starts a search, but only while none is running,
		// because actionStartSearch is disabled from start until the results are applied.
		AbstractAction action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (actionStartSearch.isEnabled()) {
					performSearch();
				}
			}
		};
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter_key");
		this.getActionMap().put("enter_key", action);

		searchInput = new SearchInputPanel(dataCenter, search);

		JPanel southPanel = new JPanel(new GridLayout(2, 1));
		southPanel.add(logicalOperatorPanel);
		southPanel.add(buttonPanel);
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(BorderLayout.CENTER, searchInput);
		topPanel.add(BorderLayout.SOUTH, southPanel);
		setTopComponent(topPanel);

		setOneTouchExpandable(true);
		// Only divider moves reach propertyChange.
		addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);

		// Any change in the all-receipts group marks the results as stale; dispose removes this
		// listener again.
		dataCenter.getReceiptGroupManager().getAllReceiptsGroup().addReceiptGroupListener(this);

		// A given search flagged for auto-start runs immediately.
		if ((search != null) && autoStart) {
			performSearch();
		}
	}
	
	private void storeDividerLocation() {
		int dividerLocation = getDividerLocation();
		SettingsManager.getInstance().setSearchDividerLocation(dividerLocation);
	}
	
	/**
	 * Creates the timer once and starts it with each search. Every 1000 ms it re-runs the search
	 * if receipts changed since the last tick, then clears the flag, so ten edits within one
	 * second cause one re-run.
	 */
	private void startRefreshTimer() {
		if (this.timer == null) {
			this.timer = new Timer(1000, (e) -> {
				if (this.dataHasChanged) {
					performSearch();
					this.dataHasChanged = false;
				}
			});
		}
		timer.start();
	}

	private void stopRefreshTimer() {
		if (this.timer != null) {
			timer.stop();
		}
		timer = null;
	}
	
	/**
	 * Stops the timer before the fields it uses are cleared, then detaches both listeners and
	 * releases the display panel, the result container and the print action.
	 */
	public void dispose() {
		stopRefreshTimer();

		removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		dataCenter.getReceiptGroupManager().getAllReceiptsGroup().removeReceiptGroupListener(this);
		
		displayPanel.disposePanel();
		displayPanel = null;
		searchResult.removeAll();
		searchResult = null;
		actionPrint.dispose();
		actionPrint = null;
		removeAll();
	}

	private List<AbstractReceipt> search(ReceiptGroup receipts, List<AbstractReceiptSearcher> searchers, LogicalOperator searchOperator) {
		// Keeps each receipt for which the operator's combination of all searchers matches, in the
		// group's stream order; it runs off the event thread.
		return receipts.stream().filter((r) -> searchOperator.select(searchers, r)).collect(Collectors.toList());
	}

	private void searchCompleted(List<AbstractReceiptSearcher> searchers, List<AbstractReceipt> result) {
		// Applied on the event thread because searchResult is shown by the display panel.
		SwingUtilities.invokeLater(() -> {
			// Notifications are paused during the bulk add and sent once afterwards, so listeners
			// hear one change instead of one per match.
			searchResult.setReceiptGroupListenerNotification(false);
			result.forEach(searchResult::add);
			searchResult.setReceiptGroupListenerNotification(true);
			searchResult.notifyListeners();
			actionPrint.setSearchText(searchers, searchOperator);
			actionPrint.setSearchResult(searchResult);
			searchFinished();
		});
	}

	private void searchFinished() {
		displayPanel.setUpdateEnabled(true);
		actionStartSearch.setEnabled(true);
	}
	
	private void performSearch() {
		List<AbstractReceiptSearcher> searchers = searchInput.getSearch();
		// No criteria: nothing changes and the start action stays enabled.
		if (searchers.isEmpty()) {
			return;
		}
		actionStartSearch.setEnabled(false);
		this.performedSearch = searchers;
		this.searchOperator = (logicalOperatorSelection.getSelectedIndex() == 0) ? LogicalOperator.AND :
			LogicalOperator.OR;
		saveSearchButton.setEnabled(true);
		// Old matches are cleared and table updates paused; searchFinished turns them on again
		// once the results are in.
		searchResult.removeAll();
		displayPanel.setUpdateEnabled(false);
		// Filtering runs asynchronously on the CompletableFuture default executor; searchCompleted
		// moves the result back to the event thread.
		CompletableFuture.supplyAsync(() -> search(dataCenter.getReceiptGroupManager().getAllReceiptsGroup(), searchers, searchOperator))
				.thenAccept((list) -> searchCompleted(searchers, list));
		startRefreshTimer();
	}

	public AbstractReceiptGroupTable getDisplayTable() {
		return displayPanel.getDisplayTable();
	}

	@Override
	public void receiptGroupChanged() {
		// All four group callbacks come down to this flag, so many changes between two timer ticks
		// cause a single re-run.
		dataHasChanged = true;
	}

	@Override
	public void receiptAdded(Receipt r, int index) {
		receiptGroupChanged();
	}

	@Override
	public void receiptDeleted(Receipt r, int index) {
		receiptGroupChanged();
	}

	@Override
	public void receiptChanged(Receipt r, int index) {
		receiptGroupChanged();
	}

	private void saveSearch(JFrame parentFrame, SearchesProvider searchesProvider) {
		// Nothing has been searched yet; the save button also stays disabled until the first
		// search.
		if (performedSearch == null) {
			return;
		}
		SavedSearchParametersInput input = new SavedSearchParametersInput();
		StandardDialog dialog = new StandardDialog(parentFrame, TextPool.getString("titleInputSearchParameters"), input);
		dialog.setVisible(true);
		dialog.dispose();
		// isConfirmed is read after the dialog has been shown and disposed; a cancelled dialog
		// stores nothing.
		if (dialog.isConfirmed()) {
			String title = input.getSearchTitle();
			boolean autoStart = input.isAutoStart();

			List<ReceiptSearcherData> searcherData = new ArrayList<>(performedSearch.size());
			for (AbstractReceiptSearcher rs : performedSearch) {
				// Only each searcher's settings are kept, wrapped in ReceiptSearcherData.
				searcherData.add(new ReceiptSearcherData(rs.getSearcherSettings()));
			}
			// A null or empty title stores nothing.
			if ((title != null) && !title.isEmpty()) {
				SavedSearch newSearch = new SavedSearch(title, searcherData, searchOperator, autoStart);
				searchesProvider.addSearch(newSearch);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Registered only for divider location changes, so each divider move is written to the
		// settings.
		storeDividerLocation();
	}

}
