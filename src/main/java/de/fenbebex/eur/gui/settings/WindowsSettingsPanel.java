/*
 * Settings panel with three checkboxes that decide whether the receipt input window's position and
 * size, and the file chooser's size, are stored. Each box is bound to a settings key through a
 * CancelableSettingsManager wrapping SettingsManager, so edits collect there and reach
 * SettingsManager only when saveDialogData flushes them. dialogOpens loads the boxes from
 * SettingsManager and then clears the local manager.
 */
package de.fenbebex.eur.gui.settings;

import de.fenbebex.eur.data.SettingsManager;
import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.guitools.GuiTools;
import de.fenbebex.guitools.dialogs.AbstractStandardDialogPanel;
import de.fenbebex.tools.settings.BooleanSettingUpdater;
import de.fenbebex.tools.settings.CancelableSettingsManager;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WindowsSettingsPanel extends AbstractStandardDialogPanel {

	private final JCheckBox storeReceiptInputWindowSize = new JCheckBox(TextPool.getString("labelSettingsStoreReceiptInputSize"));
	private final JCheckBox storeReceiptInputWindowPos = new JCheckBox(TextPool.getString("labelSettingsStoreReceiptInputPos"));
	private final JCheckBox storeFileChooserWindowSize = new JCheckBox(TextPool.getString("labelSettingsStoreFileChooserSize"));
	/**
	 * Buffer between the checkboxes and SettingsManager, created once in the constructor and
	 * reused for every opening of the dialog.
	 */
	private final CancelableSettingsManager localSettingsmanager;
	
	public WindowsSettingsPanel(JFrame parent) {
		super();
		setBorder(BorderFactory.createTitledBorder(TextPool.getString("titleSettingsGui2")));
		
		final JPanel innerPanel1 = new JPanel();
		{
			innerPanel1.setLayout(new BoxLayout(innerPanel1, BoxLayout.Y_AXIS));
			// Add order sets the top-to-bottom order of the boxes, which differs from the field
			// order: position first, then the two sizes.
			innerPanel1.add(storeReceiptInputWindowPos);
			innerPanel1.add(storeReceiptInputWindowSize);
			innerPanel1.add(storeFileChooserWindowSize);
		}
		
		final GridBagLayout gbl = new GridBagLayout();
		final JPanel innerPanel = new JPanel(gbl);
		GuiTools.addComponent(innerPanel, gbl, innerPanel1, 0, 0, 1, 1, 0.0, 1.0);
		
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(innerPanel);
		
		localSettingsmanager = new CancelableSettingsManager(SettingsManager.getInstance());
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.gui.receiptinput.store.windowpos", storeReceiptInputWindowPos);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.gui.receiptinput.store.windowsize", storeReceiptInputWindowSize);
		BooleanSettingUpdater.attachSetting(localSettingsmanager, "de.fenbebex.eur.gui.filechooser.store.windowsize", storeFileChooserWindowSize);
	}

	@Override
	public void dialogOpens() {
		storeReceiptInputWindowPos.setSelected(SettingsManager.getInstance().doStoreReceiptInputWindowPos());
		storeReceiptInputWindowSize.setSelected(SettingsManager.getInstance().doStoreReceiptInputWindowSize());
		storeFileChooserWindowSize.setSelected(SettingsManager.getInstance().doStoreFileChooserWindowSize());
		// Clearing comes after the boxes are set, so values left from an earlier opening that was
		// not saved are dropped before the user edits again.
		localSettingsmanager.clearSettings();
	}

	@Override
	public void saveDialogData() {
		// The checkboxes are not read here; a box change reaches SettingsManager only through the
		// setting attached to it in the constructor.
		localSettingsmanager.flushToTargetManager();
	}

	@Override
	public String getTitle() {
		return TextPool.getString("titleSettingsGui2");
	}
}
