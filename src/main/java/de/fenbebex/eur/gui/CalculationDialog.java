package de.fenbebex.eur.gui;

import de.fenbebex.eur.accounts.Account;
import de.fenbebex.eur.receipt.comparators.ReceiptComparator;
import de.fenbebex.eur.receipt.filter.ReceiptListFilter;
import de.fenbebex.guitools.StandardDialog;

import javax.swing.JFrame;

/**
 * This is a generic dialog for configuring calculations. The type flags
 * passed in the constructor determine the content, the result can then
 * be queried later.
 */
public class CalculationDialog extends StandardDialog {
	/**
	 * Show a selection for a single account.
	 */
	public static final int SHOW_SINGLE_ACCOUNT_SELECTION = 1;
	/**
	 * Show a selection for multiple accounts.
	 */
	public static final int SHOW_MULTIPLE_ACCOUNT_SELECTION = 2;
	/**
	 *  Show a selection for the time frame.
	 */
	public static final int SHOW_TIMEFRAME_SELECTION = 4;
	/**
	 * Show a selection of expansion level.
	 */
	public static final int SHOW_EXPANSION_SELECTION = 8;
	/**
	 * Show sort order options.
	 */
	public static final int SHOW_SORT_ORDER_SELECTION = 16;
	/**
	 * Show options for filtering the receipts.
	 */
	public static final int SHOW_RECEIPT_FILTER_SELECTION = 32;
	/**
	 * Show the column selection panel.
	 */
	public static final int SHOW_COLUMN_SELECTION = 64;
	/**
	 * Show the taxation account selection panel.
	 */
	public static final int SHOW_SWITCH_TAX_ACCOUNTS_SELECTION = 128;

	private AccountSelectionPanel asp;
	private AccountMultiSelectionPanel amsp;
	private TimeFrameSelectionPanel tsp;
	private ReceiptFilterPanel rfp;
	private SortOptionsPanel sop;
	private ColumnSelectionPanel csp;
	private SwitchTaxAccountsSelectionPanel stasp;
	
	/**
	 * type is a bitwise OR of the SHOW_ flags, for example
	 * SHOW_SINGLE_ACCOUNT_SELECTION|SHOW_TIMEFRAME_SELECTION = 5. Panels are added in the order of
	 * these checks, not in the order of the flag values.
	 */
	public CalculationDialog(JFrame parent, String title, int type) {
		super(parent,title);
		if ((type & SHOW_SINGLE_ACCOUNT_SELECTION)>0) {
			AccountSelectionPanel p=new AccountSelectionPanel();
			addPanel(p);
			asp=p;
		}
		if ((type & SHOW_MULTIPLE_ACCOUNT_SELECTION)>0) {
			AccountMultiSelectionPanel p=new AccountMultiSelectionPanel(parent);
			addPanel(p);
			amsp=p;
		}
		if ((type & SHOW_TIMEFRAME_SELECTION)>0) {
			TimeFrameSelectionPanel p=new TimeFrameSelectionPanel(parent);
			addPanel(p);
			tsp=p;
		}
		if ((type & SHOW_RECEIPT_FILTER_SELECTION)>0) {
			ReceiptFilterPanel p=new ReceiptFilterPanel();
			addPanel(p);
			rfp=p;
		}
		if ((type & SHOW_SORT_ORDER_SELECTION)>0) {
			SortOptionsPanel p=new SortOptionsPanel();
			addPanel(p);
			sop=p;
		}
		// The expansion panel is not kept in a field, so this dialog offers no getter for its
		// value.
		if ((type & SHOW_EXPANSION_SELECTION)>0) {
			ExpansionSettingsPanel p=new ExpansionSettingsPanel();
			addPanel(p);
		}
		if ((type & SHOW_COLUMN_SELECTION)>0) {
			ColumnSelectionPanel p=new ColumnSelectionPanel();
			addPanel(p);
			csp=p;
		}
		if ((type & SHOW_SWITCH_TAX_ACCOUNTS_SELECTION)>0) {
			SwitchTaxAccountsSelectionPanel p=new SwitchTaxAccountsSelectionPanel();
			addPanel(p);
			stasp=p;
		}
	}
	
	public Account getSelectedAccount() {
		// Null is also returned by the panel itself when "all accounts" was picked, so callers
		// cannot tell the two cases apart.
		if (asp==null)
			return null;
		return asp.getSelectedAccount();
	}
	
	public Account[] getSelectedAccounts() {
		if (amsp==null)
			return null;
		return amsp.getSelectedAccounts();
	}
	
	public int getSelectedTimeFrame() {
		// Returns 0 when no time frame panel was requested.
		if (tsp==null)
			return 0;
		return tsp.getSelectedTimeFrame();
	}
	
	public ReceiptListFilter getReceiptFilter() {
		// Without a filter panel, a newly created ReceiptListFilter is returned instead of null.
		if (rfp==null)
			return new ReceiptListFilter();
		return rfp.getReceiptFilter();
	}
	
	public String getSelectedTimeFrameText() {
		if (tsp==null)
			return "";
		return tsp.getSelectedTimeFrameText();
	}
	
	public ReceiptComparator getSortComparator() {
		// Null when no sort panel was requested, so callers must supply their own ordering.
		if (sop==null)
			return null;
		return sop.getSortComparator();
	}
	
	public boolean isColumnSelectedExcludingTax() {
		if (csp!=null)
			return csp.isSelectedExcludingTax();
		return false;
	}
	
	public boolean isColumnSelectedIncludingTax() {
		if (csp!=null)
			return csp.isSelectedIncludingTax();
		return false;
	}

	public boolean isShowTaxAccountsSelected() {
		if (stasp!=null)
			return stasp.isShowTaxAccountsSelected();
		return false;
	}
}
