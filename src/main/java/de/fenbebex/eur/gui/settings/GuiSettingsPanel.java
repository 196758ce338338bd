/*
 * Builds the GUI settings page: a column of checkboxes plus a row for the default sort column and
 * sort order. Nine of the checkboxes are bound to boolean setting keys through a
 * CancelableSettingsManager that wraps the shared SettingsManager. That manager is cleared in
 * dialogOpens and flushed to the shared manager in saveDialogData. The file-chooser view checkbox
 * and the two sort combo boxes are not bound to keys. They are read from the SettingsManager
 * singleton when the dialog opens and written back to it directly on save.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.JesFileChooser;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.ComponentEnabler;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;
import de.fenbebex.tools.settings.CancelableSettingsManager;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;

/**
 * This class creates a panel with the GUI settings.
 * 
 */
public class GuiSettingsPanel extends AbstractStandardDialogPanel
{
	/**
	 * Label texts come from TextPool when the field is initialised, so they are fixed for the life
	 * of the panel.
	 */
	private final JCheckBox openFilesInNewWindowsInput = new JCheckBox(TextPool.getString("labelSettingsOpenFilesInNewWindows"));
	private final JCheckBox showWindowsMenu = new JCheckBox(TextPool.getString("labelSettingsShowWindowsMenu"));
	private final JCheckBox autoScrollInput = new JCheckBox(TextPool.getString("labelSettingsAutoscroll"));
	private final JCheckBox useDepreciationAssistantInput = new JCheckBox(TextPool.getString("labelSettingsUseDepreciationAssistant"));
	private final JCheckBox netBookMode = new JCheckBox(TextPool.getString("labelNetbookMode"));
	private final JCheckBox taglist = new JCheckBox(TextPool.getString("labelSettingsUseTaglist"));
	private final JCheckBox recapStatement = new JCheckBox(TextPool.getString("labelSettingsUseRecapStmt"));
	private final JCheckBox useExtendableTimeframeDialogForTax = new JCheckBox(TextPool.getString("labelSettingsUseExtendableTimeframeDialogForTax"));
	/**
	 * Not attached to a setting key below; its state is mapped to a JesFileChooser.ViewType in
	 * dialogOpens and saveDialogData.
	 */
	private final JCheckBox useDetailsViewInFileChooser = new JCheckBox(TextPool.getString("labelSettingsFileChooserViewType"));
	private final JCheckBox useDefaultSortOrder = new JCheckBox(TextPool.getString("labelUseDefaultSortOrder"));
	/**
	 * Holds the TextPool "COLUMNS_MAIN" entries; the selected index is stored as the sort column
	 * number.
	 */
	private final JComboBox<String> defaultSortColumnInput;
	/**
	 * The position of each entry equals the ordinal of the matching SortOrder constant, so the
	 * selected index can be stored directly as the sort order.
	 */
	private final JComboBox<String> defaultSortOrderInput;
	/**
	 * Per-panel wrapper around the shared SettingsManager through which all BooleanSettingUpdater
	 * bindings of this panel read and write.
	 */
	private final CancelableSettingsManager localSettingsmanager;
	
