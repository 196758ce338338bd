package de.fenbebex.eur.gui;

import de.fenbebex.datetools.gui.TimeFrameSelectionComboBox;
import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.date.TimeFrame;
import de.fenbebex.eur.depreciation.DepreciationSorter;
import de.fenbebex.eur.depreciation.gui.DepreciationSorterSelectionPanel;
import de.fenbebex.eur.gui.settings.ExpansionSettingsPanel;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.filter.ReceiptFilter;
import de.fenbebex.eur.receipt.filter.ReceiptFilterAll;
import de.fenbebex.eur.receipt.formatter.ReceiptOutputOptions;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JFrame;

/**
 * This class takes care of creating dialog panels that are used by the GUI
 * to show calculation options.
 */
@SuppressFBWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class CalculationDialogPanelsBuilder
{
	// Reference to the main frame of the application that is used as the
	// parent for dialogs
	private final JFrame parent;
	// the current data center
	private final DataCenter dataCenter;

	/**
	 * An enumeration of all the different calculation option panels.
	 */
	public enum Type
	{
		SHOW_SINGLE_ACCOUNT_SELECTION, // selection of a single account
		SHOW_MULTIPLE_ACCOUNT_SELECTION, // selection of multiple accounts
		SHOW_TIMEFRAME_SELECTION, // selection of a timeframe
		SHOW_EXPANSION_SELECTION, // selection of the output options
		SHOW_SORT_ORDER_SELECTION, // selection of a sort order
		SHOW_RECEIPT_FILTER_SELECTION, // selection of a receipt filter
		SHOW_COLUMN_SELECTION, // selection of either tax or gross totals
		SHOW_SWITCH_TAX_ACCOUNTS_SELECTION, // selection if tax accounts are shown
		SHOW_HISTORY_SELECTION, // selection if date is entered or lastChanged date is used
		SHOW_PROPORTIONAL_CALCULATION_SELECTION, // selection if proportional calculation is used
		SHOW_DEPRECIATION_SORTER_SELECTION, // selection of the depreciation table sorting option
		SHOW_DELETED_AND_UNPAID_SELECTION; // selection to include deleted and unpaid receipts
	}

	// a factory for each of the panels to create them if necessary
	private static Map<Type, Function<CalculationDialogPanelsBuilder, StandardDialogPanel>> factoryMap;
	// a map that holds the panels to show in the dialog as requested for the current dialog
	private final Map<Type, StandardDialogPanel> panelMap;

	/**
	 * Every Type constant gets a factory here. The factories take the builder so that a panel can
	 * read the parent frame and the data center of the instance that requests it.
	 */
	static
	{
		factoryMap = new EnumMap<>(Type.class);
		factoryMap.put(Type.SHOW_SINGLE_ACCOUNT_SELECTION, (CalculationDialogPanelsBuilder builder) -> new AccountSelectionPanel<>(builder.dataCenter.getBookingAccountList()));
		factoryMap.put(Type.SHOW_MULTIPLE_ACCOUNT_SELECTION, (CalculationDialogPanelsBuilder builder) -> new AccountMultiSelectionPanel<>(builder.dataCenter.getBookingAccountList()));
		// The time frame panel is built with the business year of the data center, so it reflects
		// the year at construction time.
		factoryMap.put(Type.SHOW_TIMEFRAME_SELECTION, (CalculationDialogPanelsBuilder builder) -> new TimeFrameSelectionComboBox(builder.parent, builder.dataCenter.getBusinessYear()));
		factoryMap.put(Type.SHOW_RECEIPT_FILTER_SELECTION, (CalculationDialogPanelsBuilder builder) -> new ReceiptFilterPanel());
		factoryMap.put(Type.SHOW_SORT_ORDER_SELECTION, (CalculationDialogPanelsBuilder builder) -> new SortOptionsPanel());
		// The output options panel starts from the options stored in the settings, not from a
		// fixed default.
		factoryMap.put(Type.SHOW_EXPANSION_SELECTION, (CalculationDialogPanelsBuilder builder) -> new ExpansionSettingsPanel(builder.parent, SettingsManager.getInstance().getReceiptOutputOptions()));
		factoryMap.put(Type.SHOW_COLUMN_SELECTION, (CalculationDialogPanelsBuilder builder) -> new ColumnSelectionPanel());
		factoryMap.put(Type.SHOW_SWITCH_TAX_ACCOUNTS_SELECTION, (CalculationDialogPanelsBuilder builder) -> new SwitchTaxAccountsSelectionPanel());
		factoryMap.put(Type.SHOW_HISTORY_SELECTION, (CalculationDialogPanelsBuilder builder) -> new HistorySelectionPanel());
		factoryMap.put(Type.SHOW_PROPORTIONAL_CALCULATION_SELECTION, (CalculationDialogPanelsBuilder builder) -> new ProportionalCalculationPanel());
		factoryMap.put(Type.SHOW_DEPRECIATION_SORTER_SELECTION, (CalculationDialogPanelsBuilder builder) -> new DepreciationSorterSelectionPanel());
		factoryMap.put(Type.SHOW_DELETED_AND_UNPAID_SELECTION, (CalculationDialogPanelsBuilder builder) -> new IncludeDeletedAndUnpaidReceiptsPanel());
	}

	/**
	 * Creates a new instance with the given parameters as the initial
	 * settings to have access to the accounts and to be able to show
	 * the chosen panels.
	 * 
	 * @param parent the parent of the future dialogs
	 * @param dataCenter the current data center instance
	 * @param panels an array of panels to show if requested
	 */
	public CalculationDialogPanelsBuilder(JFrame parent, DataCenter dataCenter, Type... panels)
	{
		this.parent = parent;
		this.dataCenter = dataCenter;
		// Only the types requested in the constructor are present, so every getter below has to
		// handle a missing panel.
		this.panelMap = new EnumMap<>(Type.class);
		for (Type t : panels)
		{
			// A duplicate type in the arguments reuses the first panel instead of building a
			// second one. A type missing from factoryMap would make get return null and throw a
			// NullPointerException here, so every enum constant needs a factory entry.
			panelMap.computeIfAbsent(t, type -> factoryMap.get(type).apply(this));
		}
	}

	public List<StandardDialogPanel> getPanels()
	{
		// EnumMap iterates in enum declaration order, so the panels come back in the order of the
		// Type constants, not in the order passed to the constructor. The list is a new copy, so
		// callers can change it without touching panelMap.
		return new ArrayList<>(panelMap.values());
	}

	/**
	 * Returns null if this type was not requested in the constructor.
	 */
	public StandardDialogPanel getPanel(Type type)
	{
		return panelMap.get(type);
	}

	public Account getSelectedAccount()
	{
		// The cast holds because the factory for this type always creates an
		// AccountSelectionPanel. Callers must handle a null result when the single account panel
		// was not requested.
		AccountSelectionPanel<BookingAccount> asp = (AccountSelectionPanel<BookingAccount>) panelMap.get(Type.SHOW_SINGLE_ACCOUNT_SELECTION);
		if (asp != null)
		{
			return asp.getSelectedAccount();
		}

		return null;
	}

	public List<BookingAccount> getSelectedAccounts()
	{
		// Returns null rather than an empty list when the multiple account panel was not
		// requested, so a null result and "nothing selected" are two different cases.
		AccountMultiSelectionPanel<BookingAccount> amsp = (AccountMultiSelectionPanel<BookingAccount>) panelMap.get(Type.SHOW_MULTIPLE_ACCOUNT_SELECTION);
		if (amsp != null)
		{
			return amsp.getSelectedAccounts();
		}

		return null;
	}

	public boolean doSortBySelectedAccounts()
	{
		AccountMultiSelectionPanel<BookingAccount> amsp = (AccountMultiSelectionPanel<BookingAccount>) panelMap.get(Type.SHOW_MULTIPLE_ACCOUNT_SELECTION);
		if (amsp != null)
		{
			return amsp.doSortBySelectedAccounts();
		}

		return false;
	}

	public TimeFrame getSelectedTimeFrame()
	{
		TimeFrameSelectionComboBox tsp = (TimeFrameSelectionComboBox) panelMap.get(Type.SHOW_TIMEFRAME_SELECTION);
		if (tsp != null)
		{
			return tsp.getSelectedTimeFrame();
		}

		return null;
	}

	public ReceiptFilter getReceiptFilter()
	{
		ReceiptFilterPanel rfp = (ReceiptFilterPanel) panelMap.get(Type.SHOW_RECEIPT_FILTER_SELECTION);
		if (rfp != null)
		{
			return rfp.getReceiptFilter();
		}

		// Without a filter panel, the result is a filter that accepts all receipts, so callers
		// never need a null check here. A new instance is created on each call.
		return new ReceiptFilterAll();
	}

	public String getSelectedTimeFrameText()
	{
		TimeFrameSelectionComboBox tsp = (TimeFrameSelectionComboBox) panelMap.get(Type.SHOW_TIMEFRAME_SELECTION);
		if (tsp != null)
		{
			return tsp.getSelectedTimeFrameText();
		}

		// Returns an empty text instead of null when no time frame panel exists.
		return "";
	}

	public ReceiptComparator getSortComparator()
	{
		SortOptionsPanel sop = (SortOptionsPanel) panelMap.get(Type.SHOW_SORT_ORDER_SELECTION);
		if (sop != null)
		{
			return sop.getSortComparator();
		}

		// Null means no sort order was requested, and the caller has to pick its own ordering.
		return null;
	}

	/**
	 * Both column getters return false when the panel is missing, so a caller cannot assume
	 * exactly one of them is true.
	 */
	public boolean isColumnSelectedExcludingTax()
	{
		ColumnSelectionPanel csp = (ColumnSelectionPanel) panelMap.get(Type.SHOW_COLUMN_SELECTION);
		if (csp != null)
		{
			return csp.isSelectedExcludingTax();
		}

		return false;
	}

	public boolean isColumnSelectedIncludingTax()
	{
		ColumnSelectionPanel csp = (ColumnSelectionPanel) panelMap.get(Type.SHOW_COLUMN_SELECTION);
		if (csp != null)
		{
			return csp.isSelectedIncludingTax();
		}

		return false;
	}

	/**
	 * As with the columns, both history getters return false when the panel is absent.
	 */
	public boolean isHistorySelectedDateEntered()
	{
		HistorySelectionPanel hsp = (HistorySelectionPanel) panelMap.get(Type.SHOW_HISTORY_SELECTION);
		if (hsp != null)
		{
			return hsp.isSelectedDateEntered();
		}

		return false;
	}

	public boolean isHistorySelectedDateLastChanged()
	{
		HistorySelectionPanel hsp = (HistorySelectionPanel) panelMap.get(Type.SHOW_HISTORY_SELECTION);
		if (hsp != null)
		{
			return hsp.isSelectedDateLastChanged();
		}

		return false;
	}

	public boolean isShowTaxAccountsSelected()
	{
		SwitchTaxAccountsSelectionPanel stasp = (SwitchTaxAccountsSelectionPanel) panelMap.get(Type.SHOW_SWITCH_TAX_ACCOUNTS_SELECTION);
		if (stasp != null)
		{
			return stasp.isShowTaxAccountsSelected();
		}

		return false;
	}

	public boolean isProportionalCalculationSelected()
	{
		ProportionalCalculationPanel pcp = (ProportionalCalculationPanel) panelMap.get(Type.SHOW_PROPORTIONAL_CALCULATION_SELECTION);
		if (pcp != null)
		{
			return pcp.isSelectedProportionalCalculation();
		}

		return false;
	}

	public DepreciationSorter getDepreciationSorter()
	{
		DepreciationSorterSelectionPanel dssp = (DepreciationSorterSelectionPanel) panelMap.get(Type.SHOW_DEPRECIATION_SORTER_SELECTION);
		if (dssp != null)
		{
			return dssp.getDepreciationSorter();
		}

		return null;
	}

	public Set<ReceiptOutputOptions> getReceiptOutputOptions()
	{
		// An empty set without the expansion panel means no output options, not the stored
		// defaults. The result is always a fresh EnumSet that the caller may modify.
		Set<ReceiptOutputOptions> result = EnumSet.noneOf(ReceiptOutputOptions.class);
		ExpansionSettingsPanel esp = (ExpansionSettingsPanel) panelMap.get(Type.SHOW_EXPANSION_SELECTION);
		if (esp != null)
		{
			result.addAll(esp.getResult());
		}

		return result;
	}

	public boolean isIncludeDeletedReceiptsSelected()
	{
		IncludeDeletedAndUnpaidReceiptsPanel idaurp = (IncludeDeletedAndUnpaidReceiptsPanel) panelMap.get(Type.SHOW_DELETED_AND_UNPAID_SELECTION);
		if (idaurp != null)
		{
			return idaurp.isSelectedIncludeDeleted();
		}

		return false;
	}

	public boolean isIncludeUnpaidReceiptsSelected()
	{
		IncludeDeletedAndUnpaidReceiptsPanel idaurp = (IncludeDeletedAndUnpaidReceiptsPanel) panelMap.get(Type.SHOW_DELETED_AND_UNPAID_SELECTION);
		if (idaurp != null)
		{
			return idaurp.isSelectedIncludeUnpaid();
		}

		return false;
	}
}
