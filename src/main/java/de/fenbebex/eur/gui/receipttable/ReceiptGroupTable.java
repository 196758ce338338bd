package de.fenbebex.eur.gui.receipttable;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.LocalizationManagerFactory;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.DefinedAmountsDepreciationStrategy;
import de.fenbebex.eur.depreciation.DependentDepreciationStrategy;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.gui.AbstractReceiptGroupTable;
import de.fenbebex.eur.gui.JesIcons;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.gui.actions.ActionAddDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionAddReceiptToExistingDepreciation;
import de.fenbebex.eur.gui.actions.ActionAddToPool;
import de.fenbebex.eur.gui.actions.ActionConvertDepreciationStrategyToDefinedAmounts;
import de.fenbebex.eur.gui.actions.ActionDeleteReceipt;
import de.fenbebex.eur.gui.actions.ActionDepreciationAssistant;
import de.fenbebex.eur.gui.actions.ActionDiagnosticChangeTax;
import de.fenbebex.eur.gui.actions.ActionEditDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionEditExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionEditRecapitulativeStatementInfo;
import de.fenbebex.eur.gui.actions.ActionEditReceipt;
import de.fenbebex.eur.gui.actions.ActionExpireDepreciation;
import de.fenbebex.eur.gui.actions.ActionPartialPayment;
import de.fenbebex.eur.gui.actions.ActionReceiptInput;
import de.fenbebex.eur.gui.actions.ActionReceiptTemplateFromReceipt;
import de.fenbebex.eur.gui.actions.ActionRemoveDepreciationStrategy;
import de.fenbebex.eur.gui.actions.ActionRemoveExtraDepreciation;
import de.fenbebex.eur.gui.actions.ActionRemoveFromPool;
import de.fenbebex.eur.gui.actions.ActionRemoveRecapitulativeStatementInfo;
import de.fenbebex.eur.gui.actions.ActionRemoveReceipt;
import de.fenbebex.eur.gui.actions.ActionToggleReceiptUnpaidState;
import de.fenbebex.eur.gui.actions.attachment.AttachmentMenu;
import de.fenbebex.eur.gui.tooltip.TooltipFactory;
import de.fenbebex.eur.receipt.AbstractReceipt;
import de.fenbebex.eur.receipt.PoolManager;
import de.fenbebex.eur.receipt.Receipt;
import de.fenbebex.eur.receipt.comparators.AlphaNumericComparator;
import de.fenbebex.guitools.menus.JMenus;
import de.fenbebex.tools.CollectionUtils;
import de.fenbebex.tools.Numbers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A class managing a JTable view to parts of the receipts.
 */
public class ReceiptGroupTable extends AbstractReceiptGroupTable {
	private final DataCenter dataCenter;

	/**
	 * Constructor.
	 * @param parentFrame Parent frame.
	 * @param dc DataCenter.
	 * @param model TableModel.
	 * @param tooltipCache Tooltip factory.
	 */
	public ReceiptGroupTable(final JFrame parentFrame, final DataCenter dc,
			final ReceiptGroupTableModel model, final TooltipFactory tooltipCache) {
		this(parentFrame, dc, model, tooltipCache, -1, null);
	}

	/**
	 * Constructor.
	 * @param parentFrame Parent frame.
	 * @param dc DataCenter.
	 * @param model TableModel.
	 * @param tooltipCache Tooltip factory.
	 * @param doAS Do auto-scroll when table was updated.
	 */
	public ReceiptGroupTable(final JFrame parentFrame, final DataCenter dc,
			final ReceiptGroupTableModel model, final TooltipFactory tooltipCache, final boolean doAS) {
		// The flag is set after delegating, because this(...) must come first. Until then,
		// doAutoscroll keeps whatever the superclass gave it.
		this(parentFrame, dc, model, tooltipCache, -1, null);
		doAutoscroll = doAS;
	}

