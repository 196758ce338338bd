/*
 * Edits one calculation element of an XML plugin: a signed factor multiplied by an output type, an
 * optional month range, and which booking and tax accounts feed the term. The constructor takes an
 * existing element or creates one, then builds the widgets. dialogOpens copies the element's
 * values into the widgets. saveDialogData writes them back into the same element object and
 * publishes it as result, which getCalculationElement returns. Account modes are label strings
 * taken from fixed arrays and compared by identity. enableComponents enables the explicit account
 * lists only in the "selected" mode.
 */
package de.fenbebex.eur.calculation.plugins.gui;

import de.fenbebex.eur.accounts.AccountList;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.TaxAccount;
import de.fenbebex.eur.accounts.gui.AccountAddAndRemovePanel;
import de.fenbebex.eur.calculation.PodOutputType;
import de.fenbebex.eur.calculation.plugins.AbstractXMLPluginCalculationElement;
import de.fenbebex.eur.calculation.plugins.AccountSelectionType;
import de.fenbebex.eur.calculation.plugins.CalcPrefix;
import de.fenbebex.eur.calculation.plugins.XMLPluginCalculationElement;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.components.JFloatField;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.Numbers;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 
 * @see XMLPluginCalculationElement
 *
 */
public class XMLPluginCalculationElementEditor extends AbstractStandardDialogPanel {
	private final AccountList<BookingAccount> bookingAccountList;
	private final AccountList<TaxAccount> taxAccountList;
	/**
	 * Edited in place, so an element passed in by the caller is itself changed once saveDialogData
	 * runs.
	 */
	private XMLPluginCalculationElement element;
	/**
	 * Stays null until saveDialogData, so a dialog closed without saving leaves
	 * getCalculationElement returning null.
	 */
	private XMLPluginCalculationElement result;
	
	/**
	 * Read once when the class loads. saveDialogData and enableComponents compare combo box items
	 * with ==, which works because the boxes hold these very String instances.
	 */
	private static final String ACCOUNTS_ALL = TextPool.getString("labelAccountsAll");
	private static final String ACCOUNTS_INCOMING = TextPool.getString("labelAccountsIncoming");
	private static final String ACCOUNTS_OUTGOING = TextPool.getString("labelAccountsOutgoing");
	private static final String ACCOUNTS_SELECTED = TextPool.getString("labelAccountsSelected");
	private static final String ACCOUNTS_INCOMING_TAX = TextPool.getString("labelAccountsIncomingTax");
	private static final String ACCOUNTS_OUTGOING_TAX = TextPool.getString("labelAccountsOutgoingTax");
	/**
	 * Array order is the order the choices appear in the booking combo box; the tax array differs
	 * only in its incoming and outgoing labels.
	 */
	private static final String[] BOOKING_ACCOUNT_INPUT_TYPES = 
		new String[]{
			ACCOUNTS_ALL, ACCOUNTS_INCOMING, ACCOUNTS_OUTGOING, ACCOUNTS_SELECTED
		};
	private static final String[] TAX_ACCOUNT_INPUT_TYPES =
		new String[]{
			ACCOUNTS_ALL, ACCOUNTS_INCOMING_TAX, ACCOUNTS_OUTGOING_TAX, ACCOUNTS_SELECTED
		};
	private JComboBox<String> bookingAccountSelectionType, taxAccountSelectionType;
	private JCheckBox accountsIncludingTaxAccounts;
	private AccountAddAndRemovePanel<BookingAccount> accountSelectionBooking;
	private AccountAddAndRemovePanel<TaxAccount> accountSelectionTax;
	private JComboBox<PodOutputType> outputTypeSelection;
	private JComboBox<CalcPrefix> prefixSelection;
	private JComboBox<String> monthStart, monthEnd;
	private JFloatField factorInput;
	private JCheckBox rangeNotSelected;

	private Action okAction;
	private final LocalizationManager localizationManager;
	
	/**
	 * Creates an editor for a new calculation element.
	 * 
	 * @param localizationManager manager for getting localization values to show
	 * @param bookingAccountList list of available booking accounts
	 * @param taxAccountList list of available tax accounts
	 */
	public XMLPluginCalculationElementEditor(final LocalizationManager localizationManager, final AccountList<BookingAccount> bookingAccountList, final AccountList<TaxAccount> taxAccountList) {
		// Passing null makes the full constructor create and bind a fresh element.
		this(localizationManager, bookingAccountList, taxAccountList, null);
	}
	
