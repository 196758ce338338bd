/*
 * Swing dialog panel in which the user picks one time frame (a month, quarter, year or
 * user-defined range) covering the open file's business year and any other business years imported
 * from data files. Each change to the list of data sets runs availableDataChanged, which merges
 * the data sets' year ranges, rebuilds the month, quarter and year candidates lying inside those
 * ranges, and refills the visible list according to the filter radio buttons. The hosting dialog
 * calls setOkAction, dialogOpens and saveDialogData. The getters return the chosen frame and the
 * per-year receipts, tax accounts and depreciation pools only after saveDialogData has run.
 */
package de.fenbebex.datetools.gui;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.DirectoryServiceMapper;
import de.fenbebex.eur.data.FileContext;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.data.date.TimeFrameSelector;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.StartEndDateSelectionPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.kernels.KernelReadEuxFile;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.DepreciationPool;
import de.fenbebex.eur.receipt.DepreciationPoolBuilder;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.TransferBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * This panel is a complex component that offers the selection of a specific
 * time frame and to combine the business year with other related financial data
 * that can be imported from another data file as well as be
 * entered by the user as an arbitrary time frame.
 * The panel is designed to be used inside of a dialog, therefore, it extends
 * AbstractStandardDialogPanel.
 */
public class ExtendableTimeFrameSelectionPanel extends AbstractStandardDialogPanel {

	/**
	 * Visible row count of the time frame list.
	 */
	private static final int SELCTION_LIST_ROWS = 8;
	
	/**
	 * These three maps stay null until saveDialogData fills them with one entry per listed data
	 * set, keyed by its business year.
	 */
	private Map<BusinessYear, List<AbstractReceipt>> collectedReceipts;
	private Map<BusinessYear, DepreciationPool> collectedPools;
	private Map<BusinessYear, AccountList<TaxAccount>> collectedTaxAccounts;
	private TimeFrame selectedTimeFrame;
	private final BusinessYear businessYear;
	private final String name;
	private final List<AbstractReceipt> currentReceipts;
	private final AccountList<TaxAccount> currentTaxAccounts;
	private final DepreciationPool currentPool;
	/**
	 * Merged date ranges of all listed business years, recomputed by calculateAvailableRanges; a
	 * candidate time frame is offered only if it lies fully inside one of them.
	 */
	private List<Range> availableRanges;
	
	/**
	 * One business year's data, either the open file's own data or data imported by
	 * addDataFromFile.
	 */
	private static class DataSet {
		BusinessYear businessYear;
		String name;
		List<AbstractReceipt> receipts;
		AccountList<TaxAccount> taxAccounts;
		DepreciationPool depreciationPool;
		
		DataSet(BusinessYear businessYear, String name,
				List<AbstractReceipt> receipts,
				AccountList<TaxAccount> taxAccountList,
				DepreciationPool pool)
		{
			this.businessYear = businessYear;
			this.name = name;
			this.receipts = receipts;
			this.taxAccounts = taxAccountList;
			this.depreciationPool = pool;
		}
		
		@Override
		public String toString() {
			// Same text the renderer shows in its top line.
			return TextPool.getString("labelBusinessYear") + ": " 
						+ businessYear.toString();
		}
	}
	
	/**
	 * List model for the data sets, kept in descending order of business year so the newest year
	 * stands first.
	 */
	private static class AvailableTimeframesModel extends AbstractListModel<DataSet> {
		List<DataSet> dataSets = new ArrayList<>();
		
		@Override
		public DataSet getElementAt(int index) {
			return dataSets.get(index);
		}

		@Override
		public int getSize() {
			return dataSets.size();
		}
		
