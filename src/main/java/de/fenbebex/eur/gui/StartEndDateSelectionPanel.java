package de.fenbebex.eur.gui;

import com.toedter.calendar.JCalendar;

import de.fenbebex.datetools.Date;
import de.fenbebex.datetools.Range;
import de.fenbebex.guitools.dialogs.StandardDialog;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JPanel containing two JCalendars for start and end date representations or
 * selection combo box for time frames.
 */
public class StartEndDateSelectionPanel extends JPanel implements StandardDialogPanel
{
	/**
	 * {@code Range} has no {@code toString()} implementation supporting an
	 * arbitrary {@code DateFormat}. This cover class is just providing this
	 * functionality in a needed fashion.
	 */
	static class RangeWrapper
	{
		private final Date.DateFormat	dateformat;
		private final Range				range;

		public RangeWrapper(Range range, Date.DateFormat dateformat)
		{
			this.range = range;
			this.dateformat = dateformat;
		}

		public Range getRange()
		{
			return range;
		}

		@Override
		public String toString()
		{
			// A null range renders as "", and connectListeners relies on that empty text to spot
			// the dummy first entry.
			if (range != null)
				return range.toString(dateformat);
			else
				return "";
		}
	}

	private final JCalendar				calendarStart	= new JCalendar();
	private final JCalendar				calendarEnd		= new JCalendar();
	private JComboBox<RangeWrapper>		selectionList;
	private Calendar					dateStart;
	private Calendar					dateEnd;
	private Date						dateMin;
	private Date						dateMax;
	private final Date.DateFormat		format;
	private final SelectionListProvider<Range>	startEndDateListProvider;
	private Action						okAction;

	public StartEndDateSelectionPanel(Date.DateFormat format)
	{
		this(format, null);
	}

	/**
	 * Creates the panel displaying a selection list of previously used
	 * timeframes.
	 *
	 * @param format
	 * @param provider may be null which means: no such selection list shall be
	 *        displayed
	 */
	public StartEndDateSelectionPanel(Date.DateFormat format, SelectionListProvider<Range> provider)
	{
		this.format = format;
		startEndDateListProvider = provider;
		createComponentTree();
		connectListeners();
	}

	private void createComponentTree()
	{
		setLayout(new BorderLayout(10, 0));

		add(BorderLayout.WEST, getCalendarPanel(calendarStart, TextPool.getString("titleStart")));
		add(BorderLayout.EAST, getCalendarPanel(calendarEnd, TextPool.getString("titleEnd")));
		add(BorderLayout.CENTER, new JLabel(" - "));
		
		// The list is only built for a provider with at least one timeframe; selectionList stays
		// null otherwise, and connectListeners checks for that.
		if (startEndDateListProvider != null && !startEndDateListProvider.getTimeFrameList().isEmpty())
		{
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleTimeframeSelectionLatest")));
			List<Range> timeframes = startEndDateListProvider.getTimeFrameList();
			// Capacity is timeframes plus one for the empty dummy entry.
			Vector<RangeWrapper> displayList = new Vector<>(timeframes.size() + 1);
			// The leading null-range entry is shown selected first, so the calendars are not
			// overwritten until the user picks a real timeframe.
			displayList.add(new RangeWrapper(null, format));
			for (Range t : timeframes)
				displayList.add(new RangeWrapper(t, format));
			selectionList = new JComboBox<>(displayList);
			panel.add(BorderLayout.CENTER, selectionList);
			add(BorderLayout.NORTH, panel);
		}
	}
	
	private void connectListeners()
	{
		if (selectionList != null)
		{
			selectionList.addItemListener(e ->
			{
				Object selected = selectionList.getSelectedItem();
				// The listener also fires on deselection; choosing the empty entry leaves both
				// calendars unchanged.
				if (!selected.toString().isEmpty()) // "" -> selected a dummy entry
				{
					Range range = ((RangeWrapper)selected).getRange();
					calendarStart.setCalendar(range.getDateStart().toJavaCalendar());
					calendarEnd.setCalendar(range.getDateEnd().toJavaCalendar());
				}
			});
		}
	}