	/**
	 * 
	 * @param localizationManager manager for getting localization values to show
	 * @param bookingAccountList list of available booking accounts
	 * @param taxAccountList list of available tax accounts
	 * @param element element, which shall be edited, or null for a new one
	 */
	public XMLPluginCalculationElementEditor(final LocalizationManager localizationManager, final AccountList<BookingAccount> bookingAccountList, final AccountList<TaxAccount> taxAccountList, final XMLPluginCalculationElement element) {
		this.localizationManager = localizationManager;
		// Both account lists are required, because the selection panels and a new element are
		// built from them.
		if (bookingAccountList == null) {
			throw new IllegalArgumentException("No accounts list given in " + getClass().getCanonicalName());
		}
		if (taxAccountList == null) {
			throw new IllegalArgumentException("No tax list given in " + getClass().getCanonicalName());
		}
		this.bookingAccountList = bookingAccountList;
		this.taxAccountList = taxAccountList;
		if (element != null) {
			this.element = element;
		} else {
			// A new element is bound to both account lists before its selections are edited.
			this.element = new XMLPluginCalculationElement();
			this.element.setAccountList(bookingAccountList, taxAccountList);
		}
		createComponentTree();
	}
	
	private void createComponentTree() {
		bookingAccountSelectionType = new JComboBox<>(BOOKING_ACCOUNT_INPUT_TYPES);
		// Every change of either mode box re-runs enableComponents, so the account lists follow
		// the chosen mode at once.
		bookingAccountSelectionType.addItemListener(e -> enableComponents());
		taxAccountSelectionType = new JComboBox<>(TAX_ACCOUNT_INPUT_TYPES);
		taxAccountSelectionType.addItemListener(e -> enableComponents());
		accountsIncludingTaxAccounts = new JCheckBox(TextPool.getString("labelAccountsIncludingTaxAccounts"));
		accountSelectionBooking = new AccountAddAndRemovePanel<>(bookingAccountList);
		// An empty explicit selection is accepted, since the catch-all modes need no listed
		// accounts.
		accountSelectionBooking.setEmptyAllowed(true);
		accountSelectionTax = new AccountAddAndRemovePanel<>(taxAccountList);
		accountSelectionTax.setEmptyAllowed(true);
		outputTypeSelection = new JComboBox<>(PodOutputType.values());
		// Only PLUS and MINUS are offered as prefixes.
		prefixSelection = new JComboBox<>(new CalcPrefix[]{CalcPrefix.PLUS, CalcPrefix.MINUS});
		factorInput = new JFloatField(10);
		factorInput.setDecimalSeparator(JFloatField.DecimalSeparator.fromString(localizationManager.getDecimalSeparator().getSeparator()));
		factorInput.setNumDecimals(-1);
		monthStart = new JComboBox<>(TextPool.getMonths());
		monthEnd = new JComboBox<>(TextPool.getMonths());
		rangeNotSelected = new JCheckBox(TextPool.getString("labelXMLPluginCalculationElementRangeNotSelected"));
		// Ties the enabled state of both month boxes to the range checkbox.
		ComponentEnabler enabler = new ComponentEnabler(rangeNotSelected, false);
		enabler.addComponent(monthStart);
		enabler.addComponent(monthEnd);
		
		final JPanel calcPanel = new JPanel();
		((FlowLayout)calcPanel.getLayout()).setAlignment(FlowLayout.LEFT);
		calcPanel.add(new JLabel(TextPool.getString("labelXMLPluginCalculationElementSummand")));
		calcPanel.add(prefixSelection);
		calcPanel.add(factorInput);
		calcPanel.add(new JLabel("*"));
		calcPanel.add(outputTypeSelection);
		final JPanel rangePanel = new JPanel();
		((FlowLayout)rangePanel.getLayout()).setAlignment(FlowLayout.LEFT);
		rangePanel.add(new JLabel(TextPool.getString("labelXMLPluginCalculationElementRange")));
		rangePanel.add(monthStart);
		rangePanel.add(new JLabel("-"));
		rangePanel.add(monthEnd);
		rangePanel.add(rangeNotSelected);
		
		final JPanel bookingAccountSelectionTypePanel = new JPanel();
		((FlowLayout)bookingAccountSelectionTypePanel.getLayout()).setAlignment(FlowLayout.LEFT);
		bookingAccountSelectionTypePanel.add(new JLabel(TextPool.getString("labelXMLPluginCalculationElementAccountSelection")));
		bookingAccountSelectionTypePanel.add(bookingAccountSelectionType);
		bookingAccountSelectionTypePanel.add(accountsIncludingTaxAccounts);
		final JPanel accountSelectionPanelBooking = new JPanel(new BorderLayout());
		accountSelectionPanelBooking.add(BorderLayout.NORTH, bookingAccountSelectionTypePanel);
		accountSelectionPanelBooking.add(BorderLayout.CENTER, accountSelectionBooking);
		
		final JPanel taxAccountSelectionTypePanel = new JPanel();
		((FlowLayout)taxAccountSelectionTypePanel.getLayout()).setAlignment(FlowLayout.LEFT);
		taxAccountSelectionTypePanel.add(new JLabel(TextPool.getString("labelXMLPluginCalculationElementAccountSelection")));
		taxAccountSelectionTypePanel.add(taxAccountSelectionType);
		final JPanel accountSelectionPanelTax = new JPanel(new BorderLayout());
		accountSelectionPanelTax.add(BorderLayout.NORTH, taxAccountSelectionTypePanel);
		accountSelectionPanelTax.add(BorderLayout.CENTER, accountSelectionTax);
		
		final JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		topPanel.add(calcPanel);
		topPanel.add(rangePanel);
		
		final JTabbedPane centerPanel = new JTabbedPane();
		centerPanel.addTab(TextPool.getString("titleAccountsBooking"), accountSelectionPanelBooking);
		centerPanel.add(TextPool.getString("titleAccountsTax"), accountSelectionPanelTax);
		
		setLayout(new BorderLayout());
		add(BorderLayout.NORTH, topPanel);
		add(BorderLayout.CENTER, centerPanel);
	}
	
