/*
 * Dialog panel that marks a depreciated asset as leaving, and on save writes the expiry date,
 * reason and booking account into the strategy. The earliest allowed date is the later of the
 * original receipt date and the business year start. Any date or reason edit runs enableOkAction,
 * which keeps the OK button in step with the inputs. setOkAction must be called before dialogOpens
 * or any input event, because enableOkAction uses okAction without a null check.
 */
package de.fenbebex.eur.depreciation.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.accounts.BookingAccount;
import de.fenbebex.eur.accounts.gui.AccountComboBox;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.depreciation.AbstractDepreciationStrategy;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.StandardDialogPanel;
import de.fenbebex.guitools.events.TextFieldInputUpdater;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Calendar;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DepreciationExpiresPanel extends JPanel implements StandardDialogPanel
{
	private final AbstractDepreciationStrategy depreciationStrategy;
	private final BusinessYear businessYear;
	private JTextField inputReason;
	private JDateChooser inputDate;
	private AccountComboBox<BookingAccount> inputAccountExpires;
	private final String textReason;
	private Action okAction;

	private final DataCenter dataCenter;
	private Date minimalExpiryDate;
	private JTextField dateTextfield;

	public DepreciationExpiresPanel(DataCenter dataCenter, BusinessYear businessYear, AbstractDepreciationStrategy strategy)
	{
		this.dataCenter = dataCenter;
		this.businessYear = businessYear;
		depreciationStrategy = strategy;
		this.textReason = depreciationStrategy.getExpiresReason();
		createComponentTree();
		// Listeners are attached only after the initial calendar is set, so building the tree does
		// not call enableOkAction before okAction exists.
		connectListeners();
	}
	
	private void createComponentTree()
	{
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		inputDate = new JDateChooser();
		// Keeps the chooser's text field so the raw typed text can be checked, which tells an
		// empty field apart from one with an unparsable date.
		dateTextfield = (JTextField) inputDate.getDateEditor().getUiComponent();
		minimalExpiryDate = depreciationStrategy.getOriginalReceiptDate();
		// With no receipt date, or one before the year start (for example 2022-11-03 against a
		// year starting 2023-01-01), the minimum becomes the year start.
		if(minimalExpiryDate == null || minimalExpiryDate.isBefore(businessYear.getDateStart()))
		{
			minimalExpiryDate = businessYear.getDateStart();
		}
		inputDate.setMinSelectableDate(minimalExpiryDate.toJavaDate());
		// Shows the existing expiry date if there is one, otherwise today.
		if(depreciationStrategy.getExpiresDate() != null)
		{
			inputDate.setCalendar(depreciationStrategy.getExpiresDate().toJavaCalendar());
		}
		else
		{
			inputDate.setCalendar(Date.getDate().toJavaCalendar());
		}
		inputAccountExpires = new AccountComboBox<>(dataCenter.getBookingAccountList(), false);
		inputReason = new JTextField(60);

		setBorder(BorderFactory.createTitledBorder("Anlagegut scheidet aus"));
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDepreciationYear")),
		                      0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, inputDate,
		                      1, 0, 1, 1, 1, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDepreciationExpiryAccount")),
		                      0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, inputAccountExpires,
		                      1, 1, 2, 1, 1, 0);
		GuiTools.addComponent(this, gbl, new JLabel(TextPool.getString("labelDepreciationExpiryReason")),
		                      0, 2, 1, 1, 0, 0);
		GuiTools.addComponent(this, gbl, inputReason,
		                      1, 2, 2, 1, 1, 0);
	}

	private void connectListeners()
	{
		// Listens to every property change of the chooser, not only "date".
		inputDate.addPropertyChangeListener(e -> dateSelected());

		// also react to every keystroke in the date editor's text field
		new TextFieldInputUpdater(dateTextfield, e -> dateSelected());
		new TextFieldInputUpdater(inputReason, e -> enableOkAction());
	}
	
	private void dateSelected()
	{
		enableOkAction();
	}
	
	/**
	 * OK is enabled when the date is fully empty, which means saving clears the expiry, or when a
	 * date from year 1900 on is not before the minimum and a reason is given. For example, with a
	 * minimum of 2023-01-01, a date of 2022-12-31 or an empty reason disables OK, and text that
	 * parses to no calendar also disables it.
	 */
	private void enableOkAction()
	{
		String dateText = dateTextfield.getText();
		Calendar calendar = inputDate.getCalendar();
		if(calendar == null && dateText.isEmpty())
		{
			okAction.setEnabled(true);
			return;
		}

		if(calendar != null && calendar.get(Calendar.YEAR) >= 1900)
		{
			Date selectedDate = Date.getDate(calendar);
			okAction.setEnabled((selectedDate == null && dateText.isEmpty()) ||
			                            (minimalExpiryDate.isBeforeOrEqual(selectedDate) &&
			                             !inputReason.getText().isEmpty()));
		}
		else
		{
			okAction.setEnabled(false);
		}
	}
	
	@Override
	public void dialogOpens()
	{
		// textReason was read from the strategy in the constructor.
		if(textReason != null)
		{
			inputReason.setText(textReason);
		}

		if(depreciationStrategy.getExpiresAccount() != null)
		{
			inputAccountExpires.setSelectedAccount(depreciationStrategy.getExpiresAccount());
		}
		else
		{
			// Without a stored account, the final-year account configured for the strategy's type
			// is preselected, but only if that number exists in the account list.
			Integer accountNumber = dataCenter.getFinalYearBookingAccountNumber(depreciationStrategy.getType());
			if(accountNumber != null && dataCenter.getBookingAccountList().hasAccountNumber(accountNumber))
			{
				inputAccountExpires.setSelectedAccount(dataCenter.getBookingAccountList().getByAccountNumber(accountNumber));
			}
		}

		// Sets the OK button's state once the prefilled values are in place.
		enableOkAction();
	}

	@Override
	public void saveDialogData()
	{
		Calendar calendar = inputDate.getCalendar();
		// An empty date clears the expiry date and reason but leaves the stored expiry account as
		// it is.
		if(calendar == null)
		{
			depreciationStrategy.setExpiresDate(null);
			depreciationStrategy.setExpiresReason(null);
		}
		else
		{
			Date selectedDate = Date.getDate(calendar);
			depreciationStrategy.setExpiresDate(selectedDate);
			depreciationStrategy.setExpiresReason(inputReason.getText());
			depreciationStrategy.setExpiresAccount(inputAccountExpires.getSelectedAccount());
		}
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleExpireDepreciation");
	}

	@Override
	public void setOkAction(Action okAction)
	{
		this.okAction = okAction;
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
}