	private JPanel getCalendarPanel(JCalendar jc, String title)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(BorderLayout.CENTER, jc);
		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.CENTER);
		panel.add(BorderLayout.SOUTH, label);

		// Every day change refreshes the date label under the calendar and rechecks whether OK may
		// be enabled.
		jc.getDayChooser().addPropertyChangeListener((PropertyChangeEvent e) ->
		{
			Calendar c = jc.getCalendar();
			label.setText(Date.getDate(c).formatDate(format));
			// okAction must already be set when the day changes, or this call fails on null.
			enableOkAction();
		});

		return panel;
	}

	/**
	 * Defines the first date available for selection.
	 * 
	 * @param date must not be null
	 */
	public void setMinDate(Date date)
	{
		java.util.Date javaDate = date.toJavaDate();
		calendarStart.setMinSelectableDate(javaDate);
		calendarEnd.setMinSelectableDate(javaDate);
		dateMin = date;
	}

	/**
	 * Defines the last date available for selection.
	 * 
	 * @param date must not be null
	 */
	public void setMaxDate(Date date)
	{
		java.util.Date javaDate = date.toJavaDate();
		calendarStart.setMaxSelectableDate(javaDate);
		calendarEnd.setMaxSelectableDate(javaDate);
		dateMax = date;
	}

	@Override
	public void dialogOpens()
	{
		// Checks the initial calendar values as soon as the dialog opens, before any user change.
		enableOkAction();
	}

	@Override
	public void saveDialogData()
	{
		// dateStart and dateEnd stay null until the dialog saves; the getters and queryDateRange
		// use that null to mean cancelled.
		dateStart = calendarStart.getCalendar();
		dateEnd = calendarEnd.getCalendar();
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return "Zeitraum w\u00e4hlen";
	}

	@Override
	public void setOkAction(Action okAction)
	{
		this.okAction = okAction;
	}

	/**
	 * Can return null if this method is called without valid values. So check
	 * the result for not null first.
	 * 
	 * @return save value of start date or null
	 */
	public Date getDateStart()
	{
		if (dateStart != null)
			return Date.getDate(dateStart);
		else
			return null;
	}

	/**
	 * Can return null if this method is called without valid values. So check
	 * the result for not null first.
	 * 
	 * @return save value of end date or null
	 */
	public Date getDateEnd()
	{
		if (dateEnd != null)
			return Date.getDate(dateEnd);
		else
			return null;
	}

	/**
	 * Will enable OK button if start date is not after end date and both lie
	 * within the min/max range.
	 */
	private void enableOkAction()
	{
		// The local names shadow the saved fields on purpose; this checks the live calendar
		// values, not the last saved ones.
		Calendar dateStart = calendarStart.getCalendar();
		Calendar dateEnd = calendarEnd.getCalendar();
		Date dateStartAsDate = Date.getDate(dateStart);
		Date dateEndAsDate = Date.getDate(dateEnd);
		// here: check also if dates are in min/max range
		okAction.setEnabled(dateStart.compareTo(dateEnd) <= 0 && (dateMin == null || dateMin.compareTo(dateStartAsDate) <= 0)
						&& (dateMax == null || dateMax.compareTo(dateEndAsDate) >= 0));
	}
	
	@Override
	public boolean mayBeCancelled()
	{
		return true;
	}
	
	@Override
	public void dispose()
	{
	}

	/**
	 * Quick way to ask a user for a date range.
	 * 
	 * @param parent parent window for the dialog
	 * @param minDate first date available for selection (may be set to null)
	 * @param maxDate last date available for selection (may be set to null)
	 * @param format format for the dates desired
	 * @param provider if null, no timeframe selection will be offered, else
	 *        it provides the previously used timeframes
	 * @return marks an invalid range due to null values by returning null, else:
	 *         start and end date
	 */
	public static Range queryDateRange(Frame parent, Date minDate, Date maxDate, Date.DateFormat format, SelectionListProvider<Range> provider)
	{
		StartEndDateSelectionPanel sesp = new StartEndDateSelectionPanel(format, provider);
		if (minDate != null)
			sesp.setMinDate(minDate);
		if (maxDate != null)
			sesp.setMaxDate(maxDate);
		StandardDialog sd = new StandardDialog(parent, sesp.getTitle(), sesp);
		sd.setVisible(true);
		// setVisible blocks because the dialog is modal, so the panel's data is final by the time
		// the dialog is disposed.
		sd.dispose();
		Date dateStart = sesp.getDateStart(); // is null, if options dialog cancelled
		Date dateEnd = sesp.getDateEnd();
		// The result is null if either date is missing, for example when the dialog was cancelled.
		if (dateStart != null && dateEnd != null)
			return new Range(dateStart, dateEnd);
		else
			return null;
	}
}