	public GuiSettingsPanel(JFrame parent)
	{
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsGui")));

		/* align the check box with the first line of the multi-line label */
		useExtendableTimeframeDialogForTax.setVerticalTextPosition(SwingConstants.TOP);
		
		JPanel innerPanel1 = new JPanel();
		innerPanel1.setLayout(new BoxLayout(innerPanel1, BoxLayout.Y_AXIS));
		innerPanel1.add(openFilesInNewWindowsInput);
		innerPanel1.add(showWindowsMenu);
		innerPanel1.add(useDetailsViewInFileChooser);
		innerPanel1.add(autoScrollInput);
		innerPanel1.add(useDepreciationAssistantInput);
		innerPanel1.add(useExtendableTimeframeDialogForTax);
		innerPanel1.add(taglist);
		innerPanel1.add(recapStatement);
		innerPanel1.add(netBookMode);

		/* Sort order */
		String[] sortOrders = new String[2];
		// Filling by ordinal keeps index and enum in step: ASCENDING lands at index 0 and
		// DESCENDING at index 1.
		sortOrders[SortOrder.ASCENDING.ordinal()] = TextPool.getString("labelSortOrderAscending");
		sortOrders[SortOrder.DESCENDING.ordinal()] = TextPool.getString("labelSortOrderDescending");
		defaultSortOrderInput = new JComboBox<String>(sortOrders);
		defaultSortColumnInput = new JComboBox<String>(TextPool.getArray("COLUMNS_MAIN"));
		
		JPanel sortOrderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sortOrderPanel.add(useDefaultSortOrder);
		sortOrderPanel.add(defaultSortColumnInput);
		sortOrderPanel.add(Box.createHorizontalStrut(4));
		sortOrderPanel.add(defaultSortOrderInput);
		
		GridBagLayout gbl = new GridBagLayout();
		JPanel innerPanel = new JPanel(gbl);
		GuiTools.addComponent(innerPanel, gbl, innerPanel1,		0, 0, 1, 1, 0, 1);
		GuiTools.addComponent(innerPanel, gbl, sortOrderPanel,	0, 1, 1, 1, 0, 0);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
		
		// Registers the sort column and sort order combo boxes with a ComponentEnabler keyed on
		// the "use default sort order" checkbox.
		ComponentEnabler sortSettingsEnabler = new ComponentEnabler(useDefaultSortOrder);
		sortSettingsEnabler.addComponent(defaultSortOrderInput);
		sortSettingsEnabler.addComponent(defaultSortColumnInput);
		
		// Created once per panel, so every binding below shares one wrapper instance.
		localSettingsmanager = new CancelableSettingsManager(SettingsManager.getInstance());
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.gui.open.newwindow", openFilesInNewWindowsInput);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.mainwindow.windowsmenu", showWindowsMenu);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.autoscroll", autoScrollInput);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.use.depreciationassistant", useDepreciationAssistantInput);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.use.extendabletimeframedialogfortax", useExtendableTimeframeDialogForTax);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.netbookmode", netBookMode);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.taglist", taglist);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.eur.gui.recapstmt", recapStatement);
		// The checkbox is bound to a key, but the column and order choices it governs are saved
		// separately through SettingsManager in saveDialogData.
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "com.example.gui.sort.usedefault", useDefaultSortOrder);
	}

	@Override
	public void dialogOpens()
	{
		/* Sort order column/order */
		SettingsManager sm = SettingsManager.getInstance();
		// The stored sort column is used as a combo index, so it must lie within the COLUMNS_MAIN
		// array.
		defaultSortColumnInput.setSelectedIndex(sm.getSortColumn());
		defaultSortOrderInput.setSelectedIndex(sm.getSortOrder().ordinal());
		
		/* Default view type in file chooser */
		useDetailsViewInFileChooser.setSelected(sm.getPreferredFileViewType() == JesFileChooser.ViewType.DETAILS_VIEW);
		
		// Runs after the controls have been filled, so the wrapper starts each dialog session
		// without staged values.
		localSettingsmanager.clearSettings();
	}

	@Override
	public void saveDialogData()
	{
		SettingsManager sm = SettingsManager.getInstance();
		sm.setSortColumn(defaultSortColumnInput.getSelectedIndex());
		// Stores the combo index; index 0 is ascending and 1 is descending, as set up in the
		// constructor.
		sm.setSortOrder(defaultSortOrderInput.getSelectedIndex());
		// A cleared box is saved as LIST_VIEW, so only these two view types are ever written from
		// here.
		sm.setPreferredFileViewType(useDetailsViewInFileChooser.isSelected() ? JesFileChooser.ViewType.DETAILS_VIEW : JesFileChooser.ViewType.LIST_VIEW);
		
		// Pushes the checkbox-bound values to the shared SettingsManager, after the directly
		// stored values above.
		localSettingsmanager.flushToTargetManager();
	}
	
	@Override
	public String getTitle()
	{
		return TextPool.getString("titleSettingsGui");
	}
}
