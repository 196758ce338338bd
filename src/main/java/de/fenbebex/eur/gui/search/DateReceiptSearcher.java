package de.fenbebex.eur.gui.search;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.eur.receipt.Receipt;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Class for selecting receipts by their date.
 */
@Searcher(
		index = 0,
		attribute = "date"
)
public class DateReceiptSearcher extends AbstractReceiptSearcher {
	private static final String ATTRIBUTE_DATE = "date";
	private static final String ATTRIBUTE_RELATION = "relation";
	
	/**
	 * Loaded once per class; its order must match the case numbers in selectReceipt.
	 */
	private static final String[] SEARCH_RELATION_DATE = TextPool.getArray("SEARCH_RELATION_DATE");

	private JDateChooser dateChooser;
	private JComboBox<String> selectRelation;
	/**
	 * Starts as the preset date of the chooser and follows its calendar and loaded settings; while
	 * null every receipt matches.
	 */
	private de.fenbebex.datetools.Date selectedDate;
	
	public DateReceiptSearcher(DataCenter dataCenter) {
		super(dataCenter);
		createComponentTree();
		connectListeners();
	}
	
	private void createComponentTree() {
		// components for date input:
		selectRelation = new JComboBox<>(SEARCH_RELATION_DATE);
		
		dateChooser = new JDateChooser();
		// set default date (today)
		Calendar today = Calendar.getInstance();
		today.set(Calendar.YEAR, getDataCenter().getBusinessYear().getDateStart().getYear());
		if(!getDataCenter().getBusinessYear().containsDate(de.fenbebex.datetools.Date.getDate(today)))
			today.set(Calendar.YEAR, getDataCenter().getBusinessYear().getDateStart().getYear() + 1);
		// set date in GUI; it is also the selected date until the chooser reports another
		dateChooser.setDate(today.getTime());
		selectedDate = de.fenbebex.datetools.Date.getDate(today);
		// set the allowed date range
		Calendar minDate = getDataCenter().getBusinessYear().getDateStart().toJavaCalendar();
		Calendar maxDate = getDataCenter().getBusinessYear().getDateEnd().toJavaCalendar();
		// Dates outside the business year cannot be picked.
		dateChooser.setSelectableDateRange(minDate.getTime(), maxDate.getTime());
		// set the date format
		dateChooser.setDateFormatString(SettingsManager.getInstance().getDateFormat().getFormatString());
		
		JPanel componentsPanel = new JPanel(new BorderLayout(10, 0));
		componentsPanel.add(BorderLayout.WEST, selectRelation);
		componentsPanel.add(BorderLayout.CENTER, dateChooser);

		setLayout(new BorderLayout());
		add("West", componentsPanel);
		add("Center", Box.createHorizontalGlue());
	}
	
	private void connectListeners() {
		// Fires on any property change; a null calendar (cleared field) keeps the last valid date.
		dateChooser.addPropertyChangeListener(e -> {
			Calendar c = dateChooser.getCalendar();
			if(c != null)
				selectedDate = de.fenbebex.datetools.Date.getDate(c);
		});
	}

	@Override
	public boolean selectReceipt(Receipt r) {
		if(selectedDate == null)
			return true;
		
		de.fenbebex.datetools.Date receiptDate = r.getDate();
		
		// Index 0 means on or after, 1 on or before, 2 the same day; any other index selects
		// nothing.
		switch(selectRelation.getSelectedIndex()) {
		case 0:
			/* is receipt date >= selected date? */
			return receiptDate.compareTo(selectedDate) >= 0;
		case 1:
			/* is receipt date <= selected date? */
			return receiptDate.compareTo(selectedDate) <= 0;
		case 2:
			/* is receipt date == selected date? */
			return receiptDate.compareTo(selectedDate) == 0;
		default:
			return false;
		}
	}
	
	@Override
	public String getDescription(LocalizationManager localizationManager) {
		// Assumes selectedDate is set; with no date chosen this throws NullPointerException.
		return super.getDescription(localizationManager) + TextPool.getString("labelDate") + " " + TextPool.getArray("SEARCH_RELATION_DATE")[selectRelation.getSelectedIndex()] + " " + selectedDate.toString();
	}
	
	@Override
	public AbstractReceiptSearcher getCopy() {
		DateReceiptSearcher result = new DateReceiptSearcher(getDataCenter());
		result.dateChooser.setCalendar(dateChooser.getCalendar());
		result.selectRelation.setSelectedIndex(selectRelation.getSelectedIndex());
		result.selectedDate = selectedDate;
		result.setInverted(isInverted());
		return result;
	}
	
	@Override
	public Map<String, String> getSearcherSettings() {
		Map<String, String> result = super.getSearcherSettings();
		// Also assumes a chosen date; the date string is read back with fromISOString.
		result.put(ATTRIBUTE_DATE, selectedDate.toString());
		// The relation is stored as its localized label, so it only matches again in the same
		// language.
		result.put(ATTRIBUTE_RELATION, (String) selectRelation.getSelectedItem());
		return result;
	}

	@Override
	void putSearcherSettings(Map<String, String> attributes) {
		if(!hasCorrectTypeAttribute(attributes))
			return;
		
		String date = attributes.get(ATTRIBUTE_DATE);
		if(date != null) {
			// date is stored in ISO representation
			selectedDate = de.fenbebex.datetools.Date.fromISOString(date);
			dateChooser.setCalendar(selectedDate.toJavaCalendar());
		}
		
		String relation = attributes.get(ATTRIBUTE_RELATION);
		if(relation != null) {
			// relation is stored as a literal
			// find the matching entry in the drop-down list
			for(int i = 0; i < SEARCH_RELATION_DATE.length; i++) {
				if(SEARCH_RELATION_DATE[i].equals(relation)) {
					selectRelation.setSelectedIndex(i);
					break;
				}
			}
		}
	}
}