	/**
	 * Constructor.
	 * @param parentFrame Parent frame.
	 * @param dc DataCenter.
	 * @param model TableModel.
	 * @param tooltipCache Tooltip factory.
	 * @param initialSortColumnNumber Column to initially sort by.
	 * @param initialSortOrder The sort order (descending or ascending) to be used for sorting.
	 */
	public ReceiptGroupTable(final JFrame parentFrame, final DataCenter dc,
			final ReceiptGroupTableModel model, final TooltipFactory tooltipCache,
			final int initialSortColumnNumber, final SortOrder initialSortOrder) {
		super(parentFrame, model, dc, dc.getFileContext(), tooltipCache);

		dataCenter = dc;

		final TableRowSorter<ReceiptGroupTableModel> tableRowSorter = new TableRowSorter<>();
		tableRowSorter.setModel(this.model);

		// A negative column number means no initial sort keys are set, leaving the rows in model
		// order.
		if (initialSortColumnNumber >= 0) {
			final ArrayList<RowSorter.SortKey> sortkeys = new ArrayList<>();
			sortkeys.add(new RowSorter.SortKey(initialSortColumnNumber, initialSortOrder));
			tableRowSorter.setSortKeys(sortkeys);
		}

		// The receipt ID column, where shown, is sorted with an alphanumeric comparator for the
		// default locale, in place of the sorter's standard comparison.
		final int idColumn = model.getColumns().indexOf(ReceiptGroupTableColumns.RECEIPT_ID);
		if (idColumn >= 0) {
			tableRowSorter.setComparator(idColumn, AlphaNumericComparator.forLocale(Locale.getDefault()));
		}
		setRowSorter(tableRowSorter);
		// Turning automatic creation off after installing the sorter prevents a model change from
		// replacing it and losing the comparator and sort keys.
		setAutoCreateRowSorter(false);
		startResizeTimer();
	}

	/**
	 * Constructor.
	 * @param parentFrame Parent frame.
	 * @param dc DataCenter.
	 * @param model TableModel.
	 * @param tooltipCache Tooltip factory.
	 * @param initialSortColumnNumber Column to initially sort by.
	 * @param initialSortOrder The sort order (descending or ascending) to be used for sorting.
	 * @param doAS Do auto-scroll when table was updated.
	 */
	public ReceiptGroupTable(final JFrame parentFrame, final DataCenter dc,
			final ReceiptGroupTableModel model, final TooltipFactory tooltipCache,
			final int initialSortColumnNumber, final SortOrder initialSortOrder, final boolean doAS) {
		// As above, the auto-scroll flag can only be set once the delegated constructor has run.
		this(parentFrame, dc, model, tooltipCache, initialSortColumnNumber, initialSortOrder);
		doAutoscroll = doAS;
	}

	@Override
	protected void onDoubleClickOnReceipt(final AbstractReceipt r) {
		// Double-clicking a receipt in a non-current pool does nothing. Other receipts open
		// read-only when data or receipt editing is disallowed or their month is locked.
		if (!dataCenter.getPoolManager().contains(r) || dataCenter.getPoolManager().getCurrentDepreciationPool().contains(r)) {
			// Items in pools other than the current depreciation pool are not opened for editing.
			final boolean editable = dataCenter.isDataEditable()
					&& SettingsManager.getInstance().isReceiptEditAllowed()
					&& !dataCenter.getMonthLockManager().isLocked(dataCenter.getBusinessYear(), r.getDate());
			final Action a = new ActionEditReceipt(parent, r, dataCenter, editable);
			a.actionPerformed(null);
		}
	}

