/*
 * Builds the settings page for the date format and for two number formats, one for screen output
 * and one for reports. Each number format is edited in its own NumberFormatPanel. dialogOpens
 * loads the current values from the SettingsManager singleton into the three editors.
 * saveDialogData writes all five values back unconditionally.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.datetools.gui.DateFormatComboBox;
import de.fenbebex.eur.data.NumberDecimalSeparator;
import de.fenbebex.eur.data.NumberGroupingSeparator;
import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.data.gui.NumberFormatPanel;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class creates a panel to set the number format.
 * 
 */
public class NumberFormatSettingsPanel extends AbstractStandardDialogPanel
{
	private final DateFormatComboBox dateFormatInput = new DateFormatComboBox();
	/**
	 * Created in createComponentTree, which the constructor calls, so it is non-null once
	 * construction finishes.
	 */
	private NumberFormatPanel screenFormatPanel;
	private NumberFormatPanel reportFormatPanel;

	public NumberFormatSettingsPanel()
	{
		createComponentTree();
	}
	
	private void createComponentTree()
	{
		GridBagLayout gbl = new GridBagLayout();
		JPanel dateFormatPanel = new JPanel(gbl);
		dateFormatPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsDateFormat")));
		
		// The label and the date format combo share row 0 of the titled date panel.
		GuiTools.addComponent(dateFormatPanel, gbl, new JLabel(TextPool.getString("labelSettingsDateFormat")),	0, 0, 1, 1, 0, 1);
		GuiTools.addComponent(dateFormatPanel, gbl, dateFormatInput,												1, 0, 2, 1, 1, 0);
		
		screenFormatPanel = new NumberFormatPanel();
		screenFormatPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleNumberFormatScreen")));
		reportFormatPanel = new NumberFormatPanel();
		reportFormatPanel.setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleNumberFormatReport")));
		
		// Stacks the date panel, screen format panel and report format panel vertically, with
		// 10-pixel struts between them.
		BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(layout);
		add(dateFormatPanel);
		add(Box.createVerticalStrut(10));
		add(screenFormatPanel);
		add(Box.createVerticalStrut(10));
		add(reportFormatPanel);
	}

	@Override
	public void dialogOpens()
	{
		super.dialogOpens();
		
		SettingsManager sm = SettingsManager.getInstance();
		
		dateFormatInput.setSelectedDateFormat(sm.getDateFormat());
		
		// When a separator getter returns null, the matching editor keeps whatever it showed
		// before, whether its initial state or the value from an earlier opening.
		NumberDecimalSeparator screenDecimalSep = sm.getScreenDecimalSeparator();
		if (screenDecimalSep != null)
		{
			screenFormatPanel.setDecimalSeparator(screenDecimalSep);
		}
		
		NumberGroupingSeparator screenGroupingSep = sm.getScreenGroupingSeparator();
		if (screenGroupingSep != null)
		{
			screenFormatPanel.setGroupingSeparator(screenGroupingSep);
		}
		
		NumberDecimalSeparator reportDecimalSep = sm.getReportDecimalSeparator();
		if (reportDecimalSep != null)
		{
			reportFormatPanel.setDecimalSeparator(reportDecimalSep);
		}
		
		NumberGroupingSeparator reportGroupingSep = sm.getReportGroupingSeparator();
		if (reportGroupingSep != null)
		{
			reportFormatPanel.setGroupingSeparator(reportGroupingSep);
		}
	}

	@Override
	public void saveDialogData()
	{
		// The superclass hook runs before the values are written.
		super.saveDialogData();
		
		SettingsManager sm = SettingsManager.getInstance();
		sm.setDateFormat(dateFormatInput.getSelectedDateFormat());
		// Writes whatever each panel currently returns, even if the stored value was null when the
		// dialog opened.
		sm.setScreenDecimalSeparator(screenFormatPanel.getDecimalSeparator());
		sm.setScreenGroupingSeparator(screenFormatPanel.getGroupingSeparator());
		sm.setReportDecimalSeparator(reportFormatPanel.getDecimalSeparator());
		sm.setReportGroupingSeparator(reportFormatPanel.getGroupingSeparator());
	}
}
