/*
 * Builds a two-tab dialog panel where the user picks a depreciation type, a number of years, an
 * optional purchase date and an optional extra depreciation. The extra-depreciation tab always
 * sits at index 1: the checkbox adds it and removes it, and picking a type that cannot have one
 * also removes it. Picking a purchase date rebuilds the extra depreciation so it starts in the
 * business year derived from that date. Years and type are copied into fields only by
 * saveDialogData, while getDate and getExtraDepreciation read the widgets directly whenever they
 * are called.
 */
package de.fenbebex.eur.depreciation.gui;

import com.toedter.calendar.JDateChooser;

import de.fenbebex.datetools.BusinessYear;
import de.fenbebex.datetools.Date;
import de.fenbebex.eur.data.DataCenter;
import de.fenbebex.eur.data.LocalizationManager;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.depreciation.DepreciationType;
import de.fenbebex.eur.depreciation.ExtraDepreciation;
import de.fenbebex.eur.depreciation.ExtraDepreciationByPercent;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.components.PushUpPanel;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.settings.SettingsCluster;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

public class DepreciationCreationPanel extends AbstractStandardDialogPanel
{
	/**
	 * Built from values(), so each combo index equals the enum ordinal, which
	 * setDepreciationType(DepreciationType) relies on.
	 */
	private final JComboBox<DepreciationType> type = new JComboBox<>(DepreciationType.values());
	/**
	 * Starts at 5 years, allows 1 to 99, step 1.
	 */
	private final JSpinner years = new JSpinner(new SpinnerNumberModel(5, 1, 99, 1));

	private final JCheckBox useDate = new JCheckBox(TextPool.getString("labelDepreciationDateInPreviousYear"));
	private final JCheckBox addExtraDepreciation = new JCheckBox(TextPool.getString("labelAddExtraDepreciation"));
	private final JDateChooser dateInput = new JDateChooser();

	/**
	 * This and depreciationType stay 0 and null until saveDialogData runs.
	 */
	private int numYears;
	private DepreciationType depreciationType;
	private final Date receiptDate;

	private ExtraDepreciationEditPanel extraDepreciationPanel;
	private JTabbedPane tabbedPane;

	private final LocalizationManager localizationManager;
	private final DataCenter dataCenter;

	public DepreciationCreationPanel(Date receiptDate, DataCenter dataCenter, LocalizationManager localizationManager)
	{
		this.receiptDate = receiptDate;
		this.dataCenter = dataCenter;
		this.localizationManager = localizationManager;
		createComponentTree();
	}