	@Override
	protected JPopupMenu getPopup(final JFrame parent, final AbstractReceipt r) {
		final SettingsManager sm = SettingsManager.getInstance();
		final PoolManager pm = dataCenter.getPoolManager();
		final BusinessYear currentYear = dataCenter.getBusinessYear();
		final boolean dataEditAllowed = dataCenter.isDataEditable();
		final boolean monthLocked = dataCenter.getMonthLockManager().isLocked(currentYear, r.getDate());
		final boolean receiptEditAllowed = sm.isReceiptEditAllowed();

		final boolean diagnosticMode = sm.isDiagnosticFunctionsActive();

		final List<Action> editGroup = new ArrayList<>();

		if ((!pm.contains(r) || pm.getCurrentDepreciationPool().contains(r)) && r.isEditable()) {
			// Items in pools other than the current depreciation pool get no edit action.
			editGroup.add(new ActionEditReceipt(parent, r, dataCenter, dataEditAllowed && receiptEditAllowed && !monthLocked));
		}
		if (dataEditAllowed) {
			// Outside diagnostic mode, receipts in a pool other than the current depreciation pool
			// get only the paid-state toggle. All other edit actions are skipped for them.
			if (pm.contains(r) && !pm.getCurrentDepreciationPool().contains(r) && !diagnosticMode) {
				// Items in pools other than the current depreciation pool may only have their paid state toggled.
				// In diagnostic mode, we allow for all changes.
				editGroup.add(new ActionToggleReceiptUnpaidState(parent, dataCenter, r));
			} else {
				if (r.isEditable()) {
					editGroup.add(new ActionReceiptInput(parent, dataCenter, r, JesIcons.ICON_POPUP_EDIT_AS_NEW,
							JesIcons.ICON_POPUP_EDIT_AS_NEW));
				}
				// If receipt is in a locked period, but not paid, we still allow its paid state to be toggled:
				if (!monthLocked || !r.isPaid()) {
					editGroup.add(new ActionToggleReceiptUnpaidState(parent, dataCenter, r));
				}
				if (!r.isPaid()) {
					editGroup.add(new ActionPartialPayment(parent, dataCenter, r));
				}
				if (!monthLocked) {
					editGroup.add(new ActionDeleteReceipt(dataCenter, r));
				}
				// Precedence makes this (last in list AND edit allowed AND not locked) OR
				// diagnostic mode, so diagnostic mode alone offers removal, even for a locked
				// month.
				if (isLastInList(r) && receiptEditAllowed && !monthLocked || diagnosticMode) {
					editGroup.add(new ActionRemoveReceipt(parent, dataCenter, dataCenter.getFileContext(), r));
				}
			}
		}

		// Recapitulative Statement:
		final List<Action> recapStmtGroup = new ArrayList<>();
		// Because && binds tighter than ||, the recap-statement setting alone shows the edit
		// entry. Without it, an entry is shown only for a receipt that already has info, when
		// editing is allowed and the month is not locked.
		if (sm.useRecapStatement() || r.getRecapitulativeStatementInfo() != null && receiptEditAllowed && !monthLocked) {
			recapStmtGroup.add(new ActionEditRecapitulativeStatementInfo(parent, dataCenter, r, dataEditAllowed));
			if (r.getRecapitulativeStatementInfo() != null && dataEditAllowed && !monthLocked) {
				recapStmtGroup.add(new ActionRemoveRecapitulativeStatementInfo(parent, dataCenter, r));
			}
		}

		// Depreciation:
		// Adding receipts to any depreciation pool is not allowed with multi-account or incoming receipts.
		final Collection<Integer> receiptAccounts = r.getAllBookingAccountNumbers();
		// When the receipt has no booking accounts, -1 is used, and the firstAccount >= 0 check
		// below rejects it.
		final int firstAccount = CollectionUtils.anyOf(receiptAccounts).orElse(-1);
		final BookingAccount account = dataCenter.getBookingAccountList().getByAccountNumber(firstAccount);
		// A receipt that already has a depreciation strategy counts as depreciable whatever its
		// accounts are. Otherwise it needs exactly one booking account, known to the account list
		// and outgoing.
		final boolean depreciationPossible = firstAccount >= 0 && receiptAccounts.size() == 1 && account != null && account.isOutgoingAccount()
				|| r.hasDepreciationStrategy();

		final List<Action> depreciationGroup = new ArrayList<>();
		// Adding to a pool or a strategy is offered only to receipts in no pool at all, so a
		// receipt never has both a pool and a strategy through this menu.
		if (dataEditAllowed && !monthLocked && !r.hasDepreciationStrategy() && !dataCenter.getPoolManager().contains(r)
				&& depreciationPossible) {
			depreciationGroup.add(new ActionAddToPool(dataCenter, r));
			depreciationGroup.add(new ActionAddDepreciationStrategy(parent, dataCenter, r));
			// Only strategies of receipts that are not deleted count. Without that filter, the
			// action could be offered with no usable target.
			final boolean anyStrategiesCanHandleAddedReceipt = dataCenter.getReceiptGroupManager().getAllReceiptsGroup().stream()
					.filter(AbstractReceipt::hasDepreciationStrategy).filter(receipt -> !receipt.isDeleted())
					.anyMatch(receipt -> receipt.getDepreciationStrategy().canHandleAddedReceipts());
			if (anyStrategiesCanHandleAddedReceipt) {
				depreciationGroup.add(new ActionAddReceiptToExistingDepreciation(parent, dataCenter, getTooltipFactory(), r));
			}
		}
		if (dataEditAllowed && !monthLocked && dataCenter.getPoolManager().getCurrentDepreciationPool().contains(r)) {
			depreciationGroup.add(new ActionRemoveFromPool(dataCenter, r));
		}

		// Depreciation strategy changes:
		final boolean depreciationHasExpired = r.hasDepreciationStrategy()
				&& r.getDepreciationStrategy().hasAlreadyExpired(currentYear);

		if (r.hasDepreciationStrategy()) {
			final boolean isDependentStrategy = r.getDepreciationStrategy() instanceof DependentDepreciationStrategy;
			final boolean isDefinedAmountsStrategy = r.getDepreciationStrategy() instanceof DefinedAmountsDepreciationStrategy;

			// Edit, assistant and conversion are withheld for dependent strategies. Conversion is
			// also skipped for a strategy that already uses defined amounts.
			if (!isDependentStrategy) {
				// DependentDepreciationStrategy cannot be edited directly.
				depreciationGroup.add(new ActionEditDepreciationStrategy(
						parent,
						dataCenter,
						r,
						currentYear,
						dataEditAllowed && !depreciationHasExpired));
			}
			// The assistant entry appears only when the assistant setting is off.
			if (!isDependentStrategy && !SettingsManager.getInstance().useDepreciationAssistant()) {
				// DependentDepreciationStrategy cannot be edited directly.
				final LocalizationManager localizationManager = LocalizationManagerFactory.getScreenLocalization(dataCenter);
				depreciationGroup.add(new ActionDepreciationAssistant(parent, r, dataCenter, localizationManager,
						dataEditAllowed && !depreciationHasExpired));
			}
			if (!isDefinedAmountsStrategy && !isDependentStrategy) {
				depreciationGroup.add(new ActionConvertDepreciationStrategyToDefinedAmounts(parent, dataCenter, r));
			}
		}
		if (dataEditAllowed && !monthLocked && r.hasDepreciationStrategy()) {
			depreciationGroup.add(new ActionRemoveDepreciationStrategy(parent, dataCenter, r));
		}

		// Extra Depreciation:
		if (r.hasDepreciationStrategy() && r.getDepreciationStrategy().canHaveExtraDepreciation()) {
			// The title changes between add, edit and show, depending on whether extra
			// depreciation exists and data is editable. The action itself is the same in each
			// case.
			String title = TextPool.getString("menuPopupAddExtraDepreciation");
			if (r.getDepreciationStrategy().hasExtraDepreciation()) {
				title = dataEditAllowed ? TextPool.getString("menuPopupEditExtraDepreciation")
						: TextPool.getString("menuPopupShowExtraDepreciation");
			}
			final LocalizationManager localizationManager = LocalizationManagerFactory.getScreenLocalization(dataCenter);
			depreciationGroup.add(new ActionEditExtraDepreciation(parent, r, dataCenter, title, localizationManager,
					dataEditAllowed && !depreciationHasExpired));

			// Removal needs an existing extra depreciation, editable data and an unlocked month.
			if (dataEditAllowed && !monthLocked && r.getDepreciationStrategy().hasExtraDepreciation()) {
				final ExtraDepreciation e = r.getDepreciationStrategy().getExtraDepreciation();
				BusinessYear year = r.getDepreciationStrategy().getStartYear();

				// Find the first year with a positive extra depreciation, up to the current year.
				while (year.isBefore(currentYear) && !Numbers.isPositive(e.getPercentForYear(year))) {
					year = year.followingYear();
				}
				if (year.equals(currentYear)) {
					depreciationGroup.add(new ActionRemoveExtraDepreciation(parent, dataCenter, r,
							dataCenter.getBusinessYear().getDateStart().getYear()));
				}
			}
		}

		// Expire Depreciation:
		if (r.hasDepreciationStrategy()) {
			// Expiry is offered for every receipt with a strategy, regardless of the month lock;
			// with locked data it only shows the expiry.
			depreciationGroup.add(new ActionExpireDepreciation(parent, dataCenter, r, currentYear, dataEditAllowed));
		}

		// Attachments:
		// The attachments menu is only shown if the receipt has attachments or attachments may be added.
		final List<JMenu> attachmentsGroup = new ArrayList<>();
		final boolean attachmentsAllowed = SettingsManager.getInstance().attachmentsAllowed();
		// The attachments menu also appears in read-only data when the receipt already has
		// attachments, so they can still be viewed.
		if (r.hasAttachments() || attachmentsAllowed && dataEditAllowed) {
			final JMenu attachmentsMenu = new AttachmentMenu(parent, dataCenter, dataCenter.getFileContext(), r, attachmentsAllowed,
					dataEditAllowed);
			attachmentsGroup.add(attachmentsMenu);
		}

		// Receipt-templates:
		final List<Action> templatesGroup = new ArrayList<>();
		if (dataEditAllowed) {
			templatesGroup.add(new ActionReceiptTemplateFromReceipt(parent, dataCenter, r));
		}

		// Diagnostic mode: tax-changes:
		List<Action> diagnosticGroup = null;
		if (diagnosticMode) {
			diagnosticGroup = new ArrayList<>();
			// Diagnostic tax changes are skipped for receipts with a depreciation strategy,
			// leaving the group empty but non-null.
			if (!r.hasDepreciationStrategy()) {
				// No tax change is offered for receipts with a depreciation strategy.
				final AccountList<TaxAccount> taxList = dataCenter.getTaxAccountList();
				for (final TaxAccount taxAccount : taxList) {
					diagnosticGroup.add(new ActionDiagnosticChangeTax(dataCenter, r, taxAccount));
				}
			}
		}

		// Groups are added in a fixed order, each after a separator, so the menu layout is the
		// same for every receipt.
		final JPopupMenu menu = new JPopupMenu();
		JMenus.addItems(menu, editGroup);
		JMenus.addItemsWithSeparator(menu, recapStmtGroup);
		JMenus.addItemsWithSeparator(menu, depreciationGroup);
		JMenus.addItemsWithSeparator(menu, attachmentsGroup);
		JMenus.addItemsWithSeparator(menu, templatesGroup);
		JMenus.addItemsWithSeparator(menu, diagnosticGroup);
		return menu;
	}