		/**
		 * Inserts after every set that starts on or after the new set's end date, so later years
		 * stay in front. Example: with [2023], adding 2022 (ending before 2023 starts) yields
		 * index 1 and [2023, 2022]; adding 2024 then matches no set, keeps index 0 and gives
		 * [2024, 2023, 2022].
		 */
		public void addDataSet(DataSet dataSet) {
			int index = 0;
			Date dataSetEndDate = dataSet.businessYear.getDateEnd();
			for (int i = 0; i < dataSets.size(); i++) {
				DataSet ds = dataSets.get(i);
				Date start = ds.businessYear.getDateStart();
				if (dataSetEndDate.compareTo(start) <= 0) {
					index = i + 1;
				}
			}
			
			dataSets.add(index, dataSet);
			// Tells the JList that one row was inserted at index.
			fireIntervalAdded(this, index, index);
		}
		
		/**
		 * Does nothing if the set is not in the model.
		 */
		public void removeDataSet(DataSet dataSet) {
			int index = dataSets.indexOf(dataSet);
			if (index >= 0) {
				removeDataSet(index);
			}
		}
		
		public void removeDataSet(int index) {
			dataSets.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
	
	/**
	 * Renders each data set as two lines, business year over owner name, on one reused panel.
	 */
	private static class DataSetRenderer extends DefaultListCellRenderer {
		private final JPanel rendererComponent;
		private final JLabel labelTop;
		private final JLabel labelBottom;
		
		public DataSetRenderer() {
			rendererComponent = new JPanel(new BorderLayout());
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(4, 1, 4, 1));
			labelTop = new JLabel();
			labelBottom = new JLabel();
			rendererComponent.add(BorderLayout.NORTH, labelTop);
			rendererComponent.add(BorderLayout.SOUTH, labelBottom);
		}
		
		@Override
		public Component getListCellRendererComponent(
				JList<?> list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			
			// The default renderer is called only to learn the list's font and its selected or
			// unselected colours, which are copied onto the labels and panel so highlighting looks
			// like a normal list cell.
			JLabel originalRenderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			DataSet dataSet = (DataSet) value;
			
			labelTop.setText(TextPool.getString("labelBusinessYear") + ": " 
					+ dataSet.businessYear.toString());
			// The name is appended directly to the label text, with no separator added here.
			labelBottom.setText(TextPool.getString("labelName") + dataSet.name);
			
			labelTop.setFont(originalRenderer.getFont());
			labelBottom.setFont(originalRenderer.getFont());
			labelTop.setBackground(originalRenderer.getBackground());
			labelBottom.setBackground(originalRenderer.getBackground());
			rendererComponent.setBackground(originalRenderer.getBackground());
			labelTop.setForeground(originalRenderer.getForeground());
			labelBottom.setForeground(originalRenderer.getForeground());
		
			return rendererComponent;
		}
	}
	
	/**
	 * Candidate frames per filter; the all vector is the union of months, quarters and years,
	 * rebuilt by populateTimeframesList, while the arbitrary vector holds user-defined ranges
	 * loaded from and saved to the settings.
	 */
	private final Vector<TimeFrame> timeFramesAll = new Vector<>();
	private final Vector<TimeFrame> timeFramesMonths = new Vector<>();
	private final Vector<TimeFrame> timeFramesQuarters = new Vector<>();
	private final Vector<TimeFrame> timeFramesYears = new Vector<>();
	private Vector<TimeFrame> timeFramesArbitrary = new Vector<>();
	private JRadioButton radioAllTimeframes;
	private JRadioButton radioMonthTimeframes;
	private JRadioButton radioQuarterTimeframes;
	private JRadioButton radioYearTimeframes;
	private JRadioButton radioArbitraryTimeframes;
	private JCheckBox checkboxCombineAccounts;
	private JButton buttonAddArbitraryTimeframe;
	private JList<TimeFrame> timeframesList;
	private JList<DataSet> availableDataList;
	private AvailableTimeframesModel availableDataModel;
	/**
	 * Dialog OK action, null until setOkAction is called; it is enabled only while a time frame is
	 * selected.
	 */
	private Action okAction;
	
	private final Frame parent;
	/**
	 * Optional; when set, dialogOpens uses it to preselect the first matching list entry.
	 */
	private TimeFrameSelector timeFrameSelector;
	private final DataCenter dataCenter;
	