	private void createComponentTree()
	{
		// The first extra depreciation starts in the data center's current business year and uses
		// the configured default number of years.
		ExtraDepreciation extraDepreciation = new ExtraDepreciationByPercent(dataCenter.getBusinessYear(), getExtraDepreciationDefaultNumYears());
		extraDepreciationPanel = new ExtraDepreciationEditPanel(extraDepreciation, dataCenter, localizationManager);

		GridBagLayout gbl;
		JPanel upperPanel = new JPanel(gbl = new GridBagLayout());
		upperPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleGeneral")));
		GuiTools.addComponent(upperPanel, gbl, new JLabel(TextPool.getString("labelDepreciationType")),
		                      0, 0, 1, 1, 0, 0);
		GuiTools.addComponent(upperPanel, gbl, type,
		                      1, 0, 1, 1, 1, 0);
		GuiTools.addComponent(upperPanel, gbl, new JLabel(TextPool.getString("labelDepreciationYears")),
		                      0, 1, 1, 1, 0, 0);
		GuiTools.addComponent(upperPanel, gbl, years,
		                      1, 1, 1, 1, 1, 0);

		GuiTools.addComponent(upperPanel, gbl, addExtraDepreciation,
		                      0, 2, 2, 1, 1, 0);

		JPanel datePanel = new JPanel(new BorderLayout(4, 0));
		datePanel.add("West", new JLabel(TextPool.getString("labelDatePurchased")));
		datePanel.add("Center", dateInput);

		JPanel useDatePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		useDatePanel.add(useDate);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleDatePurchased")));
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.Y_AXIS));
		lowerPanel.add(useDatePanel);
		lowerPanel.add(datePanel);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(upperPanel);
		mainPanel.add(lowerPanel);

		useDate.setSelected(false);
		dateInput.setEnabled(false);
		// The receipt date is set before the "date" listener below is registered, so this preset
		// does not rebuild the extra depreciation.
		dateInput.setCalendar(receiptDate.toJavaCalendar());
		dateInput.setDateFormatString(SettingsManager.getInstance().getDateFormat().getFormatString());
		type.addActionListener(e -> typeSelected());
		useDate.addActionListener(e -> dateInput.setEnabled(useDate.isSelected()));
		// Replaces the panel's extra depreciation with a new one whose start year comes from
		// withDate(date), so it follows the chosen purchase date.
		dateInput.addPropertyChangeListener("date", e -> {
			Calendar selectedDate = dateInput.getCalendar();
			Date date = Date.getDate(selectedDate);
			BusinessYear startYear = dataCenter.getBusinessYear().withDate(date);
			ExtraDepreciation newExtra = new ExtraDepreciationByPercent(startYear, getExtraDepreciationDefaultNumYears());
			extraDepreciationPanel.setExtraDepreciation(newExtra);
		});
		addExtraDepreciation.addActionListener(e -> manageExtraDepreciationTab());

		tabbedPane = new JTabbedPane();
		// The main tab is index 0, which leaves the extra-depreciation tab at index 1 for every
		// later removeTabAt(1).
		tabbedPane.addTab("Abschreibung", new PushUpPanel(mainPanel));
		setLayout(new BorderLayout());
		add("Center", tabbedPane);

		// removed again in dialogOpens()
		tabbedPane.addTab("Sonderabschreibung", extraDepreciationPanel);
	}

	/**
	 * Reads "maxYears" from the ExtraDepreciation settings cluster and falls back to 5 when that
	 * value is null.
	 */
	private int getExtraDepreciationDefaultNumYears()
	{
		SettingsCluster settings = dataCenter.getDepreciationSettings(ExtraDepreciation.class);
		Integer numYears = (Integer) settings.getSettingValue("maxYears");
		return (numYears != null) ? numYears: 5;
	}

	/**
	 * Assumes only the two tabs exist: checking the box appends the tab at index 1, and unchecking
	 * it removes index 1.
	 */
	private void manageExtraDepreciationTab()
	{
		if(addExtraDepreciation.isSelected())
		{
			tabbedPane.addTab(TextPool.getString("titleDepreciationExtra"), extraDepreciationPanel);
		}
		else
		{
			tabbedPane.removeTabAt(1);
		}
	}

	/**
	 * setSelected does not fire an ActionEvent, so manageExtraDepreciationTab is not called and
	 * the tab is removed here by hand before the checkbox is disabled.
	 */
	private void typeSelected()
	{
		DepreciationType type = (DepreciationType) this.type.getSelectedItem();
		if(!type.canHaveExtraDepreciation() && addExtraDepreciation.isSelected())
		{
			addExtraDepreciation.setSelected(false);
			tabbedPane.removeTabAt(1);
		}

		addExtraDepreciation.setEnabled(type.canHaveExtraDepreciation());
	}

	/**
	 * The checkbox starts unchecked, so the tab added during construction is taken out before the
	 * dialog is shown.
	 */
	@Override
	public void dialogOpens()
	{
		super.dialogOpens();
		tabbedPane.removeTabAt(1);
	}

	public int getNumYears()
	{
		return numYears;
	}

	/**
	 * Only sets the spinner; getNumYears reports the value only after saveDialogData.
	 */
	public void setNumYears(int numYears)
	{
		this.years.setValue(numYears);
	}

	public DepreciationType getDepreciationType()
	{
		return depreciationType;
	}

	/**
	 * Returns null while the checkbox is unchecked; otherwise it returns whatever the edit panel
	 * currently holds.
	 */
	public ExtraDepreciation getExtraDepreciation()
	{
		if(addExtraDepreciation.isSelected())
		{
			return extraDepreciationPanel.getExtraDepreciation();
		}

		return null;
	}

	/**
	 * The argument is a combo index, so it must be a valid ordinal; a change of selection runs
	 * typeSelected through the action listener.
	 */
	public void setDepreciationType(int depreciationType)
	{
		this.type.setSelectedIndex(depreciationType);
	}

	public void setDepreciationType(DepreciationType depreciationType)
	{
		this.type.setSelectedIndex(depreciationType.ordinal());
	}

	/**
	 * Returns null unless the purchase-date checkbox is checked.
	 */
	public Date getDate()
	{
		if(useDate.isSelected())
		{
			return Date.getDate(dateInput.getCalendar());
		}

		return null;
	}

	/**
	 * A null date leaves the checkbox and chooser unchanged; a real date checks the box, enables
	 * the chooser and, through the "date" listener, rebuilds the extra depreciation.
	 */
	public void setDate(Date date)
	{
		if(date != null)
		{
			this.useDate.setSelected(true);
			this.dateInput.setEnabled(true);
			this.dateInput.setDate(date.toJavaCalendar().getTime());
		}
	}

	/**
	 * Also tells the extra-depreciation panel to save, even when the checkbox is unchecked.
	 */
	@Override
	public void saveDialogData()
	{
		numYears = ((Number) years.getModel().getValue()).intValue();
		depreciationType = (DepreciationType) this.type.getSelectedItem();
		extraDepreciationPanel.saveDialogData();
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return TextPool.getString("titleAddDepreciation");
	}
}