	private boolean isLastInList(final AbstractReceipt r) {
		// A receipt is last when its number is directly below the next number to be issued. For
		// example, with a next number of 42, only receipt 41 qualifies.
		return r.getNumber() + 1 == dataCenter.getReceiptNumberManager().getNextReceiptNumber();
	}

	@Override
	protected JPopupMenu getPopup(final JFrame parent, final List<AbstractReceipt> selectedReceipts) {
		final boolean editAllowed = dataCenter.isDataEditable();

		final boolean diagnosticMode = SettingsManager.getInstance().isDiagnosticFunctionsActive();

		final boolean atLeastOneInPool = dataCenter.getPoolManager().containsOneOf(selectedReceipts);
		final boolean allInCurrentPool = dataCenter.getPoolManager().getCurrentDepreciationPool().containsAllOf(selectedReceipts);
		boolean neitherHasDepreciationStrategy = true;
		boolean allAccountsAreSpendingAccounts = true;
		boolean allOnOneSingleAccount = true;
		// Only the first booking account of each receipt is tested for being outgoing. Account
		// numbers missing from the list leave the spending flag untouched. A receipt with no
		// accounts clears allOnOneSingleAccount, which blocks adding to a pool.
		for (final Receipt r : selectedReceipts) {
			// Adding receipts to any depreciation pool is not allowed with multi-account or incoming receipts.
			final Collection<Integer> receiptAccounts = r.getAllBookingAccountNumbers();
			if (receiptAccounts.size() != 1) {
				allOnOneSingleAccount = false;
			}
			int firstAccount = -1;
			if (!receiptAccounts.isEmpty()) {
				final Iterator<Integer> i = receiptAccounts.iterator();
				firstAccount = i.next();
				if (dataCenter.getBookingAccountList().hasAccountNumber(firstAccount)) {
					final BookingAccount account = dataCenter.getBookingAccountList().getByAccountNumber(firstAccount);
					if (!account.isOutgoingAccount()) {
						allAccountsAreSpendingAccounts = false;
					}
				}
			}

			if (r.hasDepreciationStrategy()) {
				neitherHasDepreciationStrategy = false;
			}
		}

		final List<Action> editGroup = new ArrayList<>();
		// A selection that mixes pooled and unpooled receipts, or spans other pools, gets no
		// delete action. If every receipt is in the current pool, it does get one.
		if (editAllowed && (!atLeastOneInPool || allInCurrentPool)) {
			editGroup.add(new ActionDeleteReceipt(parent, dataCenter, selectedReceipts));
			if (diagnosticMode) {
				editGroup.add(new ActionRemoveReceipt(parent, dataCenter, dataCenter.getFileContext(), selectedReceipts));
			}
		}

		final List<Action> depreciationGroup = new ArrayList<>();
		if (editAllowed) {
			final boolean depreciationPossible = allOnOneSingleAccount && allAccountsAreSpendingAccounts;
			// Bulk adding to a pool requires that no selected receipt has a strategy or is already
			// in any pool. All receipts must also be on a single outgoing account.
			if (neitherHasDepreciationStrategy && !atLeastOneInPool && depreciationPossible) {
				depreciationGroup.add(new ActionAddToPool(dataCenter, selectedReceipts));
			}
			if (allInCurrentPool) {
				depreciationGroup.add(new ActionRemoveFromPool(dataCenter, selectedReceipts));
			}
		}

		// Diagnostic mode: tax-changes:
		List<Action> diagnosticGroup = null;
		if (diagnosticMode) {
			diagnosticGroup = new ArrayList<>();
			// One receipt with a strategy suppresses the tax-change entries for the whole
			// selection.
			if (neitherHasDepreciationStrategy) {
				final AccountList<TaxAccount> taxList = dataCenter.getTaxAccountList();
				for (final TaxAccount taxAccount : taxList) {
					diagnosticGroup.add(new ActionDiagnosticChangeTax(dataCenter, selectedReceipts, taxAccount));
				}
			}
		}

		final JPopupMenu menu = new JPopupMenu();
		JMenus.addItems(menu, editGroup);
		JMenus.addItemsWithSeparator(menu, depreciationGroup);
		JMenus.addItemsWithSeparator(menu, diagnosticGroup);
		return menu;
	}

	@Override
	public void tableChanged(final TableModelEvent event) {
		// The superclass handles the event first, then the sorter is told that all rows changed so
		// it re-sorts against the updated model.
		super.tableChanged(event);
		final RowSorter<? extends TableModel> rowSorter = getRowSorter();
		// Let the row sorter know that the rows have changed.
		if (rowSorter != null) {
			rowSorter.allRowsChanged();
		}
	}
}