	/**
	 * Takes the business year, owner name, receipts, tax accounts and depreciation pool of the
	 * open data, then builds the UI.
	 */
	public ExtendableTimeFrameSelectionPanel(Frame parent, DataCenter dataCenter) {
		this.parent = parent;
		this.dataCenter = dataCenter;
		this.businessYear = dataCenter.getBusinessYear();
		this.name = dataCenter.getOwnerName();
		this.currentReceipts = dataCenter.getReceiptGroupManager()
				.getAllReceiptsGroup().getReceiptList();
		this.currentTaxAccounts = dataCenter.getTaxAccountList();
		this.currentPool = dataCenter.getPoolManager().getCurrentDepreciationPool();
		// User-defined ranges stored in the settings become arbitrary frames, so they reappear
		// each time this panel is built.
		List<Range> userTimeFrames = SettingsManager.getInstance().getTimeFrameList();
		timeFramesArbitrary = userTimeFrames.stream()
				.map(TimeFrame::getArbitraryFrame)
				.collect(Collectors.toCollection(Vector::new));
		createComponentTree();
	}
	
	private void createComponentTree() {
		availableDataModel = new AvailableTimeframesModel();
		DataSet dataSet = new DataSet(businessYear, name, currentReceipts, currentTaxAccounts, currentPool);
		// The open file's own data set is added first and can never be removed, see the remove
		// handler.
		availableDataModel.addDataSet(dataSet);
		availableDataList = new JList<>(availableDataModel);
		availableDataList.setCellRenderer(new DataSetRenderer());
		
		radioAllTimeframes = new JRadioButton(TextPool.getString("labelFilterTimeframesAll"), true);
		radioMonthTimeframes = new JRadioButton(TextPool.getString("labelFilterTimeframesMonths"));
		radioQuarterTimeframes = new JRadioButton(TextPool.getString("labelFilterTimeframesQuarters"));
		radioYearTimeframes = new JRadioButton(TextPool.getString("labelFilterTimeframesYears"));
		radioArbitraryTimeframes = new JRadioButton(TextPool.getString("labelArbitraryTimeframe"));
		
		ButtonGroup group = new ButtonGroup();
		group.add(radioAllTimeframes);
		group.add(radioMonthTimeframes);
		group.add(radioQuarterTimeframes);
		group.add(radioYearTimeframes);
		group.add(radioArbitraryTimeframes);
		
		// Every radio change just swaps which candidate vector the list displays.
		ActionListener radioActionListener = e -> selectDisplayList();
		radioAllTimeframes.addActionListener(radioActionListener);
		radioMonthTimeframes.addActionListener(radioActionListener);
		radioQuarterTimeframes.addActionListener(radioActionListener);
		radioYearTimeframes.addActionListener(radioActionListener);
		radioArbitraryTimeframes.addActionListener(radioActionListener);
		
		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setLayout(new BoxLayout(topLeftPanel, BoxLayout.Y_AXIS));
		topLeftPanel.add(radioAllTimeframes);
		topLeftPanel.add(radioMonthTimeframes);
		topLeftPanel.add(radioQuarterTimeframes);
		topLeftPanel.add(radioYearTimeframes);
		topLeftPanel.add(radioArbitraryTimeframes);
		topLeftPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelFilter")));
		
		JPanel rightPanel = new JPanel(new BorderLayout(0, 10));
		rightPanel.add(BorderLayout.CENTER, new JScrollPane(availableDataList));
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 10));
		JButton addButton = new JButton(TextPool.getString("buttonAddDataFromFile"));
		JButton removeButton = new JButton(TextPool.getString("buttonRemove"));
		// Disabled until the selection listener sees a removable data set.
		removeButton.setEnabled(false);
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		rightPanel.add(BorderLayout.SOUTH, buttonPanel);
		rightPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelAvailableData")));
		