	/**
	 * The explicit lists are usable only in the "selected" mode, while the include-tax checkbox
	 * works only in the other booking modes. For example, choosing "all" disables the booking list
	 * and enables the checkbox.
	 */
	private void enableComponents() {
		String selectedItem = (String)bookingAccountSelectionType.getSelectedItem();
		accountSelectionBooking.setEnabled(ACCOUNTS_SELECTED == selectedItem);
		accountsIncludingTaxAccounts.setEnabled(ACCOUNTS_SELECTED != selectedItem);
		selectedItem = (String)taxAccountSelectionType.getSelectedItem();
		accountSelectionTax.setEnabled(ACCOUNTS_SELECTED == selectedItem);
	}
	
	@Override
	public void dialogOpens() {
		if (element != null) {
			accountSelectionBooking.setSelectedAccounts(element.getSelectedBookingAccounts());
			// okAction is whatever setOkAction stored, so setOkAction must be called before
			// dialogOpens or null is passed on.
			accountSelectionBooking.setOkAction(okAction);
			accountSelectionBooking.dialogOpens();

			accountSelectionTax.setSelectedAccounts(element.getSelectedTaxAccounts());
			accountSelectionTax.setOkAction(okAction);
			accountSelectionTax.dialogOpens();
			// Selects the combo index whose enum constant equals the element's output type; if
			// none matches, the box keeps its default first entry.
			for (int i = 0; i < PodOutputType.values().length; i++) {
				if (element.getOutputType() == PodOutputType.values()[i]) {
					outputTypeSelection.setSelectedIndex(i);
					break;
				}
			}
			prefixSelection.setSelectedItem(element.getPrefix());
			// toPlainString avoids exponent notation, e.g. a factor of 1E+2 is shown as 100.
			factorInput.setText(element.getFactor().toPlainString());
			// Months are stored as 1 to 12, with 0 meaning not set, so month 3 selects index 2. A
			// 0 leaves the box on its default.
			if (element.getMonthStart() > 0) {
				monthStart.setSelectedIndex(element.getMonthStart() - 1);
			}
			if (element.getMonthEnd() > 0) {
				monthEnd.setSelectedIndex(element.getMonthEnd() - 1);
			}
			// The range counts as unset if either end is 0, even when the other end is set.
			final boolean rangeNotSelected = element.getMonthStart() == 0 || element.getMonthEnd() == 0;
			this.rangeNotSelected.setSelected(rangeNotSelected);
			monthStart.setEnabled(!rangeNotSelected);
			monthEnd.setEnabled(!rangeNotSelected);
			// "Selected" is the default, and the catch-all flags then override it in turn. If
			// several flags are true, the last one checked wins: outgoing over incoming over all.
			bookingAccountSelectionType.setSelectedItem(ACCOUNTS_SELECTED);
			if (element.isCatchAllBooking()) {
				if (element.selectsAllBookingAcounts()) {
					bookingAccountSelectionType.setSelectedItem(ACCOUNTS_ALL);
				}
				if (element.selectsIncomingBookingAcounts()) {
					bookingAccountSelectionType.setSelectedItem(ACCOUNTS_INCOMING);
				}
				if (element.selectsOutgoingBookingAcounts()) {
					bookingAccountSelectionType.setSelectedItem(ACCOUNTS_OUTGOING);
				}
				accountsIncludingTaxAccounts.setSelected(element.includesTaxAcounts());
			}
			taxAccountSelectionType.setSelectedItem(ACCOUNTS_SELECTED);
			if (element.isCatchAllTax()) {
				if (element.selectsAllTaxAcounts()) {
					taxAccountSelectionType.setSelectedItem(ACCOUNTS_ALL);
				}
				if (element.selectsIncomingTaxAcounts()) {
					taxAccountSelectionType.setSelectedItem(ACCOUNTS_INCOMING_TAX);
				}
				if (element.selectsOutgoingTaxAcounts()) {
					taxAccountSelectionType.setSelectedItem(ACCOUNTS_OUTGOING_TAX);
				}
			}
		}
		// Runs after all selections are restored so the enabled states match them. setSelectedItem
		// fires the item listener only when the value actually changes.
		enableComponents();
	}

