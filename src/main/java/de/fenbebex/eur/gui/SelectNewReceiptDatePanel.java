/*
 * Lets the user choose a new receipt date on a calendar that only allows days inside the given
 * business year. The calendar starts at the original date when there is one. Two shortcut buttons
 * set the calendar to today or back to the original date and then fire the OK action.
 * saveDialogData copies the calendar's selection into newDate, which getDate returns.
 */
package de.fenbebex.eur.gui;

import com.toedter.calendar.JCalendar;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.guitools.components.JButtonForLambda;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SelectNewReceiptDatePanel extends AbstractStandardDialogPanel
{
	private Action				okAction;
	private final JCalendar		calendar;
	private Date				newDate;
	private final Date			originalDate;
	private final BusinessYear	businessYear;

	public SelectNewReceiptDatePanel(Date originalDate, BusinessYear businessYear)
	{
		this.originalDate = originalDate;
		this.businessYear = businessYear;
		calendar = new JCalendar();
		if (originalDate != null)
			calendar.setCalendar(originalDate.toJavaCalendar());
		// Limits selection to the business year's first and last day, so days outside it cannot be
		// clicked.
		calendar.setMinSelectableDate(businessYear.getDateStart().toJavaDate());
		calendar.setMaxSelectableDate(businessYear.getDateEnd().toJavaDate());
		JButton dateToday = new JButtonForLambda(TextPool.getString("buttonToday"), this::setDateToday);
		JButton dateRemains = new JButtonForLambda(TextPool.getString("buttonDontChangeReceiptDate"), this::keepReceiptDate);
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 10));
		buttonPanel.add(dateToday);
		buttonPanel.add(dateRemains);
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, calendar);
		add(BorderLayout.SOUTH, buttonPanel);
	}

	private void setDateToday()
	{
		Calendar today = Calendar.getInstance();
		// When today is outside the business year, the button does nothing: the selection stays
		// and the dialog stays open.
		if (!businessYear.containsDate(Date.getDate(today)))
			return;
		calendar.setCalendar(today);
		// Fires the action given through setOkAction, so that must be set before either button can
		// be pressed.
		okAction.actionPerformed(null);
	}

	private void keepReceiptDate()
	{
		calendar.setCalendar(originalDate.toJavaCalendar());
		okAction.actionPerformed(null);
	}

	@Override
	public void setOkAction(Action okAction)
	{
		this.okAction = okAction;
	}

	@Override
	public void saveDialogData()
	{
		// newDate stays null until this runs, so getDate returns null before saving.
		newDate = Date.getDate(calendar.getCalendar());
	}

	public void setDate(Date date)
	{
		calendar.setDate(date.toJavaDate());
	}
	
	public Date getDate()
	{
		return newDate;
	}
}