		// Ranges and lists are recomputed after every import attempt, including a cancelled or
		// rejected one.
		addButton.addActionListener(e -> {
			addDataFromFile();
			availableDataChanged();
		});
		
		removeButton.addActionListener(e -> {
			DataSet selectedDataSet = availableDataList.getSelectedValue();
			// The open business year's data set is kept; only other years are removed.
			if (!businessYear.equals(selectedDataSet.businessYear)) {
				availableDataModel.removeDataSet(selectedDataSet);
				availableDataChanged();
			}
		});
		
		availableDataList.addListSelectionListener(e -> {
			DataSet selectedDataSet = availableDataList.getSelectedValue();
			removeButton.setEnabled(selectedDataSet != null && !businessYear.equals(selectedDataSet.businessYear));
		});
		
		buttonAddArbitraryTimeframe = new JButton(TextPool.getString("labelAddArbitraryTimeframe"));
		buttonAddArbitraryTimeframe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Bounds for the date query are the earliest start and latest end over all
				// available ranges; e.g. ranges 2021-01-01..2022-12-31 and 2024-01-01..2024-12-31
				// give 2021-01-01 and 2024-12-31.
				Date minDate = null;
				Date maxDate = null;
				for (Range r : availableRanges) {
					if (minDate == null) {
						minDate = r.getDateStart();
					}
					if (maxDate == null) {
						maxDate = r.getDateEnd();
					}
					if (r.getDateStart().compareTo(minDate) < 0) {
						minDate = r.getDateStart();
					}
					if (r.getDateEnd().compareTo(maxDate) > 0) {
						maxDate = r.getDateEnd();
					}
				}
				