	@Override
	public void saveDialogData() {
		// The sub-panels save first, before their selections are read below.
		accountSelectionBooking.saveDialogData();
		accountSelectionTax.saveDialogData();
		element.setPrefix((CalcPrefix)prefixSelection.getSelectedItem());
		element.setFactor(Numbers.getBigDecimalFromString(factorInput.getText(), Numbers.BIG_DECIMAL_ONE));
		List<Integer> selectedAccounts = accountSelectionBooking.getSelectedAccounts();
		// Explicit account lists are stored in every mode, including catch-all modes where their
		// panels are disabled.
		element.setSelectedBookingAccounts(selectedAccounts);
		selectedAccounts = accountSelectionTax.getSelectedAccounts();
		element.setSelectedTaxAccounts(selectedAccounts);
		// A checked box stores 0 for both months. Otherwise the combo index plus one is stored,
		// e.g. index 0 becomes 1.
		if (rangeNotSelected.isSelected()) {
			element.setMonthStart(0);
			element.setMonthEnd(0);
		} else {
			element.setMonthStart(monthStart.getSelectedIndex() + 1);
			element.setMonthEnd(monthEnd.getSelectedIndex() + 1);
		}
		final PodOutputType selectedOutputType = (PodOutputType)outputTypeSelection.getSelectedItem();
		element.setOutputType(selectedOutputType);
		String selectedItem = (String)bookingAccountSelectionType.getSelectedItem();
		final boolean includeTaxAccounts = accountsIncludingTaxAccounts.isSelected();
		// Identity comparison against the label constants. Because the item always comes from the
		// fixed array, at most one branch matches.
		if (selectedItem == ACCOUNTS_ALL) {
			element.setBookingAccountSelectionType(AccountSelectionType.ALL, includeTaxAccounts);
		}
		if (selectedItem == ACCOUNTS_INCOMING) {
			element.setBookingAccountSelectionType(AccountSelectionType.INCOMING, includeTaxAccounts);
		}
		if (selectedItem == ACCOUNTS_OUTGOING) {
			element.setBookingAccountSelectionType(AccountSelectionType.OUTGOING, includeTaxAccounts);
		}
		if (selectedItem == ACCOUNTS_SELECTED) {
			// includeTaxAccounts is passed in "selected" mode too, even though its checkbox is
			// disabled there and keeps its last state.
			element.setBookingAccountSelectionType(AccountSelectionType.SELECTED, includeTaxAccounts);
		}

		selectedItem = (String)taxAccountSelectionType.getSelectedItem();
		if (selectedItem == ACCOUNTS_ALL) {
			element.setTaxAccountSelectionType(AccountSelectionType.ALL);
		}
		if (selectedItem == ACCOUNTS_INCOMING_TAX) {
			element.setTaxAccountSelectionType(AccountSelectionType.INCOMING);
		}
		if (selectedItem == ACCOUNTS_OUTGOING_TAX) {
			element.setTaxAccountSelectionType(AccountSelectionType.OUTGOING);
		}
		if (selectedItem == ACCOUNTS_SELECTED) {
			element.setTaxAccountSelectionType(AccountSelectionType.SELECTED);
		}
		// Set last, so result only appears once every field has been written.
		result = element;
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleXMLCalculationElementEdit");
	}
	
	@Override
	public void setOkAction(Action okAction) {
		this.okAction = okAction;
	}
	
	@Override
	public void dispose() {
		accountSelectionBooking.dispose();
	}
	
	/**
	 * Returns null unless saveDialogData has run; otherwise it returns the edited element itself.
	 */
	public AbstractXMLPluginCalculationElement getCalculationElement() {
		return result;
	}
}