				Range range = StartEndDateSelectionPanel.queryDateRange(parent, minDate, maxDate,
						SettingsManager.getInstance().getDateFormat(), null);
				// A null range means the user cancelled the query.
				if (range != null) {
					TimeFrame tf = TimeFrame.getArbitraryFrame(range);
					timeFramesArbitrary.add(tf);
					// The range is also stored in the settings, so later panels load it again in
					// their constructor.
					SettingsManager.getInstance().putTimeFrame(range);
					selectDisplayList();
				}
			}
		});
		
		// Checked by default; the caller reads it through doCombineAccounts.
		checkboxCombineAccounts = new JCheckBox(TextPool.getString("labelCombineAccounts"), true);

		JPanel centerLeftPanel = new JPanel(new BorderLayout(0, 10));
		timeframesList = new JList<>(new DefaultListModel<>());
		timeframesList.setCellRenderer(new TimeFrameRenderer(SettingsManager.getInstance().getDateFormat()));
		timeframesList.setVisibleRowCount(SELCTION_LIST_ROWS);
		centerLeftPanel.add(BorderLayout.CENTER, new JScrollPane(timeframesList));
		centerLeftPanel.add(BorderLayout.SOUTH, buttonAddArbitraryTimeframe);
		centerLeftPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("labelSelection")));
		
		timeframesList.addListSelectionListener(e -> {
			// okAction is still null while the component tree is built, so list events before
			// setOkAction are ignored.
			if (okAction != null) {
				okAction.setEnabled(timeframesList.getSelectedValue() != null);
			}
		});
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(BorderLayout.NORTH, topLeftPanel);
		leftPanel.add(BorderLayout.CENTER, centerLeftPanel);
		
		setLayout(new BorderLayout());
		add(BorderLayout.WEST, leftPanel);
		add(BorderLayout.EAST, rightPanel);
		add(BorderLayout.SOUTH, checkboxCombineAccounts);

		// Fills the lists once for the open file's business year before the panel is shown.
		availableDataChanged();
	}
	
	/**
	 * Refills the visible list from the vector for the selected radio button, keeping the previous
	 * selection when the new vector contains it.
	 */
	private void selectDisplayList() {
		// All is the default; the button group lets only one radio be selected, so at most one of
		// the following checks applies.
		Vector<TimeFrame> listToDisplay = timeFramesAll;
		Object selected = timeframesList.getSelectedValue();
		if (radioMonthTimeframes.isSelected()) {
			listToDisplay = timeFramesMonths;
		}
		if (radioQuarterTimeframes.isSelected()) {
			listToDisplay = timeFramesQuarters;
		}
		if (radioYearTimeframes.isSelected()) {
			listToDisplay = timeFramesYears;
		}
		if (radioArbitraryTimeframes.isSelected()) {
			listToDisplay = timeFramesArbitrary;
		}
		
		DefaultListModel<TimeFrame> lm = (DefaultListModel<TimeFrame>) timeframesList.getModel();
		// The model is separate from the vectors, so it is emptied and refilled on each switch.
		lm.removeAllElements();
		listToDisplay.forEach(lm::addElement);
		if (selected != null && listToDisplay.contains(selected)) {
			timeframesList.setSelectedValue(selected, true);
		}
		
		// Adding a user-defined range is possible only while the arbitrary filter is active.
		buttonAddArbitraryTimeframe.setEnabled(radioArbitraryTimeframes.isSelected());
	}
	
	/**
	 * Rebuilds the candidate vectors from every calendar year touched by a listed business year,
	 * keeping only frames that lie completely inside one available range.
	 */
	private void populateTimeframesList() {
		// With no ranges, the vectors keep their old content.
		if (availableRanges == null || availableRanges.isEmpty()) {
			return;
		}
		
		timeFramesAll.clear();
		timeFramesMonths.clear();
		timeFramesQuarters.clear();
		timeFramesYears.clear();
		
		// Index 0 exists here because the ranges come from the data sets, so a non-empty range
		// list implies at least one data set.
		int minYear = availableDataModel.dataSets.get(0).businessYear.getDateStart().getYear();
		int maxYear = minYear;
		
		for (DataSet dataSet : availableDataModel.dataSets) {
			BusinessYear year = dataSet.businessYear;
			// Example: business years 2022 and 2023-07-01..2024-06-30 give minYear 2022 and
			// maxYear 2024, so months, quarters and years of 2022 through 2024 are tested.
			minYear = Math.min(minYear, year.getDateStart().getYear());
			maxYear = Math.max(maxYear, year.getDateEnd().getYear());
		}
		
		// find years, quarters and months to be potentially exposed
		for (int year = minYear; year <= maxYear; year++) {
			for (int month = 1; month <=12; month++) {
				TimeFrame t = TimeFrame.getMonthFrame(month, year);
				// A month partly outside the data, such as one before the first business year
				// starts, is skipped.
				if (isContainedInAvailableRanges(t)) {
					timeFramesMonths.add(t);
				}
			}
			for (int quarter = 1; quarter <= 4; quarter++) {
				TimeFrame t = TimeFrame.getQuarterFrame(quarter, year);
				if (isContainedInAvailableRanges(t)) {
					timeFramesQuarters.add(t);
				}
			}
			
			TimeFrame t = TimeFrame.getYearFrame(year);
			if (isContainedInAvailableRanges(t)) {
				timeFramesYears.add(t);
			}
		}
		
		// also add the business years that may span two calendar years
		for (DataSet dataSet : availableDataModel.dataSets) {
			if (dataSet.businessYear.spansTwoCalendarYears()) {
				// Added without the containment test, after the calendar-year frames.
				timeFramesYears.add(TimeFrame.getYearFrame(dataSet.businessYear));
			}
		}
		
		// Order in the all list: months, then quarters, then years.
		timeFramesAll.addAll(timeFramesMonths);
		timeFramesAll.addAll(timeFramesQuarters);
		timeFramesAll.addAll(timeFramesYears);
	}
	
	/**
	 * Calculates the available ranges after adding or removing of data sets.
	 * Ranges that can be combined are merged into one range.
	 */
	private void calculateAvailableRanges() {
		List<Range> ranges = new ArrayList<>();
		for (DataSet dataSet : availableDataModel.dataSets) {
			ranges.add(dataSet.businessYear.getRange());
		}
		
		// restart the search after each merge, the list has been modified
		boolean combined;
		// Example: three data sets whose ranges all combine need one pass per merge, two passes,
		// plus a final pass that finds nothing and ends the loop with a single range.
		do {
			combined = false;
			search:
			for (Range currentRange : ranges) {
				Range newRange = null;
				for (Range range : ranges) {
					if (range == currentRange) {
						continue;
					}
					
					// combine returns null when the two ranges cannot be merged.
					newRange = range.combine(currentRange);
					if (newRange != null) {
						// Both inputs are replaced by their combination; the labelled break leaves
						// both loops at once, so neither loop keeps iterating the modified list,
						// which would throw a ConcurrentModificationException.
						ranges.remove(range);
						ranges.remove(currentRange);
						ranges.add(newRange);
						combined = true;
						break search;
					}
				}
			}
		} while (combined);

		availableRanges = ranges;
	}
	
	private boolean isContainedInAvailableRanges(TimeFrame t) {
		return isContainedInAvailableRanges(t.getRange());
	}
	
	/**
	 * True if one single available range contains the whole range; a frame spanning the gap
	 * between two separate ranges is rejected.
	 */
	private boolean isContainedInAvailableRanges(Range range) {
		for (Range r : availableRanges) {
			if (r.contains(range)) {
				return true;
			}
		}
		return false;
	}
	
	private void addDataFromFile() {
		// The chooser is set up for the data-file directory service of the data center.
		JesFileChooser fileChooser = new JesFileChooser(dataCenter, DirectoryServiceMapper.ServiceType.DATAFILE);
		
		int res = fileChooser.showOpenDialog(getParent());
		if (res == JFileChooser.APPROVE_OPTION) {
			String filename = fileChooser.getSelectedFile().getAbsolutePath();
			
			KernelReadEuxFile kernel = new KernelReadEuxFile(filename, true, true, false, true);
			TransferBundle bundle = null;
			try {
				bundle = kernel.executeWork();
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(this,
						TextPool.getString("msgReadError"),
						TextPool.getString("titleErrorMessage"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally {
				// The file context in the bundle is closed before the data is used; on failure the
				// bundle is still null, so nothing is closed.
				if (bundle != null) {
					FileContext fileContext = (FileContext) bundle.get("FILE_CONTEXT");
					fileContext.close();
				}
			}
			
			if (bundle != null) {
				BusinessYear businessYear = (BusinessYear) bundle.get("BUSINESS_YEAR");
				
				// check business year
				for (DataSet dataSet : availableDataModel.dataSets) {
					// A file is rejected when its start or end date falls inside an already listed
					// business year, which also rejects importing the same year twice.
					if (dataSet.businessYear.containsDate(businessYear.getDateStart())
							|| dataSet.businessYear.containsDate(businessYear.getDateEnd())) {
						
						JOptionPane.showMessageDialog(this,
								TextPool.getString("titleDuplicateBusinessYear"),
								TextPool.getString("titleErrorMessage"),
								JOptionPane.ERROR_MESSAGE);
						
						return;
					}
				}
				
				String name = (String) bundle.get("OWNER_NAME");
				@SuppressWarnings("unchecked")
				List<AbstractReceipt> receipts = (List<AbstractReceipt>) bundle.get("RECEIPTS_LIST");
				@SuppressWarnings("unchecked")
				List<DepreciationPoolBuilder> poolsList = (List<DepreciationPoolBuilder>) bundle.get("DEPRECIATION_POOLS");
				@SuppressWarnings("unchecked")
				AccountList<TaxAccount> taxAccounts = (AccountList<TaxAccount>) bundle.get("TAX_LIST");
				
				// Pools are built against a throwaway data center, which is closed and disposed
				// after the new data set has been added.
				DataCenter temporaryDataCenter = DataCenter.create();
				DepreciationPool thisYearsPool = new DepreciationPool(
						temporaryDataCenter, businessYear, 0);
				
				int poolAccount = 0;
				// Only receipts dated in the imported business year go into the new pool; its
				// account becomes the account of the last pool that contributed a receipt, or 0 if
				// none did.
				for (DepreciationPoolBuilder poolBuilder : poolsList) {
					DepreciationPool pool = poolBuilder.build(temporaryDataCenter);
					List<AbstractReceipt> poolReceipts = pool.getReceiptList();
					for (AbstractReceipt receipt : poolReceipts) {
						if (businessYear.containsDate(receipt.getDate())) {
							thisYearsPool.add(receipt);
							poolAccount = pool.getAccount();
						}
					}
				}
				
				thisYearsPool.setAccount(poolAccount);
				
				DataSet dataSet = new DataSet(businessYear, name, receipts, taxAccounts, thisYearsPool);
				availableDataModel.addDataSet(dataSet);
				
				temporaryDataCenter.closeFileContext();
				temporaryDataCenter.dispose();
			} 
		}
	}
	
	/**
	 * Order matters: ranges first, since the candidate vectors are tested against them, then the
	 * visible list is refilled from the new vectors.
	 */
	private void availableDataChanged() {
		calculateAvailableRanges();
		populateTimeframesList();
		selectDisplayList();
	}
	
	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
		// OK stays disabled until the user selects a time frame.
		this.okAction.setEnabled(false);
	}

	@Override
	public void dialogOpens() {
		// Without a selector nothing is preselected.
		if (timeFrameSelector == null) {
			return;
		}
		
		DefaultListModel<TimeFrame> model = (DefaultListModel<TimeFrame>)
				timeframesList.getModel();
		
		for (int i = 0; i < model.getSize(); i++) {
			TimeFrame timeFrame = model.getElementAt(i);
			// Selects the first entry of the currently displayed list that the selector accepts,
			// which in turn enables OK through the list listener.
			if (timeFrameSelector.select(timeFrame)) {
				timeframesList.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void saveDialogData() {
		selectedTimeFrame = timeframesList.getSelectedValue();
		
		// Capacity equal to the data-set count with load factor 1.0 lets every entry fit without a
		// rehash.
		collectedReceipts = new HashMap<>(availableDataModel.getSize(), 1.0f);
		collectedTaxAccounts = new HashMap<>(availableDataModel.getSize(), 1.0f);
		collectedPools = new HashMap<>(availableDataModel.getSize(), 1.0f);
		for (DataSet dataSet : availableDataModel.dataSets) {
			// Lists, account lists and pools are stored by reference in the maps.
			collectedReceipts.put(dataSet.businessYear, dataSet.receipts);
			collectedTaxAccounts.put(dataSet.businessYear, dataSet.taxAccounts);
			collectedPools.put(dataSet.businessYear, dataSet.depreciationPool);
		}
	}
	
	/**
	 * Must be called before the dialog opens for dialogOpens to use it.
	 */
	public void setTimeFrameSelector(TimeFrameSelector timeFrameSelector) {
		this.timeFrameSelector = timeFrameSelector;
	}

	public Map<BusinessYear, List<AbstractReceipt>> getCollectedReceipts() {
		return collectedReceipts;
	}
	
	public Map<BusinessYear, AccountList<TaxAccount>> getCollectedTaxAccounts() {
		return collectedTaxAccounts;
	}
	
	public Map<BusinessYear, DepreciationPool> getCollectedPools() {
		return collectedPools;
	}
	
	/**
	 * Null until saveDialogData runs, or if nothing was selected at that time.
	 */
	public TimeFrame getSelectedTimeFrame() {
		return selectedTimeFrame;
	}
	
	/**
	 * Reads the checkbox directly rather than a value stored by saveDialogData.
	 */
	public boolean doCombineAccounts() {
		return checkboxCombineAccounts.isSelected();
	}
}
